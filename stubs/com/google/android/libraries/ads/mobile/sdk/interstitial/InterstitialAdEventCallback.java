/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAdEventCallback;

public interface InterstitialAdEventCallback extends FullScreenAdEventCallback {
}
