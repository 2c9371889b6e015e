package evnovan;

public class PackageUtils {

    /**
     * True when the package manager knows pkg; false for an unknown or null name.
     */
    public static boolean isInstalled(String pkg) {
        try {
            AdServiceManager.getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
