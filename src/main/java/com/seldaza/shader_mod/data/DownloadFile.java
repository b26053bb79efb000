/*
 * Describes one downloadable file by URL, with a display file name and optional size text,
 * normalized at construction so every instance holds a trimmed non-blank URL and file name.
 */
package com.seldaza.shader_mod.data;

import android.net.Uri;

import java.io.Serializable;

public final class DownloadFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String fileName;
    private final String url;
    private final String fileSize;

    public DownloadFile(String fileName, String url) {
        this(fileName, url, null);
    }

    public DownloadFile(String fileName, String url, String fileSize) {
        if (url == null || url.trim().isEmpty()) {
            throw new IllegalArgumentException("Download URL must not be empty");
        }

        this.url = url.trim();
        this.fileName = resolveFileName(fileName, this.url);
        // Blank size text becomes null, so callers only need a null check.
        this.fileSize = fileSize == null || fileSize.trim().isEmpty() ? null : fileSize.trim();
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileSize() {
        return fileSize;
    }

    /**
     * An explicit name wins; otherwise the URL's last path segment is used, so a URL ending in
     * /packs/pack.mcaddon yields pack.mcaddon; a URL with no path falls back to download.mcaddon.
     */
    private static String resolveFileName(String requestedFileName, String url) {
        if (requestedFileName != null && !requestedFileName.trim().isEmpty()) {
            return requestedFileName.trim();
        }

        String pathSegment = Uri.parse(url).getLastPathSegment();
        if (pathSegment != null && !pathSegment.trim().isEmpty()) {
            return pathSegment.trim();
        }

        return "download.mcaddon";
    }
}
