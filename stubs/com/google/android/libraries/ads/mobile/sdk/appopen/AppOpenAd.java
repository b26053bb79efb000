/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.libraries.ads.mobile.sdk.appopen;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAd;
import com.google.android.libraries.ads.mobile.sdk.common.StandInAds;

public final class AppOpenAd extends FullScreenAd {
    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(AdRequest request, AdLoadCallback<AppOpenAd> callback) {
        StandInAds.answer(request.getAdUnitId(),
                () -> callback.onAdLoaded(new AppOpenAd(request.getAdUnitId())),
                callback::onAdFailedToLoad);
    }

    public void setAdEventCallback(AppOpenAdEventCallback callback) {
        setCallback(callback);
    }
}
