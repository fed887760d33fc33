/*
 * Runs the SDK's sign-in screen inside one inflated view: it binds the widgets of a password login
 * layer, a register layer, an XH account layer and a loading overlay, and wires click handlers
 * that check input and pass the request to BTSDKLoginModel. Google and Facebook sign-in leave
 * through the host activity and come back through onActivityResult, which the host has to forward
 * here. Model callbacks return through the package-private methods (showToast, showLoading,
 * hideLoading, backToLogin, addXhBean, showLayerAccounts), which post their UI work onto mView's
 * message queue. Accounts cached in BTSDKCache prefill the login fields when the screen is built.
 */
package com.quanonor.sdk.model;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;
import com.quanonor.sdk.R;
import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.model.bean.AccountBean;
import com.quanonor.sdk.model.bean.BTUserDHBean;
import com.quanonor.sdk.model.bean.BTUserXHListBean;
import com.quanonor.sdk.ui.BTXHAdapter;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.ArrayList;

class BTSDKViewModel {
    /**
     * Log tag passed to BTLogUtils and Log.e by the Facebook and Google handlers.
     */
    private String TAG = "BTSDKVIEWMODEL";
    private View mView;
    private TextView tvTitle, btnRegisterType, btnClose, tvTitleAcc1, tvCancelAcc1, tvAccount,
            tvCancelAcc2, tvCancelAcc3, tvCreateXH, tvLoading, tvVersion;
    private ListView lvAccounts;//小号列表
    private EditText etUsername, etPassword,
            etUsernameReg, etEmail, etPasswordReg, etPasswordRe,
            etXH;
    private Button btnLogin, btnRegister, btnAdd;
    private ImageView iBtnGoogle, iBtnFacebook;
    private TableRow trEmail, trCustom;
    private TextView btn2Register;
    private LinearLayout layerLogin, layerRegister, layerLoading, llAcc2, llAcc3;//登录部分，注册部分，右侧小号部分
    private RelativeLayout layerAccounts;
    public int state = 1;
    /**
     * Changed only inside runnables posted by showLoading and hideLoading, so it tracks the
     * overlay after the queue has run, not at the moment either method is called.
     */
    public boolean isLoading = false;
    /**
     * Replaced on every showLayerAccounts call, either from the live list or from the cached list.
     */
    private ArrayList<BTUserXHListBean> mList;
    private ImageButton btnAccounts;
    private ImageButton iBtnAboutXH;

    /**
     * Stays null until showLayerAccounts finds a non-empty list, and addXhBean skips adding while
     * it is null.
     */
    private BTXHAdapter mAdapter;

    /**
     * Starts in email mode. The type toggle flips it, and on submit it decides whether the email
     * field replaces the typed username.
     */
    private boolean isEmail = true;//注册类型，邮箱、自定义用户名

    /* 以下是facebook登录 */
    private CallbackManager mCallbackManager;//facebook

    /**
     * 设置
     *
     * @param view
     */
    public BTSDKViewModel(View view) {
        // initViews must run before initListeners, because the listeners dereference every widget
        // field it assigns; in the other order the first setOnClickListener would throw a
        // NullPointerException.
        mView = view;
        // Set before initListeners so that getViewModel, which the lambdas pass to BTSDKLoginModel
        // as the callback target, already returns this instance.
        mViewModel = this;
        initViews();
        initListeners();
    }

    private BTSDKViewModel getViewModel() {
        return mViewModel;
    }

    private BTSDKViewModel mViewModel;

