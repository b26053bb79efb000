/*
 * Hashes a string into a 32-character lower-case hex MD5 digest of its UTF-8 bytes, and turns the
 * checked missing-algorithm exception into an unchecked one.
 */
package com.seldaza.shader_mod.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {
    private MD5() {
    }

    /** Lower-case hex MD5 of the string's UTF-8 bytes. */
    public static String generate(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder(digest.length * 2);
            // Masking with 0xff makes each byte non-negative, so %02x gives exactly two digits;
            // for example, byte -1 becomes ff.
            for (byte part : digest) result.append(String.format("%02x", part & 0xff));
            return result.toString();
        } catch (NoSuchAlgorithmException error) {
            throw new IllegalStateException("MD5 is unavailable", error);
        }
    }
}
