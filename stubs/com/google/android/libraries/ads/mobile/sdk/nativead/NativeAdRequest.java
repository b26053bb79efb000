/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.libraries.ads.mobile.sdk.nativead;

import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;

public final class NativeAdRequest extends AdRequest {
    private NativeAdRequest(String adUnitId) {
        super(adUnitId);
    }

    public static final class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public NativeAdRequest build() {
            return new NativeAdRequest(adUnitId);
        }
    }
}
