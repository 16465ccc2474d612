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

    private interface ErrorSink {
        void onError(int code, String message);
    }

    /**
     * Fails through onError without init or without a code id; loads otherwise.
     */
    private void load(AdSlot slot, final ErrorSink failed, final Runnable loaded) {
        final boolean noCodeId = slot.codeId == null || slot.codeId.isEmpty();
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    failed.onError(40000, "sdk not initialised");
                } else if (noCodeId) {
                    failed.onError(40006, "empty code id");
                } else {
                    loaded.run();
                }
            }
        }, 0);
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        load(slot, listener::onError, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        });
    }

    public void loadBannerAd(AdSlot slot, final BannerAdListener listener) {
        load(slot, listener::onError, () -> listener.onBannerAdLoad(new TTBannerAd(context)));
    }

    /**
     * The load ends at once, so within any timeout (milliseconds) the caller gives.
     */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        load(slot, listener::onError, () -> listener.onSplashAdLoad(new TTSplashAd(context)));
    }
}
