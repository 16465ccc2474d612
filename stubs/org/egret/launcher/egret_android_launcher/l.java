package org.egret.launcher.egret_android_launcher;

import android.util.Log;

/**
 * Stand-in for the Egret launcher's log helper.
 */
public class l {

    public static void a(String message) {
        Log.e("EgretLauncher", message);
    }
}
