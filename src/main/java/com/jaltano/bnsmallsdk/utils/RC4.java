/*
 * Decrypts bytes with the RC4 stream cipher under a UTF-8 text key and decodes the result as UTF-8
 * text.
 */
package com.jaltano.bnsmallsdk.utils;

import java.nio.charset.StandardCharsets;

public class RC4 {

    /***
     * RC4解密，返回明文字符串
     */
    public static String decry_RC4(byte[] data, String key) {
        // An empty key is rejected here because the key schedule below takes the index modulo its
        // length.
        if (data == null || key == null || key.isEmpty()) {
            return null;
        }
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            // XOR with the keystream, so the same routine also encrypts.
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return new String(out, StandardCharsets.UTF_8);
    }
}
