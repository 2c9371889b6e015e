/*
 * Holds one shared loader whose settings must be set before loadImage for file caching to apply.
 * Each loadImage starts its own thread, which reads the cache file or downloads the image, decodes
 * it and puts it in the bitmaps map. getBitmap only reads that map, so callers see null until that
 * thread has finished. Both sides lock the loader instance.
 */
package com.altavel.adsdk.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.altavel.adsdk.net.HttpManager;
import com.altavel.adsdk.net.TextUtil;
import com.altavel.adsdk.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/** Loads images by url in the background, keeps them in memory and, if enabled, in a folder. */
public class AsyncImageLoader {
    private static final AsyncImageLoader instance = new AsyncImageLoader();
    private final HashMap<String, Bitmap> bitmaps = new HashMap<>();
    private Context context;
    private boolean cacheEnabled;
    private String cachePath;

    public static AsyncImageLoader getInstance() {
        return instance;
    }

    public AsyncImageLoader setContext(Context context) {
        // The application context is kept, so the singleton never holds on to an Activity passed
        // in here.
        this.context = context.getApplicationContext();
        return this;
    }

    public AsyncImageLoader setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public AsyncImageLoader setCachePath(String cachePath) {
        this.cachePath = cachePath;
        return this;
    }

    public synchronized Bitmap getBitmap(String url) {
        // This is null while the image is loading, after any failure, and when the bytes didn't
        // decode.
        return bitmaps.get(url);
    }

    public void loadImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cache file is named by the MD5 of the URL inside cachePath. With caching
                    // off or no path set, the image is always downloaded.
                    File file = cacheEnabled && cachePath != null ? new File(cachePath, MD5.getMD5(url)) : null;
                    byte[] bytes;
                    if (file != null && file.exists()) {
                        InputStream in = new java.io.FileInputStream(file);
                        bytes = TextUtil.readBytes(in);
                        in.close();
                    } else {
                        InputStream in = HttpManager.getInstance().get(url);
                        bytes = TextUtil.readBytes(in);
                        in.close();
                        // Only a non-empty download is written, so an empty reply is fetched again
                        // the next time.
                        if (file != null && bytes != null && bytes.length > 0) {
                            file.getParentFile().mkdirs();
                            FileOutputStream out = new FileOutputStream(file);
                            out.write(bytes);
                            out.close();
                        }
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // An exception before this point leaves no entry. Calling loadImage again for
                    // the same URL starts another thread, which replaces the entry.
                    synchronized (AsyncImageLoader.this) {
                        bitmaps.put(url, bitmap);
                    }
                } catch (Throwable ignored) {
                }
            }
        }).start();
    }
}
