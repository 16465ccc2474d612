/*
 * Reads this app's ApplicationInfo, including manifest meta-data, through a context stored once by
 * init.
 */
package com.jaltano.basecompose.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/***
 * 读取Manifest配置
 */
public class ManifestUtils {

    /**
     * Holds the application context rather than the caller's, so no Activity stays referenced.
     */
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static ApplicationInfo getApplicationInfo() {
        // Before init the context is null; the resulting exception is caught, so the method
        // returns null instead of failing.
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
