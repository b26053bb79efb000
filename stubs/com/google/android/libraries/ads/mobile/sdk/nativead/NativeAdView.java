/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** Holds the asset views the app fills; a tap on the call to action does nothing here. */
public final class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void registerNativeAd(NativeAd nativeAd, MediaView mediaView) {
    }

    public void destroy() {
        removeAllViews();
    }
}
