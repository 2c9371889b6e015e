/*
 * Static helpers used around the SDK. URL lists travel as one string joined with "|": listToString
 * builds it and splitToList takes it apart. Click URLs go through replaceClickMacros and
 * replaceClickId, and scheme links through formatSchemeUrl. The only static state is appContext,
 * which init sets.
 */
package com.altavel.adsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers of the ad SDK: strings, times, intents, URL macros, URL lists, screen and view
 * sizes, files.
 */
public class Utils {
    private static Context appContext;

    public static void init(Context context) {
        // Stores the application context rather than the one passed in, so the static field does
        // not keep an activity alive.
        appContext = context.getApplicationContext();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // Unlike isEmpty, whitespace-only text such as "  " counts as blank.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isValidUrl(String url) {
        return !isBlank(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static String getCurrentTime(String format) {
        // Formats the current time in the device's default time zone; Locale.US keeps digits and
        // month names in ASCII whatever the device language.
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    /** True when now ("yyyy-M-d HH:mm:ss") is less than the given hours after start. */
    public static boolean isWithinTime(String start, String now, int hours) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.US);
            // Example with hours 2: a start of 10:00:00 and a now of 11:59:59 on the same day
            // differ by 7,199,000 ms, which is below 7,200,000, so the result is true. A now
            // before start gives a negative difference and so is also true. Unparseable text gives
            // false. The L suffix keeps hours * 3600000 in long arithmetic.
            return f.parse(now).getTime() - f.parse(start).getTime() < hours * 3600000L;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        // True when at least one installed activity matches, which lets a caller avoid
        // startActivity throwing ActivityNotFoundException.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** A URL naming an APK anywhere (path or query), which the SDK downloads. */
    public static boolean isDownloadUrl(String url) {
        // Lower-casing with Locale.US makes "A.APK" match as well.
        return url != null && url.toLowerCase(Locale.US).contains(".apk");
    }

    /**
     * Fills the click macros of a URL: touch down/up points and the tag of the clicked view class.
     */
    public static String replaceClickMacros(String url, float downX, float downY, float upX, float upY, String tag) {
        if (isEmpty(url)) {
            return url;
        }
        // Coordinates are truncated to whole pixels, so 12.9 becomes "12". Every occurrence of
        // each macro is replaced. The tag is URL-encoded, and a null tag gives an empty value.
        return url.replace("__DOWN_X__", (int) downX + "").replace("__DOWN_Y__", (int) downY + "")
                .replace("__UP_X__", (int) upX + "").replace("__UP_Y__", (int) upY + "")
                .replace("__TAG__", URLEncoder.encode(tag == null ? "" : tag));
    }

    public static ArrayList<String> replaceClickId(ArrayList<String> urls, String clickId) {
        ArrayList<String> result = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                // With an empty click id each URL is copied unchanged; the caller always gets a
                // new list, which is empty for null input.
                result.add(isEmpty(clickId) ? url : url.replace("__CLICK_ID__", clickId));
            }
        }
        return result;
    }

    /** A scheme URL written as "scheme:/x" or with spaces is made parseable as "scheme://x". */
    public static String formatSchemeUrl(String url) {
        if (isEmpty(url)) {
            return url;
        }
        // Surrounding whitespace is removed and inner spaces become %20 before the scheme is
        // examined.
        url = url.trim().replace(" ", "%20");
        int i = url.indexOf(":");
        if (i > 0 && !url.startsWith("//", i + 1) && url.startsWith("/", i + 1)) {
            url = url.substring(0, i + 1) + "/" + url.substring(i + 1);
        }
        return url;
    }

    public static String listToString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                if (sb.length() > 0) {
                    // The separator goes before every item but the first, so ["a","b"] gives
                    // "a|b". An item that itself contains "|" comes back from splitToList as two
                    // items.
                    sb.append("|");
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    public static ArrayList<String> splitToList(String s) {
        ArrayList<String> list = new ArrayList<>();
        if (!isEmpty(s)) {
            // split takes a regex, hence the escaped bar.
            for (String item : s.split("\\|")) {
                // Empty pieces from "a||b" or from a leading bar are dropped, giving [a, b].
                if (!item.isEmpty()) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    public static ArrayList<String> mergeLists(List<String> a, List<String> b) {
        ArrayList<String> list = new ArrayList<>();
        if (a != null) {
            // All of a is kept, duplicates included; from b only strings not already present are
            // added, so [x,x] and [x,y] merge into [x,x,y].
            list.addAll(a);
        }
        if (b != null) {
            for (String s : b) {
                if (!list.contains(s)) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public static int getScreenWidth(Context context) {
        // Size of the app's display area, which can leave out system bars; getDeviceWidth and
        // getDeviceHeight give the full display.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics realMetrics(Context context) {
        // getRealMetrics reports the whole display, including the areas covered by system bars.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static int getDeviceWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    /** "x,y,width,height" of a view on the screen. */
    public static String getViewLocation(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        // Position is in screen pixels, so a 300×50 view at (10,20) gives "10,20,300,50".
        return xy[0] + "," + xy[1] + "," + view.getWidth() + "," + view.getHeight();
    }

    public static Bitmap getViewBitmap(View view) {
        // Each side is at least 1 because createBitmap rejects 0, as happens for a view not yet
        // laid out; view.draw then paints the view into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A blurred copy: scaled down and back up. */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // Example: a 400×300 bitmap shrinks to 50×37 with filtering and is stretched back to
        // 400×300, smearing detail; a side under 8 px shrinks to 1.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(bitmap.getWidth() / 8, 1), Math.max(bitmap.getHeight() / 8, 1), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /** The close button size in px: the ad's button size in dp when it gives one, else the default. */
    public static int getButtonSize(int defaultSize, int btnSize, float density) {
        // btnSize is in dp and is multiplied by density with truncation, so 30 at density 2.75
        // gives 82 px. A value of 0 or less keeps defaultSize, which is already in px.
        return btnSize > 0 ? (int) (btnSize * density) : defaultSize;
    }

    /** A plain close button ("×") that finishes the activity. */
    public static View createCloseButton(final Activity activity, int btnSize) {
        TextView button = new TextView(activity);
        button.setText("×");
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        // Translucent black behind the white glyph keeps it visible over any ad content.
        button.setBackgroundColor(Color.argb(160, 0, 0, 0));
        button.setContentDescription("close");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        return button;
    }

    public static void deleteFile(File file) {
        deleteFile(file, false);
    }

    /** Deletes a file, or a folder with all it holds when recursive. */
    public static void deleteFile(File file, boolean recursive) {
        // Without recursive, a folder goes straight to File.delete, which removes it only when it
        // is empty.
        if (recursive && file.isDirectory()) {
            deleteFiles(file, true);
        } else {
            file.delete();
        }
    }

    /** Deletes what a folder holds, and the folder itself when deleteFolder. */
    public static void deleteFiles(File folder, boolean deleteFolder) {
        // listFiles returns null for a non-folder or an unreadable folder, and then only the
        // folder's own delete can run.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                // Each child is deleted recursively, so nested folders are emptied before they are
                // deleted themselves.
                deleteFile(f, true);
            }
        }
        if (deleteFolder) {
            folder.delete();
        }
    }

    public static boolean fileExists(String path) {
        return !isEmpty(path) && new File(path).exists();
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        try {
            // Any throwable while reading the serial gives an empty string.
            return Build.SERIAL;
        } catch (Throwable e) {
            return "";
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
