/*
 * Queues downloads with the system DownloadManager and reads their state back. One downloadFile
 * overload saves a mod URL into public Downloads, under a name made distinct from the mod's other
 * URLs and from files already there. The other overload saves a DownloadFile into the
 * download-history folder and stores its download id in LocalStorage. getSnapshot and
 * getDownloadedFile combine that stored id, read through getDownloadStatus, with a check of the
 * destination file. A file already on disk therefore counts as downloaded even when the id yields
 * nothing. A failed enqueue returns id 0, which getDownloadStatus reads as NotDownloaded.
 */
package com.seldaza.shader_mod.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.seldaza.shader_mod.data.DownloadFile;
import com.seldaza.shader_mod.data.ModInfo;
import com.seldaza.shader_mod.data.source.DownloadHistoryRepository;

import java.io.File;

public class DownloadHelper {

    /**
     * The name is the URL's last path segment, so a path ending in /files/pack.mcaddon gives
     * pack.mcaddon. A null, blank, "." or ".." segment becomes "download", and any slash or
     * backslash is replaced so the name stays a single path element.
     */
    public static String getFileName(String url) {
        String last = Uri.parse(url).getLastPathSegment();
        if (last == null || last.trim().isEmpty() || last.equals(".") || last.equals("..")) {
            return "download";
        }
        // Ensure no subdirs
        return last.replace('/', '_').replace('\\', '_');
    }

