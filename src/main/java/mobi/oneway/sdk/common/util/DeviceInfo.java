/*
 * Returns the system http.agent property, or an empty string when it is unset.
 */
package mobi.oneway.sdk.common.util;

public class DeviceInfo {
    public static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }
}
