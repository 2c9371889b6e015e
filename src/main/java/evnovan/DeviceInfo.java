/*
 * Gives one shared instance whose getGuid reads the device's ANDROID_ID through the context that
 * AdServiceManager supplies.
 */
package evnovan;

import android.provider.Settings;

public class DeviceInfo {
    public static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * The device's ANDROID_ID.
     */
    public String getGuid() {
        return Settings.Secure.getString(AdServiceManager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
