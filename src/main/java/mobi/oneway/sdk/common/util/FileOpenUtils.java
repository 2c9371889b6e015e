/*
 * Opens URLs, schemes, downloaded files and this app's launch screen through activity intents, and
 * sends a wake-up broadcast inside this package. Every activity start goes through start, which
 * adds FLAG_ACTIVITY_NEW_TASK so a non-activity context works. start also turns a missing handler
 * into false plus a warning. Methods without a context argument use AppContext, and they do
 * nothing or return false when it has not been set.
 */
package mobi.oneway.sdk.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

import mobi.oneway.sdk.common.AppContext;

public class FileOpenUtils {
    public static final String ACTION_WAKEUP = "mobi.oneway.sdk.ACTION_WAKEUP";

    /**
     * 以浏览器等外部应用打开url
     */
    public static boolean openUrl(Context context, String url) {
        // There is no resolve check here, unlike openScheme; a missing handler is caught in start.
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 通过scheme打开app, 没有app处理时返回false
     */
    public static boolean openScheme(String url) {
        Context context = AppContext.get();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // resolveActivity checks for a handler first; from Android 11, its result also depends on
        // the app's declared package visibility.
        return context != null && intent.resolveActivity(context.getPackageManager()) != null && start(context, intent);
    }

    /**
     * 唤醒后回到本应用
     */
    public static void wakeUp() {
        Context context = AppContext.get();
        // The launcher intent of this package; when there is none, nothing is started.
        Intent intent = context == null ? null : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // REORDER_TO_FRONT brings an existing instance of the launch activity forward instead
            // of stacking a new one.
            start(context, intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    public static void sendWakeupBroadcast() {
        Context context = AppContext.get();
        if (context != null) {
            // setPackage limits delivery to receivers inside this app.
            context.sendBroadcast(new Intent(ACTION_WAKEUP).setPackage(context.getPackageName()));
        }
    }

    /**
     * 打开(安装)下载的文件, Android 7+ 经 FileProvider 授权
     */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        // APK files get the package-archive type so an installer handles them; other extensions
        // use MimeTypeMap, e.g. "pdf" gives application/pdf, and unknown ones give null.
        String type = "apk".equalsIgnoreCase(extension) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".oneway.fileprovider", file)
                : Uri.fromFile(file);
        // Grants read access so the receiving app can open the content URI.
        start(context, new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    private static boolean start(Context context, Intent intent) {
        try {
            // NEW_TASK is required to start an activity from an application context.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn("No activity for " + intent);
            return false;
        }
    }
}
