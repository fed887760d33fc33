/*
 * Draws a draggable floating button over the whole measured area of the view, with the button's
 * square kept in mRect and its position saved to BTSDKCache under a fixed key. Dragging moves the
 * button, and releasing it snaps it to the nearer side edge; in the normal state it is then
 * half-hidden after three seconds. A tap acts according to floatState. Timers started in the
 * constructor switch floatState to a card prompt or a server prompt after five or ten minutes,
 * unless that prompt is recorded as shown today. setImageResource then loads the matching picture
 * through Picasso into mBitmap.
 */
package com.quanonor.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.model.BTSDKDlgModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.bean.BTFloatPositionBean;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.BTSPUtils;
import com.squareup.picasso.Picasso;

import java.util.TimeZone;

public class BTFloatView extends View {

	/**
	 * Side of the square button in pixels (50 dp), also used as the step for edge snapping and the
	 * sleep offsets.
	 */
	int mWidth;
	/**
	 * Taken from the measure specs in onMeasure, so the view's own area is treated as the screen;
	 * both stay 0 until the first measure.
	 */
	private int mScreenWidth, mScreenHeight;
	private int mStartX, mStartY;

	private Context mContext;
	private OnClickListener mClickListener;

	private static Paint paint = new Paint();
	Bitmap mBitmap=null;
	// Picasso holds its targets weakly; the view keeps the pending one so the load can finish.
	private com.squareup.picasso.Target mTarget;
	/**
	 * Offset from the touch point to the button's top-left corner at ACTION_DOWN, kept so that
	 * dragging moves the button without it jumping under the finger.
	 */
	private int deltaX, deltaY;

	/**
	 * The button square in view coordinates; drawing, hit tests and snapping all change this one
	 * Rect in place.
	 */
	private  Rect mRect;

