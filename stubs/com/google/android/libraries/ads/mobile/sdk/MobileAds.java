/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.libraries.ads.mobile.sdk;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        // The stand-in serves its ads locally and needs no set-up.
    }
}
