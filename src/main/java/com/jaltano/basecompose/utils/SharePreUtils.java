/*
 * Stores string values in one private preferences file that init opens. Until init runs, reads
 * give "" and writes are dropped.
 */
package com.jaltano.basecompose.utils;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * SharedPreferences工具类
 */
public class SharePreUtils {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("bn_small_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key also gives "", so callers cannot tell an unset value from an empty one.
        return preferences == null ? "" : preferences.getString(key, "");
    }

    public static void putString(String key, String value) {
        if (preferences != null) {
            // apply writes to disk asynchronously, and the new value is readable right away in
            // memory.
            preferences.edit().putString(key, value).apply();
        }
    }
}
