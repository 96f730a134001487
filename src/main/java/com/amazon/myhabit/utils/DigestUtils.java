/*
 * Turns text into its MD5 digest, written as a fixed-width hex string.
 */
package com.amazon.myhabit.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtils {

    private DigestUtils() {
    }

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits, leading zeros kept.
     */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            // Signum 1 reads the 16 bytes as a positive number. %032x pads it back to 32 digits,
            // since a digest that starts with a zero byte would otherwise print shorter.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }
}
