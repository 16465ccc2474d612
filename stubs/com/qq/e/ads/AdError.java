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

    interface Failed {
        void onNoAD(AdError error);
    }

    /**
     * On the main thread: fails for an empty position id, loads otherwise.
     */
    static void load(final String posId, final Failed failed, final Runnable loaded) {
        post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    failed.onNoAD(new AdError(5004, "no ad for empty position id"));
                } else {
                    loaded.run();
                }
            }
        }, 0);
    }

    static void post(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
