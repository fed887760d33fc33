/*
 * Holds the SDK's process-wide session state in one eagerly created singleton and mirrors parts of
 * it into persistent storage. init must run first, because every cache call and both launch
 * methods use the stored Application. setInitDataBean turns the server's init payload into stored
 * settings and flags. The save methods keep beans in fields and also write them to the cache,
 * while the account list is only read back from the cache. setFloatData sets the card and server
 * flags that the paired getters report.
 */
package com.quanonor.sdk.model;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.quanonor.sdk.model.bean.AccountBean;
import com.quanonor.sdk.model.bean.BTInitDataBean;
import com.quanonor.sdk.model.bean.BTListDataBean;
import com.quanonor.sdk.model.bean.BTUserDHBean;
import com.quanonor.sdk.model.bean.BTUserXHBean;
import com.quanonor.sdk.model.bean.BTUserXHListBean;
import com.quanonor.sdk.model.bean.CardBean;
import com.quanonor.sdk.model.bean.ServerBean;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.BTSPUtils;

import java.util.ArrayList;
import java.util.Objects;

public class BTSDKModel {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final BTSDKModel ourInstance = new BTSDKModel();
    /**
     * Null until init runs, so cache reads and writes and the activity launches depend on init
     * being called earlier.
     */
    private Application mApp;
    private BTUserDHBean mBtDHBean;
    private BTUserXHBean mBtXHBean;
    private ArrayList<BTUserXHListBean> mBtXHList;
    private BTInitDataBean mInitDataBean;
    private boolean rechargeBack = false;
    private boolean open = false;
    private boolean isThirdSDKLogined = false;
    private String google_ad_id;
    private String adjust_id;
    private boolean isMobile;

    private BTSDKModel() {
    }

    public boolean isThirdSDKLogined() {
        return isThirdSDKLogined;
    }

    public void setThirdSDKLogined(boolean thirdSDKLogined) {
        isThirdSDKLogined = thirdSDKLogined;
    }

    public static BTSDKModel getInstance() {
        return ourInstance;
    }

    public Application getApp() {
        return mApp;
    }

    private void setApp(Application app) {
        mApp = app;
    }

    /**
     * Call once with the Application before using any other method that touches storage or starts
     * an activity.
     */
    public void init(Application app) {
        setApp(app);
    }

    public BTInitDataBean getInitDataBean() {
        return mInitDataBean;
    }

    /**
     * Stores the bean, then derives settings from it; the Application from init must already be
     * set, since the stored values go through BTSPUtils.
     */
    public void setInitDataBean(BTInitDataBean initDataBean) {
        mInitDataBean = initDataBean;
        String app_downurl = initDataBean.getApp_downurl();
        if (!TextUtils.isEmpty(app_downurl))
            BTSPUtils.putStr("APP_DOWNLOAD_URL", app_downurl);

        // Swaps paragraph tags for span plus line break, so each former paragraph still ends on
        // its own line; the result is stored only when non-empty.
        String gameFuli = initDataBean.getGameinfo().getZhuanshuchongzhifanli().replaceAll("<p>", "<span>").replaceAll("</p>", "</span><br>");
        if (!TextUtils.isEmpty(gameFuli))
            BTSPUtils.putStr("GAME_FULI", gameFuli);

        String fl_shenqingtianshu = initDataBean.getGameinfo().getFl_shenqingtianshu();
        // The digits-only check comes before Float.valueOf so parsing cannot throw: "3" gives
        // true, "0" gives false, and "1.5" or "" skip parsing and give false.
        if (!TextUtils.isEmpty(fl_shenqingtianshu) && TextUtils.isDigitsOnly(fl_shenqingtianshu)) {
            if (Float.valueOf(fl_shenqingtianshu) >= 1) {
                setRechargeBack(true);
            } else {
                setRechargeBack(false);
            }
        } else {
            setRechargeBack(false);
        }
        // Purchase type 0 stores purchase state 0, and any other value stores 1; consume state is
        // reset to 0 in both cases.
        if(initDataBean.getPurchase_type() == 0){
            BTLogUtils.log("USE AIDL PURCHASE");
            BTSDKModel.getInstance().putPayState(0, 0);
        }else {
            BTLogUtils.log("USE API PURCHASE");
            BTSDKModel.getInstance().putPayState(1, 0);
        }
        if(initDataBean.getGoogle_open() >= 1){
            setOpen(true);
        }else{
            setOpen(false);
        }
    }

