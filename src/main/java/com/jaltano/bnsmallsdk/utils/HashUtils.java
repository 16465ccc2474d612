/*
 * MD5 helpers over UTF-8 text (UpdateModel uses md5 to name download files), plus a key check that
 * tolerates a null map.
 */
package com.jaltano.bnsmallsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

public class HashUtils {

    /***
     * 32位小写md5
     */
    public static String md5(String text) {
        // Each byte becomes two lowercase hex digits, so 16 bytes give 32 characters. The empty
        // string is returned when md516 returns null.
        byte[] digest = md516(text);
        if (digest == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /***
     * md5的16个字节
     */
    public static byte[] md516(String text) {
        try {
            // String.valueOf turns a null text into the four characters "null", which are then
            // hashed.
            return MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean hasKey(HashMap map, String key) {
        // Returns false for a null map instead of throwing.
        return map != null && map.containsKey(key);
    }
}
