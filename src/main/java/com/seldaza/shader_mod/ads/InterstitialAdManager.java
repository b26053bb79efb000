/*
 * Keeps at most one preloaded interstitial ad in process-wide static state and shows it on
 * request. Loading tries the configured ad unit ids in order and falls back to the next one on
 * failure; once all fail, unforced retries wait fifteen seconds. State is read and written on the
 * main thread: SDK callbacks are posted to the main handler, and showing throws when called off
 * it. configure must run before startLoading, and nothing loads until startLoading has run; after
 * each attempted show the cache is refilled.
 */
package com.seldaza.shader_mod.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback;
import com.seldaza.shader_mod.R;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class InterstitialAdManager {
    private static final String TAG = "InterstitialAds";
    /**
     * One hour; a cached ad older than this is destroyed before a show instead of being displayed.
     */
    private static final long AD_TTL_MS = 60L * 60L * 1000L;
    /**
     * Fifteen seconds of backoff after every candidate fails; only unforced load requests respect
     * it.
     */
    private static final long FAILED_RETRY_DELAY_MS = 15_000L;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static Context applicationContext;
    private static String[] adUnitIds;

    private static InterstitialAd loadedAd;
    private static boolean loading;
    private static boolean started;
    private static int nextAdUnitIndex;
    /**
     * Incremented on each request so callbacks from a superseded request can be recognized and
     * ignored.
     */
    private static int loadingGeneration;
    private static long loadedAt;
    private static long nextRetryAt;

    private InterstitialAdManager() {
    }

    /**
     * Runs once; later calls are ignored even with another context. The ids are read in listed
     * order, so the first string is tried first in every load cycle.
     */
    public static void configure(Context context) {
        if (applicationContext != null) {
            return;
        }
        applicationContext = context.getApplicationContext();
        adUnitIds = new String[]{
                applicationContext.getString(R.string.id_ads_interstitial_hight),
                applicationContext.getString(R.string.id_ads_interstitial_mid),
                applicationContext.getString(R.string.id_ads_interstitial_low)
        };
    }

    public static void startLoading() {
        // Posted so the started flag and the first load are touched only on the main thread; a
        // second call finds started set and does nothing.
        MAIN_HANDLER.post(() -> {
            if (started) {
                return;
            }
            started = true;
            beginLoadCycle(true);
        });
    }

    public static boolean showIfAvailable(Activity activity, Runnable onFinished) {
        // Adapts a Runnable callback by ignoring whether the ad was actually shown.
        return showIfAvailable(activity, shown -> {
            if (onFinished != null) {
                onFinished.run();
            }
        });
    }

    /**
     * Returns true when a show was attempted, in which case onFinished runs later exactly once;
     * returns false with no callback when nothing is cached or the coordinator refuses.
     */
    public static boolean showIfAvailable(Activity activity, Consumer<Boolean> onFinished) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Interstitial must be shown on the main thread");
        }

        discardExpiredAd();
        InterstitialAd ad = loadedAd;
        if (ad == null) {
            // Unforced, so a miss during the fifteen second backoff does not restart loading.
            beginLoadCycle(false);
            Log.d(TAG, "No cached interstitial available");
            return false;
        }

        // The cached ad stays in place when acquisition fails, so a later call can still show it.
        if (!FullscreenAdCoordinator.tryAcquire()) {
            return false;
        }

        // Cleared before showing so the same ad is never offered twice and beginLoadCycle is free
        // to start a new load.
        loadedAd = null;
        loadedAt = 0L;
        AtomicBoolean completed = new AtomicBoolean(false);
        AtomicBoolean shown = new AtomicBoolean(false);
        // Dismissal, a show failure and a thrown show can each call this; the compare-and-set lets
        // only the first through, so destroy, release and onFinished each happen once.
        Runnable finish = () -> {
            if (!completed.compareAndSet(false, true)) {
                return;
            }
            MAIN_HANDLER.post(() -> {
                ad.destroy();
                FullscreenAdCoordinator.release();
                // Forced, so a replacement load begins at once even if the last cycle set a retry
                // time.
                beginLoadCycle(true);
                if (onFinished != null) {
                    onFinished.accept(shown.get());
                }
            });
        };

        ad.setAdEventCallback(new InterstitialAdEventCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                shown.set(true);
                FullscreenAdCoordinator.markShown();
                Log.d(TAG, "Interstitial showed");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(TAG, "Interstitial dismissed");
                finish.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(FullScreenContentError error) {
                Log.w(TAG, "Interstitial failed to show: " + error.getMessage());
                finish.run();
            }
        });

        try {
            ad.show(activity);
            return true;
        } catch (RuntimeException error) {
            Log.w(TAG, "Interstitial show threw", error);
            finish.run();
            // Still true because onFinished will be called, with false since
            // onAdShowedFullScreenContent never fired.
            return true;
        }
    }

    /**
     * Does nothing while a load is in flight or an ad is cached; force skips only the retry timer.
     */
    private static void beginLoadCycle(boolean force) {
        if (!started || applicationContext == null || loading || loadedAd != null) {
            return;
        }
        if (!force && SystemClock.elapsedRealtime() < nextRetryAt) {
            return;
        }

        nextRetryAt = 0L;
        loadAdUnit(0);
    }

    /**
     * Tries the candidate at index and, on failure, recurses to index + 1; past the last index the
     * cycle ends and the retry timer is set. Blank ids are skipped without a request, so with ids
     * blank, blank, X only X is requested.
     */
    private static void loadAdUnit(int index) {
        if (index >= adUnitIds.length) {
            loading = false;
            nextRetryAt = SystemClock.elapsedRealtime() + FAILED_RETRY_DELAY_MS;
            Log.w(TAG, "Interstitial load cycle exhausted");
            return;
        }

        String adUnitId = adUnitIds[index];
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            loadAdUnit(index + 1);
            return;
        }

        loading = true;
        nextAdUnitIndex = index;
        int generation = ++loadingGeneration;
        Log.d(TAG, "Loading interstitial candidate " + (index + 1));

        try {
            AdRequest request = new AdRequest.Builder(adUnitId).build();
            InterstitialAd.load(request, new AdLoadCallback<InterstitialAd>() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    MAIN_HANDLER.post(() -> {
                        // Drop results from a request that is no longer the current one.
                        if (!loading || generation != loadingGeneration) {
                            ad.destroy();
                            return;
                        }
                        loading = false;
                        // Guards against an ad that became cached another way; the old one is
                        // destroyed before being replaced.
                        if (loadedAd != null) {
                            loadedAd.destroy();
                        }
                        loadedAd = ad;
                        loadedAt = SystemClock.elapsedRealtime();
                        nextRetryAt = 0L;
                        Log.d(TAG, "Interstitial loaded; adapter=" + ad.getResponseInfo().getAdapterClassName());
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    MAIN_HANDLER.post(() -> {
                        if (!loading || generation != loadingGeneration) {
                            return;
                        }
                        loading = false;
                        Log.w(TAG, "Interstitial candidate " + (index + 1) + " failed: " + error.getMessage());
                        loadAdUnit(index + 1);
                    });
                }
            });
        } catch (RuntimeException error) {
            loading = false;
            Log.w(TAG, "Interstitial request threw for candidate " + (nextAdUnitIndex + 1), error);
            // Posted rather than called directly, so the next candidate starts after this call
            // returns.
            MAIN_HANDLER.post(() -> loadAdUnit(index + 1));
        }
    }

    private static void discardExpiredAd() {
        // Example: an ad loaded at 1,000 ms and checked at 3,601,000 ms has an age of exactly
        // 3,600,000, which is not below the TTL, so it is discarded.
        if (loadedAd == null || SystemClock.elapsedRealtime() - loadedAt < AD_TTL_MS) {
            return;
        }
        loadedAd.destroy();
        loadedAd = null;
        loadedAt = 0L;
        Log.d(TAG, "Discarded expired interstitial");
    }
}
