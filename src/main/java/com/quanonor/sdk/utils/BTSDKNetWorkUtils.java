/*
 * Picks the API base address by resolving the domains in BTSDKConstance.URLS one after another,
 * and reports whether a network is active. poolDomains hands one domain to analyzeDomains, which
 * resolves its host in a task run through BTSDKThreadUtils. On success the result is stored in
 * BTSDKConstance.HTTP_URL; on failure poolDomains is called with the next index. If every domain
 * fails, HTTP_URL keeps its previous value.
 */
package com.quanonor.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import com.quanonor.sdk.constant.BTSDKConstance;

import java.net.InetAddress;

/**
 * 网络检测相关的工具类；
 */
public class BTSDKNetWorkUtils {
    
    /**
     * The bounds check ends the chain, because nothing is scheduled once index reaches the array
     * length; a call with 0 starts from the first candidate.
     */
    public static void poolDomains(int index){
        if (index < BTSDKConstance.URLS.length){
            analyzeDomains(BTSDKConstance.URLS[index],index);
        }
    }    

    /**
     * 解析域名，成功则使用该域名作为接口地址，失败则尝试下一个域名；
     */
    private static void analyzeDomains(String domain, int index) {
        try {
            final String[] ipAddress = { "" };
            String host = domain;
            if (domain.contains("://")) {
                host = domain.split("://")[1];
            }
            final String finalHost = host;
            BTSDKThreadUtils.executeByFixed(1, new BTSDKThreadUtils.Task<Boolean>() {

                private static final String TAG = "BT_NETWORK";

                @Override
                public void onCancel() {
                }

                @Nullable
                @Override
                public Boolean doInBackground() {
                    try {
                        // Any lookup exception makes the task return false, and onSuccess then
                        // moves on to the next domain.
                        InetAddress address = InetAddress.getByName(finalHost);
                        ipAddress[0] = "";
                        if (address != null) {
                            ipAddress[0] = address.getHostAddress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                public void onSuccess(@Nullable Boolean resolved) {
                    if (resolved != null && resolved.booleanValue()) {
                        // The first domain that resolves wins, and no later candidates are tried.
                        BTSDKConstance.HTTP_URL = domain + BTSDKConstance.API;
                        BTLogUtils.log(TAG, "DNS PARSING OK;\nUSING : " + BTSDKConstance.HTTP_URL);
                    } else {
                        poolDomains( index + 1);// 解析失败就继续下一个域名；
                    }
                }

                @Override
                public void onFail(Throwable t) {
                    poolDomains( index + 1);// 解析失败就继续下一个域名；
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then gives null.
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
