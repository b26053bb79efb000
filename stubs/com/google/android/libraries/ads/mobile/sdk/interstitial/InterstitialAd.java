/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAd;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.common.StandInAds;

public final class InterstitialAd extends FullScreenAd {
    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(AdRequest request, AdLoadCallback<InterstitialAd> callback) {
        StandInAds.answer(request.getAdUnitId(),
                () -> callback.onAdLoaded(new InterstitialAd(request.getAdUnitId())),
                callback::onAdFailedToLoad);
    }

    public void setAdEventCallback(InterstitialAdEventCallback callback) {
        setCallback(callback);
    }

    /**
     * Returns a new ResponseInfo on every call, tied to no load, unlike the SDK, where it
     * describes the response that served this ad.
     */
    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }
}
