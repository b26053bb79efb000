/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: plain behaviour written from the app's calls. */
package com.google.android.libraries.ads.mobile.sdk.common;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/** Answers every load on the main thread: a blank ad unit id fails, any other fills. */
public final class StandInAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInAds() {
    }

    public static void answer(String adUnitId, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        MAIN.post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                onFailed.accept(new LoadAdError("No ad unit id"));
            } else {
                onLoaded.run();
            }
        });
    }
}
