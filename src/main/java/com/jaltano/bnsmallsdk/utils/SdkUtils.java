/*
 * Static helpers: feature switches read reflectively from BuildConfig, the content view of the
 * SDK's current context, and a foreground check over running processes.
 */
package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.BuildConfig;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.util.List;

public class SdkUtils {

    /***
     * 功能开关：BuildConfig中同名的boolean，没有则取默认值
     */
    public static boolean functionSwitch(String name, boolean def) {
        // Reads a public static boolean field by name; a missing or non-boolean field falls back
        // to def.
        try {
            return BuildConfig.class.getField(name).getBoolean(null);
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getAllSwitch() {
        // Defaults to enabled when BuildConfig has no BN_IS_ALL_SDK field.
        return functionSwitch("BN_IS_ALL_SDK", true);
    }

    public static ViewGroup getMainContentView() {
        Context context = BnSmallManager.getInstance().getContext();
        // Returns null when the context held by BnSmallManager is not an Activity, because only an
        // Activity has a content view to find.
        if (!(context instanceof Activity)) {
            return null;
        }
        return ((Activity) context).findViewById(android.R.id.content);
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly like the package counts, so processes with suffixed
            // names are ignored.
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