    /**
     * 初始化控件
     */
    private void initViews() {
        //公共部分 弹框 loading
        layerLogin = mView.findViewById(R.id.sdkLayerLogin);
        // Every lookup goes through mView, so a layout without one of these ids leaves that field
        // null and the matching listener setup fails.
        layerRegister = mView.findViewById(R.id.sdkLayerRegister);
        layerLoading = mView.findViewById(R.id.sdkLayerLoadingContainer);
        layerAccounts = mView.findViewById(R.id.sdkLayerAccounts);
        //login
        etUsername = mView.findViewById(R.id.sdkEtUsernameLogin);
        etPassword = mView.findViewById(R.id.sdkEtPasswordLogin);
        btnLogin = mView.findViewById(R.id.sdkBtnLogin);
        iBtnGoogle = mView.findViewById(R.id.sdkIvGoogleLogin);
        iBtnFacebook = mView.findViewById(R.id.sdkIvFacebookLogin);
        btn2Register = mView.findViewById(R.id.sdkTvRegisterLogin);
        tvVersion = mView.findViewById(R.id.sdkTvVersion);

        btnAccounts = mView.findViewById(R.id.sdkIBtnAccountsLogin);

        // The SDK's own Facebook LoginButton; the visible iBtnFacebook starts the Facebook flow by
        // calling performClick on it.
        loginBtnFacebook = mView.findViewById(R.id.sdkLoginButtonFacebookLogin);
        //register
        tvTitle = mView.findViewById(R.id.sdkTvTitleReg);
        trEmail = mView.findViewById(R.id.sdkTrEmailReg);
        trCustom = mView.findViewById(R.id.sdkTrCustomReg);
        etUsernameReg = mView.findViewById(R.id.sdkEtCustomReg);
        etEmail = mView.findViewById(R.id.sdkEtEmailReg);
        etPasswordReg = mView.findViewById(R.id.sdkEtPasswordReg);
        etPasswordRe = mView.findViewById(R.id.sdkEtPasswordRegAgain);
        btnRegister = mView.findViewById(R.id.sdkBtnRegister);
        btnRegisterType = mView.findViewById(R.id.sdkTvRegisterType);
        btnClose = mView.findViewById(R.id.sdkTvCancelReg);
        //小号管理控件
        tvTitleAcc1 = mView.findViewById(R.id.sdkTvTitleAcc1);
        tvCancelAcc1 = mView.findViewById(R.id.sdkTvCancelAcc1);
        lvAccounts = mView.findViewById(R.id.sdkListViewAcc1);
        tvAccount = mView.findViewById(R.id.sdkTvAccountAcc1);
        iBtnAboutXH = mView.findViewById(R.id.sdkBtnAboutXHAcc1);
        btnAdd = mView.findViewById(R.id.sdkBtnAddAcc1);
        tvCancelAcc2 = mView.findViewById(R.id.sdkTvCancelAcc2);
        llAcc2 = mView.findViewById(R.id.sdkLlLayerAcc2);
        tvCancelAcc3 = mView.findViewById(R.id.sdkTvCancelAcc3);
        etXH = mView.findViewById(R.id.sdkEtXHAcc3);
        tvCreateXH = mView.findViewById(R.id.sdkTvCreateAcc3);
        llAcc3 = mView.findViewById(R.id.sdkLlLayerAcc3);
        tvLoading = mView.findViewById(R.id.sdk_dlg_tv_load_dialog);
    }

    /**
     * Shared one-second throttle for the password, Google and Facebook buttons. Example: taps at
     * 5000 ms and 5800 ms differ by 800, which is not over 1000, so the second tap only shows a
     * toast.
     */
    private long lastLoginTime = 0;
    /**
     * 监听
     */
    private void initListeners() {
        //初始化版本
        tvVersion.setText(BTSDKConstance.VERSION_NAME);
        //登录
        btnLogin.setOnClickListener(v -> {
            String username = etUsername.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            // Both fields are checked after trim, so input of only spaces counts as empty;
            // hideLoading clears any overlay that is still showing.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                showToast(getString(R.string.sdk_toast_account_tips));
                hideLoading();
            } else {
                long currentTime = System.currentTimeMillis();
                if(currentTime - lastLoginTime > 1000) {
                    //请求登录
                    BTSDKLoginModel.getInstance().requestLoginApi(getViewModel(), username, password);
                } else {
                    showToast(getString(R.string.toast_tips_login));
                }
                // The password button stores the time on rejected taps too, so taps every 800 ms
                // keep being refused; the Google and Facebook buttons store it only on accepted
                // taps.
                lastLoginTime = currentTime;
            }
        });

