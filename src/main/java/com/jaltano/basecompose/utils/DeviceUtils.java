/*
 * Answers whether the device currently has a connected active network, reading it from the system
 * connectivity service.
 */
package com.jaltano.basecompose.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/***
 * 设备工具类
 */
public class DeviceUtils {

    public static boolean isHaveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The system service can be absent, so the method reports no network instead of failing.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not connected still counts as no network.
        return info != null && info.isConnected();
    }
}
