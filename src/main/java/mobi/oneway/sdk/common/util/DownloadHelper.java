/*
 * Downloads a URL with the system DownloadManager into the app's external Downloads folder and
 * watches for completion with a receiver registered on the application context. The listener gets
 * onStarted, as a string id, once the download is queued, then onSuccess or onFailed when the
 * completion broadcast for that id arrives. On success the downloaded file is opened through
 * FileOpenUtils. Without a DownloadManager the URL goes to an external viewer and download returns
 * false.
 */
package mobi.oneway.sdk.common.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * 用系统DownloadManager下载
 */
public class DownloadHelper {

    public interface Listener {
        void onStarted(String downloadId);

        void onSuccess(String downloadId);

        void onFailed(String downloadId, int statusCode);
    }

    public static boolean download(Context context, String url, String title, String description,
                                   String fileName, final Listener listener) {
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Nothing is downloaded; the URL goes to an external app, and false tells the caller
        // nothing was queued.
        if (manager == null) {
            openInBrowser(context, url);
            return false;
        }
        // fileName lands in the app-specific external Downloads directory, and the notification
        // stays visible after completion.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setDescription(description)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        // The returned id is what the receiver matches against.
        final long id = manager.enqueue(request);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts for other downloads, or with no id (-1), are ignored, and the
                // receiver stays registered until its own id arrives.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                // Unregistered on the same application context it was registered on, so it handles
                // its id at most once.
                context.getApplicationContext().unregisterReceiver(this);
                Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
                // A missing cursor or an empty result counts as STATUS_FAILED, and that status is
                // what onFailed receives.
                int status = cursor != null && cursor.moveToFirst()
                        ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;
                String file = status == DownloadManager.STATUS_SUCCESSFUL
                        ? Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath() : null;
                if (cursor != null) {
                    cursor.close();
                }
                if (file != null) {
                    // Success is reported before the file is opened.
                    listener.onSuccess(String.valueOf(id));
                    FileOpenUtils.openFile(context, file);
                } else {
                    // Every status other than successful is passed to onFailed as its raw value.
                    listener.onFailed(String.valueOf(id), status);
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33, registerReceiver takes an export flag; RECEIVER_EXPORTED lets the broadcast
        // from the system download service, which runs outside this app, reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
        listener.onStarted(String.valueOf(id));
        return true;
    }

    public static void openInBrowser(Context context, String url) {
        FileOpenUtils.openUrl(context, url);
    }
}
