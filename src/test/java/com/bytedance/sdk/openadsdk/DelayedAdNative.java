package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** A CSJ loader whose rewarded videos load (or, not ready, fail) only after a delay. */
public class DelayedAdNative extends TTAdNative {

    private final long delayMillis;

    public DelayedAdNative(Context context, boolean ready, long delayMillis) {
        super(context, ready);
        this.delayMillis = delayMillis;
    }

    @Override
    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        post(() -> super.loadRewardVideoAd(slot, listener), delayMillis);
    }
}
