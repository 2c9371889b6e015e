/*
 * Turns a byte count into text in B, KB or MB, using steps of 1024 and a dot as the decimal mark;
 * for example, 1536 gives 1.5 KB and 1048576 gives 1.0 MB.
 */
package mobi.oneway.sdk.common.util;

import java.util.Locale;

public class SizeFormatter {
    public static String format(int bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
    }
}
