/*
 * Extracts a frame from a video URL or path as a Bitmap and keeps it in an in-memory cache keyed
 * by that string. A single shared instance owns an LruCache whose size is a quarter of the heap
 * limit, measured in bitmap bytes. loadFirstFrame answers from the cache at once on the calling
 * thread. Otherwise it starts an AsyncTask that decodes with MediaMetadataRetriever in the
 * background, stores the frame and calls the listener on the UI thread.
 */
package com.calbetor.feed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.LruCache;

import java.io.IOException;
import java.util.HashMap;

public class FeedVideoFirstFrameManager {
    private LruCache<String, Bitmap> frameCache;

    private static FeedVideoFirstFrameManager instance;


    private FeedVideoFirstFrameManager() {
        // maxMemory is the heap limit in bytes, cast to int; for example 268435456 (256 MB) gives
        // a cache capacity of 67108864 bytes.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 4;
        frameCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measuring entries in bytes keeps sizeOf in the same unit as cacheSize, so
                // eviction starts once the stored bitmaps exceed that byte total.
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance and one cache.
     */
    public synchronized static FeedVideoFirstFrameManager getInstance() {
        if(instance == null){
            instance = new FeedVideoFirstFrameManager();
        }
        return instance;
    }


    /**
     * With a null listener nothing is looked up or decoded; a cache hit calls the listener
     * synchronously before this method returns.
     */
    public void loadFirstFrame(String url, OnLoadVideoImageListener listener) {
        if (listener != null) {
            Bitmap cachedFrame = getCachedFrame(url);
            if (cachedFrame == null) {
                new FeedVideoFirstFrameTask(listener).execute(url);
            } else {
                listener.onLoaded(getCachedFrame(url));
            }
        }
    }

    private Bitmap getCachedFrame(String url) {
        return frameCache.get(url);
    }


    public interface OnLoadVideoImageListener {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * An inner, non-static class, so the task can read and fill the enclosing manager's
     * frameCache.
     */
    class FeedVideoFirstFrameTask extends AsyncTask<String, Void, Bitmap> {

        OnLoadVideoImageListener listener;

        public FeedVideoFirstFrameTask(OnLoadVideoImageListener listener) {
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {


            return decodeFrame(strings);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverFrame(bitmap);
        }

        protected Bitmap decodeFrame(String... strings) {
            String videoUrl = strings[0];
            // Checks the cache again because another task for the same URL may have stored the
            // frame after loadFirstFrame missed.
            if (frameCache != null && frameCache.get(videoUrl) != null) {
                return frameCache.get(videoUrl);
            }
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            Bitmap bitmap;
            try {
                // Strings starting with "http", which includes https, use the network overload
                // with an empty header map; anything else is treated as a local path.
                if (videoUrl.startsWith("http")) {
                    media.setDataSource(videoUrl, new HashMap<String, String>());
                } else {
                    media.setDataSource(videoUrl);
                }
                bitmap = media.getFrameAtTime();
                // LruCache rejects a null value by throwing, so a null frame ends up in the catch
                // and the listener receives null.
                frameCache.put(videoUrl, bitmap);
            } catch (Throwable t) {
                // Any failure while setting the source or decoding yields null; the finally block
                // still releases the retriever.
                return null;
            } finally {
                try {
                    // release is declared to throw IOException, and that exception is ignored
                    // here.
                    media.release();
                } catch (IOException ignored) {
                }
            }
            return bitmap;
        }

        protected void deliverFrame(Bitmap bitmap) {
            // Runs on the UI thread through onPostExecute and delivers null as well as real
            // frames.
            if (listener != null) {
                listener.onLoaded(bitmap);
            }

        }
    }

}
