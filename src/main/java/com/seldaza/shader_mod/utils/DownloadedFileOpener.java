/*
 * Hands a downloaded file to another app by wrapping it in a FileProvider content URI and firing
 * an ACTION_VIEW intent. The app named by MINECRAFT_PACKAGE is tried first. If that fails, any app
 * that handles the guessed MIME type is tried. The caller gets a Result value instead of an
 * exception, so missing files, unresolvable URIs, missing handlers and permission errors can each
 * be reported on their own.
 */
package com.seldaza.shader_mod.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

public final class DownloadedFileOpener {
    public enum Result {
        Opened,
        FileMissing,
        NoCompatibleApp,
        OpenFailed
    }

    private static final String MINECRAFT_PACKAGE = "com.mojang.minecraftpe";

    private DownloadedFileOpener() {
    }

    public static Result open(Context context, File file, String fileName) {
        // A file of length 0 counts as missing too, so a download that was created but never
        // filled is not opened.
        if (context == null || file == null || !file.isFile() || file.length() == 0) {
            return Result.FileMissing;
        }

        final Uri contentUri;
        try {
            // The authority must match a FileProvider declared under packageName +
            // ".fileprovider". A file outside that provider's configured paths makes this throw
            // IllegalArgumentException, which is reported as OpenFailed.
            contentUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    file);
        } catch (IllegalArgumentException | SecurityException e) {
            return Result.OpenFailed;
        }

        Intent fallback = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(contentUri, mimeType(fileName))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The explicit-package copy keeps the fallback's data, type and flag. Read access is
        // granted to that package directly before launch. If its activity cannot be found, control
        // drops through to the unrestricted fallback intent.
        Intent minecraftIntent = new Intent(fallback).setPackage(MINECRAFT_PACKAGE);
        if (minecraftIntent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.grantUriPermission(MINECRAFT_PACKAGE, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(minecraftIntent);
                return Result.Opened;
            } catch (ActivityNotFoundException ignored) {
                // Fall back to any other app that handles the file.
            } catch (SecurityException e) {
                return Result.OpenFailed;
            }
        }

        // Here any installed app may claim the file. With no handler the result is NoCompatibleApp
        // rather than OpenFailed.
        try {
            context.startActivity(fallback);
            return Result.Opened;
        } catch (ActivityNotFoundException e) {
            return Result.NoCompatibleApp;
        } catch (SecurityException e) {
            return Result.OpenFailed;
        }
    }

    /**
     * The extension is the text after the last dot, lower-cased with Locale.US, so "World.MCWORLD"
     * matches "mcworld". The four pack extensions are always sent as application/octet-stream.
     * Other names go to URLConnection's guess, and a name with no dot or an unknown type also ends
     * as octet-stream.
     */
    private static String mimeType(String fileName) {
        String safeName = fileName == null ? "" : fileName;
        int dotIndex = safeName.lastIndexOf('.');
        String extension = dotIndex >= 0
                ? safeName.substring(dotIndex + 1).toLowerCase(Locale.US)
                : "";

        if (extension.equals("mcpack")
                || extension.equals("mcaddon")
                || extension.equals("mcworld")
                || extension.equals("mctemplate")) {
            return "application/octet-stream";
        }

        String guessed = URLConnection.guessContentTypeFromName(safeName);
        return guessed != null ? guessed : "application/octet-stream";
    }
}
