/*
 * Keeps a history of downloads beside the downloaded files: JSON records in a ".metadata" folder
 * and JPEG thumbnails in a ".thumbnails" folder, both under the downloads directory and named by a
 * key made from the file URL with MD5.generate. recordQueued writes the record and hands thumbnail
 * creation to one background thread. loadCompleted reads the records back, keeps those whose file
 * DownloadHelper reports as downloaded, and sorts them newest first. delete and clearAll remove
 * DownloadManager entries, files and the ids stored through LocalStorage. Failures in optional
 * steps are swallowed so one bad record does not stop the rest.
 */
package com.seldaza.shader_mod.data.source;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.seldaza.shader_mod.data.DownloadFile;
import com.seldaza.shader_mod.data.DownloadHistoryItem;
import com.seldaza.shader_mod.data.ModInfo;
import com.seldaza.shader_mod.utils.DownloadHelper;
import com.seldaza.shader_mod.utils.LocalStorage;
import com.seldaza.shader_mod.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class DownloadHistoryRepository {
    private static final String METADATA_DIRECTORY = ".metadata";
    private static final String THUMBNAIL_DIRECTORY = ".thumbnails";
    /**
     * One shared thread runs every thumbnail job, one at a time in the order submitted, so two
     * jobs for the same key never write the file at once.
     */
    private static final ExecutorService THUMBNAIL_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Only static members exist; the class is never instantiated.
     */
    private DownloadHistoryRepository() {}

    public static void recordQueued(Context context, ModInfo item, DownloadFile file, long downloadId) {
        Context applicationContext = context.getApplicationContext();
        // The same URL always yields the same key, so queuing a file again overwrites its record
        // and thumbnail instead of adding an entry.
        String key = key(file.getUrl());
        File metadataFile = metadataFile(applicationContext, key);
        File thumbnailFile = thumbnailFile(applicationContext, key);
        File localFile = DownloadHelper.getDestinationFile(applicationContext, file);
        try {
            File parent = metadataFile.getParentFile();
            if (parent != null) parent.mkdirs();
            // downloadedAt holds the time of queuing, not of completion; loadCompleted reads back
            // these same keys.
            JSONObject metadata = new JSONObject()
                    .put("key", key)
                    .put("itemId", item.getId())
                    .put("modTitle", item.getTitle())
                    .put("fileName", file.getFileName())
                    .put("storedFileName", localFile.getName())
                    .put("url", file.getUrl())
                    .put("thumbnailFileName", thumbnailFile.getName())
                    .put("downloadedAt", System.currentTimeMillis())
                    .put("downloadId", downloadId);
            writeAtomically(metadataFile, metadata.toString());
        } catch (Exception ignored) {
            // Metadata is optional; the download goes on without it.
        }

        // The resource id is read on the calling thread, so the background job captures only an
        // int, the application context and the target file.
        int image = item.getFirstImage();
        THUMBNAIL_EXECUTOR.execute(() -> copyThumbnail(applicationContext, image, thumbnailFile));
    }

    public static List<DownloadHistoryItem> loadCompleted(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The ".json" filter skips ".json.tmp" files left by a failed writeAtomically; listFiles
        // returns null when the folder does not exist yet.
        File[] metadataFiles = metadataDirectory(applicationContext).listFiles((dir, name) -> name.endsWith(".json"));
        List<DownloadHistoryItem> history = new ArrayList<>();
        if (metadataFiles == null) return history;

        for (File metadataFile : metadataFiles) {
            try {
                JSONObject metadata = new JSONObject(readText(metadataFile));
                String url = metadata.getString("url");
                String fileName = metadata.getString("fileName");
                DownloadFile file = new DownloadFile(fileName, url);
                File localFile = DownloadHelper.getDownloadedFile(applicationContext, file);
                // A record whose file is not reported downloaded is skipped but kept on disk, so
                // it can appear on a later call once the file exists.
                if (localFile == null) continue;

                // Records missing fields still load: the key is recomputed from the URL, the
                // thumbnail name defaults to key plus ".jpg", the title to the file name, and the
                // time to the file's modified time.
                String key = metadata.optString("key", key(url));
                File thumbnail = new File(thumbnailDirectory(applicationContext), metadata.optString("thumbnailFileName", key + ".jpg"));
                history.add(new DownloadHistoryItem(
                        key,
                        metadata.optString("itemId", ""),
                        metadata.optString("modTitle", fileName),
                        fileName,
                        url,
                        localFile,
                        thumbnail.isFile() ? thumbnail : null,
                        metadataFile,
                        metadata.optLong("downloadedAt", localFile.lastModified()),
                        metadata.optLong("downloadId", 0L)
                ));
            } catch (Exception ignored) {
                // Skip corrupt metadata and keep the rest of the history.
            }
        }
        // Sorted by downloadedAt descending, so the most recent item comes first.
        history.sort(Comparator.comparingLong(DownloadHistoryItem::getDownloadedAt).reversed());
        return history;
    }

    public static void delete(Context context, DownloadHistoryItem item) {
        Context applicationContext = context.getApplicationContext();
        // An id of 0 means none was recorded, matching the optLong default used when loading.
        if (item.getDownloadId() != 0L) {
            DownloadManager downloadManager = (DownloadManager) applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                try {
                    downloadManager.remove(item.getDownloadId());
                } catch (RuntimeException ignored) {
                    // Continue deleting the actual file and metadata.
                }
            }
        }
        // The file, thumbnail and record are deleted even if DownloadManager removal failed;
        // deleteFile accepts null.
        deleteFile(item.getLocalFile());
        deleteFile(item.getThumbnailFile());
        deleteFile(item.getMetadataFile());
        try {
            // An IllegalArgumentException from removing the stored id is ignored, since the files
            // are already gone.
            LocalStorage.removeDownloadId(applicationContext, new DownloadFile(item.getFileName(), item.getUrl()));
        } catch (IllegalArgumentException ignored) {
            // The files are already deleted; a failed id cleanup is ignored.
        }
    }

    public static void clearAll(Context context) {
        Context applicationContext = context.getApplicationContext();
        DownloadManager downloadManager = (DownloadManager) applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
        File[] metadataFiles = metadataDirectory(applicationContext).listFiles((dir, name) -> name.endsWith(".json"));
        if (metadataFiles != null) {
            for (File metadataFile : metadataFiles) {
                try {
                    JSONObject metadata = new JSONObject(readText(metadataFile));
                    long downloadId = metadata.optLong("downloadId", 0L);
                    // If remove throws, the catch below skips the LocalStorage cleanup for this
                    // record only.
                    if (downloadManager != null && downloadId != 0L) downloadManager.remove(downloadId);
                    String url = metadata.optString("url", "");
                    // The default name only serves to build the DownloadFile passed to
                    // removeDownloadId.
                    String fileName = metadata.optString("fileName", "download.mcaddon");
                    if (!url.isEmpty()) {
                        LocalStorage.removeDownloadId(applicationContext, new DownloadFile(fileName, url));
                    }
                } catch (Exception ignored) {
                    // Continue clearing the remaining metadata records and files.
                }
            }
        }
        // Everything in the downloads directory is removed recursively, including both hidden
        // folders and any files that have no record.
        deleteChildren(downloadsDirectory(applicationContext));
    }

    private static String key(String url) {
        return MD5.generate(url);
    }

    public static File downloadsDirectory(Context context) {
        File external = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Falls back to internal storage when getExternalFilesDir returns null; metadata and
        // thumbnail paths derive from this choice, so a change in availability changes where
        // history is looked for.
        return external != null ? external : new File(context.getFilesDir(), "downloads");
    }

    private static File metadataDirectory(Context context) {
        return new File(downloadsDirectory(context), METADATA_DIRECTORY);
    }

    private static File thumbnailDirectory(Context context) {
        return new File(downloadsDirectory(context), THUMBNAIL_DIRECTORY);
    }

    private static File metadataFile(Context context, String key) {
        return new File(metadataDirectory(context), key + ".json");
    }

    private static File thumbnailFile(Context context, String key) {
        return new File(thumbnailDirectory(context), key + ".jpg");
    }

    private static String readText(File file) throws Exception {
        try (FileInputStream input = new FileInputStream(file);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) output.write(buffer, 0, count);
            return output.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static void writeAtomically(File destination, String text) throws Exception {
        // The temporary file is a sibling so the rename stays within one directory.
        File temporary = new File(destination.getParentFile(), destination.getName() + ".tmp");
        try (FileOutputStream output = new FileOutputStream(temporary)) {
            output.write(text.getBytes(StandardCharsets.UTF_8));
            output.getFD().sync();
        }
        // A failed delete or rename throws; recordQueued swallows it, leaving no record and
        // possibly a ".tmp" file that loadCompleted ignores.
        if (destination.exists() && !destination.delete()) {
            throw new IllegalStateException("Could not replace history metadata");
        }
        if (!temporary.renameTo(destination)) {
            throw new IllegalStateException("Could not save history metadata");
        }
    }

    private static void copyThumbnail(Context context, int imageRes, File destination) {
        try {
            File parent = destination.getParentFile();
            if (parent != null) parent.mkdirs();

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The first pass reads only the image dimensions.
            BitmapFactory.decodeResource(context.getResources(), imageRes, bounds);

            // Halve the sample size until both sides fit within 480 px.
            int sampleSize = 1;
            while (bounds.outWidth / sampleSize > 480 || bounds.outHeight / sampleSize > 480) sampleSize *= 2;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The loop above doubles sampleSize: a 1920×1080 image gives 1920 > 480 at 1, 960 at
            // 2, then 480 × 270 at 4, which fits.
            options.inSampleSize = sampleSize;
            Bitmap thumbnail = BitmapFactory.decodeResource(context.getResources(), imageRes, options);
            // A null bitmap means the drawable could not be decoded; no thumbnail file is written.
            if (thumbnail == null) return;

            File temporary = new File(parent, destination.getName() + ".tmp");
            try (FileOutputStream output = new FileOutputStream(temporary)) {
                // Quality 82 on the 0–100 JPEG scale; the boolean result of compress is not
                // checked.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 82, output);
            } finally {
                // Recycling in finally frees the bitmap's pixel memory even when writing throws.
                thumbnail.recycle();
            }
            if (destination.exists()) destination.delete();
            // If the rename fails, the temporary file is removed and no thumbnail remains, so
            // loadCompleted reports null.
            if (!temporary.renameTo(destination)) deleteFile(temporary);
        } catch (Exception ignored) {
            // The thumbnail is optional.
        }
    }

    private static void deleteChildren(File directory) {
        File[] children = directory.listFiles();
        if (children == null) return;
        for (File child : children) deleteFile(child);
    }

    /**
     * Directories are emptied first because File.delete fails on a non-empty directory; null or
     * missing paths are ignored.
     */
    private static void deleteFile(File file) {
        if (file == null || !file.exists()) return;
        if (file.isDirectory()) deleteChildren(file);
        file.delete();
    }
}
