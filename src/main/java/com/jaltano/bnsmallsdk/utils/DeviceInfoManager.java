/*
 * Device helpers. Static methods check screen size and tablet layout for any Context. The instance
 * keeps the application context for a persisted install UUID and a network check. init must run
 * before getDeviceUUID or isHaveNetwork, because both use the stored context.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.DeviceUtils;

import java.util.UUID;

/***
 * 设备信息
 */
public class DeviceInfoManager {

    private static DeviceInfoManager deviceInfoManager;
    private Context context;

    public static void init(Context context) {
        // Stores the application context, so the Activity that was passed in is not kept.
        getInstance().context = context.getApplicationContext();
    }

    public static DeviceInfoManager getInstance() {
        if (deviceInfoManager == null) {
            synchronized (DeviceInfoManager.class) {
                if (deviceInfoManager == null) {
                    deviceInfoManager = new DeviceInfoManager();
                }
            }
        }
        return deviceInfoManager;
    }

    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and xlarge screen layouts count as tablets; small and normal layouts do not.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /***
     * 设备唯一标识，首次生成后保存，之后不变
     */
    public synchronized String getDeviceUUID() {
        // The method is synchronized so that two first calls cannot generate and store two
        // different ids.
        SharedPreferences preferences = context.getSharedPreferences("bn_small_device", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            // A random UUID, generated again only if the stored value is missing or empty.
            uuid = UUID.randomUUID().toString();
            // apply writes to disk asynchronously, but later reads in this process see the new
            // value at once.
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public boolean isHaveNetwork() {
        return DeviceUtils.isHaveNetwork(context);
    }
}