        //账号列表选择图标
        btnAccounts.setOnClickListener(v -> {
            ArrayList<AccountBean> list = getAccounts();
            // Nothing happens when no account is cached, so the picker dialog never opens empty.
            if (list == null || list.isEmpty()) {
                return;
            }
            showDlg(list);
        });

        //Google登录图标
        iBtnGoogle.setOnClickListener(v -> {
            long currentTime = System.currentTimeMillis();
            if(currentTime - lastLoginTime > 1000) {
                lastLoginTime = currentTime;
                // The client and activity come from the BTSDKApi singleton; the result returns to
                // that activity with RC_SIGN_IN and reaches onActivityResult below.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(BTSDKApi.getInstance().mGoogleApiClient);
                BTSDKApi.getInstance().mActivity.startActivityForResult(signInIntent, BTSDKConstance.RC_SIGN_IN);
            } else {
                showToast(getString(R.string.toast_tips_login));
            }
        });

        //Facebook登录图标
        iBtnFacebook.setOnClickListener(v -> {
            long currentTime = System.currentTimeMillis();
            if(currentTime - lastLoginTime > 1000) {
                lastLoginTime = currentTime;
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // A token that is still valid goes straight to the server login without showing
                // Facebook's UI; otherwise the hidden LoginButton starts the flow, whose outcome
                // arrives in the callback registered below.
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                if(isLoggedIn) {
                    handleFacebookAccessToken(accessToken);
                } else {
                    loginBtnFacebook.performClick();
                }
            } else {
                showToast(getString(R.string.toast_tips_login));
            }
        });

        //切换到注册界面
        btn2Register.setOnClickListener(v -> {
            //切换到注册界面
            layerRegister.setVisibility(View.VISIBLE);
        });

