/*
 * Wraps a VideoView that fills the frame, plus a countdown label in the top left corner, and
 * forwards playback events to one optional VideoPlayerListener. Once prepared, the video starts by
 * itself, and a main-thread runnable ticks each second to update the label and report progress in
 * whole seconds. Completion, errors, stopPlayback and release each cancel that tick. Volume
 * control needs the MediaPlayer that only arrives with preparation, so mute and unmute do nothing
 * before then.
 */
package com.altavel.adsdk.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays an ad video full size, starts it once prepared and shows the seconds left in its
 * "countdowntextview" child.
 */
public class VideoPlayerView extends FrameLayout implements Player {
    private final VideoView videoView;
    private final TextView countdown;
    /**
     * Main-looper handler, so the tick touches views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoPlayerListener listener;
    /**
     * Null until the prepared callback supplies it.
     */
    private MediaPlayer mediaPlayer;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int current = videoView.getCurrentPosition();
                int total = videoView.getDuration();
                // Remaining seconds round down: a total of 30000 ms at position 12500 ms leaves
                // 17500 ms, shown as 17, and the listener gets 12 and 30. The label never shows
                // less than 0.
                countdown.setText(Math.max(0, (total - current) / 1000) + "");
                if (listener != null) {
                    listener.onVideoProgress(VideoPlayerView.this, current / 1000, total / 1000);
                }
            }
            // Rescheduled even while paused, so reporting picks up again after resume; only
            // removeCallbacks ends the loop.
            handler.postDelayed(this, 1000);
        }
    };

    public VideoPlayerView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        countdown = new TextView(context);
        // The tag lets other code find this label through findViewWithTag.
        countdown.setTag("countdowntextview");
        countdown.setTextColor(Color.WHITE);
        countdown.setBackgroundColor(Color.argb(120, 0, 0, 0));
        addView(countdown, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Kept because VideoView offers no volume setter; mute and unmute work through it.
                mediaPlayer = mp;
                if (listener != null) {
                    listener.onVideoPrepared(VideoPlayerView.this);
                }
                // Listeners receive onVideoPrepared before playback starts and onVideoStart after
                // it.
                videoView.start();
                if (listener != null) {
                    listener.onVideoStart(VideoPlayerView.this);
                }
                // The first tick is queued at once instead of a second later.
                handler.post(progress);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Cancels the tick so no progress arrives after completion.
                handler.removeCallbacks(progress);
                if (listener != null) {
                    listener.onVideoComplete(VideoPlayerView.this);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(progress);
                if (listener != null) {
                    listener.onVideoError(VideoPlayerView.this);
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and the completion listener is not called.
                return true;
            }
        });
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    public void setPlayerListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void mute() {
        if (mediaPlayer != null) {
            // Before preparation there is no MediaPlayer, and the call has no effect.
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    public void unmute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1f, 1f);
        }
    }

    public void pause() {
        videoView.pause();
    }

    public void resume() {
        // VideoView.start continues from the paused position.
        videoView.start();
    }

    public void stopPlayback() {
        // The tick is removed first so it cannot read a stopped player.
        handler.removeCallbacks(progress);
        videoView.stopPlayback();
        if (listener != null) {
            listener.onVideoStopped(this);
        }
    }

    public void release() {
        handler.removeCallbacks(progress);
        videoView.stopPlayback();
        // Unlike stopPlayback, no onVideoStopped is sent, and dropping the listener means later
        // callbacks reach nobody.
        listener = null;
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }
}
