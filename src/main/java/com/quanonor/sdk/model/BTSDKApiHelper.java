/*
 * Sends signed, encrypted form POSTs to the SDK server and parses JSON replies. request adds
 * sdk_version and time to the caller's TreeMap and turns it into a single data field on a new
 * thread. It posts that field to HTTP_URL plus the endpoint name and delivers the outcome through
 * BTSDKMainHandler. The signature depends on the TreeMap's sorted key order: values are
 * concatenated in key order and the sign key appended. Their MD5 hash is added as sign to the
 * key=value query, which is then DES-encrypted and Base64-encoded.
 */
package com.quanonor.sdk.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.MD5Utils;
import com.quanonor.sdk.utils.encrypt.Base64;
import com.quanonor.sdk.utils.encrypt.Des;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BTSDKApiHelper {
    private static final String TAG = "BT_SDK_API";

    /**
     * The caller's map is changed in place, gaining sdk_version and, later, time; with a null
     * callBack the outcome is only logged or dropped.
     */
    public static void request(final TreeMap<String, String> data, final String api,
                               final BTSDKAPICallBack callBack) {
        data.put("sdk_version", "3");
        new Thread(() -> {
            String encryptedData = getEncryptData(data);
            FormBody body = new FormBody.Builder()
                    .add("data", encryptedData)
                    .build();
            Request request = new Request.Builder()
                    .url(BTSDKConstance.HTTP_URL + api)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(body)
                    .build();
            OkHttpClient client = getOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callBack != null) {
                        BTLogUtils.log(TAG, "onFailure : " + e.getLocalizedMessage());
                        BTSDKMainHandler.getInstance().post(() -> callBack.onResponse(false, e.getLocalizedMessage()));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // OkHttp calls onResponse for any HTTP status, so an error page also
                        // reaches the callback with success true; only an exception while reading
                        // the body reports false.
                        String result = response.body().string();
                        BTLogUtils.log(TAG, api + " : " + result);
                        if (callBack != null) {
                            BTSDKMainHandler.getInstance().post(() -> callBack.onResponse(true, result));
                        }
                    } catch (Exception e) {
                        BTLogUtils.log(TAG, "onFailure : " + e.getLocalizedMessage());
                        if (callBack != null) {
                            BTSDKMainHandler.getInstance().post(() -> callBack.onResponse(false, e.getLocalizedMessage()));
                        }
                    }
                }
            });
        }).start();
    }

    /**
     * Gson's parse of a reply; a body that is not the expected JSON reads as null, like an empty
     * one.
     */
    static <T> T fromJson(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            BTLogUtils.log(TAG, "fromJson : " + e.getLocalizedMessage());
            return null;
        }
    }

    private static OkHttpClient getOkHttpClient() {
        // Uses the platform's default certificate and hostname verification
        return new OkHttpClient.Builder().build();
    }

    /**
     * Example: with a=1, sdk_version=3, time=100 the signed values are "13100" plus the sign key,
     * and the plaintext becomes "a=1&sdk_version=3&time=100&sign=" followed by that MD5.
     */
    private static String getEncryptData(TreeMap<String, String> data) {
        if (null != data) {
            // time is added before both the value join and the query, so it is covered by the
            // signature.
            data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        }
        String key = getSignKey();
        String joinedValues = getAllValueMap(data);
        String signSource = joinedValues + key;
        // 签名
        String sign = MD5Utils.encode(signSource);

        String queryString = mapAndString(data);

        String signedQuery = queryString + "&sign=" + sign;
        String desEncrypted = Des.encode(getDesKey(), signedQuery);
        return Base64.encode(desEncrypted.getBytes());
    }

    /**
     * Joins entries in iteration order as key=value& and trims the final '&'; request always adds
     * entries first, so there is one to trim.
     */
    private static String mapAndString(Map<String, String> map) {
        StringBuilder temp = new StringBuilder();
        Set<String> keys = map.keySet();
        Iterator<String> it = keys.iterator();
        String next = null;
        String value = null;

        while (it.hasNext()) {
            next = it.next();
            value = map.get(next);
            temp.append(next).append("=").append(value).append("&");
        }
        return temp.substring(0, temp.toString().length() - 1);
    }

    /**
     * Values are joined without separators, and a null value contributes the text "null", as it
     * also does in mapAndString.
     */
    private static String getAllValueMap(Map<String, String> map) {
        String s = "";
        Set<String> keys = map.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String next = it.next();
            s += map.get(next);
        }
        return s;
    }

    private static String getDesKey() {
        //des key
        return "YOUR_DES_KEY";
    }

    private static String getSignKey() {
        return "YOUR_SIGN_KEY";
    }
}
