/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.libraries.ads.mobile.sdk.nativead;

import com.google.android.libraries.ads.mobile.sdk.common.StandInAds;

public final class NativeAdLoader {
    private NativeAdLoader() {
    }

    public static void load(NativeAdRequest request, NativeAdLoaderCallback callback) {
        StandInAds.answer(request.getAdUnitId(),
                () -> callback.onNativeAdLoaded(new NativeAd(request.getAdUnitId())),
                callback::onAdFailedToLoad);
    }
}
