/*
 * Reports whether the CPU looks like an x86 part by running cat on /proc/cpuinfo and searching the
 * lowercased output for "intel" or "amd".
 */
package com.quanonor.sdk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class BTDeviceUtils {

    /**
     * 检查设备是否不是真机(cpu信息含intel或amd)
     */
    public static boolean checkIsNotRealPhone() {
        String cpuInfo = readCpuInfo();
        // The match can fall anywhere in the joined text. When reading fails, readCpuInfo returns
        // "", so the result is false.
        if(cpuInfo.contains("intel") || cpuInfo.contains("amd")) {
            return true;
        }
        return false;
    }

    public static String readCpuInfo() {
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while((readLine = responseReader.readLine()) != null) {
                // Lines are concatenated with no separator; only the substring search above
                // consumes the result.
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (IOException e) {
        }
        return result;
    }

}
