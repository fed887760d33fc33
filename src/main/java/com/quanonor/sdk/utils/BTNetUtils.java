/*
 * Returns the device's IPv4 address as text. With mobile data connected, it scans network
 * interfaces for a non-loopback dotted address whose text avoids several prefixes. Otherwise, with
 * Wi-Fi connected, it converts WifiManager's integer address. With neither connected it returns an
 * empty string, and the mobile path returns null when no address qualifies.
 */
package com.quanonor.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.quanonor.sdk.model.BTSDKModel;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class BTNetUtils {

    /**
     * 获取ip
     */
    public static String getIpAddress() {
        ConnectivityManager connMgr = (ConnectivityManager) BTSDKModel.getInstance().getApp().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String ip = "";
        // Mobile is checked first, so when both networks report connected, the interface scan wins
        // over the Wi-Fi address.
        if(mobNetInfo != null && mobNetInfo.isConnected()){
            ip = getLocalIpAddress();
            System.out.println("IP"+ip);
        }else if(wifiNetInfo != null && wifiNetInfo.isConnected()){
            WifiManager wifiManager = (WifiManager) BTSDKModel.getInstance().getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ip = intToIp(wifiInfo.getIpAddress());
            System.out.println("wifi ip"+ip);
        }
        return ip;
    }
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }
    //获取移动网络ip
    private static String getLocalIpAddress() {
        try {
            // The first address that passes both the loopback check and isIPv4Address is returned,
            // so interface order decides among several candidates.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress = inetAddress.getHostAddress();
                        if (isIPv4Address(ipaddress)) {
                            return ipaddress;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("IP", ex.toString());
        }
        return null;
    }
    private static boolean isIPv4Address(String param) {
        Log.e("IP", param);
        if (TextUtils.isEmpty(param))
            return false;
        // Prefixes are compared as text, so any string starting with "10", "127", "172" or "192"
        // is rejected, including any whose first octet is 100 to 109.
        if (param.startsWith("192") || param.startsWith("172")
                || param.startsWith("127") || param.startsWith("10"))
            return false;
        int count = 0;
        for (char ch : param.toCharArray()) {
            if (ch == '.') {
                count++;
            }
        }
        // Exactly three dots counts as IPv4; IPv6 text such as fe80::1 has no dots and returns
        // false.
        if (count == 3) return true;
        return false;
    }
}
