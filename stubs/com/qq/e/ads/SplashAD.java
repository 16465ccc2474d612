package com.qq.e.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for a GDT splash: a full view reading "GDT splash" in the given container; it reports
 * present, a click on it a click, and after SHOW_MILLIS dismissed.
 */
public class SplashAD {

    public static final long SHOW_MILLIS = 3000;

    public interface Listener {
        void onADPresent();

        void onADClicked();

        void onADDismissed();

        void onNoAD(AdError error);
    }

    private final Context context;
    private final String posId;
    private final Listener listener;

    public SplashAD(Context context, String posId, Listener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        AdError.load(posId, listener::onNoAD, () -> {
            TextView splashView = new TextView(context);
            splashView.setText("GDT splash");
            splashView.setTextColor(Color.WHITE);
            splashView.setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
            splashView.setGravity(Gravity.CENTER);
            splashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onADClicked();
                }
            });
            // No skip button or countdown is added, unlike the GDT splash; dismissal comes only
            // after SHOW_MILLIS.
            container.addView(splashView, new ViewGroup.LayoutParams(-1, -1));
            listener.onADPresent();
            AdError.post(new Runnable() {
                @Override
                public void run() {
                    listener.onADDismissed();
                }
            }, SHOW_MILLIS);
        });
    }
}
