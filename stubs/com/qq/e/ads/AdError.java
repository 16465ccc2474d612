package com.qq.e.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the GDT ad SDK's error (ad SDK not rebuilt: see README).
 */
public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * The error for an ad unit that can't load, or null.
     */
    static AdError check(String posId) {
        return posId == null || posId.isEmpty() ? new AdError(5004, "no ad for empty position id") : null;
    }

    static void post(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
