package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the CSJ ad SDK entry point. Loads fail through onError until init had an app id.
 */
public class TTAdSdk {

    private static TTAdManager adManager;

    public static void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager(config.appId != null && !config.appId.isEmpty());
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