        //facebook
        // Initialize Facebook Login button
        mCallbackManager = CallbackManager.Factory.create();
        loginBtnFacebook.setReadPermissions("email", "public_profile");
        // Registered on the LoginManager singleton. It fires only after onActivityResult feeds the
        // Facebook result into mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                BTLogUtils.log(TAG, "facebook:onSuccess:" + loginResult);
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                BTLogUtils.log(TAG, "facebook:onCancel");
                showToast(getString(R.string.sdk_toast_fb_cancel));
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "facebook:onError", error);
                // The exception text is appended to the localized failure message.
                showToast(getString(R.string.sdk_toast_fb_failed) + error.toString());
            }
        });

        // -----------初始化显示登录账号----------
        ArrayList<AccountBean> list = getAccounts();
        if (list == null || list.isEmpty()) {
            //如果没有，隐藏下拉按钮
            btnAccounts.setVisibility(View.GONE);
        } else {
            //如果有，显示下拉按钮，设置最后登录的账号密码进去
            btnAccounts.setVisibility(View.VISIBLE);
            // First cached entry, used only when no last-login record exists.
            AccountBean bean = list.get(0);
            // The last-login record is read from the application context's cache, and it wins over
            // the first entry of the account list.
            Object object = BTSDKCache.get(BTSDKModel.getInstance().getApp()).getAsObject("bt_gp_sdk_last_dh");
            if (object != null && object instanceof AccountBean) {
                //如果存在最后登录，使用最后一次登录的DH
                AccountBean beanLogin = (AccountBean) object;
                etUsername.setText(beanLogin.getUsername());
                etPassword.setText(beanLogin.getPassword());
            } else {
                //否则取列表第一个
                etUsername.setText(bean.getUsername());
                etPassword.setText(bean.getPassword());
            }
        }


        //执行注册
        btnRegister.setOnClickListener(v -> {
            //请求注册登录
            String username = etUsernameReg.getText().toString().trim();
            String email = etEmail.getText().toString().trim();
            // In email mode whatever is in the custom username field is discarded.
            if (isEmail) {
                username = email;
            }
            String password = etPasswordReg.getText().toString().trim();
            String passwordAgain = etPasswordRe.getText().toString().trim();
            // The mismatch check runs first and clears only the two password fields, so the
            // username or email the user typed stays.
            if (!password.equals(passwordAgain)) {
                showToast(getString(R.string.bt_sdk_pwd_no_eq));
                etPasswordReg.setText("");
                etPasswordRe.setText("");
                return;
            }
            // A password needs at least six characters after trim: "abcde" (5) is rejected,
            // "abcdef" (6) passes. On failure all four fields are cleared.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || password.length() <= 5) {
                showToast(getString(R.string.bt_sdk_reg_tips));
                etEmail.setText("");
                etUsernameReg.setText("");
                etPasswordReg.setText("");
                etPasswordRe.setText("");
                return;
            }
            BTSDKLoginModel.getInstance().requestRegisterApi(getViewModel(), isEmail, username, password);
        });
        //注册界面关闭
        btnClose.setOnClickListener(v -> {
            // With "err" and the user flag set, setRegisterResult only shows the cancel toast.
            setRegisterResult("err", true);
            layerRegister.setVisibility(View.GONE);
        });
        //注册切换邮箱和自定义
        btnRegisterType.setOnClickListener(v -> {
            // Every field is cleared on a switch, so a value typed in the other mode is never
            // submitted.
            isEmail = !isEmail;
            etEmail.setText("");
            etUsernameReg.setText("");
            etPasswordReg.setText("");
            etPasswordRe.setText("");
            if (isEmail) {
                tvTitle.setText(getString(R.string.bt_sdk_email_reg_title));
                btnRegisterType.setText(getString(R.string.bt_sdk_custom_reg));
                trCustom.setVisibility(View.GONE);
                trEmail.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setText(getString(R.string.bt_sdk_custom_reg_title1));
                btnRegisterType.setText(getString(R.string.bt_sdk_email_reg));
                trEmail.setVisibility(View.GONE);
                trCustom.setVisibility(View.VISIBLE);
            }
        });

        //小号列表界面关闭
        tvCancelAcc1.setOnClickListener(v -> {
            // With the user flag set, setXHResult only hides the loading overlay and shows no
            // message.
            setXHResult("err", "用户取消", "", true);
            layerAccounts.setVisibility(View.GONE);
        });

        //关于小号界面关闭
        tvCancelAcc2.setOnClickListener(v -> {
            llAcc2.setVisibility(View.GONE);
        });

        //小号创建界面关闭
        tvCancelAcc3.setOnClickListener(v -> {
            llAcc3.setVisibility(View.GONE);
        });

        //关于小号按钮开启关于界面
        iBtnAboutXH.setOnClickListener(v -> {
            llAcc2.setVisibility(View.VISIBLE);
        });
        //进入小号创建界面
        btnAdd.setOnClickListener(v -> {
            etXH.setText("");
            llAcc3.setVisibility(View.VISIBLE);
        });
        //新建小号
        tvCreateXH.setOnClickListener(v -> {
            String xh = etXH.getText().toString().trim();
            if (TextUtils.isEmpty(xh)) {
                showToast("请输入小号！");
                return;
            }
            // The name is sent trimmed; on success the model reports back through addXhBean.
            BTSDKLoginModel.getInstance().requestCreateXH(getViewModel(), xh);
        });
    }


    private String getString(int resource) {
        // Resources are resolved through the application object held by BTSDKModel, not through
        // the view's context.
        return BTSDKModel.getInstance().getApp().getString(resource);
    }

    void showToast(String message) {
        if (mView != null) {
            // Posting runs the toast on the view's UI thread, so model callbacks from other
            // threads can call this.
            mView.post(() -> ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), message));
        }
    }

    void showLoading(String message) {
        if (mView != null) {
            mView.post(() -> {
                if (tvLoading != null) {
                    tvLoading.setText(message);
                }
                layerLoading.setVisibility(View.VISIBLE);
                isLoading = true;
            });
        }
    }

    void hideLoading() {
        if (mView != null) {
            mView.post(() -> {
                layerLoading.setVisibility(View.GONE);
                isLoading = false;
            });
        }
    }

    /**
     * Titles are built in list order, so the index the dialog returns maps straight back into the
     * same list.
     */
    private void showDlg(ArrayList<AccountBean> list) {
        String[] titles = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            titles[i] = list.get(i).username;
        }
        new AlertDialog.Builder(mView.getContext())
                .setTitle(R.string.bt_sdk_login_dlg_title_choose)
                .setItems(titles, (dialog, which) -> {
                    dialog.cancel();
                    dialog.dismiss();
                    AccountBean bean = list.get(which);
                    //弹框消失后，设置返回值。
                    if (mView != null) {
                        // Field updates are posted so that they run after the dialog has been
                        // dismissed.
                        mView.post(() -> {
                            etUsername.setText(bean.username);
                            etPassword.setText(bean.password);
                        });
                    }
                })
                .create()
                .show();
    }

    public ArrayList<AccountBean> getAccounts() {
        //取出缓存中的用户名密码
        BTSDKCache cache = BTSDKCache.get(mView.getContext());// 本地缓存
        // Accounts are read here through the view's context, while the last-login lookup above
        // uses the application context.
        Object object = cache.getAsObject("bt_gp_sdk_accounts");

        // A missing or non-ArrayList entry gives a fresh empty list, so callers get an empty list
        // rather than null from this branch; the cast does not check element types.
        if (object == null || !(object instanceof ArrayList)) {
            //如果是空的
            return new ArrayList<>();
        }
        //如果缓存里有值，取出来
        return (ArrayList<AccountBean>) object;
    }

    /* 以下是facebook */

    private LoginButton loginBtnFacebook;

    /**
     * An expired or null token ends in a toast and hideLoading, so an overlay shown by the model
     * is not left up.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        boolean isLoggedIn = token != null && !token.isExpired();
        BTLogUtils.log(TAG, "facebook:handleFacebookAccessToken" + isLoggedIn);
        if (isLoggedIn) {
            // Sends the Facebook user id and token with false as the last argument; the Google
            // path sends true.
            BTSDKLoginModel.getInstance().requestLoginApiByThirdSDK(this, token.getUserId(), token.getToken(), false);
        } else {
            showToast(getString(R.string.sdk_toast_fb_access_token));
            hideLoading();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Google
        if (requestCode == BTSDKConstance.RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // On failure the overlay is hidden as well as toasted, so a pending loading state does
            // not stay on screen.
            if (result.isSuccess()) {
                firebaseAuthWithGoogle(result.getSignInAccount());
            } else {
                Log.e(TAG, "Google Sign In failed.");
                showToast(getString(R.string.sdk_toast_google_failed));
                hideLoading();
            }
        } else
        //facebook
        {
            // Any request code other than RC_SIGN_IN goes to the Facebook callback manager.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    //处理注册结果
    private void setRegisterResult(String state, boolean isChangeFromUser) {
        // On success the first cached account fills the login fields and is logged in straight
        // away; with no cached account it returns silently.
        if ("ok".equals(state)) {
            //取出最后注册成功的用户密码，显示并登录
            ArrayList<AccountBean> list = getAccounts();
            if (list == null || list.isEmpty()) {
                return;
            }
            AccountBean bean = list.get(0);
            etUsername.setText(bean.username);
            etPassword.setText(bean.password);
            //登录
            BTSDKLoginModel.getInstance().requestLoginApi(this, bean.username, bean.password);
        } else {
            // Only a cancel started by the user shows the cancel toast.
            if (isChangeFromUser) {
                showToast(getString(R.string.sdk_toast_cancel_reg));
            }
        }
    }

    //处理小号结果
    private void setXHResult(String state, String errorMsg, String name, boolean isChangeFromUser) {
        // "ok" logs in with the chosen XH name. Any other state hides loading, and errorMsg is
        // shown only when the change did not come from the user, such as the empty-list case in
        // showLayerAccounts.
        if ("ok".equals(state)) {
            //使用小号，进行登录
            BTSDKLoginModel.getInstance().requestLoginApiByXH(this, name);
        } else {
            if (isChangeFromUser) {
                hideLoading();
            } else {
                hideLoading();
                showToast(errorMsg);
            }
        }
    }

    /* 以下是google */

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        //Google传递acct.getIdToken()给服务器做验证
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        BTSDKApi.getInstance().mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(BTSDKApi.getInstance().mActivity, task -> {
                    if (!task.isSuccessful()) {
                        showToast(getString(R.string.sdk_toast_google_auth_failed));
                        hideLoading();
                    } else {
                        // Only after Firebase accepts the credential is the server login called,
                        // with the Google account id, the same ID token and true.
                        BTSDKLoginModel.getInstance().requestLoginApiByThirdSDK(getViewModel(), acct.getId(), acct.getIdToken(), true);
                    }
                });
    }

    /**
     * 注册成功
     *
     * @param username
     * @param password
     */
    void backToLogin(String username, String password) {
        // The account is saved before the runnable is posted, so setRegisterResult reads a cache
        // that already holds this write.
        BTSDKModel.getInstance().saveAccounts(username, password);
        if (mView != null) {
            mView.post(() -> {
                setRegisterResult("ok", false);
                //把注册页面隐藏
                layerRegister.setVisibility(View.GONE);
            });
        }
    }

    /**
     * 添加小号
     */
    void addXhBean(BTUserXHListBean bean) {
        if (mView != null) {
            mView.post(() -> {
                showToast("小号创建成功");
                llAcc3.setVisibility(View.GONE);
                // If the XH list was never shown, mAdapter is null and only the toast and panel
                // close happen.
                if (bean != null && mAdapter != null) {
                    mAdapter.addData(bean);
                }
            });
        }

    }

    /**
     * 显示小号列表
     */
    void showLayerAccounts() {
        if (mView == null) {
            return;
        }
        mView.post(() -> {
            layerAccounts.setVisibility(View.VISIBLE);
            // The model's live list is preferred; the cached list is used only when the live one
            // is null or empty.
            mList = BTSDKModel.getInstance().getBtXHList();
            if (mList == null || mList.isEmpty()) {
                mList = BTSDKModel.getInstance().getBTXHListCache();
            }
            if (mList.isEmpty()) {
                // Passing false as the user flag makes setXHResult hide loading and show this
                // message before the layer is hidden again.
                setXHResult("err", "无小号信息", "", false);
                //隐藏小号列表界面
                layerAccounts.setVisibility(View.GONE);
                return;
            }
            BTUserDHBean bean = BTSDKModel.getInstance().getBTDHInfo();
            tvAccount.setText(bean.getUsername());
            // A new adapter is built on each call, so addXhBean adds to the list shown most
            // recently.
            mAdapter = new BTXHAdapter(mList, mView.getContext());
            mAdapter.setListener(xhBean -> {
                // Picking an entry logs in with its username and closes the layer.
                setXHResult("ok", "ok", xhBean.getUsername(), false);
                layerAccounts.setVisibility(View.GONE);
            });
            lvAccounts.setAdapter(mAdapter);
        });

    }

    /**
     * Back closes one layer per press, in priority order: the loading overlay, then the about or
     * create panel inside the account layer, then the account layer, then the register layer. It
     * returns true when it consumed the press and false when nothing was open.
     */
    boolean onBackPressed() {
        if (layerLoading.getVisibility() == View.VISIBLE) {
            layerLoading.setVisibility(View.GONE);
            return true;
        }
        if (layerAccounts.getVisibility() == View.VISIBLE) {
            if (llAcc2.getVisibility() == View.VISIBLE) {
                llAcc2.setVisibility(View.GONE);
            } else if (llAcc3.getVisibility() == View.VISIBLE) {
                llAcc3.setVisibility(View.GONE);
            } else {
                layerAccounts.setVisibility(View.GONE);
            }
            return true;
        }
        if (layerRegister.getVisibility() == View.VISIBLE) {
            layerRegister.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
