/*
 * Builds and shows the SDK's pop-up dialogs for a game card, recharge rewards, the server list, an
 * update prompt and a card code, and copies text to the clipboard. Each public show method records
 * a value with BTSDKApi.setFloatNormal, then checks flags on BTSDKModel and returns early when
 * they do not allow the dialog. Dialog building runs inside runTask, which hands it to
 * BTSDKMainHandler. The card dialog is kept in mCardDlg so that showGetCardCode can close it once
 * a code arrives, so the two are used in that order.
 */
package com.quanonor.sdk.model;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.model.bean.CardBean;
import com.quanonor.sdk.model.bean.ServerBean;
import com.quanonor.sdk.utils.BTSPUtils;
import com.quanonor.sdk.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Eager singleton; the one shared instance holds the last card dialog between calls.
 */
public class BTSDKDlgModel {

    private static final BTSDKDlgModel ourInstance = new BTSDKDlgModel();

    public static BTSDKDlgModel getInstance() {
        return ourInstance;
    }

    /**
     * Set only by showCardDlg and read by showGetCardCode. It may point to a dialog that is
     * already dismissed, so readers check isShowing first.
     */
    private Dialog mCardDlg;

    private BTSDKDlgModel() {
    }

    public void showCardDlg(final Context context) {
        // This is called before the card check, so the value is recorded even when no dialog is
        // shown.
        BTSDKApi.getInstance().setFloatNormal(1);
        if (!BTSDKModel.getInstance().isHasCard()) return;
        // The card bean is read on the calling thread, before the task is posted, so the dialog
        // shows the card that was current at call time.
        final CardBean cardBean = BTSDKModel.getInstance().getCardBean();
        runTask(() -> {
            Dialog dlg = new Dialog(context);
            View contentView = View.inflate(context, R.layout.bt_sdk_dialog_float_card, null);
            ImageView ivGameCardIcon = contentView.findViewById(R.id.sdkIvGameCardIcon);
            TextView tvCardName = contentView.findViewById(R.id.tvCardName);
            TextView tvCardContent = contentView.findViewById(R.id.tvCardContent);
            Button btnGetCard = contentView.findViewById(R.id.sdkBtnGetCard);
            PackageManager manager = context.getPackageManager();
            // This is the fallback icon, used when the app's own package info cannot be read.
            int iconId = R.mipmap.bt_sdk_float_dlg_icon99;
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                iconId = info.applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Picasso.get().load(iconId).into(ivGameCardIcon);
            tvCardName.setText(cardBean.getCardname());
            tvCardContent.setText(cardBean.getCardcontent());
            contentView.findViewById(R.id.sdkTvCancelDlgCard).setOnClickListener((v -> dlg.dismiss()));
            btnGetCard.setOnClickListener((v -> {
                // Getting a card does not close this dialog here. The dialog is closed in
                // showGetCardCode through mCardDlg once a code comes back.
                MjHttpManager.getInstance().getCard(cardBean.getCardid(), context);
            }));
            Button btInstall = contentView.findViewById(R.id.sdkBtnInstall);
            btInstall.setOnClickListener(v -> {
                BTSdkAppModel.getInstance().downloadApp();
            });
            View appInfo = contentView.findViewById(R.id.llCardApp);
            // The app download row is shown only when BTSDKModel reports isOpen. Otherwise it is
            // GONE, so it takes no space.
            if (BTSDKModel.getInstance().isOpen()) {
                appInfo.setVisibility(View.VISIBLE);
            } else {
                appInfo.setVisibility(View.GONE);
            }
            dlg.addContentView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            dlg.setCanceledOnTouchOutside(true);
            mCardDlg = dlg;
            dlg.show();
            // The time the card was shown, in epoch milliseconds, is stored under this key after
            // the dialog is shown.
            BTSPUtils.putLong("MIJU_SHOW_CARD_TIME", System.currentTimeMillis());
        });
    }


    public void showRechargeDlg(final Context context) {
        BTSDKApi.getInstance().setFloatNormal(3);
        // The open check, the rechargeBack check and a non-empty stored GAME_FULI string must all
        // pass before a dialog is built.
        if (!BTSDKModel.getInstance().isOpen()) return;
        if (!BTSDKModel.getInstance().isRechargeBack()) return;
        final String fuli = BTSPUtils.getString("GAME_FULI", "");
        if (TextUtils.isEmpty(fuli)) return;
        runTask(() -> {
            Dialog dlg = new Dialog(context);
            View contentView = View.inflate(context, R.layout.bt_sdk_dialog_float_recharge, null);
            TextView tv = contentView.findViewById(R.id.sdkTvRechargeBack);
            Button btInstall = contentView.findViewById(R.id.sdkBtnInstall);
            btInstall.setOnClickListener(v -> {
                BTSdkAppModel.getInstance().downloadApp();
            });
            // The stored text is parsed as HTML, so markup in it is rendered rather than shown
            // literally.
            tv.setText(Html.fromHtml(fuli));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            contentView.findViewById(R.id.sdkTvCancelDlgRecharge).setOnClickListener((v -> dlg.dismiss()));
            dlg.addContentView(contentView, params);
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
        });
    }

