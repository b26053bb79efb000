/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.graphics.drawable.Drawable;

/** Plain text ad of one ad unit, with no icon. */
public final class NativeAd {
    private final String adUnitId;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Sponsored";
    }

    public String getBody() {
        return "Ad unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    public void destroy() {
    }

    public interface Image {
        Drawable getDrawable();
    }
}
