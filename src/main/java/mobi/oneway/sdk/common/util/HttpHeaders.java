/*
 * Wraps a string array as a fixed-size List that is backed by that array.
 */
package mobi.oneway.sdk.common.util;

import java.util.Arrays;
import java.util.List;

public class HttpHeaders {
    public static List<String> asList(String[] values) {
        return Arrays.asList(values);
    }
}
