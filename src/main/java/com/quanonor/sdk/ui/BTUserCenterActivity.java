/*
 * Builds the SDK's user-center screen. setAnything looks up views in the layout that setUI names
 * and shows or hides each row from values held by the BTSDKModel singleton. It attaches click
 * handlers that open dialogs, start the notice screen, launch Facebook, submit a lost order id, or
 * copy the account names and a cached password to the clipboard. Two boolean fields hold whether
 * the order and password panels are expanded, and each toggle click flips one. Clipboard writes
 * are posted as Runnables to BTSDKMainHandler, and onDestroy calls BTSDKApi.ignoreResume before
 * the base-class teardown.
 */
package com.quanonor.sdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.model.BTSDKDlgModel;
import com.quanonor.sdk.model.BTSDKEventModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.model.BTSdkAppModel;
import com.quanonor.sdk.model.bean.PageDataBean;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.List;

public class BTUserCenterActivity extends BTBaseActivity {

    /**
     * Facebook page address from the init data, read in setAnything and used by launchFB both
     * inside the fb URI and as the fallback; when it is null or empty the Facebook row is hidden.
     */
    private String fbUrl;

    @Override
    int setUI() {
        // Every findViewById in setAnything depends on the ids in this layout.
        return R.layout.bt_activity_user_center;
    }

