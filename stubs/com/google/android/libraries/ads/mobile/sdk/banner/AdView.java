/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;
import android.widget.TextView;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.StandInAds;

/** A banner drawn as a plain labelled box of its ad unit. */
public final class AdView extends TextView {
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void loadAd(BannerAdRequest request, AdLoadCallback<AdView> callback) {
        StandInAds.answer(request.getAdUnitId(), () -> {
            if (destroyed) {
                return;
            }
            setText("Ad " + request.getAdSize().getWidth() + "x" + request.getAdSize().getHeight()
                    + ": " + request.getAdUnitId());
            setBackgroundColor(0xFFDDE6F0);
            callback.onAdLoaded(this);
        }, callback::onAdFailedToLoad);
    }

    public void destroy() {
        destroyed = true;
    }
}
