package com.seldaza.shader_mod.utils;

import android.net.Uri;

public final class CatalogImages {

    public static final String ASSET_DIRECTORY = "catalog_images";

    private CatalogImages() {
    }

    public static String assetPath(String fileName) {
        return ASSET_DIRECTORY + "/" + requireValidFileName(fileName);
    }

    public static Uri assetUri(String fileName) {
        return Uri.parse("file:///android_asset/" + ASSET_DIRECTORY + "/"
                + Uri.encode(requireValidFileName(fileName)));
    }

    /**
     * A name is refused when, after trimming, it is empty, contains a slash or a backslash, or is
     * exactly "." or "..". Any of these would point outside the single level below
     * ASSET_DIRECTORY. A name like " a.png " comes back as "a.png", so the trimmed form is what
     * goes into both the path and the URI.
     */
    private static String requireValidFileName(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("Catalog image file name must not be null");
        }

        String trimmed = fileName.trim();
        if (trimmed.isEmpty()
                || trimmed.contains("/")
                || trimmed.contains("\\")
                || trimmed.equals(".")
                || trimmed.equals("..")) {
            throw new IllegalArgumentException("Invalid catalog image file name: " + fileName);
        }
        return trimmed;
    }
}
