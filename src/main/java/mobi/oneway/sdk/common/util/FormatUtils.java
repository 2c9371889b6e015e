/*
 * Integer percent computed in long, e.g. 1 of 3 gives "33%"; a zero or negative total gives "0%".
 */
package mobi.oneway.sdk.common.util;

public class FormatUtils {
    public static String percent(int value, int total) {
        return (total > 0 ? value * 100L / total : 0) + "%";
    }
}
