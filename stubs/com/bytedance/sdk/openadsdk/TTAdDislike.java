package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the CSJ dislike callback holder.
 */
public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
