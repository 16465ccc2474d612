/*
 * Writes debug logs under tags prefixed with BN_SMALL_ and prints a null message as "null".
 */
package com.jaltano.bnsmallsdk.utils;

import android.util.Log;

public class SmallLog {

    public static void show(String tag, String msg) {
        Log.d("BN_SMALL_" + tag, String.valueOf(msg));
    }
}
