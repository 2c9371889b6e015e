/*
 * Posts download notifications through a low-importance channel that the constructor registers.
 * Both show methods start from one shared builder with the system download icon; the intent
 * variant adds a tap action and dismisses the notification once it is tapped.
 */
package com.altavel.adsdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Download notifications from Android 8 on, in the SDK's own channel; each one replaces the last.
 */
public class NotificationUtils {
    /**
     * Channel id shared by the registration in the constructor and by every builder.
     */
    private static final String CHANNEL = "altavel_download";
    /**
     * Fixed id passed to notify by both show methods.
     */
    private static final int ID = 0x41d;
    private final Context context;
    private final NotificationManager manager;

    public NotificationUtils(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before notify on Android 8 and later, or the notification is
            // not shown; the second argument is its user-visible name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void showNotification(String title, String text, PendingIntent intent) {
        // setAutoCancel removes the notification when the user taps it and the intent is sent.
        manager.notify(ID, builder(title, text).setContentIntent(intent).setAutoCancel(true).build());
    }

    public void showTextNotification(String title, String text) {
        manager.notify(ID, builder(title, text).build());
    }

    private Notification.Builder builder(String title, String text) {
        return new Notification.Builder(context, CHANNEL).setContentTitle(title).setContentText(text)
                .setTicker(text).setWhen(System.currentTimeMillis())
                .setSmallIcon(android.R.drawable.stat_sys_download);
    }
}
