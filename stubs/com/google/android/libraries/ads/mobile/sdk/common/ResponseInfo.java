/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.libraries.ads.mobile.sdk.common;

public final class ResponseInfo {
    public String getAdapterClassName() {
        // The stand-in serves its own ads, with no mediation adapter.
        return "stand-in";
    }
}
