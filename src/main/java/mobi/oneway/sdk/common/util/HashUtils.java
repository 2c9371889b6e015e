/*
 * Computes SHA-256 digests of a file's bytes or of a string's UTF-8 bytes and returns them as 64
 * lowercase hex characters.
 */
package mobi.oneway.sdk.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 十六进制摘要
 */
public class HashUtils {
    public static String hashFile(File file) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks, so large files are never held whole, and only the n bytes
            // actually read are hashed.
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
        } finally {
            // The stream is closed even when reading throws.
            in.close();
        }
        return toHex(digest.digest());
    }

    public static String hash(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return toHex(MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8")));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads each byte to two digits, e.g. 0x0a gives "0a"; negative bytes are
            // formatted unsigned, e.g. (byte) 0xff gives "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
