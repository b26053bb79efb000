/*
 * Keeps at most one App Open ad cached and shows it when the app process comes back to the
 * foreground. Process start and stop events from ProcessLifecycleOwner, together with activity
 * resume and pause calls made from outside, set a pending-show flag and track the current
 * MainActivity. Both paths post showPendingAd to the main thread, which shows the cached ad once.
 * Load results and show completions are also posted to the main handler. A token object marks the
 * one load whose result may be kept, so an ad that arrives after the cache was cleared is
 * destroyed rather than stored.
 */
package com.seldaza.shader_mod;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd;
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

final class AppOpenManager implements DefaultLifecycleObserver {
    private static final String TAG = "AppOpenAds";
    /**
     * Four hours, or 14,400,000 ms; isAdAvailable treats a cached ad loaded that long ago or
     * earlier as unavailable.
     */
    private static final long MAX_AD_AGE_MS = 4 * 60 * 60 * 1000L;
    private final MainApplication application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppOpenAd cachedAd;
    /**
     * Identity token of the in-flight load, or null. Load callbacks compare it by reference to
     * tell whether their load is still the current one.
     */
    private Object loadAttempt;
    private long loadedAt;
    private boolean showOnResume;
    private MainActivity resumedActivity;

    AppOpenManager(MainApplication application) {
        this.application = application;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        // With a fresh ad, mark it pending and try to show it; otherwise start a load so an ad is
        // ready for the next foregrounding.
        showOnResume = isAdAvailable();
        if (showOnResume) {
            mainHandler.post(this::showPendingAd);
        } else {
            preload();
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // Going to the background cancels a pending show, so a later activity resume does not show
        // it.
        showOnResume = false;
    }

    void onActivityResumed(MainActivity activity) {
        resumedActivity = activity;
        if (showOnResume) {
            mainHandler.post(this::showPendingAd);
        }
    }

    void onActivityPaused(MainActivity activity) {
        // Clears only when the paused activity is the recorded one, so a newer resumed activity is
        // not forgotten.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    void onAdsAvailabilityChanged(boolean available) {
        if (available) {
            preload();
        } else {
            clearCache();
        }
    }

    void refreshAfterPrivacyOptions() {
        clearCache();
        preload();
    }

    private boolean isAdAvailable() {
        // elapsedRealtime is monotonic, so wall-clock changes do not move the expiry.
        return cachedAd != null && SystemClock.elapsedRealtime() - loadedAt < MAX_AD_AGE_MS;
    }

    private void clearCache() {
        showOnResume = false;
        loadAttempt = null;
        if (cachedAd != null) {
            cachedAd.destroy();
            cachedAd = null;
        }
    }

    private void preload() {
        // Does nothing when ads are disallowed, a load is already running or a fresh ad is cached;
        // otherwise clearCache drops an expired ad before the new load starts.
        if (!application.canLoadAds() || loadAttempt != null || isAdAvailable()) return;
        clearCache();
        Object attempt = loadAttempt = new Object();
        AppOpenAd.load(new AdRequest.Builder(application.getString(R.string.id_ads_open)).build(),
                new AdLoadCallback<AppOpenAd>() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // The load time is taken when the callback fires, before the hop to the main
                // thread.
                long adTime = SystemClock.elapsedRealtime();
                mainHandler.post(() -> {
                    // The token no longer matches if clearCache or a newer preload ran in the
                    // meantime, so the stale ad is destroyed instead of cached.
                    if (loadAttempt != attempt) {
                        ad.destroy();
                        return;
                    }
                    loadAttempt = null;
                    cachedAd = ad;
                    loadedAt = adTime;
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                mainHandler.post(() -> {
                    // A failure only resets the token; nothing retries until the next call to
                    // preload.
                    if (loadAttempt == attempt) {
                        loadAttempt = null;
                        Log.d(TAG, error.getMessage());
                    }
                });
            }
        });
    }

    private void showPendingAd() {
        MainActivity activity = resumedActivity;
        // Returning before the flag is cleared leaves the show pending, so onActivityResumed can
        // retry once an activity resumes.
        if (!showOnResume || activity == null) return;
        showOnResume = false;
        if (!isAdAvailable()) {
            preload();
            return;
        }
        AppOpenAd ad = cachedAd;
        // If the activity or the application declines, the ad stays cached for a later
        // foregrounding while the pending flag is already cleared.
        if (!activity.canShowFullscreenAds()
                || !application.tryAcquireFullscreenAd(ad)) {
            return;
        }
        // Cleared before showing so that another showPendingAd call cannot pick up the same ad.
        cachedAd = null;
        try {
            ad.setAdEventCallback(new AppOpenAdEventCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    mainHandler.post(() -> finishShowing(ad));
                }

                @Override
                public void onAdFailedToShowFullScreenContent(FullScreenContentError error) {
                    Log.w(TAG, error.getMessage());
                    mainHandler.post(() -> finishShowing(ad));
                }
            });
            ad.show(activity);
        } catch (RuntimeException exception) {
            Log.w(TAG, "Could not show App Open ad", exception);
            finishShowing(ad);
        }
    }

    private void finishShowing(AppOpenAd ad) {
        // A new ad is preloaded only when finishFullscreenAd returns true.
        if (application.finishFullscreenAd(ad)) {
            preload();
        }
    }
}
