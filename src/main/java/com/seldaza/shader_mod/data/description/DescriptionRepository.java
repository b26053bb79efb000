/*
 * Loads a text document from a URL, using a one-day file cache keyed by the SHA-256 hex digest of
 * the URL. load serves a fresh cached copy directly. Otherwise it fetches over HTTP and stores the
 * body through a temporary file before returning it. If fetching or storing throws IOException, it
 * returns any non-empty cached copy, however old, and rethrows only when none exists. All cache
 * files sit flat in one "descriptions" folder under the app cache directory, which the constructor
 * creates.
 */
package com.seldaza.shader_mod.data.description;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DescriptionRepository {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; files modified less than this long ago are
     * returned with no network request.
     */
    private static final long CACHE_MAX_AGE_MS = 24L * 60L * 60L * 1000L;
    private static final int CONNECT_TIMEOUT_MS = 15_000;
    private static final int READ_TIMEOUT_MS = 20_000;

    private final File cacheDirectory;

    public DescriptionRepository(Context context) {
        cacheDirectory = new File(context.getCacheDir(), "descriptions");
        // The result of mkdirs is ignored; if the folder is missing, the later write throws
        // IOException and load falls back or rethrows.
        cacheDirectory.mkdirs();
    }

    public String load(String url) throws IOException {
        // The name is always 64 hex characters plus ".html", so a URL with slashes or query text
        // still maps to one flat file name, and equal URLs share one entry.
        File cache = new File(cacheDirectory, sha256(url) + ".html");
        if (isFresh(cache)) return read(cache);
        try {
            String document = fetch(url);
            // A write failure here also lands in the catch below, so a freshly fetched document is
            // dropped in favour of a stale copy if one exists.
            writeAtomically(cache, document);
            return document;
        } catch (IOException error) {
            // Fall back to a stale cached copy when the network fails.
            if (cache.isFile() && cache.length() > 0) return read(cache);
            throw error;
        }
    }

    private String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod("GET");
            connection.setUseCaches(true);
            connection.setRequestProperty("Accept", "text/html,text/plain");
            connection.setRequestProperty("User-Agent", "com.seldaza.shader_mod/1.9.90 Android");
            int status = connection.getResponseCode();
            // A non-2xx status becomes an IOException so load handles it like a network failure
            // and can use the stale copy.
            if (status < 200 || status > 299) throw new IOException("Server returned " + status);

            try (BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) output.write(buffer, 0, count);
                // The body is decoded as UTF-8 whatever charset the response declares.
                return output.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }

    private boolean isFresh(File cache) {
        // A zero-length file counts as absent, so an empty write never passes as a cache hit.
        return cache.isFile()
                && cache.length() > 0
                && System.currentTimeMillis() - cache.lastModified() < CACHE_MAX_AGE_MS;
    }

    private String read(File cache) throws IOException {
        try (FileInputStream input = new FileInputStream(cache);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) output.write(buffer, 0, count);
            return output.toString(StandardCharsets.UTF_8.name());
        }
    }

    private void writeAtomically(File cache, String document) throws IOException {
        // The partial file sits in the same directory so the rename stays within one filesystem.
        File partial = new File(cacheDirectory, cache.getName() + ".part");
        try (FileOutputStream output = new FileOutputStream(partial)) {
            output.write(document.getBytes(StandardCharsets.UTF_8));
            // Syncing before the rename puts the bytes on disk before the file takes the cache
            // name.
            output.getFD().sync();
        }
        // The old copy is deleted first because File.renameTo may not replace an existing target
        // on every platform.
        if (cache.exists()) cache.delete();
        if (!partial.renameTo(cache)) {
            // Rename failed: write the target directly and drop the partial file.
            try (FileOutputStream output = new FileOutputStream(cache)) {
                output.write(document.getBytes(StandardCharsets.UTF_8));
            } finally {
                partial.delete();
            }
        }
    }

    private String sha256(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder(digest.length * 2);
            // Each byte is masked to 0–255 and printed as two lowercase hex digits, e.g. byte -1
            // becomes 0xff and then "ff".
            for (byte part : digest) result.append(String.format("%02x", part & 0xff));
            return result.toString();
        } catch (NoSuchAlgorithmException error) {
            throw new IllegalStateException("SHA-256 is unavailable", error);
        }
    }
}
