package com.talmero.booktime.comm;

import java.security.MessageDigest;

/**
 * MD5 digests as hex text.
 */
public class MD5Util {

    /** The MD5 of the text's UTF-8 bytes, as 32 upper-case hex digits. */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
