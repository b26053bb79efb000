/*
 * Tracks DownloadManager download ids in a private SharedPreferences file. When a tracked download
 * is later found to have succeeded, it shows a satisfaction dialog unless the user has turned that
 * dialog off. It also runs the Play in-app review flow: requestReview fetches ReviewInfo, then
 * launches the flow, with each completion re-posted to the main looper. A static AtomicBoolean
 * allows one request at a time, and each outcome after it is claimed clears it again. A failed
 * request that the user started falls back to opening the Play Store.
 */
package com.seldaza.shader_mod.review;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.seldaza.shader_mod.MainActivity;
import com.seldaza.shader_mod.ads.FullscreenAdCoordinator;
import com.seldaza.shader_mod.dialogs.DownloadReviewDialog;
import com.seldaza.shader_mod.utils.LocalStorage;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Coordinates the download satisfaction prompt and Google Play's in-app review flow.
 */
public final class ReviewFlowController {
    private static final String TAG = "InAppReview";
    private static final String PREFERENCES_FILE = "download_review_flow";
    private static final String KEY_POPUP_DISABLED = "download_popup_disabled";
    private static final String KEY_PENDING_DOWNLOAD_IDS = "pending_download_ids";
    /**
     * Review task completions are re-posted here, so the activity and ad checks and the flag
     * updates run on the main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Process-wide, so it is shared by every activity that asks for a review; compareAndSet claims
     * it.
     */
    private static final AtomicBoolean REVIEW_REQUEST_IN_FLIGHT = new AtomicBoolean(false);

    private ReviewFlowController() {
    }

    public static boolean isDownloadPopupEnabled(@NonNull Context context) {
        // The default of false means the prompt stays enabled until disableDownloadPopup is
        // called.
        return !preferences(context).getBoolean(KEY_POPUP_DISABLED, false);
    }

    /** Remembers a started DownloadManager download without prompting yet. */
    public static void trackDownload(@NonNull Context context, long downloadId) {
        // An id of 0 is never stored.
        if (downloadId == 0L) return;
        SharedPreferences preferences = preferences(context);
        // Copied before adding because SharedPreferences does not allow changing the set it
        // returns; ids are stored as strings, so tracking the same id twice keeps one entry.
        Set<String> pending = new HashSet<>(preferences.getStringSet(
                KEY_PENDING_DOWNLOAD_IDS, new HashSet<String>()));
        pending.add(Long.toString(downloadId));
        preferences.edit()
                .putStringSet(KEY_PENDING_DOWNLOAD_IDS, pending)
                .apply();
    }

    /**
     * Shows the download prompt once a tracked download has succeeded. Failed and
     * missing downloads are dropped without a prompt.
     */
    public static void maybeShowDownloadPopup(@NonNull FragmentActivity activity) {
        // Gives up if the activity is not resumed, a fullscreen ad is showing, the fragment state
        // is saved (show would throw then), or the dialog is already present.
        if (!isActivityReady(activity)
                || FullscreenAdCoordinator.isShowing()
                || activity.getSupportFragmentManager().isStateSaved()
                || activity.getSupportFragmentManager()
                .findFragmentByTag(DownloadReviewDialog.TAG) != null) {
            return;
        }
        // Consumption runs first, so finished downloads are cleared even when the prompt is
        // disabled. Example: pending {5, 7} with 5 successful and 7 running leaves {7}, returns
        // true, and the dialog shows.
        if (consumeTerminalTrackedDownloads(activity) && isDownloadPopupEnabled(activity)) {
            DownloadReviewDialog.newInstance()
                    .show(activity.getSupportFragmentManager(), DownloadReviewDialog.TAG);
        }
    }

    /** Disables the download prompt and clears the pending downloads. */
    public static void disableDownloadPopup(@NonNull Context context) {
        // With the pending ids removed, later checks end at the empty-set return.
        preferences(context).edit()
                .putBoolean(KEY_POPUP_DISABLED, true)
                .remove(KEY_PENDING_DOWNLOAD_IDS)
                .apply();
    }

    /** Starts the review flow at the user's request; falls back to the Play Store on failure. */
    public static void requestFromUser(@NonNull Activity activity) {
        requestReview(activity, true);
    }

    /** Starts the review flow without a user request. */
    public static void requestAutomatically(@NonNull Activity activity) {
        requestReview(activity, false);
    }

