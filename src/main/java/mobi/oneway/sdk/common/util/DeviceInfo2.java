package mobi.oneway.sdk.common.util;

public class DeviceInfo2 {
    public static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }
}
