/*
 * Static helpers for the feed video player that do not depend on each other. They convert dp to
 * px, make view ids, walk a context's wrapper chain to its activity, and check for Wi-Fi. They
 * also format times, save progress per URL in shared preferences, and build the ad tag and seek
 * bar drawables in code.
 */
package com.calbetor.video.jmvideoplay;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.util.Locale;

/**
 * Helpers of the feed video player: sizes, ids, the activity and window behind a context, saved
 * progress per URL, and the player's drawn icons.
 */
public class JMUtils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25
        // + 0.5, which becomes 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Unwraps ContextWrapper base contexts until an Activity turns up. Returns null when the chain
     * ends at a context that is neither, such as an application context.
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static Window getWindow(Context context) {
        // Throws NullPointerException when no activity is behind the context.
        return scanForActivity(context).getWindow();
    }

    public static void setRequestedOrientation(Context context, int orientation) {
        Activity activity = scanForActivity(context);
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when there is no active network or it is connected through anything other than
        // Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String stringForTime(long timeMs) {
        // Zero, negative values and values of a day or more all print as 00:00.
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        // For example, 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, giving "1:02:05". 65000
        // ms gives "01:05".
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private static SharedPreferences progressPrefs(Context context) {
        return context.getSharedPreferences("JMVD_PROGRESS", Context.MODE_PRIVATE);
    }

    public static void saveProgress(Context context, Object url, long progress) {
        // The key is the URL's text with a fixed prefix, so each URL keeps its own position. apply
        // writes to disk in the background.
        progressPrefs(context).edit().putLong("newVersion:" + url, progress).apply();
    }

    public static long getSavedProgress(Context context, Object url) {
        // Returns 0 when nothing was saved for this URL.
        return progressPrefs(context).getLong("newVersion:" + url, 0);
    }

    /**
     * The ad mark under the video: a plain blue tag.
     */
    public static ImageView createAdIconView(Context context) {
        return createTagView(context, 0xFF137DDE);
    }

    /**
     * The ad mark on the video: a plain grey tag.
     */
    public static ImageView createCoverIconView(Context context) {
        return createTagView(context, 0x99444646);
    }

    private static ImageView createTagView(Context context, int color) {
        ImageView view = new ImageView(context);
        GradientDrawable tag = new GradientDrawable();
        tag.setColor(color);
        // A 3 dp corner radius, converted to px for this screen.
        tag.setCornerRadius(dip2px(context, 3));
        view.setImageDrawable(tag);
        return view;
    }

    /**
     * Seek bar track: grey background, light grey buffered part, white played part.
     */
    public static Drawable createProgressDrawable(Context context) {
        Drawable[] layers = {new ColorDrawable(Color.GRAY),
                new ClipDrawable(new ColorDrawable(Color.LTGRAY), Gravity.START, ClipDrawable.HORIZONTAL),
                new ClipDrawable(new ColorDrawable(Color.WHITE), Gravity.START, ClipDrawable.HORIZONTAL)};
        LayerDrawable drawable = new LayerDrawable(layers);
        // These ids let a ProgressBar find its layers: secondaryProgress draws the buffered part
        // and progress the played part. Each ClipDrawable shows a share of its width from the
        // start that follows its level.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);
        return drawable;
    }
}
