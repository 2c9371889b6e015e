/*
 * Formats each digest byte as two hex digits, giving 32 characters. Any exception, such as one
 * from a null input, returns an empty string instead.
 */
package com.altavel.adsdk.utils;

import java.security.MessageDigest;

/** Lower-case hex MD5 of a string's UTF-8 bytes. */
public class MD5 {
    public static String getMD5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