    public void showServerDlg(final Context context) {
        BTSDKApi.getInstance().setFloatNormal(2);
        if (!BTSDKModel.getInstance().isHasServer()) return;
        ArrayList<ServerBean> list = BTSDKModel.getInstance().getServerList();
        final StringBuilder builder = new StringBuilder();
        // Builds one line per server: the name, a tab, and then the start time if it is present.
        // For two servers A and B, the text is "A\t<time>\nB\t<time>", with no newline after the
        // last one.
        for (ServerBean serverBean : list) {
            builder.append(serverBean.servername).append("\t");
            String beginTime = serverBean.getBegintime();
            // An empty or non-numeric start time is left out, leaving the name and tab alone on the
            // line.
            if (!TextUtils.isEmpty(beginTime) && TextUtils.isDigitsOnly(beginTime)) {
                long beginTimeLong = Long.parseLong(beginTime);
                // The stored value is in seconds, and Date needs milliseconds; "5" becomes 5000.
                // The result is formatted as month, day, hour and minute in the device locale.
                beginTimeLong *= 1000;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M月dd日 HH:mm", Locale.getDefault());
                String beginTimeStr = simpleDateFormat.format(new Date(beginTimeLong));
                builder.append(beginTimeStr);
            }
            // The entry is compared with the last list element by reference, so the newline is
            // skipped only for that last object.
            if (serverBean != list.get(list.size() - 1)) {
                builder.append("\n");
            }

        }
        // The text is built on the calling thread, and only view work is posted.
        runTask(() -> {
            Dialog dlg = new Dialog(context);
            View contentView = View.inflate(context, R.layout.bt_sdk_dialog_float_server, null);
            contentView.findViewById(R.id.sdkTvCancelDlgServer).setOnClickListener(v -> dlg.dismiss());
            ImageView ivServerIcon = contentView.findViewById(R.id.sdkIvServerIcon);
            PackageManager manager = context.getPackageManager();
            int iconId = R.mipmap.bt_sdk_float_dlg_icon99;
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                iconId = info.applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Button btInstall = contentView.findViewById(R.id.sdkBtnInstall);
            btInstall.setOnClickListener(v -> {
                BTSdkAppModel.getInstance().downloadApp();
            });
            View appInfo = contentView.findViewById(R.id.llServerApp);
            if (BTSDKModel.getInstance().isOpen()) {
                appInfo.setVisibility(View.VISIBLE);
            } else {
                appInfo.setVisibility(View.GONE);
            }

            Picasso.get().load(iconId).into(ivServerIcon);
            TextView tv = contentView.findViewById(R.id.tvServer);
            tv.setText(builder.toString());
            dlg.addContentView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
            // The show time is stored and a server_list analytics event is logged only after the
            // dialog actually appears.
            BTSPUtils.putLong("MIJU_SHOW_SERVER_TIME", System.currentTimeMillis());
            BTSDKEventModel.getInstance().logServer();
        });
    }

    /**
     * Unlike the other show methods, this does not go through runTask. It builds and shows the
     * dialog on the calling thread, so the caller must already be on a thread that can show
     * dialogs.
     */
    void showUpdateDlg(final Context context) {
        Dialog dlg = new Dialog(context);
        View contentView = View.inflate(context, R.layout.bt_sdk_dialog_update, null);
        contentView.findViewById(R.id.sdkTvCancelDlgUpdate).setOnClickListener((v -> dlg.dismiss()));
        contentView.findViewById(R.id.btnToPayStore).setOnClickListener((v -> {
            // Both the store action and closing the dialog happen on one tap.
            BTSDKModel.getInstance().toPlayStore();
            dlg.dismiss();
        }));
        dlg.addContentView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    void showGetCardCode(final Context context, String code) {
        runTask(() -> {
            // The code is copied at once, before any tap. copy posts its own task, so the toast
            // appears after this dialog is built.
            copy(code, context);
            if (mCardDlg != null && mCardDlg.isShowing()) {
                mCardDlg.dismiss();
            }
            Dialog dlg = new Dialog(context);
            View contentView = View.inflate(context, R.layout.bt_sdk_dialog_card_code, null);
            contentView.findViewById(R.id.sdkTvCancelDlgCode).setOnClickListener(v -> dlg.dismiss());
            // With an empty code, the text view keeps its layout default and gets no tap handler.
            // copy also does nothing for an empty code.
            if (!TextUtils.isEmpty(code)) {
                TextView tv = contentView.findViewById(R.id.tvCardCode);
                tv.setText(context.getString(R.string.sdk_card_code_temp, code));
                // Tapping copies the code again and replaces the shown code with a copied label.
                tv.setOnClickListener(v -> {
                    copy(code, context);
                    if (tv != null) {
                        tv.setText("已複製");
                    }
                });
            }
            dlg.addContentView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            dlg.setCanceledOnTouchOutside(true);
            dlg.setCancelable(true);
            dlg.show();

        });
    }

    void copy(final String txt, final Context context) {
        // Returns with nothing done for an empty text or a null context. Otherwise the clipboard
        // write and the toast are posted as one task.
        if (TextUtils.isEmpty(txt)) return;
        if (context == null) return;
        runTask(() -> {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("礼包码:", txt);
            cm.setPrimaryClip(clipData);
            ToastUtils.showCenter(context, context.getString(R.string.sdk_dlg_card_copy));
        });
    }

    private void runTask(Runnable runnable) {
        BTSDKMainHandler.getInstance().post(runnable);
    }

    private boolean isMainThread() {
        return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
    }
}