    /**
     * Returns the DownloadManager id, or 0 when the service is missing or any step throws a
     * RuntimeException.
     */
    public static long downloadFile(Context context, ModInfo modInfo, String url) {
        DownloadManager dm = context.getSystemService(DownloadManager.class);
        if (dm == null) return 0L;

        try {
            String originalFileName = getFileName(url);
            String uniqueFileName = originalFileName;
            // Only URLs listed before this one matter: the walk stops at this URL. If an earlier
            // URL ends in the same name, ignoring case, this URL gets "-" plus the first 8
            // characters of its download key before the extension. A key shorter than 8 characters
            // makes substring throw, and the method returns 0.
            for(String downloadUrl : modInfo.getDownloadUrls()) {
                if (downloadUrl.equals(url)) {
                    break;
                } else if (getFileName(downloadUrl).equalsIgnoreCase(originalFileName)) {
                    String urlHash = modInfo.generateDownloadKey(url);
                    String urlHashPart = urlHash.substring(0, 8); // Get the first 8 characters
                    uniqueFileName = withSuffix(originalFileName, "-" + urlHashPart);
                    break;
                }
            }
            // Numbered suffixes starting at 2 are tried until the name is free. Each is built from
            // baseFileName, so they replace rather than stack: if pack.mcaddon exists, try
            // pack-2.mcaddon, then pack-3.mcaddon.
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            int counter = 2;
            String baseFileName = uniqueFileName;

            while (new File(downloadsDir, uniqueFileName).exists()) {
                uniqueFileName = withSuffix(baseFileName, "-" + counter);
                counter++;
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The title uses the plain URL name, not the deduplicated name, so the notification
            // can differ from the saved file's name.
            request.setTitle(getFileName(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uniqueFileName);
            return dm.enqueue(request);
        } catch (RuntimeException e) {
            // Do nothing
        }

        return 0L;
    }

    /**
     * Enqueues the file into its destination in the app's downloads folder, replacing a stale
     * file there, and keeps its id. Returns 0 where getDownloadStatus would read "no download".
     */
    public static long downloadFile(Context context, DownloadFile file) {
        DownloadManager dm = context.getSystemService(DownloadManager.class);
        if (dm == null) return 0L;

        try {
            File destination = getDestinationFile(context, file);
            // Deleting the old copy first means the destination holds only the new download. While
            // the new id has no success yet, getSnapshot cannot mistake the stale file for a
            // finished one.
            if (destination.exists()) destination.delete();
            // getParentFile is the download-history folder here, because the destination is built
            // with that folder as parent; mkdirs creates it if missing, and its result is ignored.
            destination.getParentFile().mkdirs();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file.getUrl()));
            request.setTitle(file.getFileName());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setDestinationUri(Uri.fromFile(destination));
            long id = dm.enqueue(request);
            // The id is stored against this file, so getSnapshot can find the download later.
            LocalStorage.saveDownloadId(context, file, id);
            return id;
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    /**
     * Where the file is downloaded to: its URL's file name in the folder the download history
     * keeps its records in.
     */
    public static File getDestinationFile(Context context, DownloadFile file) {
        // Because the same name rule is used, two DownloadFiles whose URLs end in the same name
        // share one destination.
        return new File(DownloadHistoryRepository.downloadsDirectory(context), getFileName(file.getUrl()));
    }

    /**
     * The destination file when the download is complete, otherwise null.
     */
    public static File getDownloadedFile(Context context, DownloadFile file) {
        return getSnapshot(context, file).getState() == DownloadingState.Downloaded
                ? getDestinationFile(context, file)
                : null;
    }

    /**
     * The live state of the file's stored download; a complete file at the destination with no
     * download in progress or failed counts as Downloaded.
     */
    public static DownloadSnapshot getSnapshot(Context context, DownloadFile file) {
        // A stored id of 0 gives NotDownloaded without querying the system.
        DownloadStatus status = getDownloadStatus(context, LocalStorage.getDownloadId(context, file));
        // Only a NotDownloaded status falls back to the disk; Downloading or Failed is kept even
        // when a file exists. A non-empty file with an unknown id reads as Downloaded at 100,
        // while an empty file does not count.
        if (status.state == DownloadingState.NotDownloaded) {
            File destination = getDestinationFile(context, file);
            if (destination.isFile() && destination.length() > 0) {
                return new DownloadSnapshot(DownloadingState.Downloaded, 100);
            }
        }
        return new DownloadSnapshot(status.state, status.progress);
    }

    /**
     * An immutable pair of state and percent, with the same progress ranges as DownloadStatus.
     */
    public static final class DownloadSnapshot {
        private final DownloadingState state;
        private final int progress;

        DownloadSnapshot(DownloadingState state, int progress) {
            this.state = state;
            this.progress = progress;
        }

        public DownloadingState getState() {
            return state;
        }

        public int getProgress() {
            return progress;
        }
    }

    /**
     * Only the last dot counts, so a.tar.gz becomes a.tar-2.gz. Because lastDot must be above 0, a
     * name like .hidden has no extension and becomes .hidden-2.
     */
    private static String withSuffix(String name, String suffix) {
        int lastDot = name.lastIndexOf('.');
        if (lastDot > 0) {
            // Has extension: "test.mcaddon" -> "test-2.mcaddon"
            return name.substring(0, lastDot) + suffix + name.substring(lastDot);
        } else {
            // No extension: "modpack" -> "modpack-2"
            return name + suffix;
        }
    }

    public static final class DownloadStatus {
        public final long id;                 // Download ID (0 = none)
        public final DownloadingState state;  // NotDownloaded / Downloading / Downloaded / Failed
        public final int progress;            // 0..99 for Downloading; 100 for Downloaded; -1 otherwise
        public final long totalBytes;         // -1 if unknown
        public final File file;               // Local file if Downloaded; null otherwise

        DownloadStatus(long id, DownloadingState state, int progress, long totalBytes, File file) {
            this.id = id;
            this.state = state;
            this.progress = progress;
            this.totalBytes = totalBytes;
            this.file = file;
        }
    }

    public enum DownloadingState {
        NotDownloaded,
        Downloaded,
        Downloading,
        Failed
    }

    /**
     * Turns the system's record for one id into a DownloadStatus. Any id, status or URI it cannot
     * use leaves the NotDownloaded default with progress -1.
     */
    public static DownloadStatus getDownloadStatus(Context context, long downloadId) {
        // safe default
        DownloadStatus downloadStatus = new DownloadStatus(downloadId, DownloadingState.NotDownloaded, -1, -1, null);

        DownloadManager downloadManager = context.getSystemService(DownloadManager.class);

        if (downloadId == 0 || downloadManager == null) {
            return downloadStatus;
        }

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

        // try-with-resources closes the cursor and accepts a null one; an unknown or removed id
        // returns no row and keeps the default.
        try (Cursor cursor = downloadManager.query(query)) {
            if (cursor == null || !cursor.moveToFirst())
                return downloadStatus;

            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            long totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            switch (status) {
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                // Pending and paused downloads are reported as Downloading, just like running
                // ones.
                case DownloadManager.STATUS_PAUSED: {
                    long bytesSoFar =  cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int progress = -1;
                    // Progress stays -1 while the total size is unknown. For example, 512 of 1024
                    // bytes gives 50, and 1024 of 1024 bytes still running gives 99, because 100
                    // is kept for success.
                    if (totalBytes > 0 && bytesSoFar >= 0)
                        progress = (int) Math.min(99.0, bytesSoFar * 100.0 / totalBytes); // cap at 99 until SUCCESS
                    downloadStatus = new DownloadStatus(downloadId, DownloadingState.Downloading, progress, totalBytes, null);
                    break;
                }
                // Success becomes Downloaded only when the local URI is a file URI that points to
                // an existing file; a content URI or a missing file leaves NotDownloaded.
                case DownloadManager.STATUS_SUCCESSFUL: {
                    String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                    if (localUri == null) {
                        break;
                    }
                    Uri uri = Uri.parse(localUri);

                    String path = uri.getPath();
                    if (!"file".equals(uri.getScheme()) || path == null) {
                        break;
                    }
                    File file = new File(path);
                    if (file.isFile()) {
                        downloadStatus = new DownloadStatus(downloadId, DownloadingState.Downloaded, 100, totalBytes, file);
                    }
                    break;
                }
                // Statuses not matched by any case leave the default NotDownloaded result.
                case DownloadManager.STATUS_FAILED: {
                    downloadStatus = new DownloadStatus(downloadId, DownloadingState.Failed, -1, totalBytes, null);
                    break;
                }
            }
        }

        return downloadStatus;
    }
}
