/*
 * A single static helper that turns text into a hex SHA-1 string, keeping no state between calls.
 */
package com.alralor.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    /**
     * Lower-case hex SHA-1 of the UTF-8 bytes of text (40 characters).
     */
    public static String getSHA1Hash(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // The 0xff mask turns a signed byte such as -1 into the int 255, so %02x prints it as
            // ff.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
