/*
 * Keeps one MediaPlayer in a lazily made singleton, with the texture view, its saved
 * SurfaceTexture, the Surface and the data source held in static fields. When the texture view
 * first offers a surface, it is saved and prepare builds a new player for the current URL. The
 * player starts itself once prepared. Each player callback goes to JmvdMgr.getCurrentJmvd() when
 * there is one. The static start, pause and seek calls do nothing while no player exists.
 */
package com.calbetor.video.jmvideoplay;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * The one media player all Jmvd share. It prepares the source once the texture view's surface is
 * there and passes the player's events to the current Jmvd (JmvdMgr).
 */
public class JMMediaManager implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "JMVD_PLAY_START";
    private static JMMediaManager manager;
    public static JMTextureView textureView;
    /**
     * The first SurfaceTexture a view offered, kept so that a later texture view can be given the
     * same one and the player keeps drawing to it.
     */
    public static SurfaceTexture savedSurfaceTexture;
    public static Surface surface;
    private static JMDataSource dataSource;

    public MediaPlayer mediaInterface;
    public int positionInList = -1;
    /**
     * Reset to 0 by prepare and set again from onVideoSizeChanged.
     */
    public int currentVideoWidth = 0;
    public int currentVideoHeight = 0;

    public static JMMediaManager instance() {
        if (manager == null) {
            manager = new JMMediaManager();
        }
        return manager;
    }

    public static JMDataSource getDataSource() {
        return dataSource;
    }

    public static void setDataSource(JMDataSource source) {
        dataSource = source;
    }

    public static Object getCurrentUrl() {
        return dataSource == null ? null : dataSource.getCurrentUrl();
    }

    public static long getCurrentPosition() {
        // Returns 0 while no player exists.
        MediaPlayer player = instance().mediaInterface;
        return player == null ? 0 : player.getCurrentPosition();
    }

    public static long getDuration() {
        MediaPlayer player = instance().mediaInterface;
        return player == null ? 0 : player.getDuration();
    }

    public static void start() {
        if (instance().mediaInterface != null) {
            instance().mediaInterface.start();
        }
    }

    public static void pause() {
        if (instance().mediaInterface != null) {
            instance().mediaInterface.pause();
        }
    }

    public static void seekTo(long time) {
        if (instance().mediaInterface != null) {
            // MediaPlayer.seekTo takes int milliseconds, so the long is narrowed.
            instance().mediaInterface.seekTo((int) time);
        }
    }

    /**
     * Opens the current source; tag only names the caller. Errors reach the current Jmvd.
     */
    public void prepare(String tag) {
        Log.i(TAG, "prepare " + tag + " " + getCurrentUrl());
        // Any earlier player is released first, so only one MediaPlayer exists at a time and the
        // old one's listeners stop firing.
        releaseMediaPlayer();
        currentVideoWidth = 0;
        currentVideoHeight = 0;
        mediaInterface = new MediaPlayer();
        mediaInterface.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaInterface.setOnPreparedListener(this);
        mediaInterface.setOnCompletionListener(this);
        mediaInterface.setOnBufferingUpdateListener(this);
        mediaInterface.setOnErrorListener(this);
        mediaInterface.setOnInfoListener(this);
        mediaInterface.setOnVideoSizeChangedListener(this);
        try {
            // The URL is held as an Object, so String.valueOf gives its text form.
            mediaInterface.setDataSource(String.valueOf(getCurrentUrl()));
            // Without a saved texture the player gets no surface here. When the view later offers
            // its first surface, that is saved and prepare runs again.
            if (savedSurfaceTexture != null) {
                if (surface != null) {
                    // The old Surface is released before a new one wraps the same texture, so each
                    // prepare holds one Surface.
                    surface.release();
                }
                surface = new Surface(savedSurfaceTexture);
                mediaInterface.setSurface(surface);
            }
            mediaInterface.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "prepare failed", e);
            // A setup failure reaches the current Jmvd as a player error, with what
            // MEDIA_ERROR_UNKNOWN and extra MEDIA_ERROR_IO.
            onError(mediaInterface, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void releaseMediaPlayer() {
        if (mediaInterface != null) {
            mediaInterface.release();
            mediaInterface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The first surface is saved and opens the video. A surface offered while one is saved is
        // swapped for the saved texture, so playback continues on it without preparing again.
        if (savedSurfaceTexture == null) {
            savedSurfaceTexture = surfaceTexture;
            prepare("surface");
        } else if (textureView != null) {
            textureView.setSurfaceTexture(savedSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false while a texture is saved tells TextureView not to release it, so it
        // outlives the view.
        return savedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as the player is prepared, and the current Jmvd is told
        // afterwards.
        mp.start();
        if (JmvdMgr.getCurrentJmvd() != null) {
            JmvdMgr.getCurrentJmvd().onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (JmvdMgr.getCurrentJmvd() != null) {
            JmvdMgr.getCurrentJmvd().onAutoCompletion();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (JmvdMgr.getCurrentJmvd() != null) {
            JmvdMgr.getCurrentJmvd().setBufferProgress(percent);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (JmvdMgr.getCurrentJmvd() != null) {
            JmvdMgr.getCurrentJmvd().onError(what, extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (JmvdMgr.getCurrentJmvd() != null) {
            JmvdMgr.getCurrentJmvd().onInfo(what, extra);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Stored before the Jmvd is told, so it can read the new size at once.
        currentVideoWidth = width;
        currentVideoHeight = height;
        if (JmvdMgr.getCurrentJmvd() != null) {
            JmvdMgr.getCurrentJmvd().onVideoSizeChanged();
        }
    }
}
