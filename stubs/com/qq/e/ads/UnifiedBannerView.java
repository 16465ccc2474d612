package com.qq.e.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for a GDT banner: a plain view reading "GDT banner"; once loaded it reports receive
 * and exposure, a click on it reports a click, and a click on its "×" reports close.
 */
public class UnifiedBannerView extends FrameLayout {

    public interface Listener {
        void onADReceive();

        void onNoAD(AdError error);

        void onADExposure();

        void onADClicked();

        void onADClosed();
    }

    private final String posId;
    private final Listener listener;

    public UnifiedBannerView(Activity activity, String posId, final Listener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
        TextView label = new TextView(activity);
        label.setText("GDT banner");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(-1, 120));
        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClosed();
            }
        });
        addView(close, new LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
    }

    public void loadAD() {
        AdError.load(posId, listener::onNoAD, () -> {
            listener.onADReceive();
            // Exposure is reported right after receive, whether or not the view is attached or
            // visible; the GDT SDK reports it once the banner is actually shown.
            listener.onADExposure();
        });
    }
}
