package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the CSJ ad loader: a load succeeds (on the main thread) with an ad object when the
 * SDK was initialised with an app id and the slot has a code id, and fails through onError otherwise.
 */
public class TTAdNative {

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    static void post(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    private final Context context;
    private final boolean ready;

    TTAdNative(Context context, boolean ready) {
        this.context = context;
        this.ready = ready;
    }

    /**
     * Error code and message when the slot can't load, or null.
     */
    private Object[] check(AdSlot slot) {
        if (!ready) {
            return new Object[]{40000, "sdk not initialised"};
        }
        if (slot.codeId == null || slot.codeId.isEmpty()) {
            return new Object[]{40006, "empty code id"};
        }
        return null;
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        final Object[] error = check(slot);
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError((Integer) error[0], (String) error[1]);
                } else {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                    listener.onRewardVideoCached();
                }
            }
        }, 0);
    }

    public void loadBannerAd(AdSlot slot, final BannerAdListener listener) {
        final Object[] error = check(slot);
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError((Integer) error[0], (String) error[1]);
                } else {
                    listener.onBannerAdLoad(new TTBannerAd(context));
                }
            }
        }, 0);
    }

    public void loadSplashAd(AdSlot slot, final SplashAdListener listener) {
        final Object[] error = check(slot);
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError((Integer) error[0], (String) error[1]);
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(context));
                }
            }
        }, 0);
    }
}
