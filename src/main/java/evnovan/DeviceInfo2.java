package evnovan;

import android.provider.Settings;

public class DeviceInfo2 {
    public static final DeviceInfo2 instance = new DeviceInfo2();

    public static DeviceInfo2 getInstance() {
        return instance;
    }

    /**
     * The device's ANDROID_ID.
     */
    public String getGuid() {
        return Settings.Secure.getString(AdServiceManager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
