package com.qq.e.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for a GDT rewarded video: it loads, and when shown plays show, then after PLAY_MILLIS
 * video complete, reward and close.
 */
public class RewardVideoAD {

    public static final long PLAY_MILLIS = 3000;

    public interface Listener {
        void onADLoad();

        void onADShow();

        void onADClick();

        void onVideoComplete();

        void onReward();

        void onADClose();

        void onError(AdError error);
    }

    private final String posId;
    private final Listener listener;

    public RewardVideoAD(Context context, String posId, Listener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdError.load(posId, listener::onError, listener::onADLoad);
    }

    /**
     * Plays nothing and ignores the activity, unlike the GDT SDK's full-screen video; only the
     * timed callbacks run.
     */
    public void showAD(Activity activity) {
        AdError.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
            }
        }, 0);
        AdError.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onReward();
                listener.onADClose();
            }
        }, PLAY_MILLIS);
    }
}
