/*
 * Fixed SDK settings: version values, the API path, server base URLs, activity request and result
 * codes, and key names used elsewhere.
 */
package com.quanonor.sdk.constant;

public class BTSDKConstance {

    public static final int VERSION_CODE = 11;
    public static final String VERSION_NAME = "2.4.0";
    public static final String API = "/index.php/Sdkgoogle/";

    /**
     * HTTP_URL below is not final and starts as the first entry plus API; BTSDKApiHelper appends
     * each endpoint name to it.
     */
    public static final String[] URLS = {
            "https://node1.example",
            "https://node2.example",
            "https://node3.example",
            "https://node4.example",
            "https://node5.example",
    };

    /**
     * api地址
     */
    public static String HTTP_URL = URLS[0] + API;

    public static final int REGISTER_RESULT_CODE = 2449;
    public static final int LOGIN_XH_RESULT_CODE = 2450;
    public static final int LOGIN_XH_REQUEST_CODE = 2451;
    public static final int REGISTER_REQUEST_CODE = 2452;
    public static final int RC_SIGN_IN = 2453;

    public static final int PAY_RESULT_CODE = 2454;
    public static final int PAY_REQUEST_CODE = 2455;

    public static final int LOGIN_RESULT_CODE = 2456;
    public static final int LOGIN_REQUEST_CODE = 2457;
    /**
     * Key names; BTSDKChannelModel reads the saved channel from preferences under str2.
     */
    public static String str1 = "bt_game_sdk_string1";
    public static String str2 = "bt_game_sdk_string2";
    public static String str3 = "bt_game_sdk_string3";
    public static String str4 = "bt_game_sdk_string4";
    public static String str5 = "bt_game_sdk_string5";
}
