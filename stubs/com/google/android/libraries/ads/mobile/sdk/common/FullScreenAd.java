/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.libraries.ads.mobile.sdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A full-screen ad of one ad unit: a plain dialog over the activity, shown at most once. */
public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenAdEventCallback callback;
    private boolean used;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected void setCallback(FullScreenAdEventCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (used) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(
                        new FullScreenContentError("The ad was already shown or destroyed"));
            }
            return;
        }
        used = true;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView content = new TextView(activity);
        content.setText("Ad: " + adUnitId + "\n\nTap to close");
        content.setTextColor(Color.WHITE);
        content.setBackgroundColor(0xFF1E3A5F);
        content.setGravity(Gravity.CENTER);
        content.setOnClickListener(view -> dialog.dismiss());
        dialog.setContentView(content);
        dialog.setOnDismissListener(closed -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
    }

    public void destroy() {
        used = true;
    }
}
