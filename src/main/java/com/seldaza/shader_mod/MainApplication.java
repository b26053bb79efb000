package com.seldaza.shader_mod;

import android.app.Application;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd;
import com.seldaza.shader_mod.ads.FullscreenAdCoordinator;
import com.seldaza.shader_mod.ads.InterstitialAdManager;

/**
 * Creates the app-wide ad machinery once and lets it load only after consent allows ads.
 */
public class MainApplication extends Application {
    /**
     * Created once in onCreate and shared by every activity instance.
     */
    private AppOpenManager appOpenManager;
    /**
     * Set by the first onAdsAllowed call; nothing in this class sets it back to false.
     */
    private boolean adsAllowed;
    private AppOpenAd fullscreenAd;

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this);
        InterstitialAdManager.configure(this);
        appOpenManager = new AppOpenManager(this);
    }

    AppOpenManager getAppOpenManager() {
        return appOpenManager;
    }

    public boolean canLoadAds() {
        return adsAllowed;
    }

    /** Consent allows ads; may be called more than once, only the first call starts loading. */
    void onAdsAllowed() {
        if (adsAllowed) return;
        adsAllowed = true;
        InterstitialAdManager.startLoading();
        appOpenManager.onAdsAvailabilityChanged(true);
    }

    /**
     * Takes the process-wide slot and remembers which ad holds it, so finishFullscreenAd can match
     * the same instance later.
     */
    boolean tryAcquireFullscreenAd(AppOpenAd ad) {
        if (!FullscreenAdCoordinator.tryAcquire()) return false;
        fullscreenAd = ad;
        return true;
    }

    /** True only when this ad held the slot; the slot is then freed and the ad destroyed. */
    boolean finishFullscreenAd(AppOpenAd ad) {
        // Matched by identity, so an ad that never got the slot cannot free it or destroy the
        // holder. A second finish of the same ad also returns false.
        if (fullscreenAd != ad) return false;
        fullscreenAd = null;
        ad.destroy();
        FullscreenAdCoordinator.release();
        return true;
    }
}
