// Stand-in for the ByteDance/Pangle (CSJ) ad SDK, written for this build. It fetches no ads and opens no network connection.
package com.bytedance.sdk.openadsdk;

/** Only holds the dislike callback type; this stand-in never shows a dislike dialog. */
public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onCancel();

        void onSelected(int position, String value, boolean enforce);

        void onShow();
    }
}
