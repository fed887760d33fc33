package com.quanonor.sdk.utils.encrypt;

/**
 * Base64 编码；
 */
public class Base64 {

    /**
     * Standard alphabet with padding and no line breaks.
     */
    public static String encode(byte[] data) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
