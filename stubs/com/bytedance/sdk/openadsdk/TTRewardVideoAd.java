package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Stand-in for a CSJ rewarded video: showing it plays show, then after PLAY_MILLIS video complete,
 * reward verified and close.
 */
public class TTRewardVideoAd {

    public static final long PLAY_MILLIS = 3000;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored in this stub; no download callback ever fires.
     */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    /**
     * Plays nothing, unlike the CSJ SDK's full-screen video; only the timed callbacks run.
     */
    public void showRewardVideoAd(Activity activity) {
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        }, 0);
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, "reward");
                listener.onAdClose();
            }
        }, PLAY_MILLIS);
    }
}
