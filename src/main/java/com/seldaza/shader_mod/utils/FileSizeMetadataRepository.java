/*
 * Supplies human-readable sizes for downloadable files without downloading them. Sizes are looked
 * up first from the file's declared size, then from an already downloaded copy, then from a
 * SharedPreferences cache. Only when all three miss is the remote size fetched on a two-thread
 * pool. A remote fetch tries an HTTP HEAD request and then a one-byte ranged GET. A successful
 * result is cached with a timestamp and delivered on the main thread. After close(), pending and
 * late results are dropped.
 */
package com.seldaza.shader_mod.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.seldaza.shader_mod.data.DownloadFile;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileSizeMetadataRepository {
    public interface Callback {
        void onResult(@Nullable String displaySize);
    }

    private static final String PREFERENCES_NAME = "file_size_metadata";
    private static final long CACHE_MAX_AGE_MS = 24L * 60L * 60L * 1000L;
    private static final int MAX_CACHE_ENTRIES = 128;
    private static final int CONNECT_TIMEOUT_MS = 4_000;
    private static final int READ_TIMEOUT_MS = 4_000;

    private final Context appContext;
    private final SharedPreferences preferences;
    /**
     * Two threads cap how many size requests run at once. Further loadDisplaySize calls queue
     * behind them.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String userAgent;
    /**
     * Volatile because close() writes it while posted main-thread callbacks read it.
     */
    private volatile boolean closed;

    public FileSizeMetadataRepository(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        userAgent = "com.seldaza.shader_mod/1.9.90";
    }

    @Nullable
    public String getKnownDisplaySize(DownloadFile downloadFile) {
        // The declared size wins even if a downloaded copy exists. Disk and preference reads in
        // this method run on the caller's thread.
        if (downloadFile.getFileSize() != null) {
            return downloadFile.getFileSize();
        }

        File destinationFile = DownloadHelper.getDestinationFile(appContext, downloadFile);
        if (destinationFile.isFile() && destinationFile.length() > 0L) {
            return formatFileSize(destinationFile.length());
        }

        Long cachedBytes = getCachedSize(downloadFile.getUrl());
        return cachedBytes != null ? formatFileSize(cachedBytes) : null;
    }

    public void loadDisplaySize(DownloadFile downloadFile, Callback callback) {
        String known = getKnownDisplaySize(downloadFile);
        if (known != null) {
            callback.onResult(known);
            return;
        }

        // The callback runs synchronously on the known path but is posted to the main thread on
        // this path. Callers must accept both. A null result means neither request yielded a size,
        // and null results are not cached.
        executor.execute(() -> {
            Long remoteBytes = fetchSize(downloadFile.getUrl());
            if (remoteBytes != null) {
                cacheSize(downloadFile.getUrl(), remoteBytes);
            }
            String result = remoteBytes == null ? null : formatFileSize(remoteBytes);
            // The closed check runs at delivery time, so a fetch that finishes after close() never
            // reaches the callback.
            mainHandler.post(() -> {
                if (!closed) {
                    callback.onResult(result);
                }
            });
        });
    }

    /**
     * Setting closed before clearing the handler means a post that slips in afterwards is still
     * skipped. shutdownNow interrupts in-flight fetches, and no new loads can be queued once it
     * has run.
     */
    public void close() {
        closed = true;
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
    }

    @Nullable
    private Long fetchSize(String url) {
        // HEAD is tried first because it transfers no body. Servers that reject HEAD or omit its
        // length get a GET limited to one byte.
        Long headBytes = requestSize(url, "HEAD", false);
        if (headBytes != null) {
            return headBytes;
        }
        return requestSize(url, "GET", true);
    }

    @Nullable
    private Long requestSize(String url, String method, boolean rangeProbe) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            // Asking for the identity encoding keeps Content-Length equal to the file's byte count
            // rather than a compressed transfer size.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("User-Agent", userAgent);
            if (rangeProbe) {
                // A server that honours the range answers 206 with a Content-Range of the form
                // "bytes 0-0/5000". The total after the slash is the full size.
                connection.setRequestProperty("Range", "bytes=0-0");
            }

            int statusCode = connection.getResponseCode();
            if (statusCode < 200 || statusCode >= 300) {
                return null;
            }

            // A 206 whose Content-Range has no numeric total falls through to Content-Length. Any
            // non-2xx status, thrown error or non-positive length yields null.
            if (statusCode == HttpURLConnection.HTTP_PARTIAL) {
                Long total = parseContentRange(connection.getHeaderField("Content-Range"));
                if (total != null) {
                    return total;
                }
            }

            long contentLength = connection.getContentLengthLong();
            return contentLength > 0L ? contentLength : null;
        } catch (Exception ignored) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Nullable
    private Long getCachedSize(String url) {
        String value = preferences.getString(cacheKey(url), null);
        if (value == null) {
            return null;
        }

        // Entries are stored as "bytes|savedAt". The -1 limit keeps empty trailing fields, so
        // "500|" splits into two parts and then fails parsing instead of being miscounted.
        String[] parts = value.split("\\|", -1);
        if (parts.length != 2) {
            return null;
        }

        try {
            long bytes = Long.parseLong(parts[0]);
            long savedAt = Long.parseLong(parts[1]);
            long age = System.currentTimeMillis() - savedAt;
            // An entry is used only if its size is positive and it is between 0 and 24 hours old.
            // A savedAt later than the current clock gives a negative age and is rejected.
            if (bytes > 0L && age >= 0L && age <= CACHE_MAX_AGE_MS) {
                return bytes;
            }
        } catch (NumberFormatException ignored) {
            // Fall through and discard malformed cache entries.
        }

        // Stale or malformed entries are deleted on read, so the same bad value is not parsed
        // again.
        preferences.edit().remove(cacheKey(url)).apply();
        return null;
    }

    private void cacheSize(String url, long bytes) {
        preferences.edit()
                .putString(cacheKey(url), bytes + "|" + System.currentTimeMillis())
                .apply();
        // Trimming runs after every write, which keeps the preferences file from growing beyond
        // MAX_CACHE_ENTRIES.
        trimCache();
    }

    private void trimCache() {
        Map<String, ?> all = preferences.getAll();
        if (all.size() <= MAX_CACHE_ENTRIES) {
            return;
        }

        List<Map.Entry<String, ?>> entries = new ArrayList<>(all.entrySet());
        // Oldest entries sort first, and values whose timestamp cannot be read count as 0, so they
        // go first. For example, with 130 entries the two earliest are removed.
        entries.sort(Comparator.comparingLong(entry -> savedAt(entry.getValue())));
        SharedPreferences.Editor editor = preferences.edit();
        int removeCount = entries.size() - MAX_CACHE_ENTRIES;
        for (int i = 0; i < removeCount; i++) {
            editor.remove(entries.get(i).getKey());
        }
        editor.apply();
    }

    private static long savedAt(Object rawValue) {
        if (!(rawValue instanceof String)) {
            return 0L;
        }
        String value = (String) rawValue;
        try {
            // Takes the text after the last '|'. With no '|' the whole string is parsed.
            return Long.parseLong(value.substring(value.lastIndexOf('|') + 1));
        } catch (RuntimeException ignored) {
            return 0L;
        }
    }

    private static String cacheKey(String url) {
        return "size_" + MD5.generate(url);
    }

    @Nullable
    private static Long parseContentRange(@Nullable String value) {
        if (value == null) {
            return null;
        }
        try {
            // Takes the text after the last '/', so "bytes 0-0/5000" gives 5000. A value with no
            // '/' is parsed whole, and a non-numeric total such as "*" gives null.
            long total = Long.parseLong(value.substring(value.lastIndexOf('/') + 1).trim());
            return total > 0L ? total : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Uses 1024-based units, and negative input is shown as "0 B". For example, 1536 gives "1.5
     * KB", 15360 gives "15 KB" and 157286400 gives "150 MB".
     */
    public static String formatFileSize(long bytes) {
        long value = Math.max(0L, bytes);
        if (value < 1024L) {
            return value + " B";
        }
        if (value < 1024L * 1024L) {
            return formatValue(value / 1024.0) + " KB";
        }
        if (value < 1024L * 1024L * 1024L) {
            return formatValue(value / (1024.0 * 1024.0)) + " MB";
        }
        return formatValue(value / (1024.0 * 1024.0 * 1024.0)) + " GB";
    }

    private static String formatValue(double value) {
        if (value >= 100.0) {
            return Long.toString((long) value);
        }
        String formatted = String.format(Locale.US, "%.1f", value);
        // From 10 to under 100 a trailing ".0" is dropped, so 15.0 becomes "15" while 15.5 stays.
        // Below 10 one decimal is always kept, as in "1.0 KB". From 100 up the fraction is cut
        // off.
        return value >= 10.0 ? formatted.replace(".0", "") : formatted;
    }
}