    public boolean isRechargeBack() {
        return rechargeBack;
    }

    public void setRechargeBack(boolean rechargeBack) {
        this.rechargeBack = rechargeBack;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void saveDHInfo(BTUserDHBean dhBean) {
        mBtDHBean = dhBean;
        BTSDKCache.get(mApp).put("bt_gp_sdk_dahao", dhBean);
    }

    public BTUserDHBean getBTDHInfo() {
        return mBtDHBean;
    }

    /**
     * Records the pair as the last login, then updates or inserts it in the saved list and writes
     * the whole list back.
     */
    public void saveAccounts(String username, String password) {
        BTSDKCache btsdkCache = BTSDKCache.get(mApp);
        btsdkCache.put("bt_gp_sdk_last_dh", new AccountBean(username, password));
        Object accounts = btsdkCache.getAsObject("bt_gp_sdk_accounts");
        ArrayList<AccountBean> accountBeans;
        if (accounts != null && accounts instanceof ArrayList) {
            accountBeans = ((ArrayList<AccountBean>) accounts);
        } else {
            accountBeans = new ArrayList<>();
        }
        // Only the first entry with a matching username gets the new password; the list keeps its
        // order and the method returns early.
        for (AccountBean accountBean : accountBeans) {
            if (accountBean.username.equals(username)) {
                accountBean.password = password;
                btsdkCache.put("bt_gp_sdk_accounts", accountBeans);
                return;
            }
        }
        // A new username goes to index 0, so the most recently added account is listed first.
        accountBeans.add(0, new AccountBean(username, password));
        btsdkCache.put("bt_gp_sdk_accounts", accountBeans);
    }

    public void saveXHInfo(BTUserXHBean xhBean) {
        mBtXHBean = xhBean;
        BTSDKCache.get(mApp).put("bt_gp_sdk_xiaohao", xhBean);
    }

    public BTUserXHBean getBtXHBean() {
        return mBtXHBean;
    }

    public void saveXHList(ArrayList<BTUserXHListBean> xhList) {
        mBtXHList = xhList;
        BTSDKCache.get(mApp).put("bt_gp_sdk_xiaohao_list", xhList);
    }

    public ArrayList<BTUserXHListBean> getBtXHList() {
        return mBtXHList;
    }

    /**
     * Reads straight from the cache rather than the field; a stored object of another type fails
     * the cast and yields an empty list.
     */
    public ArrayList<BTUserXHListBean> getBTXHListCache() {
        BTSDKCache btsdkCache = BTSDKCache.get(mApp);
        try {
            return (ArrayList<BTUserXHListBean>) btsdkCache.getAsObject("bt_gp_sdk_xiaohao_list");
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Any missing or non-list value gives a fresh empty list, so callers can iterate without a
     * null check.
     */
    private ArrayList<AccountBean> getAccounts() {
        Object accounts = BTSDKCache.get(mApp).getAsObject("bt_gp_sdk_accounts");
        if (accounts != null && accounts instanceof ArrayList) {
            return (ArrayList<AccountBean>) accounts;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * For each saved account whose username starts with the given prefix, copies its password
     * under a per-username "auto_password_" key.
     */
    public void restorePwd() {
        for (AccountBean accountBean : getAccounts()) {
            if (accountBean.getUsername().startsWith("miju")) {
                BTSDKCache.get(mApp).put("auto_password_" + accountBean.getUsername(), accountBean.getPassword());
            }
        }
    }

    /**
     * Acts only when the argument is exactly "app"; any other string is ignored, and the page
     * opened carries the current channel as a query value.
     */
    public void toBrowser(String url) {
        if (url.equals("app")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("https://www.gamesite.example/?tgid=" + BTSDKChannelModel.getInstance().getChannel());
            intent.setData(content_url);
            // Needed because the activity is started from the Application context, not from an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mApp.startActivity(intent);
        }
    }

    /**
     * Opens this app's store listing by pinning the intent to the store package; launch failures,
     * such as the store app being absent, are caught and only printed.
     */
    public void toPlayStore() {
        try {
            String packageName = mApp.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mApp.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CardBean mCardBean;
    private ArrayList<ServerBean> mServerList;

    /**
     * These flags change only inside setFloatData and otherwise keep their last value.
     */
    boolean hasCard = false;
    boolean hasServer = false;

    public boolean isHasCard() {
        return hasCard;
    }

    public boolean isHasServer() {
        return hasServer;
    }

    public CardBean getCardBean() {
        return mCardBean;
    }

    public ArrayList<ServerBean> getServerList() {
        return mServerList;
    }

    /**
     * Inspects only the first card. If cardcountall is a digit string, equal counts give hasCard
     * false and different counts set it to true and keep the card. An empty or non-numeric total
     * always keeps the card.
     */
    public void setFloatData(BTListDataBean listDataBean) {
        if (listDataBean == null) {
            return;
        }
        ArrayList<CardBean> cardlist = listDataBean.getCardlist();
        ArrayList<ServerBean> serverlist = listDataBean.getServerlist();
        if (cardlist != null && cardlist.size() > 0) {
            CardBean cardBean = cardlist.get(0);
            if (!TextUtils.isEmpty(cardBean.getCardcountall()) && TextUtils.isDigitsOnly(cardBean.getCardcountall())) {
                // Objects.equals exists from API 19 onward; below that, a numeric total leaves
                // hasCard and mCardBean unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Objects.equals(cardBean.getCardcountall(), cardBean.getCardcountget())) {
                        hasCard = false;
                    } else {
                        hasCard = true;
                        mCardBean = cardBean;
                    }
                }
            } else {
                hasCard = true;
                mCardBean = cardBean;
            }
        }
        // An empty or null list leaves hasServer and mServerList at their previous values rather
        // than clearing them.
        if(serverlist != null && serverlist.size() > 0){
            hasServer = true;
            mServerList = serverlist;

        }
    }

    public void setGoogle_ad_id(String google_ad_id) {
        this.google_ad_id = google_ad_id;
    }

    public String getGoogle_ad_id() {
        return google_ad_id;
    }

    public void setAdjust_id(String adjust_id) {
        this.adjust_id = adjust_id;
    }

    public String getAdjust_id() {
        return adjust_id;
    }

    public void setIsMobile(boolean isMobile){
        this.isMobile = isMobile;
    }

    public boolean getIsMobile(){return isMobile;}


    /**
     * True only when the stored purchase state is 1; an unset value defaults to 0, which means
     * false.
     */
    public boolean useApiPurchase() {
        return BTSPUtils.getInt("mjsdk_purchase_type", 0) == 1;
    }

    public boolean useApiConsume() {
        return BTSPUtils.getInt("mjsdk_consume_type", 0) == 1;
    }

    /**
     * Clamps both states into 0 or 1 before storing, so -5 is saved as 0 and 7 as 1, and the two
     * use* checks only ever see those values.
     */
    public void putPayState(int purchaseState, int consumeState) {
        if(purchaseState > 1){
            purchaseState = 1;
        }
        if(purchaseState < 0){
            purchaseState = 0;
        }

        if(consumeState > 1){
            consumeState = 1;
        }
        if(consumeState < 0){
            consumeState = 0;
        }
        BTSPUtils.putInt("mjsdk_purchase_type",purchaseState);
        BTSPUtils.putInt("mjsdk_consume_type",consumeState);
    }
}