    private static void requestReview(@NonNull Activity activity, boolean userInitiated) {
        String source = userInitiated ? "user-confirmed" : "automatic";
        if (!isActivityReady(activity)) {
            Log.d(TAG, "Review request skipped (" + source + "): Activity is not resumed");
            return;
        }
        if (FullscreenAdCoordinator.isShowing()) {
            Log.d(TAG, "Review request skipped (" + source + "): fullscreen ad is showing");
            return;
        }
        // Claims the flag; a request made while another is active is only logged.
        if (!REVIEW_REQUEST_IN_FLIGHT.compareAndSet(false, true)) {
            Log.d(TAG, "Review request skipped (" + source + "): another request is already active");
            return;
        }
        Log.d(TAG, "Requesting ReviewInfo");
        ReviewManager reviewManager;
        try {
            reviewManager = ReviewManagerFactory.create(activity);
        } catch (RuntimeException error) {
            finishReviewFailure(activity, userInitiated, error);
            return;
        }
        try {
            reviewManager.requestReviewFlow().addOnCompleteListener(task -> MAIN_HANDLER.post(() -> {
                if (!task.isSuccessful()) {
                    finishReviewFailure(activity, userInitiated, task.getException());
                    return;
                }
                // Skip the launch if the activity or ad state changed while waiting.
                if (!isActivityReady(activity) || FullscreenAdCoordinator.isShowing()) {
                    Log.d(TAG, "Review launch deferred: Activity or fullscreen state changed while requesting ReviewInfo");
                    // Releases the flag without the Play Store fallback, even for a request the
                    // user started.
                    REVIEW_REQUEST_IN_FLIGHT.set(false);
                    return;
                }
                // The time is recorded just before launching, not when the flow completes.
                LocalStorage.setLastReviewRequestTime(activity, System.currentTimeMillis());

                try {
                    Log.d(TAG, "Launching in-app review flow");
                    reviewManager.launchReviewFlow(activity, task.getResult())
                            .addOnCompleteListener(flowTask -> MAIN_HANDLER.post(() -> {
                                if (!flowTask.isSuccessful()) {
                                    finishReviewFailure(activity, userInitiated, flowTask.getException());
                                    return;
                                }
                                Log.d(TAG, "In-app review flow finished");
                                // Success only means the flow ended; the Play review API does not
                                // report whether a rating was given.
                                REVIEW_REQUEST_IN_FLIGHT.set(false);
                            }));
                } catch (RuntimeException error) {
                    finishReviewFailure(activity, userInitiated, error);
                }
            }));
        } catch (RuntimeException error) {
            finishReviewFailure(activity, userInitiated, error);
        }
    }

    private static void finishReviewFailure(@Nullable Activity activity,
                                            boolean userInitiated,
                                            @Nullable Throwable error) {
        // A null error is logged as "unknown"; a ReviewException also logs its error code.
        String message = error == null ? "unknown" : error.getMessage();
        Log.d(TAG, "Review flow failed: " + (error instanceof ReviewException
                ? (message + " (code=" + ((ReviewException) error).getErrorCode() + ")")
                : message), error);
        REVIEW_REQUEST_IN_FLIGHT.set(false);
        // The Play Store fallback happens only for a user-started request whose activity is still
        // alive.
        if (userInitiated && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            MainActivity.openPlayStore(activity);
        }
    }

    private static boolean consumeTerminalTrackedDownloads(@NonNull Context context) {
        SharedPreferences preferences = preferences(context);
        Set<String> pending = preferences.getStringSet(KEY_PENDING_DOWNLOAD_IDS, new HashSet<>());
        if (pending.isEmpty()) return false;

        DownloadManager downloadManager =
                (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) return false;

        // Removals go to a copy, because removing from the set being iterated would throw and the
        // stored set must not be changed.
        Set<String> remaining = new HashSet<>(pending);
        boolean completed = false;
        for (String value : pending) {
            final long downloadId;
            try {
                // Entries that do not parse as a long are dropped.
                downloadId = Long.parseLong(value);
            } catch (NumberFormatException error) {
                remaining.remove(value);
                continue;
            }
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            try (Cursor cursor = downloadManager.query(query)) {
                // An id that DownloadManager no longer returns is dropped without a prompt.
                if (cursor == null || !cursor.moveToFirst()) {
                    remaining.remove(value);
                    continue;
                }
                int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // A missing status column gives 0, which matches neither branch below, so the id
                // stays pending.
                int status = statusIndex < 0 ? 0 : cursor.getInt(statusIndex);
                // Only successful or failed downloads leave the set; pending, running and paused
                // ones stay for the next check.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    completed = true;
                    remaining.remove(value);
                } else if (status == DownloadManager.STATUS_FAILED) {
                    remaining.remove(value);
                }
            } catch (RuntimeException error) {
                // A query error keeps the id, so it is retried on the next call.
                Log.d(TAG, "Could not inspect tracked download " + downloadId, error);
            }
        }
        // Written back on every call that reaches the loop, even when nothing changed.
        preferences.edit()
                .putStringSet(KEY_PENDING_DOWNLOAD_IDS, remaining)
                .apply();
        return completed;
    }

    private static boolean isActivityReady(@Nullable Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return false;
        // An activity that is not a LifecycleOwner only has to be alive, not resumed.
        if (!(activity instanceof LifecycleOwner)) return true;
        return ((LifecycleOwner) activity).getLifecycle().getCurrentState()
                .isAtLeast(Lifecycle.State.RESUMED);
    }

    private static SharedPreferences preferences(@NonNull Context context) {
        // Goes through the application context, so every caller reads the same file whatever
        // context it passes.
        return context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }
}
