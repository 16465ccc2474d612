package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for a CSJ splash: a full view reading "CSJ splash"; it reports onAdShow, a click on it
 * onAdClicked, and after SHOW_MILLIS onAdTimeOver.
 */
public class TTSplashAd {

    public static final long SHOW_MILLIS = 3000;

    private final TextView splashView;

    TTSplashAd(Context context) {
        splashView = new TextView(context);
        splashView.setText("CSJ splash");
        splashView.setTextColor(Color.WHITE);
        splashView.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        splashView.setGravity(Gravity.CENTER);
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(splashView, 0);
            }
        });
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(splashView, 0);
            }
        }, 0);
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                // Only the countdown end is reported; with no skip button in this stub, onAdSkip
                // never fires, unlike the CSJ splash.
                listener.onAdTimeOver();
            }
        }, SHOW_MILLIS);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
