/*
 * Holds one entry of the download history as immutable fields set once in the constructor:
 * identifiers, title and source URL, the downloaded file with its thumbnail and metadata files,
 * and the download time and id. Only the size is computed, read from the file system on each call.
 */
package com.seldaza.shader_mod.data;

import java.io.File;

public final class DownloadHistoryItem {
    private final String key;
    private final String itemId;
    private final String modTitle;
    private final String fileName;
    private final String url;
    private final File localFile;
    private final File thumbnailFile;
    private final File metadataFile;
    private final long downloadedAt;
    private final long downloadId;

    /**
     * No argument is checked, so any of them may be null; the unit of downloadedAt and the meaning
     * of downloadId are set by the caller.
     */
    public DownloadHistoryItem(
            String key,
            String itemId,
            String modTitle,
            String fileName,
            String url,
            File localFile,
            File thumbnailFile,
            File metadataFile,
            long downloadedAt,
            long downloadId) {
        this.key = key;
        this.itemId = itemId;
        this.modTitle = modTitle;
        this.fileName = fileName;
        this.url = url;
        this.localFile = localFile;
        this.thumbnailFile = thumbnailFile;
        this.metadataFile = metadataFile;
        this.downloadedAt = downloadedAt;
        this.downloadId = downloadId;
    }

    public String getKey() {
        return key;
    }

    public String getItemId() {
        return itemId;
    }

    public String getModTitle() {
        return modTitle;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public File getLocalFile() {
        return localFile;
    }

    public File getThumbnailFile() {
        return thumbnailFile;
    }

    public File getMetadataFile() {
        return metadataFile;
    }

    public long getDownloadedAt() {
        return downloadedAt;
    }

    public long getDownloadId() {
        return downloadId;
    }

    /**
     * Reads the file length at call time, so it follows later changes to the file and is 0 when
     * the file no longer exists; a null localFile throws.
     */
    public long getSize() {
        return localFile.length();
    }
}
