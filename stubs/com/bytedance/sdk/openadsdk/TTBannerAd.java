package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for a CSJ banner: a plain view reading "CSJ banner"; once shown it reports onAdShow,
 * a click on it reports onAdClicked and a click on its "×" reports the dislike selection.
 */
public class TTBannerAd {

    private final FrameLayout bannerView;
    private final TextView closeView;

    TTBannerAd(Context context) {
        bannerView = new FrameLayout(context);
        bannerView.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        TextView label = new TextView(context);
        label.setText("CSJ banner");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        bannerView.addView(label, new FrameLayout.LayoutParams(-1, 120));
        closeView = new TextView(context);
        closeView.setText("×");
        closeView.setTextColor(Color.WHITE);
        bannerView.addView(closeView, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
    }

    public View getBannerView() {
        return bannerView;
    }

    /**
     * Empty in this stub, so nothing rotates; in the CSJ SDK this sets the banner's carousel
     * interval.
     */
    public void setSlideIntervalTime(int interval) {
    }

    public void setBannerInteractionListener(final AdInteractionListener listener) {
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(bannerView, 0);
            }
        });
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(bannerView, 0);
            }
        }, 0);
    }

    public void setShowDislikeIcon(final TTAdDislike.DislikeInteractionCallback callback) {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a fixed position-0 choice at once in this stub, with no dialog of
                // reasons as the CSJ SDK shows.
                callback.onSelected(0, "不感兴趣");
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