	public BTFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mWidth = dp2px(50);
		Object floatInfo = BTSDKCache.get(BTSDKModel.getInstance().getApp()).getAsObject("BT_SDK_FLOAT_POSITION");
		if(floatInfo == null || !(floatInfo instanceof BTFloatPositionBean)){
			// With no saved position the button starts at the left edge, 120 px down; for example,
			// at density 2 mWidth is 100, which gives (0,120)-(100,220).
			mRect = new Rect(0, 120, mWidth, mWidth + 120);
		}else {
			mRect = ((BTFloatPositionBean)floatInfo).toRect();
		}
		paint = new Paint();
		floatState = 0;
		// Field initializers, including mHandler and both runnables declared further down, have
		// already run before this body, so these posts never see null.
		mHandler.postDelayed(mCardRunnable, DELAY_CARD);
		mHandler.postDelayed(mServerRunnable, DELAY_SERVER);
	}
	private int dp2px(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: at density 1.5, 50 dp gives 75.5, which the cast truncates
		// to 75.
		return (int) (dp * density + 0.5);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measureWidth, measureHeight);
		mScreenWidth = measureWidth;
		mScreenHeight = measureHeight;
		// Each measure pass reloads the saved rect, so any drag position that active() has not yet
		// saved is replaced.
		Object floatInfo = BTSDKCache.get(BTSDKModel.getInstance().getApp()).getAsObject("BT_SDK_FLOAT_POSITION");
		if(floatInfo == null || !(floatInfo instanceof BTFloatPositionBean)){
			mRect = new Rect(0, 120, mWidth, mWidth + 120);
		}else {
			mRect = ((BTFloatPositionBean)floatInfo).toRect();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bitmap is scaled into mRect; until a load finishes, a red square marks the button.
		if (mBitmap != null) {
			Rect src = new Rect();
			src.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			canvas.drawBitmap(mBitmap, src, mRect, paint);
		} else {
			paint.setColor(Color.RED);
			canvas.drawRect(mRect, paint);
		}
	}

	public void active() {
		// The position is saved before snapping, so the cached rect is where the finger left the
		// button, not the edge spot it snaps to.
		if (mRect != null)
			saveRectPosition(mRect);
		Rect prevRect = new Rect(mRect);

		// Snaps by the button's centre: with mScreenWidth 1080 and mWidth 150, left 400 gives a
		// centre of 475 < 540, so the button goes to 0..150; left 500 gives 575, so it goes to
		// 930..1080.
		if (mRect.left + mWidth / 2 < mScreenWidth / 2) {
			mRect.left = 0;
			mRect.right = mWidth;
		} else {
			mRect.left = mScreenWidth - mWidth;
			mRect.right = mScreenWidth;
		}
		// Invalidating the union repaints both the old spot and the new one, so no trace is left
		// behind.
		prevRect.union(mRect);
		invalidate(prevRect);
		// Cancels any pending half-hide, so an active button stays fully shown.
		mHandler.removeCallbacks(mSleepRunnable);

	}
	
	private void saveRectPosition(Rect rect){
		BTSDKCache.get(BTSDKModel.getInstance().getApp()).put("BT_SDK_FLOAT_POSITION",new BTFloatPositionBean(rect));
	}

	private Handler mHandler = new Handler();

	private Runnable mSleepRunnable = () -> BTFloatView.this.sleep() ;

	/**
	 * Pushes the button half off the nearer edge: with mWidth 150 it lands at -75..75, or at
	 * mScreenWidth-75..mScreenWidth+75.
	 */
	private void sleep() {
		
		Rect prevRect = new Rect(mRect);

		if (mRect.left + mWidth / 2 < mScreenWidth / 2) {
			mRect.left = -mWidth / 2;
			mRect.right = mWidth / 2;
		} else {
			mRect.left = mScreenWidth - mWidth / 2;
			mRect.right = mScreenWidth + mWidth / 2;
		}
		prevRect.union(mRect);
		invalidate(prevRect);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the button returns false, so the view does not take the gesture and
			// gets no MOVE or UP for it.
			if (mRect.contains(x, y)) {
				this.mStartX = x;
				this.mStartY = y;
				deltaX = x - mRect.left;
				deltaY = y - mRect.top;
				active();
			}
			else
				return false;
			break;
		case MotionEvent.ACTION_MOVE:

			Rect prevRect = new Rect(mRect);
			// Each edge is clamped to the view; the right and bottom checks run after the left and
			// top ones, so they take priority.
			mRect.left = x - deltaX;
			if (mRect.left < 0)
				mRect.left = 0;
			mRect.top = y - deltaY;
			if (mRect.top < 0)
				mRect.top = 0;

			mRect.right = mRect.left + mWidth;
			if (mRect.right > mScreenWidth) {
				mRect.right = mScreenWidth;
				mRect.left = mScreenWidth - mWidth;
			}

			mRect.bottom = mRect.top + mWidth;
			if (mRect.bottom > mScreenHeight) {
				mRect.bottom = mScreenHeight;
				mRect.top = mScreenHeight - mWidth;
			}

			prevRect.union(mRect);
			invalidate(prevRect);
			break;
		case MotionEvent.ACTION_UP:

			active();
			
			// Only the normal state is half-hidden later; prompt states stay fully visible.
			if(floatState == 0)
				mHandler.postDelayed(mSleepRunnable, 3000);
			// A release within 10 px of the press point on both axes counts as a tap; a longer
			// drag only moves the button.
			if (Math.abs(this.mStartX - x) < 10
					&& Math.abs(y - this.mStartY) < 10){
				// floatState chooses the action: 0 calls the listener kept by setOnClickListener,
				// 1 opens the card dialog, 2 the recharge dialog and 3 the server dialog.
				if (this.floatState == 0 && null != this.mClickListener) {
				    this.mClickListener.onClick(this);
                } else if (this.floatState == 1) {
                	BTSDKDlgModel.getInstance().showCardDlg(mContext);
				} else if(this.floatState == 2) {
					BTSDKDlgModel.getInstance().showRechargeDlg(mContext);
				} else if(this.floatState == 3) {
                    BTSDKDlgModel.getInstance().showServerDlg(mContext);
                }

			}
			break;
		}
		return true;
	}


	@Override
	public void setOnClickListener(OnClickListener listener) {
		
		// The listener is kept here and not passed to View, so onTouchEvent calls it only for taps
		// in the normal state.
		mClickListener = listener;
	}

    /**
     * Delays in milliseconds, counted from construction: 600000 for the server prompt and 300000
     * for the card prompt.
     */
    private int DELAY_SERVER = 10 * 60 * 1000;

    private int DELAY_CARD = 5 * 60 * 1000;
    /**
     * 0 is normal, 1 card, 2 recharge and 3 server; getSdkFloatRes, the tap handler and the sleep
     * rule all read this value.
     */
    private int floatState = 0;
    private Runnable mCardRunnable = () -> showCard() ;
    private int getSdkFloatRes() {
        // Any state outside 1 to 3 keeps the normal image.
        int floatRes = R.mipmap.bt_sdk_float;
        switch (floatState) {
            case 0:
                break;
            case 1:
            	floatRes = R.mipmap.bt_sdk_float_gift_card;
                break;
            case 2:
            	floatRes = R.mipmap.bt_sdk_float_apply_back;
                break;
            case 3:
            	floatRes = R.mipmap.bt_sdk_float_server_list;
                break;
            default:
                break;
        }
        return floatRes;
    }

    public void setImageResource() {
    	BTSDKMainHandler.getInstance().post(()->{
			active();
			// Assigning mTarget keeps a strong reference until the load calls back; a failed load
			// leaves the previous mBitmap in place.
			Picasso.get().load(getSdkFloatRes()).into(mTarget = new com.squareup.picasso.Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					setBitmap(bitmap);
				}

				@Override
				public void onBitmapFailed(Exception e, Drawable errorDrawable) {
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {

				}
			});
		});
    }

    public void animation(){
        this.active();
        float currentX = this.mRect.left;
        float offsetX;
        // Offsets are fractions of the view's own width (RELATIVE_TO_SELF): 0.14 when the view is
        // wider than tall, 0.22 otherwise; for example, 0.22 of 1080 px is about 238 px.
        if (this.getWidth() > this.getHeight()) {
            offsetX = 0.14F;
        } else {
            offsetX = 0.22F;
        }
        // shake towards the screen centre
        float translateX = (currentX > this.getWidth() / 2 ? -1 : 1) * offsetX;

        AnimationSet animationSet = new AnimationSet(true);
        // Moves the whole view from the offset back to rest, and the REVERSE repeats make it swing
        // back and forth, each pass lasting 400 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, translateX, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        translateAnimation.setRepeatCount(12);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        int duration = 400;
        translateAnimation.setDuration(duration);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setDuration(duration);
        animationSet.setRepeatMode(Animation.REVERSE);
        animationSet.setRepeatCount(12);
        this.startAnimation(animationSet);
    }

    public void setBitmap(Bitmap bitmap) {
    	// For example, a 200x120 bitmap gives x = 40 and a 120x120 crop starting at (40,0), which
    	// onDraw then scales into mRect.
    	int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The crop takes a centred square of side min(width, height).
		if (width >= height) {
			int x = (width - height) / 2;
			int dstWidth = mWidth * height / mWidth;
			mBitmap = Bitmap.createBitmap(bitmap, x, 0, dstWidth, height);
		} else {
			int y = (height - width) / 2;
			int dstHeight = mWidth * width / mWidth;
			mBitmap = Bitmap.createBitmap(bitmap, 0, y, width, dstHeight);
		}
		invalidate();
	}

    private boolean isShowToday(int sdkFloatState) {
        long dayMillis = 1000 * 60 * 60 * 24;
        long offset = TimeZone.getDefault().getRawOffset();
        // Start of today in local time: adding the offset shifts to the local clock, the integer
        // division floors to a whole day, and subtracting the offset returns to epoch millis; with
        // an offset of +8 h at local 10:00, this gives that day's local midnight.
        long time = (System.currentTimeMillis() + offset) / dayMillis * dayMillis - offset;
        long shown = 0;
        // State 1 reads the card key; any other value, including the 2 passed by showServer, reads
        // the server key.
        if (sdkFloatState == 1) {
            shown = BTSPUtils.getLong("MIJU_SHOW_CARD_TIME", 0L);
        } else {
            shown = BTSPUtils.getLong("MIJU_SHOW_SERVER_TIME", 0L);
        }
        if (shown >= time) {
            //今天已经显示过
            return true;
        }
        //没有显示过
        return false;
    }

    private void showServer() {
        // Returns early if a server prompt is recorded for today or the model has no server;
        // otherwise it switches to state 3 and, only when isOpen, shakes the button one second
        // later.
        if (isShowToday(2)) {
            return;
        }
        if (!BTSDKModel.getInstance().isHasServer()) {
            return;
        }
        this.floatState = 3;
        setImageResource();
        if (BTSDKModel.getInstance().isOpen())
            postDelayed(this::animation,1000);
    }
    private void showCard() {
        if (isShowToday(1)) {
            return;
        }
        if (!BTSDKModel.getInstance().isHasCard()) {
            return;
        }
        this.floatState = 1;
        setImageResource();
        if (BTSDKModel.getInstance().isOpen())
            postDelayed(this::animation,1000);
    }
    private Runnable mServerRunnable = () -> showServer() ;
    public void showRecharge() {
        // Needs both isOpen and isRechargeBack; unlike the card and server prompts, it has no
        // daily check and no timer.
        if (BTSDKModel.getInstance().isOpen())
            if (BTSDKModel.getInstance().isRechargeBack()) {
                this.floatState = 2;
                setImageResource();
                postDelayed(this::animation,1000);
            }
    }

    public void showNormal(int type) {
        // Type 1 cancels a pending card timer and type 2 the server timer; other values cancel
        // nothing, and every call goes back to the normal image.
        if (type == 1) {
            mHandler.removeCallbacks(mCardRunnable);
        } else if(type == 2) {
            mHandler.removeCallbacks(mServerRunnable);
        }
        this.floatState = 0;
        setImageResource();
    }

    /**
     * Public flag that tracks window attachment, set by the two callbacks below.
     */
    public boolean isAttach = false;
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttach = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttach = false;
        // A detached float is not attached again (showFloat makes a new one), so its timers end.
        mHandler.removeCallbacksAndMessages(null);
    }
}
