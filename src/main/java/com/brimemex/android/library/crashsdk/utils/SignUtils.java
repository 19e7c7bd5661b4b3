/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lower-case hex characters, to
 * serve as a signature.
 */
package com.brimemex.android.library.crashsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 签名工具 */
public final class SignUtils {

    /** MD5 of the UTF-8 bytes, as lower-case hex */
    public static String sign(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking gives an int from 0 to 255 and %02x pads it to two digits, so byte 10
                // becomes "0a" and byte -1 becomes "ff".
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
