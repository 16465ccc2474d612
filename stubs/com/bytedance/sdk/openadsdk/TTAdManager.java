package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the CSJ ad manager.
 */
public class TTAdManager {

    private final boolean ready;

    TTAdManager(boolean ready) {
        this.ready = ready;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context, ready);
    }
}
