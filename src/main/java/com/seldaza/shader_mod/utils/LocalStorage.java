/*
 * Wraps one private SharedPreferences file, reached through the application context. It holds a
 * download id for each DownloadFile under a prefixed URL key, plus the time of the last review
 * request. Every write uses apply(), so later reads see the new value at once while the disk write
 * happens in the background.
 */
package com.seldaza.shader_mod.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldaza.shader_mod.data.DownloadFile;

/**
 * The app's own preferences: the DownloadManager id of each DownloadFile, keyed by its URL, and
 * the time of the last review request.
 */
public final class LocalStorage {
    private static final String PREFERENCES_NAME = "local_storage";
    private static final String DOWNLOAD_ID_PREFIX = "download_id_";
    private static final String KEY_LAST_REVIEW_REQUEST_TIME = "last_review_request_time";

    private LocalStorage() {
    }

    public static void saveDownloadId(Context context, DownloadFile file, long downloadId) {
        // The key is the prefix plus the raw URL, so two DownloadFile objects with the same URL
        // share one slot, and the later save replaces the earlier id.
        preferences(context).edit().putLong(DOWNLOAD_ID_PREFIX + file.getUrl(), downloadId).apply();
    }

    /** 0 when no id is stored. */
    public static long getDownloadId(Context context, DownloadFile file) {
        return preferences(context).getLong(DOWNLOAD_ID_PREFIX + file.getUrl(), 0L);
    }

    public static void removeDownloadId(Context context, DownloadFile file) {
        preferences(context).edit().remove(DOWNLOAD_ID_PREFIX + file.getUrl()).apply();
    }

    public static void setLastReviewRequestTime(Context context, long time) {
        preferences(context).edit().putLong(KEY_LAST_REVIEW_REQUEST_TIME, time).apply();
    }

    private static SharedPreferences preferences(Context context) {
        // Going through the application context keeps the lookup independent of whichever
        // short-lived Activity is passed in.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