    @Override
    void setAnything() {

        //检查订单
        BTSDKApi.getInstance().checkOrders();

        //delay order
        //隐藏补单
        final LinearLayout llOrder = findViewById(R.id.gp_sdk_ll_order);
        // The order panel starts collapsed to match isOrderShow's initial false, so the first tap
        // on the question text expands it.
        llOrder.setVisibility(View.GONE);
        findViewById(R.id.gp_sdk_tv_order_question).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isOrderShow = !isOrderShow;
                llOrder.setVisibility(isOrderShow ? View.VISIBLE : View.GONE);
            }
        });
        final EditText etOrder = findViewById(R.id.sdkEtGoogleOrder);
        findViewById(R.id.gp_sdk_tv_copy_order).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Editable text = etOrder.getText();
                // The typed text goes to commitLoseOrder together with this activity and true,
                // with no length check here; an empty field is passed as an empty string.
                BTSDKPayModel.getInstance().commitLoseOrder(BTUserCenterActivity.this,text.toString(),true);
            }
        });
        //facebook
        //隐藏facebook粉丝圈
        TableRow trFacebook = findViewById(R.id.sdkTrFacebook);
        TextView tvFacebook = findViewById(R.id.sdkTvButtonFBGame);
        tvFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchFB();
            }
        });
        fbUrl = BTSDKModel.getInstance().getInitDataBean().getFb_url();
        // A null or empty fbUrl hides the whole Facebook row.
        if(TextUtils.isEmpty(fbUrl)) {
            trFacebook.setVisibility(View.GONE);
        }else {
            trFacebook.setVisibility(View.VISIBLE);
        }

        //expand cancel btn
        findViewById(R.id.btg_gp_btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //bt账号提示
        final TextView tvUsername = findViewById(R.id.gp_sdk_tv_username);
        // setFlags replaces all of the paint's flags with the underline flag, rather than adding
        // underline to the existing flags.
        tvUsername.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        //xh 账号提示
        final TextView tvUserNameXH = findViewById(R.id.gp_sdk_tv_username_xh);
        tvUserNameXH.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        TableRow trUsername = findViewById(R.id.btTrUsername);
        TableRow trUsernameXH = findViewById(R.id.btTrUsernameXH);

        // The username is captured as final for the copy listener and also builds the key for the
        // cached password lookup further down.
        final String username = BTSDKModel.getInstance().getBTDHInfo().getUsername();
        if(TextUtils.isEmpty(username)) {
            trUsername.setVisibility(View.GONE);
        }else {
            trUsername.setVisibility(View.VISIBLE);
            tvUsername.setText(username);
            tvUsername.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    copy(username);
                }
            });
        }

        // The second account name follows the same pattern: the row is hidden when the name is
        // empty, otherwise it is shown and copies on tap.
        final String usernameXh = BTSDKModel.getInstance().getBtXHBean().getUsername();
        if(TextUtils.isEmpty(usernameXh)) {
            trUsernameXH.setVisibility(View.GONE);
        }else {
            trUsernameXH.setVisibility(View.VISIBLE);
            tvUserNameXH.setText(usernameXh);
            tvUserNameXH.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    copy(usernameXh);
                }
            });
        }
        //notice
        //隐藏主界面上公告按钮
        final TextView tvNotice = findViewById(R.id.gp_sdk_tv_notice);
        PageDataBean pageData = BTSDKModel.getInstance().getInitDataBean().getPage_data();
        // When page data is null, the notice view keeps the visibility the layout gives it; only a
        // present bean with empty content hides it.
        if(pageData != null) {
            if(TextUtils.isEmpty(pageData.getContent())) {
                tvNotice.setVisibility(View.GONE);
            }else {
                tvNotice.setVisibility(View.VISIBLE);
                tvNotice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(BTUserCenterActivity.this, BTNoticeActivity.class);
                        startActivity(i);
                    }
                });
            }
        }

        BTSDKEventModel.getInstance().logFloatGameEvent();

        //homeGift
        TableRow trHomeGift = findViewById(R.id.sdkTrMyGift);
        View vHomeGift = findViewById(R.id.sdkVMyGift);
        trHomeGift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BTSDKDlgModel.getInstance().showCardDlg(BTUserCenterActivity.this);
            }
        });

        //server
        TableRow trServer = findViewById(R.id.sdkTrServer);
        View vServer = findViewById(R.id.sdkVServer);
        trServer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BTSDKDlgModel.getInstance().showServerDlg(BTUserCenterActivity.this);
            }
        });

        //remain award
        TableRow trRemain = findViewById(R.id.sdkTrRechargeBack);
        View vRemain = findViewById(R.id.sdkVRechargeBack);
        trRemain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BTSDKDlgModel.getInstance().showRechargeDlg(BTUserCenterActivity.this);
            }
        });

        // Each feature row has a companion sdkV* view that is shown and hidden together with it.
        // The listeners above are attached either way, but a GONE row cannot be tapped.
        if(BTSDKModel.getInstance().isHasCard()) {
            trHomeGift.setVisibility(View.VISIBLE);
            vHomeGift.setVisibility(View.VISIBLE);
        }else {
            trHomeGift.setVisibility(View.GONE);
            vHomeGift.setVisibility(View.GONE);
        }

        if(BTSDKModel.getInstance().isHasServer()) {
            trServer.setVisibility(View.VISIBLE);
            vServer.setVisibility(View.VISIBLE);
        }else {
            trServer.setVisibility(View.GONE);
            vServer.setVisibility(View.GONE);
        }

        RelativeLayout rlApp = findViewById(R.id.sdkRlApp);
        // isOpen controls both the recharge-back row and the app-install block, and the install
        // button gets its listener only in the open case.
        if(BTSDKModel.getInstance().isOpen()) {
            trRemain.setVisibility(View.VISIBLE);
            vRemain.setVisibility(View.VISIBLE);
            rlApp.setVisibility(View.VISIBLE);
            findViewById(R.id.sdkBtnInstall).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BTSdkAppModel.getInstance().downloadApp();
                }
            });
        }else {
            trRemain.setVisibility(View.GONE);
            vRemain.setVisibility(View.GONE);
            rlApp.setVisibility(View.GONE);
        }

        //复制密码
        final TextView tvPwd = findViewById(R.id.gp_sdk_tv_copy_password);
        final LinearLayout llPwd = findViewById(R.id.gp_sdk_ll_password);
        TextView sdkTvPwd = findViewById(R.id.gp_sdk_tv_pwd);
        Button btnCopyPwd = findViewById(R.id.gp_sdk_tv_copy_pwd);
        // The password panel starts collapsed to match isPwdShow's initial false.
        llPwd.setVisibility(View.GONE);
        final BTSDKCache cache;
        final String pwd;
        // Only a third-party SDK login looks up a cached password. The cache key is
        // "auto_password_" plus the username, so username "abc" reads "auto_password_abc" and a
        // null username reads "auto_password_null". An empty or missing entry hides the toggle.
        if(BTSDKModel.getInstance().isThirdSDKLogined()) {
            cache = BTSDKCache.get(BTSDKModel.getInstance().getApp());
            pwd = cache.getAsString("auto_password_" + username);
            if(TextUtils.isEmpty(pwd)) {
                tvPwd.setVisibility(View.GONE);
            }else {
                tvPwd.setVisibility(View.VISIBLE);
                tvPwd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isPwdShow = !isPwdShow;
                        llPwd.setVisibility(isPwdShow ? View.VISIBLE : View.GONE);
                    }
                });
                sdkTvPwd.setText(pwd);
                btnCopyPwd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        copyPwd(pwd);
                    }
                });
            }
        }else {
            tvPwd.setVisibility(View.GONE);
        }

    }

    /**
     * Expansion state for the order and password panels; both start false to match the GONE
     * visibility set in setAnything.
     */
    private boolean isOrderShow = false;
    private boolean isPwdShow = false;

    private void copyOrder(String order) {
        // Null, empty, or ten-or-fewer-character ids get an error toast and nothing is copied, so
        // an 11-character id is the shortest accepted.
        if(TextUtils.isEmpty(order) || order.length() <= 10) {
            ToastUtils.showCenter(this, getString(R.string.sdk_user_center_copy_order_err));
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The label only describes the clip; the pasted content is the order string.
        ClipData clipData = ClipData.newPlainText("订单信息:", order);
        cm.setPrimaryClip(clipData);
        ToastUtils.showCenter(this, getString(R.string.sdk_user_center_copy_order_ok));
    }

    private void launchFB() {
        BTSDKEventModel.getInstance().logFacebookFans();
        // The page address is appended unencoded as the href parameter of a fb scheme URI, which
        // opens only if some installed activity handles that scheme.
        String url = "fb://facewebmodal/f?href=" + fbUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // MATCH_DEFAULT_ONLY limits the check to activities that accept the default category, the
        // set startActivity chooses from.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // fall back to the plain url when the Facebook app is not installed
        if(list == null || list.size() == 0) {
            intent.setData(Uri.parse(fbUrl));
        }
        // If the fallback address also has no handler, startActivity throws
        // ActivityNotFoundException, which nothing here catches.
        startActivity(intent);
    }

    private void copy(final String content) {
        // Null or empty content copies nothing and shows no toast.
        if(TextUtils.isEmpty(content)) {
            return;
        }
        // The clipboard write and toast run later from BTSDKMainHandler's queue, not inside the
        // click callback.
        BTSDKMainHandler.getInstance().post(new Runnable() {

            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("用户名:", content);
                cm.setPrimaryClip(clipData);

                ToastUtils.showCenter(BTUserCenterActivity.this, getString(R.string.sdk_user_center_copy));
            }
        });
    }

    private void copyPwd(final String pwd) {
        if(TextUtils.isEmpty(pwd)) {
            return;
        }
        // The copy event is logged before the clipboard write is posted, so it counts taps rather
        // than completed copies.
        BTSDKEventModel.getInstance().logCopyPassword();
        BTSDKMainHandler.getInstance().post(new Runnable() {

            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("密码:", pwd);
                cm.setPrimaryClip(clipData);

                ToastUtils.showCenter(BTUserCenterActivity.this, getString(R.string.sdk_user_center_copy_pwd));
            }
        });
    }

    @Override
    protected void onDestroy() {
        BTSDKApi.getInstance().ignoreResume();
        super.onDestroy();
    }
}
