package com.quanonor.sdk.utils.encrypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密；
 */
public class Des {

    /**
     * DES/ECB/PKCS5Padding of the UTF-8 text, returned as Base64. Only the first 8 bytes of the
     * UTF-8 key are used; a key shorter than 8 bytes fails.
     */
    public static String encode(String key, String text) {
        try {
            // Fewer than 8 key bytes throw InvalidKeyException, which is rethrown below as
            // IllegalStateException.
            DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // ECB with PKCS5 padding: the same key and text always give the same output. 5 bytes
            // pad to 8, and 8 bytes pad to 16.
            return Base64.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("DES encode failed", e);
        }
    }
}
