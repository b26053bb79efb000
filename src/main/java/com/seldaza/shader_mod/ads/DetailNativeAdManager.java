/*
 * Loads the details screen's ad card through the Google Mobile Ads SDK and has two static entry
 * points. loadNative requests a native ad and loadMrec requests a medium-rectangle banner. Each
 * first checks the application's canLoadAds flag; while ads are not allowed, it calls onFailed
 * synchronously and makes no request. Otherwise the SDK's load result is passed on to onLoaded or
 * onFailed.
 */
package com.seldaza.shader_mod.ads;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.banner.AdSize;
import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest;
import com.seldaza.shader_mod.MainApplication;
import com.seldaza.shader_mod.R;

import java.util.function.Consumer;

/**
 * Loads the details screen's ad card: a native ad, or a 300x250 banner as its fallback. Results
 * arrive on the main thread; where ads may not load, failure is reported at once.
 */
public final class DetailNativeAdManager {
    /**
     * Never instantiated; all behaviour is in the static methods.
     */
    private DetailNativeAdManager() {
    }

    /**
     * The ad unit id comes from the id_ads_native string resource. A loaded native ad is handed to
     * onLoaded, and the caller keeps it from then on.
     */
    public static void loadNative(Activity activity, Consumer<NativeAd> onLoaded, Runnable onFailed) {
        if (!((MainApplication) activity.getApplication()).canLoadAds()) {
            onFailed.run();
            return;
        }
        NativeAdRequest request = new NativeAdRequest.Builder(activity.getString(R.string.id_ads_native)).build();
        NativeAdLoader.load(request, new NativeAdLoaderCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                onLoaded.accept(nativeAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                onFailed.run();
            }
        });
    }

    public static void loadMrec(Activity activity, Consumer<AdView> onLoaded, Runnable onFailed) {
        if (!((MainApplication) activity.getApplication()).canLoadAds()) {
            onFailed.run();
            return;
        }
        // The view is created before the request so the failure callback can reach it. On success
        // the same view goes to onLoaded, and the caller is then responsible for it.
        AdView adView = new AdView(activity);
        adView.loadAd(new BannerAdRequest.Builder(activity.getString(R.string.id_ads_mrec),
                AdSize.MEDIUM_RECTANGLE).build(), new AdLoadCallback<AdView>() {
            @Override
            public void onAdLoaded(AdView ad) {
                onLoaded.accept(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // The view is destroyed on failure because no caller will ever receive it.
                adView.destroy();
                onFailed.run();
            }
        });
    }
}
