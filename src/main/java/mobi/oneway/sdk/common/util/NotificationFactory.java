/*
 * Creates a notification builder for a named channel. On Android 8 and later, where posting needs
 * a channel, it also creates that channel with low importance.
 */
package mobi.oneway.sdk.common.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationFactory {

    /**
     * 以channelName为渠道(Android 8+)的通知构造器, 无通知服务时返回null
     */
    public static NotificationCompat.Builder createBuilder(Context context, String channelName) {
        NotificationManager manager = context == null ? null
                : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return null;
        }
        // For example, the channel name download gives the id oneway_download, so the same name
        // always maps to the same channel.
        String channelId = "oneway_" + channelName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
        }
        // Alerting only once keeps updates to the same notification from alerting again; the title
        // and content are left to the caller.
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOnlyAlertOnce(true);
    }
}
