/*
 * Base Android view for an inline video ad player. It builds its own view tree in code, hands
 * playback to the shared JMMediaManager and tracks the active instance through JmvdMgr's current,
 * first and second floor. State is an integer code set by the onState methods: 0 normal, 1
 * preparing, 2 preparing to a chosen position, 3 playing, 5 paused, 6 completed and 7 error. While
 * the state is 3 or 5, a one-second Timer task refreshes the progress and countdown. Play-button
 * taps drive start, pause, resume and replay; surface drags drive seek, volume and brightness in
 * screenType 2; ad clicks open AdVideoActivity or resolve and open a deeplink, download or landing
 * page. The progress timer, saved state, back-press time and audio focus listener are static and
 * shared by all instances, so starting the timer on any instance cancels another's.
 */
package com.calbetor.video.jmvideoplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calbetor.activity.AdVideoActivity;
import com.calbetor.imp.JMobFeedAd;
import com.calbetor.listener.OnFeedVideoListener;
import com.calbetor.listener.OnSendReportListener;
import com.calbetor.video.jmvideoplay.AutoPlay.AutoPlayManager;
import com.calbetor.widget.progress.LVCircularRing;
import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.AdEntity;
import com.altavel.adsdk.AdWebClient;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.ParserTags;
import com.altavel.adsdk.PicUtils;
import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.gdService;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.Utils;
import com.altavel.adsdk.widget.BorderTextView;
import com.altavel.adsdk.widget.ENPlayView;
import com.altavel.adsdk.widget.ENRefreshView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, touch and seek bar listener. initListeners registers this instance on the
 * play button, seek bar, bottom bar and surface, and initViews registers it on the detail button,
 * so onClick and onTouch tell sources apart by view id. getJMobVideoNativeType is already called
 * from this constructor through initViews and updateAdViews. That happens before any subclass
 * field initializer or constructor body has run, so an override may only return values that need
 * no subclass fields.
 */
public abstract class Jmvd extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Log tag for every message in this class; VideoReportListener logs under the same literal
     * string, so filtering on it collects both.
     */
    private static final String TAG = "JMVD_PLAY_START";

    /**
     * 当前状态
     */
    public int currentState = -1;
    /**
     * 当前屏幕类型
     */
    public int screenType = -1;
    /**
     * 准备完成后跳转到该位置，跳转后复位
     */
    public long savedPosition = 0;

    /**
     * 视频的宽，高， 播放位置，旋转角度
     */
    public int videoWidth = 0, videoHeight = 0, playPosition = -1, rotation = 0;
    /**
     * Static view id of the fullscreen player; removeFullscreenViews and quitFullscreen look it up
     * under android.R.id.content and remove what they find.
     */
    private static int fullscreenId;
    /**
     * Per-instance id of the small floating player, looked up and removed together with
     * fullscreenId.
     */
    private int tinyId;
    /**
     * Gates setFullscreenFlag and clearFullscreenFlag; when false, neither touches the window
     * flags.
     */
    public static boolean fullscreenEnabled = true;
    public static boolean autoReleaseEnabled = true;
    /**
     * While false, pressing play in state 0 without Wi-Fi, on a URL that does not start with
     * "file" or "/", calls onShowNetworkTip and returns instead of starting. Once it is true,
     * playback starts on mobile data without asking.
     */
    public static boolean mobileDataConfirmed = false;
    public static int defaultScreenType = 4;
    /**
     * Requested orientation that onCompletion and quitFullscreen restore, for example after a
     * landscape fullscreen session.
     */
    public static int orientation = 1;
    public static int fullscreenState;
    /**
     * Time of the last back press that handleBackPress acted on. Presses within 300 ms of it are
     * ignored, and releaseAllVideos skips completing and releasing in that window. For a press at
     * t ms, releaseAllVideos at t+200 leaves the player alone, while a call at t+400 releases it.
     */
    public static long lastBackPressTime = 0;
    /**
     * Set when this player is given a URL that a different current player in screenType 3 is
     * already playing.
     */
    boolean replaceRequested = false;
    /**
     * Auto-play preference read by isAutoPlayEnabled; it defaults to true and changes only through
     * setAutoPlay.
     */
    protected boolean autoPlayEnabled = true;

    /**
     * Copy of currentState taken when a surface or detail click opens AdVideoActivity, stored
     * together with parentContainer at that moment.
     */
    protected int switchParentState;
    /**
     * State captured by saveStateAndPause for restoreState, reset to 0 after a restore. A player
     * that was playing (3) gets resumed by restoreState; one already paused (5) stays paused.
     */
    public static int savedState = 0;

    /**
     * Static receiver of user action codes; reportUserAction forwards to it only when it is set
     * and this view is playing its own source.
     */
    protected static JMUserAction userActionListener;

    /**
     * Task scheduled on the static progressTimer. Cancelling the timer also stops it, and each
     * startProgressTimer creates a new one.
     */
    protected ProgressTimerTask progressTask;
    /**
     * One static focus listener is shared by all instances, so the same object goes to
     * requestAudioFocus in startVideo and to abandonAudioFocus in onCompletion. On permanent loss
     * every video is released; on transient loss a playing current player is paused; gain and duck
     * are ignored. this.hashCode() in these log lines is the listener's own hash, not a player's.
     */
    public static AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS://你永久失去了焦点，释放资源。
                    releaseAllVideos();
                    Log.d(TAG, "AUDIOFOCUS_LOSS [" + this.hashCode() + "]");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://你暂时失去了焦点，正在播放则暂停。
                    try {
                        Jmvd jmvd = JmvdMgr.getCurrentJmvd();
                        if (jmvd != null && jmvd.currentState == 3) {
                            // Clicking the play button instead of pausing directly runs onClick's
                            // state-3 branch. The pause is then reported with code 3, the media
                            // manager is paused, onStatePause runs and auto play stops for screen
                            // types 0 and 2, exactly as for a user tap.
                            jmvd.playButton.performClick();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT [" + this.hashCode() + "]");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
            }
        }
    };
    /**
     * Static map that releaseAllVideos clears and then sets to null, so any code reading it has to
     * check for null first.
     */
    protected static HashMap<String, Boolean> playingFlags;
    /**
     * Static, so there is at most one progress timer across all players: startProgressTimer on any
     * instance cancels a timer another instance started.
     */
    protected static Timer progressTimer;
    /**
     * Must be set through setUpWithUrl or setUpWithSource before playback. onClick,
     * seekToSavedPosition, onAutoCompletion, onCompletion and onStateWithPosition dereference it
     * without a null check.
     */
    public JMDataSource dataSource;
    /**
     * Screen size in pixels, read once in initListeners; gesture amounts are scaled by these
     * values.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected AudioManager audioManager;
    /**
     * isTouching keeps the timer from moving the seek bar during a surface touch. The three
     * isChanging flags pick at most one gesture per touch; they are cleared on ACTION_DOWN and set
     * only in screenType 2.
     */
    protected boolean isTouching = false, isChangingVolume = false, isChangingProgress = false,
    /**
     * 属于屏幕亮度
     */
    isChangingBrightness = false;
    /**
     * Touch points recorded on ACTION_DOWN and ACTION_UP of the surface. They are sent as click
     * points in click reports and substituted into the landing page by Utils.replaceClickMacros.
     */
    public float downX,downY,upX,upY;
    /**
     * seekStartPosition is the playback position when a horizontal drag began; seekPosition is the
     * target, recomputed on each move and applied with seekTo on ACTION_UP.
     */
    protected long seekStartPosition, seekPosition;
    /**
     * Stream volume at the start of a vertical drag on the right half of the screen; each volume
     * change is an offset from it.
     */
    protected int startVolume = 0;
    /**
     * Brightness at the start of a vertical drag on the left half, on a 0-255 scale. It comes
     * either from the system setting or from the window's 0-1 value times 255.
     */
    protected float startBrightness = 0;
    /**
     * surfaceContainer holds the shared texture view and receives the touch and click listeners.
     * bottomContainer is the countdown bar. parentContainer is the parent captured when an ad
     * click leaves for AdVideoActivity.
     */
    public ViewGroup surfaceContainer,bottomContainer,parentContainer;
    protected ENRefreshView refreshView;
    private RelativeLayout mainContainer;
    private RelativeLayout videoContainer;
    /**
     * Play/pause control; onClick picks start, pause, resume or replay from currentState, and the
     * audio focus listener clicks it programmatically.
     */
    public ENPlayView playButton;
    /**
     * Holds progress as a percentage of duration. The timer sets it from position*100/duration,
     * and drags convert it back as progress*duration/100.
     */
    public SeekBar progressBar;
    protected LVCircularRing loadingView;
    protected TextView centerText;
    /**
     * Total duration text, refreshed on each timer tick; onStateAutoComplete copies it into the
     * countdown when playback ends.
     */
    public TextView durationText;
    private TextView titleText, adPrefixText;
    /**
     * Shows the remaining time during playback, the drag target while dragging and the total
     * duration after completion; it is written only through setCountDown.
     */
    public TextView countDownText;
    private BorderTextView detailButton;
    public ImageView thumbImage, scaleView;
    private ImageView backView, coverImage;
    private ImageView adIcon;
    private RelativeLayout adBottomLayout;
    private BorderTextView adTagText;
    private TextView adTitleText;
    /**
     * Ad data behind this player. It decides detail-button visibility and click handling. Its
     * tracking URL lists (impUrls, clickUrls, pendingUrls, videoStartUrls, videoCompleteUrls) lose
     * each URL as its report is sent.
     */
    public AdEntity adEntity;

    /**
     * Image bytes decoded with PicUtils.bytesToBitmap into the scale icon when screenType is 0.
     */
    byte[] normalIconBytes = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 56, 0, 0, 0, 56, 8, 6, 0, 0, 0,
            -88, -122, 59, 30, 0, 0, 0, 4, 115, 66, 73, 84, 8, 8, 8, 8, 124, 8, 100, -120, 0, 0, 1, 127, 73, 68, 65, 84,
            104, -127, -19, -102, -47, 77, -61, 48, 20, 69, -49, -85, -14, 79, -104, 0, -104, -96, -35, -128, 34, 117,
            13, 4, -93, -127, 88, -127, 127, -54, 6, -51, 4, -64, 4, 45, 11, 112, -7, -88, -115, 92, 55, -94, 109, -120,
            68, -99, -66, 35, 69, -106, 35, -57, 126, 55, -114, -83, -105, -28, -94, -65, 49, -105, 52, -109, 84, 73,
            50, 122, 66, -110, -123, 62, 103, 97, -116, -50, -116, -6, 10, -22, 88, 25, -68, -64, 42, -85, -81, -128,
            -9, 80, -18, 67, 3, 44, 1, -11, 24, 83, 68, -95, -17, -59, 1, -3, -41, -64, 101, 40, 1, 48, 73, -23, -59,
            11, -32, 49, -108, 113, -112, -33, -8, 4, 62, -128, -107, -103, -11, 42, 50, -84, -23, 26, -72, 0, -50, 118,
            52, -113, -21, 127, 2, -36, -123, 18, 104, -97, -63, 6, 120, -19, 59, -32, 67, 9, -29, 47, -61, -79, -109,
            112, 67, -116, -20, -23, 107, 91, -125, -6, 111, 113, 93, 8, 49, 111, -59, 61, -8, 77, -58, 5, -106, -114,
            11, 44, 29, 23, 88, 58, -125, 23, 88, 1, -13, -92, -34, -80, 127, 30, 122, -116, -60, 76, -20, 7, -109, 116,
            -109, 53, 120, 51, -77, 34, 69, 74, -86, -127, 43, -78, 100, 123, -29, 69, -75, -60, 52, 45, -91, -49, 23,
            111, -57, 113, 28, -57, 113, 28, -57, 113, 28, -57, 113, 28, -89, 27, -125, -1, -24, 84, 1, -45, -92, -66,
            -110, 52, -72, -49, -122, 47, 73, -101, 6, 120, 48, -77, 69, 126, 113, 9, 72, -102, 0, -9, -64, 56, -98,
            -53, 103, 16, 18, -11, 5, 82, -77, 22, 55, -115, 39, 6, -1, 111, -62, 5, -106, -114, 11, 44, 29, 23, 88, 58,
            39, 41, 112, 43, 63, 45, -127, -60, -116, -73, 65, -18, 54, -116, -103, 64, 116, 89, -106, 102, -89, 28,
            -109, 101, 98, -71, 95, -76, -117, 33, -10, -119, -75, -65, -12, -85, 47, -111, 65, -36, -120, -75, -17,
            -13, -106, 36, -73, -36, -63, -106, 33, -74, 109, 6, 39, -20, -113, 1, -49, -76, 60, 26, 61, 96, -64, 121,
            -120, -25, -70, 107, 39, 39, -71, -55, 12, -118, 111, -35, 45, 10, -36, -111, -91, -86, -82, 0, 0, 0, 0, 73,
            69, 78, 68, -82, 66, 96, -126};
    /**
     * Image bytes decoded with PicUtils.bytesToBitmap into the scale icon when screenType is 2.
     */
    byte[] coverIconBytes = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 56, 0, 0, 0, 56, 8, 6, 0, 0, 0,
            -88, -122, 59, 30, 0, 0, 0, 4, 115, 66, 73, 84, 8, 8, 8, 8, 124, 8, 100, -120, 0, 0, 1, 112, 73, 68, 65, 84,
            104, -127, -19, -103, -51, 77, -61, 64, 16, 70, -33, 88, 91, 64, -24, 0, -47, 64, 82, 65, 0, 41, 103, 58, 0,
            -47, 9, -94, 21, 104, -127, 99, 36, 2, 21, 36, 13, 68, -23, 0, 23, -128, -4, 113, -80, -115, -128, 11, 94,
            123, 19, -78, 102, -34, -59, 23, -49, -49, -25, -11, -84, 118, 103, 32, 2, 73, 115, 73, 75, 73, -17, -110,
            42, 73, 43, 73, 11, 73, 65, -110, -59, -8, -6, 37, -114, 53, 62, 23, 77, -116, -86, -119, -71, -108, 52,
            -113, -15, 85, -92, 74, -22, 88, 113, -127, -71, -29, 2, 115, -57, 5, -26, -114, 11, -52, -99, -47, 11, 12,
            -110, -50, 35, -34, -97, 2, -109, 125, 37, -45, -127, 9, 48, -117, 57, 22, 6, -32, 46, 50, -64, 41, 127,
            -77, -14, 5, 112, 6, -36, 2, 101, 87, -93, 0, 92, -12, 8, -106, -20, 96, 29, 25, 111, 2, -52, 98, 12, -57,
            95, -125, -64, -53, 0, -5, 13, -16, 6, 40, 77, 58, -33, 80, -29, 123, 61, -60, -65, 73, -70, 28, -112, 68,
            9, -20, -128, -46, -52, -110, -118, 108, 54, -110, -74, -26, 123, 111, 108, 54, -12, -94, -102, 90, -40, 79,
            82, 94, -92, 29, -57, 113, 28, -57, 113, 28, -57, 113, 28, -57, 113, -100, -61, 48, -6, -90, 83, -33, -50,
            118, 75, 41, 105, -57, -111, -73, 13, -97, 7, -28, -79, 1, 30, -87, -101, -77, 85, 42, -111, -115, -72,
            -126, -70, 77, 127, 77, 61, -12, -23, 69, 0, 98, -90, 75, 45, -10, -27, -7, -60, 126, 102, 21, 6, -100, 80,
            -117, 108, 115, -116, -2, -128, -1, 98, 54, -79, -118, 120, 127, 112, 77, -12, -92, 93, -71, -49, 81, 65,
            87, -61, 0, -36, 71, 4, -102, 2, 55, -44, -65, -51, -95, 87, -65, 2, -74, -64, 3, 117, -19, 119, 34, -104,
            89, -25, -23, -110, 36, 1, 87, -15, -71, 37, -93, 4, -42, 102, -10, -38, -43, 96, -12, 53, -24, 2, 115, -57,
            5, -26, -114, 11, -52, 29, 23, -104, 59, -93, 23, -8, 1, 126, -55, -118, 70, 64, 115, -34, -127, 0, 0, 0, 0,
            73, 69, 78, 68, -82, 66, 96, -126};
    /**
     * Image bytes decoded once in initViews into the back button's bitmap.
     */
    byte[] backIconBytes = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 54, 0, 0, 0, 96, 8, 6, 0, 0, 0,
            86, -110, -127, 55, 0, 0, 0, 4, 115, 66, 73, 84, 8, 8, 8, 8, 124, 8, 100, -120, 0, 0, 4, -97, 73, 68, 65,
            84, 120, -100, -35, -36, -35, -117, 21, 101, 0, -57, -15, -49, 108, -89, -43, 44, -60, 36, -56, 48, -118,
            12, -33, 16, -126, 110, -74, 13, -54, -70, -24, -94, 63, -73, -117, -118, 40, -111, -22, -62, 10, 92, -47,
            5, -23, 66, -119, -75, 118, 53, 69, -118, 100, 125, 91, -51, -89, -117, 103, -122, 51, -50, -18, 121, -97,
            -105, 103, -6, -63, -80, -100, 57, -61, -98, -13, -27, 59, -65, 121, 125, -26, 100, 122, -108, 16, -62, 81,
            124, -128, 79, -15, 57, -114, -25, 111, -35, -64, -113, -8, 30, -25, -77, 44, -37, 24, 116, -15, 5, 103, 77,
            8, 97, 25, 7, -15, 22, -114, -31, 40, 94, 42, 45, -78, -124, -27, 124, 90, -126, 94, -128, -119, 80, -89,
            69, 91, -97, -31, 12, 14, -105, -34, 31, -32, -107, 124, 26, 20, 51, -110, 77, -55, -44, 113, 17, -22, 67,
            17, -22, -51, 124, -111, -89, 120, -124, -69, -40, -62, 109, 60, 38, 113, 48, -109, 77, 61, -62, -97, -72,
            -118, -13, -72, 40, 66, -90, 9, 54, -125, -87, 45, -84, -29, -105, -4, -17, -17, -7, 123, 105, -126, -103,
            -34, -44, 58, -66, 18, 77, -35, -62, -45, 44, -53, 2, -119, -127, -51, 97, -22, 39, -84, -31, 58, -98, 20,
            80, 36, 6, 102, 54, 83, 95, -117, 80, 91, 34, -44, -77, -14, 63, 74, 2, 108, 1, 83, -41, -80, 83, -123, 34,
            17, 48, -77, 119, -86, 48, -75, 39, 20, 29, -125, -51, 97, -22, -126, -95, -87, 93, -85, 95, 57, 93, 27,
            -101, -57, -44, -90, 9, 80, 116, 4, 22, 66, -40, -113, 67, -94, -87, -43, 124, -86, -59, 84, -111, -82,
            -116, 29, -62, -5, -94, -87, -113, 112, 82, 77, -90, -118, -76, 10, 54, -90, 83, 71, -14, 69, 22, 54, 85,
            -92, 109, 99, 69, -89, 86, 69, 83, 103, 68, 123, 69, 22, 54, 85, -92, 21, -80, 17, -99, 58, 105, 111, 83,
            87, -60, -3, -44, 69, -61, 35, -118, -103, -96, 104, -49, -40, -76, -99, -70, -126, 47, 13, -113, -3, -26,
            -126, -94, 97, -80, -110, -87, 98, -11, 43, -74, 126, -93, 76, 93, 48, 52, -11, -76, 124, -20, 55, 107,
            -102, 54, 86, -104, 90, -59, 39, -94, -87, -67, 58, 85, 54, 117, -45, -126, 80, 52, 4, 54, -62, -44, -72,
            78, -43, 102, -86, 72, 83, -58, 58, 51, 85, -92, 86, -80, 25, 76, 109, -30, -78, 6, 76, 21, -87, -37, -40,
            -76, -90, 46, -29, 11, 113, 63, 117, 91, -51, 80, -44, 4, 54, 103, -89, -42, -78, 44, -69, 94, -57, -25,
            -17, -107, -70, -116, -51, -45, -87, -37, 53, 125, -10, -98, 89, 8, 108, 10, 83, 59, -40, 22, 77, 93, -59,
            -49, 74, -99, 90, -28, -77, 39, 101, 81, 99, -109, 76, 109, -29, 55, 92, 18, -81, -5, -83, -85, 121, -21,
            55, 42, 115, -127, -51, -40, -87, 75, -122, 71, -23, 55, -76, 0, -59, -4, -58, -90, -19, 84, 113, -123, -74,
            -79, -83, -33, -88, -52, 4, 54, 103, -89, -42, -75, 104, -86, -56, -84, -58, -110, -19, 84, 53, 83, -127,
            -11, -95, 83, -43, 76, 107, 44, -7, 78, 85, 51, 22, -84, 79, -99, -86, 102, -110, -79, -34, 116, -86, -102,
            93, 96, 33, -124, 12, -123, -87, 83, 122, -46, -87, 106, -98, 3, -53, -95, 6, 120, 13, -17, 97, 69, 79, 58,
            85, 77, -43, -40, 126, 17, -86, -24, -44, -118, -98, 116, -86, -102, 42, -40, 33, -47, -44, 42, -50, -30,
            -124, -98, 116, -86, -102, 65, 8, 97, 9, -5, 12, 59, -75, -110, 79, 39, -20, 54, -75, 33, -82, 118, -59, -3,
            -87, -28, 76, 21, 25, -104, -82, 83, -123, -87, 53, 124, 43, -102, 74, -86, 83, -43, 12, -16, 14, -34, 54,
            -66, 83, 27, 34, 84, -78, -99, -86, 102, -128, -113, 69, -80, 113, -99, 90, -61, 57, 17, -22, -114, -60,
            -95, -120, 96, 103, -15, -70, -15, -99, 42, -101, 122, -110, 58, 20, 100, 33, -124, 13, -61, -115, -57, -2,
            124, -2, 95, 118, 119, -22, 14, -74, -25, -67, -106, -34, 118, 6, -30, 106, 88, -51, -65, -72, 47, -62, 108,
            -32, 15, 11, -36, 32, -24, 34, 75, 35, -26, -65, -128, 3, -30, 104, -78, -27, -4, 117, -42, -42, -105, -86,
            35, 75, -30, -35, -62, 77, 60, 40, -51, 95, -58, -85, -30, 61, -31, 83, 120, 23, 7, -13, 125, 94, 47, 50,
            -64, 55, -30, -64, -58, 21, -47, 18, -79, 107, 71, -60, 125, 27, 17, -14, 59, 60, 8, 33, -12, 98, -107, 28,
            -120, -61, 77, -113, -31, -27, 124, -34, 97, -61, -43, -16, -88, -72, 26, 18, 55, 40, -80, 21, 66, -8, 39,
            117, -72, -127, 56, 36, -18, 86, -2, -6, -66, -15, -26, 14, -117, -5, -77, -121, 33, -124, -111, -93, 98,
            82, -56, 32, -53, -78, -83, 16, -62, 99, -61, 3, -30, 73, -26, -2, -50, -1, 110, -90, 108, -82, -128, -71,
            -121, 95, 13, 47, 59, 79, 50, -105, 124, -25, 6, -112, 101, -39, 14, -18, -122, -16, -36, 24, -58, 105, 59,
            -73, 25, 66, -72, -105, 26, 92, -11, 124, 108, 30, 115, -25, 112, 45, 53, 115, -49, -127, -51, 105, -82,
            -36, -71, 100, -52, -115, -70, 74, -43, 123, 115, 123, -126, -3, 31, -52, 77, -70, -82, -40, 91, 115, 99,
            -63, -6, 108, 110, -38, 107, -9, -67, 51, 55, 21, 88, 31, -51, -51, 122, 127, -84, 55, -26, 102, 2, -21,
            -109, -71, 121, -17, 65, 39, 111, 110, 46, -80, 5, -51, -75, 114, 62, -73, -24, 56, -113, 89, -51, -75, 118,
            62, -73, 16, 88, 13, -99, 107, -52, 92, 93, 99, -87, -110, 59, -97, -85, 5, 108, -63, -13, -71, 70, 58, 87,
            -9, 120, -59, 100, 58, 87, 43, 88, 74, -99, 107, 106, 76, 112, -25, -99, 107, 4, 44, -123, -50, 53, 61, -18,
            -66, -77, -50, 53, 10, -42, 101, -25, -38, 122, -74, -91, -11, -50, -75, 2, -42, 69, -25, -38, 126, 126,
            -84, -75, -50, -75, 10, -42, 102, -25, -70, 122, 70, -77, -15, -50, 117, 2, -42, 70, -25, -70, 126, 14, -70,
            -79, -50, 117, 10, -42, 100, -25, -70, 54, 86, -92, -10, -50, 37, 1, -42, 68, -25, -110, 0, 43, -91, -74,
            -50, 37, 5, 86, 103, -25, -110, 2, 43, 101, -31, -50, 37, 9, 54, -121, -71, 103, -30, -64, -48, 29, 113, 40,
            -17, 118, -110, 96, -91, 76, 107, -18, 76, -66, -20, 0, 63, 72, 29, 108, 6, 115, -59, 120, -53, -101, -30,
            19, -123, -55, 118, -84, -102, 73, -26, -118, -47, 122, 7, -12, -31, -73, -33, -118, -108, -52, -19, -61,
            27, -30, -81, -10, 61, 44, 45, -78, -124, 23, -107, 126, -83, -17, 63, 22, -18, -73, 7, 13, -63, 58, -12, 0,
            0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    /**
     * initViews must run before initListeners because the listeners attach to views it creates.
     * During initViews, updateScaleImage sees screenType -1 and changes nothing, so the scale icon
     * stays hidden until updateScaleImage is called again after setup.
     */
    public Jmvd(Context context) {
        super(context);
        initViews(context);
        initListeners(context);
    }

    public int getSwitchParentState() {
        return switchParentState;
    }

    public void setSwitchParentState(int switchParentState) {
        this.switchParentState = switchParentState;
    }

    /**
     * Static teardown, used by the audio focus listener on permanent loss. Outside the 300 ms
     * back-press window it completes all players through JmvdMgr, clears the list position and
     * releases the media player. playingFlags is cleared and nulled either way. Any Throwable is
     * swallowed, so callers get no error if a step fails.
     */
    public static void releaseAllVideos() {
        try {
            if ((System.currentTimeMillis() - lastBackPressTime) > 300) { //onBackPress处理过了。
                Log.d(TAG, "releaseAllVideos");
                JmvdMgr.completeAll("1");
                JMMediaManager.instance().positionInList = -1;
                JMMediaManager.instance().releaseMediaPlayer();
            }
            if (playingFlags != null) {
                playingFlags.clear();
                playingFlags = null;
            }
        } catch (Throwable ex) {
        }
    }

    /**
     * Returns true when the player consumed the back press. With a second floor, playback returns
     * to the first floor if the first floor's source contains the URL now loaded in the media
     * manager; otherwise the video exits. Without a second floor, only a first floor in screenType
     * 2 or 3 is exited. Presses within 300 ms of the last handled one return false and do nothing.
     */
    public static boolean handleBackPress() {
        Log.i(TAG, "backPress");
        if ((System.currentTimeMillis() - lastBackPressTime) < 300) {
            return false;
        }
        if (JmvdMgr.getSecondFloor() != null) {
            lastBackPressTime = System.currentTimeMillis();
            if (JmvdMgr.getFirstFloor().dataSource.containsTheUrl(JMMediaManager.getDataSource().getCurrentUrl())) {
                // Reported before playOnThisJmvd, because playOnThisJmvd calls quitFullscreen,
                // which sets the second floor to null; the code is 8 when the second floor is
                // screenType 2 and 10 otherwise.
                JmvdMgr.getSecondFloor().reportUserAction(JmvdMgr.getSecondFloor().screenType == 2 ? 8 : 10);
                JmvdMgr.getFirstFloor().playOnThisJmvd();
            } else {
                exitVideo();
            }
            return true;
        } else if (JmvdMgr.getFirstFloor() != null && (JmvdMgr.getFirstFloor().screenType == 2
                || JmvdMgr.getFirstFloor().screenType == 3)) {
            lastBackPressTime = System.currentTimeMillis();
            exitVideo();
            return true;
        }
        return false;
    }

    /**
     * Leaves fullscreen, releases the shared media player, then completes all players registered
     * in JmvdMgr. It dereferences the first floor without a check, so callers must make sure
     * JmvdMgr has one.
     */
    public static void exitVideo() {
        JmvdMgr.getFirstFloor().quitFullscreen();
        JMMediaManager.instance().releaseMediaPlayer();
        JmvdMgr.completeAll("2");
    }

    /**
     * Removes FLAG_FULLSCREEN from the window that JMUtils.getWindow finds for the context; does
     * nothing when fullscreenEnabled is false.
     */
    @SuppressLint("RestrictedApi")
    public static void clearFullscreenFlag(Context context) {
        if (fullscreenEnabled) {
            JMUtils.getWindow(context).clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Passes FLAG_FULLSCREEN as both value and mask, so only that bit of the window flags changes.
     */
    @SuppressLint("RestrictedApi")
    public static void setFullscreenFlag(Context context) {
        if (fullscreenEnabled) {
            JMUtils.getWindow(context).setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Undoes saveStateAndPause for the current player, but only when it is paused (5). A saved 5
     * keeps it paused and re-runs onStatePause; any other saved value resumes playback. savedState
     * is reset to 0 only in that case, so a player that is not paused keeps the saved value for a
     * later call.
     */
    public static void restoreState() {
        if (JmvdMgr.getCurrentJmvd() != null) {
            Jmvd jmvd = JmvdMgr.getCurrentJmvd();
            if (jmvd.currentState == 5) {
                if (savedState == 5) {
                    jmvd.onStatePause();
                    JMMediaManager.pause();
                } else {
                    jmvd.onStatePlaying();
                    JMMediaManager.start();
                }
                savedState = 0;
            }
        }
    }

    /**
     * Remembers and pauses the current player unless it is normal (0), completed (6) or in error
     * (7). Preparing states 1 and 2 are saved and paused too. A player already paused stores 5, so
     * restoreState will leave it paused.
     */
    public static void saveStateAndPause() {
        if (JmvdMgr.getCurrentJmvd() != null) {
            final Jmvd jmvd = JmvdMgr.getCurrentJmvd();
            if (jmvd.currentState != 6
                    && jmvd.currentState != 0
                    && jmvd.currentState != 7) {
                savedState = jmvd.currentState;
                jmvd.onStatePause();
                JMMediaManager.pause();
            }
        }
    }

    /**
     * Builds the whole view tree in code. mainContainer stacks the title, the video area and the
     * ad strip vertically. Inside videoContainer, children draw in the order added: the texture
     * surface is lowest, and the thumbnail, scale icon, detail button, countdown bar, loading
     * ring, play button, center text, refresh view and top gradient bar lie over it in that order.
     * Anchor views get their generated ids before any RIGHT_OF, BELOW or ABOVE rule uses them.
     */
    protected void initViews(Context context) {
        Log.d(TAG, "videodebug hashCode initViewId [" + this.hashCode() + "] ");

        mainContainer = new RelativeLayout(context);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(mainContainer, fl);
        RelativeLayout.LayoutParams lp;
        // 55 dp in pixels: the size of the loading ring and the play button, and twice the size of
        // the scale icon.
        int pW = JMUtils.dip2px(context, 55);

        titleText = new TextView(context);
        titleText.setId(JMUtils.generateViewId());
        titleText.setMaxEms(6);
        titleText.setMaxLines(2);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextSize(12);
        titleText.setTextColor(0xFF656565);
        titleText.setVisibility(GONE);
        RelativeLayout.LayoutParams text_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp, so their visual size varies with screen density.
        text_lp.topMargin = 14;
        text_lp.bottomMargin = 9;
        text_lp.leftMargin = 10;
        text_lp.rightMargin = 10;
        mainContainer.addView(titleText, text_lp);

        // Ad strip under the video with the tag, title and ad icon; updateAdViews shows it only in
        // VIDEO_TYPE_AROUND mode.
        adBottomLayout = new RelativeLayout(context);
        adBottomLayout.setId(JMUtils.generateViewId());
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        lp.topMargin = 10;
        lp.bottomMargin = 10;

        mainContainer.addView(adBottomLayout, lp);//视频区域下方的广告信息view

        titleText.setVisibility(GONE);
        adBottomLayout.setVisibility(GONE);

        adTagText = new BorderTextView(context);
        adTagText.setTextSize(9f);
        adTagText.setTextColor(0xFF137DDE);
        adTagText.setText("广告");
        adTagText.setId(JMUtils.generateViewId());
        RelativeLayout.LayoutParams tag_param = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tag_param.addRule(RelativeLayout.CENTER_VERTICAL);
        adBottomLayout.addView(adTagText, tag_param);

        adTitleText = new TextView(context);
        RelativeLayout.LayoutParams adTitleText_param = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        adTitleText_param.addRule(RelativeLayout.RIGHT_OF, adTagText.getId());
        adTitleText_param.addRule(RelativeLayout.CENTER_VERTICAL);
        adTitleText_param.leftMargin = 10;
        adTitleText.setMaxLines(1);
        adTitleText.setMaxEms(10);
        adTitleText.setEllipsize(TextUtils.TruncateAt.END);
        adTitleText.setTextColor(0xFF989899);
        adTitleText.setTextSize(12);
        adTitleText.setVisibility(GONE);
        adBottomLayout.addView(adTitleText, adTitleText_param);

        adIcon = JMUtils.createAdIconView(context);
        // The ad icon box keeps a 2.5:1 ratio: 66 dp at density 3 is 198 px wide and
        // (int)(198/2.5) = 79 px high.
        int adiconWH = JMUtils.dip2px(context, 66);
        RelativeLayout.LayoutParams ad_icon_lp = new RelativeLayout.LayoutParams(adiconWH,
                (int) (adiconWH / 2.5));
        ad_icon_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ad_icon_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        adBottomLayout.addView(adIcon, ad_icon_lp);

        //-----视频主体区域
        videoContainer = new RelativeLayout(context);
        videoContainer.setId(JMUtils.generateViewId());
        videoContainer.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams big = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The video area fills the space between the title above and the ad strip below.
        big.addRule(RelativeLayout.BELOW, titleText.getId());
        big.addRule(RelativeLayout.ABOVE, adBottomLayout.getId());
        mainContainer.addView(videoContainer, big);

        surfaceContainer = new FrameLayout(context);
        surfaceContainer.setId(JMUtils.generateViewId());
        videoContainer.addView(surfaceContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Thumbnail over the surface; setProgressAndText makes it INVISIBLE on the first tick with
        // a nonzero position.
        thumbImage = new ImageView(context);
        thumbImage.setId(JMUtils.generateViewId());
        RelativeLayout.LayoutParams thumbImage_param = new RelativeLayout
                .LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        thumbImage_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        thumbImage_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoContainer.addView(thumbImage, thumbImage_param);

        // Bottom bar holding the ad prefix, countdown, duration text and seek bar; hidden until
        // setCountDown or onPrepared makes it visible.
        bottomContainer = new RelativeLayout(context);

        bottomContainer.setId(JMUtils.generateViewId());
        bottomContainer.setVisibility(GONE);

        adPrefixText = new TextView(context);
        adPrefixText.setTextColor(Color.WHITE);
        adPrefixText.setId(JMUtils.generateViewId());
        adPrefixText.setText("广告:");
        adPrefixText.setTextSize(12f);
        adPrefixText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams adPrefix_param = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adPrefix_param.leftMargin = 18;
        adPrefix_param.addRule(RelativeLayout.CENTER_VERTICAL);
        adPrefix_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        countDownText = new TextView(context);
        countDownText.setTextColor(Color.WHITE);
        countDownText.setTextSize(12f);
        RelativeLayout.LayoutParams countDownParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countDownParam.leftMargin = 10;
        countDownParam.rightMargin = 10;
        countDownParam.addRule(RelativeLayout.CENTER_VERTICAL);
        // The countdown sits to the right of the ad prefix, which is GONE by default.
        countDownParam.addRule(RelativeLayout.RIGHT_OF, adPrefixText.getId());

        durationText = new TextView(context);
        durationText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams dur_param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dur_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dur_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The seek bar is added hidden and without layout params. It still receives timer
        // progress, and user drags are handled in the seek bar callbacks.
        progressBar = new SeekBar(context);
        progressBar.setVisibility(GONE);
        progressBar.setProgressDrawable(JMUtils.createProgressDrawable(context));
        progressBar.setMinimumHeight(1);
        progressBar.setBackgroundColor(Color.GRAY);

        scaleView = new ImageView(context);
        scaleView.setId(JMUtils.generateViewId());
        scaleView.setVisibility(View.GONE);
        scaleView.setPadding(10, 10, 10, 10);
        // screenType is still -1 here, so this call changes nothing; it only has an effect when
        // called again after setup.
        updateScaleImage();
        int scaleImgWH = pW / 2;
        RelativeLayout.LayoutParams scaleImgParam = new RelativeLayout.LayoutParams(scaleImgWH, scaleImgWH);

        scaleImgParam.rightMargin = 18;
        scaleImgParam.bottomMargin = 10;
        scaleImgParam.topMargin = 10;
        scaleImgParam.leftMargin = 10;
        scaleImgParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        scaleImgParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bottomContainer.addView(adPrefixText, adPrefix_param);
        bottomContainer.addView(countDownText, countDownParam);
        bottomContainer.addView(durationText, dur_param);
        bottomContainer.addView(progressBar);
        videoContainer.addView(scaleView, scaleImgParam);

        // Text and colors are fixed here. updateAdViews decides visibility, and clicks go through
        // onClick, which handles them only in screenType 1.
        detailButton = new BorderTextView(context);
        detailButton.setId(JMUtils.generateViewId());
        detailButton.setTextSize(10.0f);
        detailButton.setTextColor(Color.WHITE);
        detailButton.setFollowTextColor(false);
        detailButton.setStrokeColor(0x3E444646);
        detailButton.setBackgroundColor(0x3E444646);
        detailButton.setText("广告");
        detailButton.setId(JMUtils.generateViewId());
        detailButton.setText("点击查看详情");
        detailButton.setVisibility(GONE);
        detailButton.setOnClickListener(this);
        RelativeLayout.LayoutParams adButton_param = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adButton_param.rightMargin = 18;
        adButton_param.bottomMargin = 18;
        adButton_param.topMargin = 10;
        adButton_param.leftMargin = 10;
        adButton_param.addRule(RelativeLayout.LEFT_OF, scaleView.getId());
        adButton_param.addRule(RelativeLayout.CENTER_IN_PARENT);
        adButton_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoContainer.addView(detailButton, adButton_param);

        // lp is reused for bottomContainer: bottom-left of the video area with 10 px margins.
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 10;
        lp.bottomMargin = 10;
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bottomContainer.setBackgroundColor(0x33000000);
        videoContainer.addView(bottomContainer, lp);

        // The ring animation is started once here and then hidden; startVideo shows the ring, and
        // the first nonzero progress tick hides it.
        loadingView = new LVCircularRing(context);
        loadingView.setViewColor(Color.argb(100, 255, 255, 255));
        loadingView.setBarColor(Color.parseColor("#1A000000"));
        loadingView.start();

        loadingView.setVisibility(GONE);
        RelativeLayout.LayoutParams progress_param = new RelativeLayout.LayoutParams(pW, pW);
        progress_param.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoContainer.addView(loadingView, progress_param);

        playButton = new ENPlayView(context);
        playButton.setId(JMUtils.generateViewId());
        RelativeLayout.LayoutParams play_param = new RelativeLayout.LayoutParams(pW, pW);
        play_param.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoContainer.addView(playButton, play_param);

        centerText = new TextView(context);
        RelativeLayout.LayoutParams centerText_param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerText_param.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoContainer.addView(centerText, centerText_param);

        refreshView = new ENRefreshView(context);
        refreshView.setId(JMUtils.generateViewId());
        refreshView.setVisibility(GONE);
        // Shares play_param with the play button, so both are centred at the same 55 dp size.
        videoContainer.addView(refreshView, play_param);

        // Cover icon, shown only in VIDEO_TYPE_COVER mode and sized like the ad icon at 66 dp by
        // 66/2.5 dp.
        coverImage = JMUtils.createCoverIconView(context);
        coverImage.setVisibility(GONE);
        coverImage.setPadding(10, 5, 5, 5);
        int adcoverWH = JMUtils.dip2px(context, 66);
        RelativeLayout.LayoutParams cover_icon_lp = new RelativeLayout.LayoutParams(adcoverWH,
                (int) (adcoverWH / 2.5));
        cover_icon_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cover_icon_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        cover_icon_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cover_icon_lp.topMargin = 10;
        cover_icon_lp.leftMargin = 18;
        cover_icon_lp.rightMargin = 18;
        cover_icon_lp.bottomMargin = 10;

        // Back icon in the top bar; it starts GONE, and getBackView exposes it so callers can show
        // and handle it.
        backView = new ImageView(context);
        backView.setVisibility(GONE);
        backView.setImageBitmap(PicUtils.bytesToBitmap(backIconBytes));
        int backviewW = JMUtils.dip2px(context, 16);
        int backviewH = JMUtils.dip2px(context, 33);
        RelativeLayout.LayoutParams back_view_lp = new RelativeLayout.LayoutParams(backviewW,
                backviewH);
        back_view_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        back_view_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        back_view_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        back_view_lp.topMargin = 10;
        back_view_lp.rightMargin = 18;
        back_view_lp.leftMargin = 18;
        back_view_lp.bottomMargin = 10;
        backView.setPadding(10, 5, 10, 5);

        // Top-to-bottom fade from translucent black to transparent behind the back and cover
        // icons. It is added last, so it draws above everything else in the video area.
        GradientDrawable drawable =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{0x33000000, Color.TRANSPARENT});
        RelativeLayout rl = new RelativeLayout(context);
        rl.setBackground(drawable);
        rl.addView(backView, back_view_lp);

        rl.addView(coverImage, cover_icon_lp);
        videoContainer.addView(rl);
        // Runs last because it touches titleText, adBottomLayout, coverImage and detailButton,
        // which all exist only from this point.
        updateAdViews();
    }


    /**
     * Picks the scale icon by screenType: 0 uses normalIconBytes, 2 uses coverIconBytes and 1
     * hides the view. Any other value, including -1 and 3, leaves image and visibility as they
     * were. Each call decodes the bytes again.
     */
    public void updateScaleImage() {
        if (screenType == 0) {
            scaleView.setImageBitmap(PicUtils.bytesToBitmap(normalIconBytes));
            scaleView.setVisibility(View.VISIBLE);
        } else if (screenType == 2) {

            scaleView.setImageBitmap(PicUtils.bytesToBitmap(coverIconBytes));
            scaleView.setVisibility(View.VISIBLE);
        } else if (screenType == 1) {
            scaleView.setVisibility(View.GONE);
        }
    }

    public ImageView getBackView() {
        return backView;
    }

    public ImageView getScaleView() {
        return scaleView;
    }

    /**
     * Applies the ad layout mode. AROUND shows the title and ad strip, COVER shows only the cover
     * icon, and any other mode hides all of them plus the detail button. The detail button is then
     * made visible if the ad has a nonblank landing page, actionType 1 and a URL that
     * Utils.isDownloadUrl rejects. Nothing here hides it in AROUND or COVER mode, so there it
     * keeps its previous visibility.
     */
    private void updateAdViews() {
        if (getJMobVideoNativeType() == JMobVideoNativeMode.VIDEO_TYPE_AROUND) {
            titleText.setVisibility(VISIBLE);
            adBottomLayout.setVisibility(VISIBLE);
            coverImage.setVisibility(GONE);
        } else if (getJMobVideoNativeType() == JMobVideoNativeMode.VIDEO_TYPE_COVER) {
            titleText.setVisibility(GONE);
            adBottomLayout.setVisibility(GONE);
            coverImage.setVisibility(VISIBLE);
        } else {
            detailButton.setVisibility(GONE);
            titleText.setVisibility(GONE);
            adBottomLayout.setVisibility(GONE);
            coverImage.setVisibility(GONE);
        }

        if (adEntity != null) {
            if (!Utils.isBlank(adEntity.landingPage)) {
                if (adEntity.actionType == 1) {
                    if (!Utils.isDownloadUrl(adEntity.landingPage)) {
                        detailButton.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Every countdown write also makes the bottom bar visible. The ad prefix is hidden in AROUND
     * mode, shown in other modes only in feed mode (mode 1), and left untouched otherwise.
     */
    private void setCountDown(String txt) {
        bottomContainer.setVisibility(VISIBLE);
        countDownText.setText(txt);
        if (getJMobVideoNativeType() == JMobVideoNativeMode.VIDEO_TYPE_AROUND) {
            adPrefixText.setVisibility(GONE);
        } else {
            if (isFeedMode()) {
                adPrefixText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Called from the constructor after initViews. Besides wiring listeners, it takes a single
     * snapshot of display width and height that the gesture math divides by.
     */
    public void initListeners(Context context) {
        playButton.setOnClickListener(this);

        progressBar.setOnSeekBarChangeListener(this);

        bottomContainer.setOnClickListener(this);
        surfaceContainer.setOnClickListener(this);
        surfaceContainer.setOnTouchListener(this);

        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Wraps the URL in a JMDataSource, with an empty string as the second argument, and continues
     * with setUpWithSource.
     */
    protected void setUpWithUrl(String url, int screenType) {
        setUpWithSource(new JMDataSource(url, ""), screenType);
    }

    /**
     * Binds a new source and resets to state 0; giving the same URL again is ignored, so current
     * state and progress are kept. If this is the current player and the source matches the URL
     * loaded in the media manager, the position is saved under that URL for seekToSavedPosition.
     * The player is then released unless it is still playing. If a different current player in
     * screenType 3 holds the URL, replaceRequested is set.
     */
    protected void setUpWithSource(JMDataSource source, int screen) {
        if (dataSource != null && source.getCurrentUrl() != null
                && dataSource.containsTheUrl(source.getCurrentUrl())) { //不再播放同一链接
            return;
        }
        long position = 0;
        if (isCurrentJmvd() &&
                (source.containsTheUrl(JMMediaManager.getCurrentUrl()))) {//如果是同一个入口，则保存退出前的播放进度。
            try {
                // If the media manager throws IllegalStateException, position stays 0 and nothing
                // is saved.
                position = JMMediaManager.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                position = 0;
            }
            if (position != 0) {
                JMUtils.saveProgress(getContext(), JMMediaManager.getCurrentUrl(), position);
            }
            try {
                if (!JMMediaManager.instance().mediaInterface.isPlaying()) {
                    JMMediaManager.instance().releaseMediaPlayer();
                }
            } catch (Throwable e) {
            }
        } else if (!isCurrentJmvd() && source.containsTheUrl(JMMediaManager.getCurrentUrl())) {
            if (JmvdMgr.getCurrentJmvd() != null
                    && JmvdMgr.getCurrentJmvd().screenType == 3) {
                replaceRequested = true;
            }
        } else if (!isCurrentJmvd() && !source.containsTheUrl(JMMediaManager.getCurrentUrl())) {
            source.containsTheUrl(JMMediaManager.getCurrentUrl());
        }

        dataSource = source;
        screenType = screen;
        onStateNormal("5");
    }

    /**
     * Handles play-button taps by state: 0 starts after the network check, 3 pauses, 5 resumes and
     * 6 replays, each reporting its own action code. States 1, 2 and 7 do nothing beyond the
     * screenType 1 auto-play call. A tap is refused with a toast when the source has no URLs or no
     * current URL. Surface and detail-button taps in screenType 1 run the ad click flow below.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == playButton.getId()) {
            Log.i(TAG, "onClick currentState :" + currentState);
            // In screenType 1, AutoPlayManager is asked to play its visible observers before this
            // tap is handled.
            if (screenType == 1) {
                AutoPlayManager.getInstance().playVisibleObservers();
            }

            Log.i(TAG, "onClick start [" + this.hashCode() + "] ");
            if (dataSource.urlsMap.isEmpty() || dataSource.getCurrentUrl() == null) {
                Toast.makeText(getContext(), "播放地址无效", Toast.LENGTH_SHORT).show();
                return;
            }
            if (currentState == 0) {
                // Local sources, whose URL starts with "file" or "/", skip the network check.
                if (!dataSource.getCurrentUrl().toString().startsWith("file") &&
                        !dataSource.getCurrentUrl().toString().startsWith("/") &&
                        !JMUtils.isWifiConnected(getContext()) &&
                        !mobileDataConfirmed) {
                    onShowNetworkTip();
                    return;
                }
                startVideo();
                reportUserAction(0);
            } else if (currentState == 3) {
                reportUserAction(3);
                Log.d(TAG, "pauseVideo [" + this.hashCode() + "] ");
                JMMediaManager.pause();
                onStatePause();
                // A manual pause in screen types 0 and 2 also stops AutoPlayManager's auto play.
                if (screenType == 0
                        || screenType == 2) {
                    AutoPlayManager.getInstance().stopAutoPlay();
                }

            } else if (currentState == 5) {
                reportUserAction(4);
                JMMediaManager.start();
                onStatePlaying();
            } else if (currentState == 6) {
                reportUserAction(2);
                startVideo();
            }

        }
        // Ad click in screenType 1. An ad that allows skipping, or an actionType 2 ad with
        // nonblank videoHtml, opens AdVideoActivity with the entity and reports type 534 over
        // pendingUrls. Every other ad goes through openAdLink. The Throwable catch swallows any
        // failure in either path.
        if ((id == surfaceContainer.getId() || id == detailButton.getId())
                && screenType == 1) {
            Log.i(TAG, "onClick thumbImageView jump xq  currentState:" + currentState);

            try {
                if (adEntity != null && (adEntity.allowSkip || (adEntity.actionType == 2 && !Utils.isBlank
                        (adEntity.videoHtml)))) {
                    parentContainer = (ViewGroup) this.getParent();
                    final Intent intent = new Intent(getContext(), AdVideoActivity.class);
                    intent.putExtra(ParserTags.adEntity, adEntity);
                    // NEW_TASK lets startActivity work when getContext() is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    switchParentState = currentState;
                    getContext().startActivity(intent);
                    //----广告点击
                    new ReportRule.Builder()
                            .setUrls(adEntity.pendingUrls)
                            .setReportType(534)
                            .setClickPoints(downX, downY, upX, upY)
                            .setListener(new OnSendReportListener() {
                                @Override
                                public void onReportSent(String url) {
                                    // Sent URLs leave pendingUrls in both their plain and
                                    // "@@"-suffixed forms, so later reports built from the same
                                    // list skip them.
                                    adEntity.pendingUrls.remove(url);
                                    adEntity.pendingUrls.remove(url + "@@");
                                }
                            })
                            .build()
                            .report();
                } else {
                    openAdLink();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * With clickType 1, the landing page is first fetched as task type 263 and parsed by
     * GdtParser. If the reply has ret "0" and a click id, the id goes into the click,
     * download-success, install-success and app-active URL lists. The returned click URL for
     * gdtIndex becomes the landing page with __CLICK_ID__ replaced, and clickType becomes 0 so the
     * next click opens directly. Errors and other replies still open the unchanged landing page.
     */
    protected void openAdLink() {
        if (adEntity != null) {
            if (adEntity.clickType == 1) {
                HttpUtil.execute(adEntity.landingPage,
                        263,
                        new GdtParser(), new TaskEntity.OnResultListener() {
                            @Override
                            public void onResult(Object obj) {
                                TaskEntity task = (TaskEntity) obj;
                                // Results of any other task type neither update the ad nor open a
                                // target.
                                if (263 == task.type) {
                                    GdtEntity gdtEntity = (GdtEntity) task.extra;
                                    if (!TextUtils.isEmpty(gdtEntity.getRet())) {
                                        if (gdtEntity.getRet().equals("0")) {
                                            if (!TextUtils.isEmpty(gdtEntity.getClickId())) {
                                                adEntity.clickType = 0;
                                                adEntity.clickUrls = Utils.replaceClickId(adEntity.clickUrls,
                                                        gdtEntity.getClickId());
                                                adEntity.downSuccUrls = Utils.replaceClickId(adEntity
                                                        .downSuccUrls, gdtEntity.getClickId());
                                                adEntity.installSuccUrls = Utils.replaceClickId(adEntity
                                                        .installSuccUrls, gdtEntity.getClickId());
                                                adEntity.appActiveUrls = Utils.replaceClickId(adEntity
                                                        .appActiveUrls, gdtEntity.getClickId());
                                                if (!TextUtils.isEmpty(gdtEntity.getClickUrl(adEntity.gdtIndex))) {
                                                    adEntity.landingPage = gdtEntity.getClickUrl(adEntity.gdtIndex);
                                                    if (adEntity.landingPage.contains
                                                            ("__CLICK_ID__")) {
                                                        adEntity.landingPage = adEntity
                                                                .landingPage.replaceAll
                                                                        ("__CLICK_ID__",
                                                                                gdtEntity.getClickId());
                                                        if (adEntity.landingPage.contains
                                                                ("__CLICK_ID__")) {
                                                            adEntity.landingPage = adEntity.landingPage
                                                                    .replaceAll("__CLICK_ID__",
                                                                            gdtEntity.getClickId());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    openAdTarget(adEntity.landingPage);
                                }
                            }

                            @Override
                            public void onError(Object t) {
                                openAdTarget(adEntity.landingPage);
                            }
                        });
            } else {
                openAdTarget(adEntity.landingPage);
            }
        }
    }

    /**
     * Opens the ad after a click; the target URL must be nonblank and the ad must have a landing
     * page. In order: substitute touch macros, notify the feed listener, report the click as type
     * 524 with screen size and view location, then try the deeplink. A deeplink that some app can
     * handle returns early. Otherwise, download-looking URLs and actionType 2 ads start a
     * download, and the rest open in AdActivity.
     */
    private void openAdTarget(String url) {
        if (adEntity != null && !Utils.isBlank(adEntity.landingPage) &&
                !Utils.isBlank(url)) {
            String tag = getClass().getName();
            String landingPage = Utils.replaceClickMacros(url, downX, downY,
                    upX, upY, tag);
            try {
                // feedAdShown is true for the first notified click and false for every later one,
                // and the listener receives that value.
                if (feedVideoListener != null && feedAd != null) {
                    feedVideoListener.onAdClicked(feedAdShown, feedAd);
                    feedAdShown = false;
                }
            } catch (Throwable e) {
            }

            try {
                new ReportRule.Builder()
                        .setUrls(adEntity.clickUrls)
                        .setReportType(524)
                        .setExtras(Utils.getScreenWidth(getContext()), Utils.getScreenHeight
                                (getContext()), Utils.getViewLocation(this))
                        .setClickPoints(downX, downY, upX, upY)
                        .setListener(new OnSendReportListener() {
                            @Override
                            public void onReportSent(String url) {
                                try {
                                    adEntity.clickUrls.remove(url);
                                    adEntity.clickUrls.remove(url + "@@");
                                } catch (Throwable e) {
                                }
                            }
                        })
                        .build()
                        .report();
            } catch (Throwable e) {
            }
            try {
                // Utils.canHandleIntent is checked first, so an unhandled deeplink falls through
                // to the download or web path instead of raising ActivityNotFoundException.
                if (!Utils.isBlank(adEntity.deepLink)) {
                    Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse
                            (adEntity.deepLink));
                    if (Utils.canHandleIntent(getContext(), deeplinkIntent)) {
                        deeplinkIntent.setAction(Intent.ACTION_VIEW);
                        deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Started from the application context, which requires
                        // FLAG_ACTIVITY_NEW_TASK; the return skips the download and web paths.
                        getContext().getApplicationContext().startActivity(deeplinkIntent);
                        return;
                    }
                }
            } catch (Throwable e) {
                Log.e(getClass().getName(), "start deeplinkIntent err.", e);
            }

            // Download path: any URL containing ".apk", any URL Utils.isDownloadUrl accepts, or
            // any actionType 2 ad.
            if (landingPage.endsWith(".apk") || landingPage.contains(".apk") || Utils.isDownloadUrl
                    (landingPage) ||
                    adEntity.actionType == 2) {
                try {
                    // The clone carries the macro-substituted landing page into the download
                    // record and leaves adEntity.landingPage unchanged for later clicks.
                    AdEntity entity = (AdEntity) adEntity.clone();
                    entity.landingPage = landingPage;
                    long id = new AdWebClient(getContext()).createDownloadRecord(getContext(), entity);
                    Intent intent = new Intent(getContext().getApplicationContext(),
                            DownloadService.class);
                    // DownloadService receives action "b", the record id and the ad's download
                    // count as extras.
                    intent.putExtra("action", "b");
                    intent.putExtra("id", id);
                    intent.putExtra("dtimes", adEntity.downloadTimes);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // When DownloadService cannot be started, gdService is started with the same
                    // action, id and dtimes extras.
                    if (getContext().getApplicationContext().startService(intent) == null) {
                        Intent gdIntent = new Intent(getContext().getApplicationContext(),
                                gdService.class);
                        gdIntent.putExtra("action", "b");
                        gdIntent.putExtra("id", id);
                        gdIntent.putExtra("dtimes", adEntity.downloadTimes);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().getApplicationContext().startService(gdIntent);
                    }
                } catch (Throwable e1) {
                    Log.e(getClass().getName(), "start download err.", e1);
                }
                Utils.showToast(getContext(), "正在下载中...请稍候!");
            } else {
                try {
                    // Web path: AdActivity gets the macro-substituted URL, the download count and
                    // the action type, plus the deeplink and tracking lists only when they are
                    // non-empty.
                    Intent webIntent = new Intent(getContext(), AdActivity.class);
                    webIntent.putExtra("url", landingPage);
                    webIntent.putExtra("dtimes", adEntity.downloadTimes);
                    if (!TextUtils.isEmpty(adEntity.deepLink)) {
                        webIntent.putExtra("dplink", adEntity.deepLink);
                    }
                    if (!adEntity.downSuccUrls.isEmpty()) {
                        webIntent.putExtra("downsucc ", adEntity.downSuccUrls);
                    }
                    if (!adEntity.installSuccUrls.isEmpty()) {
                        webIntent.putExtra("installsucc", adEntity.installSuccUrls);
                    }
                    if (!adEntity.appActiveUrls.isEmpty()) {
                        webIntent.putExtra("appactive", adEntity.appActiveUrls);
                    }

                    webIntent.putExtra("act", adEntity.actionType);
                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(webIntent);
                } catch (Throwable e) {
                }
            }

        } else {// 落地页为空，不处理点击
            OnFeedVideoListener listener = feedVideoListener;
        }
    }

    /**
     * Returns the feed ad passed to the OnFeedVideoListener callbacks; when it is null,
     * onAdClicked and onVideoComplete are not called.
     */
    public JMobFeedAd getJMobFeedAd() {

        return feedAd;
    }

    JMobFeedAd feedAd;

    /**
     * Flag passed to onAdClicked: starts true and is set false after the first notified click.
     */
    public boolean feedAdShown = true;


    /**
     * Receives start, impression, click, completion and error events. Exceptions from every call
     * except onVideoError are caught and swallowed.
     */
    public OnFeedVideoListener feedVideoListener;

    /**
     * Returns false for every event, so the surface's own click listener still sees the tap and
     * onClick runs after a touch. ACTION_DOWN records the start point and clears the gesture
     * flags, ACTION_MOVE picks and applies a gesture, and ACTION_UP finishes it and restarts the
     * progress timer.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int id = v.getId();
        if (id == surfaceContainer.getId()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i(TAG, "onTouch surfaceContainer actionDown [" + this.hashCode() + "] ");
                    isTouching = true;
                    downX = x;
                    downY = y;
                    isChangingVolume = false;
                    isChangingProgress = false;
                    isChangingBrightness = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.i(TAG, "onTouch surfaceContainer actionMove [" + this.hashCode() + "] ");
                    float deltaX = x - downX;
                    float deltaY = y - downY;
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);
                    // A gesture is chosen once per touch, in screenType 2 only, after the finger
                    // has moved more than 80 px on either axis, and the progress timer is
                    // cancelled at that point. A horizontal move of 80 px or more seeks, unless
                    // the state is error (7). Otherwise, the left half of the screen controls
                    // brightness and the right half volume.
                    if (screenType == 2) {
                        if (!isChangingProgress && !isChangingVolume &&
                                !isChangingBrightness &&
                                (absDeltaX > 80 || absDeltaY > 80)) {
                            cancelProgressTimer();
                            if (absDeltaX >= 80) {
                                if (currentState != 7) {
                                    isChangingProgress = true;
                                    seekStartPosition = getCurrentPositionWhenPlaying();
                                }
                            } else {
                                if (downX < screenWidth * 0.5f) {
                                    isChangingBrightness = true;
                                    WindowManager.LayoutParams lp = JMUtils.getWindow
                                            (getContext()).getAttributes();
                                    // A negative window brightness means the window follows the
                                    // system setting, so the start value is read from
                                    // Settings.System on its 0-255 scale; otherwise the window's
                                    // 0-1 value is scaled to 0-255.
                                    if (lp.screenBrightness < 0) {
                                        try {
                                            startBrightness = Settings.System.getInt(getContext()
                                                    .getContentResolver(), Settings.System
                                                    .SCREEN_BRIGHTNESS);
                                            Log.i(TAG, "current system brightness: " +
                                                    startBrightness);
                                        } catch (Settings.SettingNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        startBrightness = lp.screenBrightness * 255f;
                                        Log.i(TAG, "current activity brightness: " +
                                                startBrightness);
                                    }
                                } else {
                                    isChangingVolume = true;
                                    startVolume = audioManager.getStreamVolume(AudioManager
                                            .STREAM_MUSIC);
                                }
                            }
                        }
                    }
                    if (isChangingProgress) {
                        long totalDuration = getDuration();
                        // The full screen width spans the whole duration. Example: duration 60000
                        // ms, width 1080 px, start 10000, drag 270 px right gives 10000 +
                        // 60000*270/1080 = 25000. The result is clamped to 0 and the duration.
                        seekPosition = (int) (seekStartPosition + totalDuration * deltaX /
                                screenWidth);
                        if (seekPosition > totalDuration)
                            seekPosition = totalDuration;
                        if (seekPosition < 0)
                            seekPosition = 0;
                        String seekTime = JMUtils.stringForTime(seekPosition);
                        String totalTime = JMUtils.stringForTime(totalDuration);
                        onProgressDragged(deltaX, seekTime, seekPosition,
                                totalTime, totalDuration);
                    }
                    if (isChangingVolume) {
                        deltaY = -deltaY;
                        int max = audioManager
                                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Dragging up raises volume, and a drag of one third of the screen height
                        // spans the full range. Example: max 15, height 1920, start 5 and a 640 px
                        // upward drag give deltaVolume 15*640*3/1920 = 15 and setStreamVolume(20).
                        // The percent is 5*100/15 = 33 plus 640*300/1920 = 100, so 133.
                        int deltaVolume = (int) (max * deltaY * 3 / screenHeight);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                startVolume + deltaVolume, 0);
                        // dialog中显示百分比
                        int volumePercent = (int) (startVolume * 100 / max + deltaY * 3 * 100 /
                                screenHeight);
                        onVolumeChanged(-deltaY, volumePercent);
                    }
                    if (isChangingBrightness) {
                        deltaY = -deltaY;
                        // Uses the same scale as volume: one third of the screen height spans
                        // 0-255, and the result is clamped to the window range with 0.01 as the
                        // floor. Example: start 128, height 1920 and a 320 px upward drag give
                        // 320*765/1920 = 127.5, truncated to 127; (128+127)/255 = 1.0, so
                        // screenBrightness becomes 1.
                        int deltaBrightness = (int) (deltaY * 255 * 3 / screenHeight);
                        final WindowManager.LayoutParams lpa = JMUtils.getWindow(getContext
                                ()).getAttributes();
                        if ((startBrightness + deltaBrightness) / 255f >= 1) {//这和声音有区别，必须自己过滤一下负值
                            lpa.screenBrightness = 1;
                        } else if ((startBrightness + deltaBrightness) / 255f <= 0) {
                            lpa.screenBrightness = 0.01f;
                        } else
                            lpa.screenBrightness = (startBrightness + deltaBrightness) / 255f;
                        JMUtils.getWindow(getContext()).setAttributes
                                (lpa);

                        // Percent for the overlay: in the example above, 128*100/255 +
                        // 320*300/1920 = 50.2 + 50, truncated to 100.
                        int brightnessPercent = (int) (startBrightness * 100 / 255f + deltaY *
                                3 * 100 / screenHeight);
                        onBrightnessChanged(brightnessPercent);
                    }

                    break;
                // ACTION_UP hides all three overlays and records the release point for click
                // reports. A seek drag reports 12, seeks and sets the bar from the target, e.g.
                // 25000 of 60000 ms gives 41. A volume drag reports 11; a brightness drag reports
                // nothing. The progress timer restarts on every release, including plain taps in
                // any screen type.
                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "onTouch surfaceContainer actionUp [" + this.hashCode() + "] ");
                    isTouching = false;
                    dismissVolumeDialog();
                    hideBrightnessView();
                    hideProgressView();
                    upX = event.getX();
                    upY = event.getY();

                    if (isChangingProgress) {
                        reportUserAction(12);
                        JMMediaManager.seekTo(seekPosition);
                        long duration = getDuration();
                        int progress = (int) (seekPosition * 100 / (duration == 0 ? 1 : duration));
                        progressBar.setProgress(progress);
                    }
                    if (isChangingVolume) {
                        reportUserAction(11);
                    }
                    startProgressTimer();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Completes all players registered in JmvdMgr, then replaces the shared texture view and puts
     * it in this surface. It takes transient audio focus with the shared listener, keeps the
     * screen on, hands the source to the media manager and shows the loading ring until the first
     * progress tick hides it.
     */
    public void startVideo() {
        JmvdMgr.completeAll("4");
        Log.d(TAG, "videodebug hashCode startVideo [" + this.hashCode() + "] ");
        createTextureView();
        addTextureView();

        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context
                .AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager
                .AUDIOFOCUS_GAIN_TRANSIENT);
        try {
            JMUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Throwable e) {}

        playWithSource(dataSource);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the shared media source and list position, moves this view to preparing and registers
     * it as JmvdMgr's first floor.
     */
    public void playWithSource(JMDataSource source) {
        JMMediaManager.setDataSource(source);
        JMMediaManager.instance().positionInList = playPosition;
        onStatePreparing();
        JmvdMgr.setFirstFloor(this);
    }

    /**
     * Seeks before onStatePlaying starts the timer and sends the video-start report, then shows
     * the bottom bar.
     */
    public void onPrepared() {
        Log.i(TAG, "onPrepared  [" + this.hashCode() + "] ");

        seekToSavedPosition();
        onStatePlaying();

        bottomContainer.setVisibility(VISIBLE);
    }

    public void setState(int state) {
        applyState(state, 0, 0);
    }

    /**
     * Maps a state code to its onState method. urlMapIndex and seekToInAdvance matter only for
     * state 2, and setState passes 0 for both. Codes not listed, such as 4, change nothing.
     */
    public void applyState(int state, int urlMapIndex, int seekToInAdvance) {
        switch (state) {
            case 0:
                onStateNormal("1");
                break;
            case 1:
                onStatePreparing();
                break;
            case 2:
                onStateWithPosition(urlMapIndex, seekToInAdvance);
                break;
            case 3:
                onStatePlaying();
                break;
            case 5:
                onStatePause();
                break;
            case 6:
                onStateAutoComplete();
                break;
            case 7:
                onStateError();
                break;
        }
    }

    /**
     * Only sets state 0. The tag is just logged and identifies the caller: "1" from applyState,
     * "2" from onCompletion, "5" from setUpWithSource.
     */
    public void onStateNormal(String tag) {
        Log.i(TAG, "onStateNormal  [" + this.hashCode() + "]   tag:" + tag);
        currentState = 0;
    }

    /**
     * Stops progress updates and resets bar, countdown and duration to zero while the media is
     * prepared.
     */
    public void onStatePreparing() {
        Log.i(TAG, "onStatePreparing  [" + this.hashCode() + "] ");
        cancelProgressTimer();
        currentState = 1;
        resetProgressAndTime();
    }

    /**
     * Stores theTime as savedPosition, selects URL index urlMapIndex, hands the source to the
     * media manager and prepares it; onPrepared later applies the stored position through
     * seekToSavedPosition.
     */
    public void onStateWithPosition(int urlMapIndex, long theTime) {
        currentState = 2;
        savedPosition = theTime;
        dataSource.currentUrlIndex = urlMapIndex;
        JMMediaManager.setDataSource(dataSource);
        JMMediaManager.instance().prepare("3");
    }

    /**
     * An explicit savedPosition wins and is used once. Otherwise, the progress persisted for the
     * current URL is used. onAutoCompletion stores 0 there, so a finished video starts from the
     * beginning next time; setUpWithSource and onCompletion store the position reached.
     */
    public void seekToSavedPosition() {
        if (savedPosition != 0) {
            JMMediaManager.seekTo(savedPosition);
            savedPosition = 0;

        } else {
            long position =
                    JMUtils.getSavedProgress(getContext(), dataSource.getCurrentUrl());
            if (position != 0) {
                JMMediaManager.seekTo(position);
            }
        }
    }

    /**
     * Runs on first play and on every resume (onClick from state 5, restoreState, applyState 3).
     * The listener's onVideoStart gets true only while videoStartUrls is non-empty. The type 525
     * report removes each sent URL, so once every start URL has been sent, later calls pass false.
     */
    public void onStatePlaying() {
        Log.i(TAG, "onStatePlaying  [" + this.hashCode() + "] ");
        currentState = 3;
        startProgressTimer();

        if (null != adEntity) {
            try {
                OnFeedVideoListener listener = feedVideoListener;
                if (listener != null) {
                    if (null != adEntity.videoStartUrls && !adEntity.videoStartUrls.isEmpty()) {
                        listener.onVideoStart(true, feedAd);
                    } else {
                        listener.onVideoStart(false, feedAd);
                    }

                }
            } catch (Throwable e) {
            }

            try {
                new ReportRule.Builder()
                        .setUrls(adEntity.videoStartUrls)
                        .setReportType(525)
                        .setListener(new OnSendReportListener() {
                            @Override
                            public void onReportSent(String url) {
                                Log.i(TAG, "videodebugsend_onSuccess_callback_vs_url:" + url);
                                Log.i(TAG, "videodebugsend_onSuccess_adentity_vs_urls:" + adEntity
                                        .videoStartUrls);
                                adEntity.videoStartUrls.remove(url);
                                adEntity.videoStartUrls.remove(url + "@@");
                                Log.i(TAG, "videodebugsend_onSuccess_adentity_last_vs_urls:" + adEntity.videoStartUrls);
                            }
                        })
                        .build()
                        .report();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * A completed player (6) keeps state 6. The timer is restarted because its task still updates
     * the bar in state 5.
     */
    public void onStatePause() {
        Log.i(TAG, "onStatePause  [" + this.hashCode() + "] ");
        if (currentState != 6) {
            currentState = 5;
        }
        startProgressTimer();
    }

    /**
     * Stops the timer; onClick has no branch for state 7, and seek gestures do not start in it.
     */
    public void onStateError() {
        Log.i(TAG, "onStateError  [" + this.hashCode() + "] ");
        currentState = 7;
        cancelProgressTimer();
    }

    /**
     * Fills the bar to 100 and shows the total duration text in the countdown.
     */
    public void onStateAutoComplete() {
        Log.i(TAG, "onStateAutoComplete  [" + this.hashCode() + "] ");
        currentState = 6;
        cancelProgressTimer();
        progressBar.setProgress(100);
        setCountDown(durationText.getText().toString());
    }

    public void onInfo(int what, int extra) {
        Log.d(TAG, "onInfo what - " + what + " extra - " + extra);
    }

    /**
     * Error codes 38 and -38 in either argument, and extra -19, are ignored entirely. Any other
     * error sets state 7, releases the media player if this view is playing its own source, and
     * notifies the feed listener without catching its exceptions.
     */
    public void onError(int what, int extra) {
        Log.e(TAG, "onError " + what + " - " + extra + " [" + this.hashCode() + "] ");
        if (what != 38 &&
                extra != -38 &&
                what != -38 &&
                extra != 38 &&
                extra != -19) {
            onStateError();
            if (isPlayingCurrentSource()) {
                JMMediaManager.instance().releaseMediaPlayer();
            }

            if (feedVideoListener != null) {
                feedVideoListener.onVideoError(what, extra);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fullscreen types 2 and 3 use the parent's spec. Otherwise, once the video size is known,
        // height follows width by the video's ratio, and child 0 (mainContainer) is measured to
        // exactly that size. Example: width 1080 with a 1920x1080 video gives 1080*1080/1920 = 607
        // px. Before the size is known, the normal measure is used.
        if (screenType == 2 || screenType == 3) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            if (videoWidth != 0 && videoHeight != 0) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // 按视频宽高比计算高度
                int height = (int) ((float) width * videoHeight / videoWidth);

                setMeasuredDimension(width, height);

                getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            }
        }
    }

    /**
     * End-of-video handling: report 6, hide the overlays and mark state 6. When screenType is 3,
     * leave fullscreen first. Then release the player, store 0 as the URL's progress, reset
     * AutoPlayManager for this view, notify the feed listener and report type 527. A null adEntity
     * only makes the report step throw inside its catch.
     */
    public void onAutoCompletion() {
        Runtime.getRuntime().gc();
        Log.i(TAG, "onAutoCompletion  [" + this.hashCode() + "] ");
        reportUserAction(6);
        hideBrightnessView();
        dismissVolumeDialog();

        hideProgressView();
        onStateAutoComplete();
        if (screenType == 3) {
            handleBackPress();
        }
        JMMediaManager.instance().releaseMediaPlayer();
        JMUtils.saveProgress(getContext(), dataSource.getCurrentUrl(), 0);

        AutoPlayManager.getInstance().resetPlayState(hashCode(), true);

        try {
            OnFeedVideoListener listener = feedVideoListener;
            if (listener != null && feedAd != null) {
                listener.onVideoComplete(feedAd);
            }
        } catch (Throwable e) {
        }
        try {
            new ReportRule.Builder()
                    .setUrls(adEntity.videoCompleteUrls)
                    .setReportType(527)
                    .setListener(new OnSendReportListener() {
                        @Override
                        public void onReportSent(String url) {
                            Log.i(TAG, "videodebugsend_onSuccess_callback_vc_url:" + url);
                            Log.i(TAG, "videodebugsend_onSuccess_adentity_vc_urls:" + adEntity
                                    .videoCompleteUrls);
                            adEntity.videoCompleteUrls.remove(url);
                            adEntity.videoCompleteUrls.remove(url + "@@");
                            Log.i(TAG, "videodebugsend_onSuccess_adentity_last_vc_urls:" + adEntity.videoCompleteUrls);
                        }
                    })
                    .build()
                    .report();
        } catch (Throwable e) {
        }
    }

    /**
     * Tears down this view as the player. Progress is saved only when playing or paused; overlays
     * and the timer stop and state returns to 0. The shared texture view is detached before its
     * surface and surface texture are released, video size is zeroed, and audio focus and
     * keep-screen-on are dropped. Fullscreen views are removed, orientation is restored, and the
     * static references are nulled last.
     */
    public void onCompletion() {
        Log.i(TAG, "onCompletion  [" + this.hashCode() + "] ");
        if (currentState == 3 || currentState == 5) {
            long position = getCurrentPositionWhenPlaying();
            JMUtils.saveProgress(getContext(), dataSource.getCurrentUrl(), position);
        }
        cancelProgressTimer();
        hideProgressView();
        dismissVolumeDialog();
        hideBrightnessView();

        onStateNormal("2");


        surfaceContainer.removeView(JMMediaManager.textureView);
        JMMediaManager.instance().currentVideoWidth = 0;
        JMMediaManager.instance().currentVideoHeight = 0;
        AudioManager mAudioManager = (AudioManager) getContext().getSystemService
                (Context.AUDIO_SERVICE);
        mAudioManager.abandonAudioFocus(audioFocusListener);
        try {
            JMUtils.scanForActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Throwable e) {
        }
        removeFullscreenViews();

        JMUtils.setRequestedOrientation(getContext(), orientation);

        if (JMMediaManager.surface != null) {
            JMMediaManager.surface.release();
        }
        if (JMMediaManager.savedSurfaceTexture != null) {
            JMMediaManager.savedSurfaceTexture.release();

        }
        JMMediaManager.textureView = null;
        JMMediaManager.savedSurfaceTexture = null;
    }

    /**
     * Detaches any previous texture view, creates a new one and makes the media manager its
     * surface texture listener, so surface events reach JMMediaManager.
     */
    public void createTextureView() {
        removeTextureView();
        JMMediaManager.textureView = new JMTextureView(getContext());
        JMMediaManager.textureView.setSurfaceTextureListener(JMMediaManager.instance());
    }

    public void addTextureView() {
        Log.d(TAG, "addTextureView [" + this.hashCode() + "] ");
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // If the shared texture view still has a parent, every child of that parent is removed,
        // not just the texture view, before the view is added to this surface, centred and filling
        // it.
        if (JMMediaManager.textureView.getParent() != null) {
            ((ViewGroup) JMMediaManager.textureView.getParent()).removeAllViews();
        }
        surfaceContainer.addView(JMMediaManager.textureView, layoutParams);
    }

    /**
     * Clears the saved surface texture reference, then detaches the texture view from whichever
     * parent holds it.
     */
    public void removeTextureView() {
        JMMediaManager.savedSurfaceTexture = null;
        if (JMMediaManager.textureView != null && JMMediaManager.textureView.getParent() != null) {
            ((ViewGroup) JMMediaManager.textureView.getParent()).removeView(JMMediaManager.textureView);
        }
    }

    /**
     * Removes the fullscreen and tiny players from the activity's content view and clears the
     * fullscreen flag; any exception is swallowed.
     */
    public void removeFullscreenViews() {
        try {
            ViewGroup vp =
                    (ViewGroup) (JMUtils.scanForActivity(getContext())).findViewById(android.R.id.content);
            View old = vp.findViewById(fullscreenId);
            View tiny = vp.findViewById(tinyId);
            if (old != null) {
                vp.removeView(old);
            }
            if (tiny != null) {
                vp.removeView(tiny);
            }
            clearFullscreenFlag(getContext());
        } catch (Throwable e) {
        }
    }

    /**
     * Restores orientation and the fullscreen flag, removes the fullscreen and tiny players while
     * detaching the shared texture view from each, and clears JmvdMgr's second floor. The casts
     * assume those ids belong to Jmvd views, and any exception skips the remaining steps.
     */
    public void quitFullscreen() {
        try {
            JMUtils.setRequestedOrientation(getContext(), orientation);
            clearFullscreenFlag(getContext());
            ViewGroup vp =
                    (ViewGroup) (JMUtils.scanForActivity(getContext())).findViewById(android.R.id.content);
            Jmvd old = (Jmvd) vp.findViewById(fullscreenId);
            Jmvd tiny = (Jmvd) vp.findViewById(tinyId);
            if (old != null) {
                vp.removeView(old);
                if (old.surfaceContainer != null) {
                    old.surfaceContainer.removeView(JMMediaManager.textureView);
                }
            }
            if (tiny != null) {
                vp.removeView(tiny);
                if (tiny.surfaceContainer != null) {
                    tiny.surfaceContainer.removeView(JMMediaManager.textureView);
                }
            }

            JmvdMgr.setSecondFloor(null);
        } catch (Throwable e) {
        }
    }

    /**
     * Passes the media manager's current video size, and a nonzero rotation, to the shared texture
     * view.
     */
    public void onVideoSizeChanged() {
        Log.i(TAG, "onVideoSizeChanged  [" + this.hashCode() + "] ");
        if (JMMediaManager.textureView != null) {
            if (rotation != 0) {
                JMMediaManager.textureView.setRotation(rotation);
            }
            JMMediaManager.textureView.setVideoSize(JMMediaManager.instance().currentVideoWidth,
                    JMMediaManager.instance().currentVideoHeight);
        }
    }

    /**
     * Replaces any running timer with a new one that runs the task at once and then every 1000 ms.
     */
    public void startProgressTimer() {
        Log.i(TAG, "startProgressTimer:  [" + this.hashCode() + "] ");
        cancelProgressTimer();
        progressTimer = new Timer();
        progressTask = new ProgressTimerTask();
        progressTimer.schedule(progressTask, 0, 1000);
    }

    /**
     * Works when nothing is running; both references end up null.
     */
    public void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Abstract layout step for subclasses; this class never calls it.
     */
    public abstract void setUpLayout();

    /**
     * Empty hook, called instead of starting when play is pressed on mobile data without
     * confirmation.
     */
    public void onShowNetworkTip() {
    }

    /**
     * Called on every move of a seek drag with the drag distance, and the target and total both as
     * formatted text and in milliseconds.
     */
    public void onProgressDragged(float deltaX, String seekTime, long seekPosition,
                                  String totalTime, long totalDuration) {
    }

    /**
     * Receives the drag distance with downward as positive (the negated value negated back) and
     * the computed volume percent.
     */
    public void onVolumeChanged(float deltaX, int volumePercent) {
    }

    /**
     * Receives the brightness percent on each move of a brightness drag.
     */
    public void onBrightnessChanged(int brightnessPercent) {
    }

    /**
     * Empty hooks called on ACTION_UP, in onAutoCompletion and in onCompletion to hide gesture
     * overlays.
     */
    public void dismissVolumeDialog() {
    }

    public void hideBrightnessView() {
    }

    public void hideProgressView() {
    }

    /**
     * Forwards a user action code only if a listener is set, this view is current and playing its
     * own source, and the source has URLs. Codes used here: 0 start, 2 replay, 3 pause, 4 resume,
     * 5 seek bar release, 6 completion, 8 or 10 back to the first floor, 11 volume drag, 12 seek
     * drag.
     */
    public void reportUserAction(int ua) {
        if (userActionListener != null && isPlayingCurrentSource()&& !dataSource.urlsMap.isEmpty()) {
            userActionListener.onEvent(ua, dataSource.getCurrentUrl(), screenType);
        }
    }

    /**
     * Read only by setCountDown, to decide whether the ad prefix may be shown.
     */
    private int mode = 1;//默认信息流形式

    /**
     * Reapplies ad view visibility for the new mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateAdViews();
    }

    private boolean isFeedMode() {
        return mode == 1;
    }

    public void setFeedVideoAdListenner(OnFeedVideoListener listener) {
        this.feedVideoListener = listener;
    }

    /**
     * Flag with only a setter and a getter here.
     */
    private boolean canReplace = false;

    public void setCanReplace(boolean canReplace) {
        this.canReplace = canReplace;
    }

    public boolean isCanReplace() {
        return canReplace;
    }

    /**
     * 获取自动播放变量值
     *
     * @return
     */
    public boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    /**
     * 用户主动控制
     *
     * @param val true  false
     */
    public void setAutoPlay(boolean val) {
        // autoPlaySet records that the value was chosen explicitly, so isAutoPlaySet tells an
        // explicit true apart from the default.
        autoPlaySet = true;
        autoPlayEnabled = val;
    }

    private boolean autoPlaySet = false;

    public boolean isAutoPlaySet() {
        return autoPlaySet;
    }

    public abstract JMobVideoNativeMode getJMobVideoNativeModel();

    /**
     * Called during construction through updateAdViews and again in setCountDown, so an
     * implementation must not depend on subclass fields.
     */
    public abstract JMobVideoNativeMode getJMobVideoNativeType();

    /**
     * run executes on the Timer thread and only checks the state there. The position and duration
     * reads and the view updates are posted to the UI thread. Example: position 15000 of 60000 ms
     * gives progress 25; a zero duration divides by 1 instead.
     */
    public class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            if (currentState == 3 || currentState == 5) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        long position = getCurrentPositionWhenPlaying();
                        long duration = getDuration();
                        int progress =
                                (int) (position * 100 / (duration == 0 ? 1 : duration));
                        setProgressAndText(progress, position, duration);
                    }
                });
            }
        }
    }

    /**
     * @param progress       进度1 - 100
     * @param position       当前播放多少毫秒
     * @param duration       视频共有多少毫秒
     */
    public void setProgressAndText(int progress, long position, long duration) {
        // While a finger is on the surface, or whenever progress is 0, the bar is left alone.
        if (!isTouching) {
            if (progress != 0) progressBar.setProgress(progress);
        }
        // A nonzero position hides the thumbnail and loading ring, and the countdown shows
        // duration minus position, e.g. 60000-15000 = 45000 ms.
        if (position != 0) {
            if (thumbImage != null && thumbImage.getVisibility() == View.VISIBLE) thumbImage
                    .setVisibility(View
                            .INVISIBLE);
            if (loadingView != null && loadingView.getVisibility() == View
                    .VISIBLE) loadingView
                    .setVisibility
                            (View.INVISIBLE);
            long dur = duration - position;
            setCountDown(JMUtils.stringForTime(dur));
            Log.d(TAG, "setProgressAndText: " +
                    "position=" + position / 1000 + " text=" + countDownText.getText().toString() +
                    " position=" + JMUtils.stringForTime(dur));

            //播放到第1秒时上报曝光
            try {
                // The impression is reported on a tick whose position is 1000-1999 ms while the
                // state is 3. Reported URLs leave impUrls, so any later tick sends only what is
                // left.
                int sec = ((int) position) / 1000;
                if (currentState == 3 && adEntity != null && sec == 1) {
                    try {
                        if (feedVideoListener != null) {
                            if (adEntity.impUrls != null && !adEntity.impUrls.isEmpty()) {
                                feedVideoListener.onVideoImpression(true, feedAd);
                            } else {
                                feedVideoListener.onVideoImpression(false, feedAd);
                            }
                        }
                    } catch (Throwable e) {
                    }
                    new ReportRule.Builder()
                            .setUrls(adEntity.impUrls)
                            .setReportType(523)
                            .setListener(new OnSendReportListener() {
                                @Override
                                public void onReportSent(String url) {
                                    Log.i(TAG, "videodebugsend_onSuccess_callback_imp_url:" + url);
                                    Log.i(TAG, "videodebugsend_onSuccess_adentity_imp_urls:" + adEntity
                                            .impUrls);
                                    adEntity.impUrls.remove(url);
                                    adEntity.impUrls.remove(url + "@@");
                                    Log.i(TAG,"videodebugsend_onSuccess_adentity_last_imp_urls:" + adEntity.impUrls);
                                }
                            })
                            .build()
                            .report();
                }
            } catch (Throwable e) {
            }
        }
        // Duration text is refreshed on every call, including while position is still 0.
        durationText.setText(JMUtils.stringForTime(duration));
    }

    /**
     * A buffer value of 0 is ignored, keeping the last buffered value.
     */
    public void setBufferProgress(int bufferProgress) {
        if (bufferProgress != 0) progressBar.setSecondaryProgress(bufferProgress);
    }

    /**
     * Zeroes bar, buffer, countdown and duration; called when preparing starts.
     */
    public void resetProgressAndTime() {
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        setCountDown(JMUtils.stringForTime(0));
        durationText.setText(JMUtils.stringForTime(0));
    }

    /**
     * Position is read only while playing or paused; every other state, and a media manager that
     * throws IllegalStateException, yields 0.
     */
    public long getCurrentPositionWhenPlaying() {
        long position = 0;
        if (currentState == 3 ||
                currentState == 5) {
            try {
                position = JMMediaManager.getCurrentPosition();
            } catch (IllegalStateException e) {
                return 0;
            }
        }
        return position;
    }

    /**
     * Any Throwable from the media manager yields 0; each division by this value in the class
     * guards against 0.
     */
    public long getDuration() {
        long duration = 0;

        try {
            duration = JMMediaManager.getDuration();
        } catch (Throwable e) {
            e.printStackTrace();
        }


        return duration;
    }

    /**
     * Stops timer ticks so they do not move the thumb during a drag, and asks every ancestor not
     * to intercept touches so a scrolling parent cannot take the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i(TAG, "bottomProgress onStartTrackingTouch [" + this.hashCode() + "] ");
        cancelProgressTimer();
        ViewParent vpdown = getParent();
        while (vpdown != null) {
            vpdown.requestDisallowInterceptTouchEvent(true);
            vpdown = vpdown.getParent();
        }
    }

    /**
     * Reports 5, restarts the timer and lets ancestors intercept again, then seeks only when
     * playing or paused. Example: progress 40 with duration 60000 ms seeks to 24000.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i(TAG, "bottomProgress onStopTrackingTouch [" + this.hashCode() + "] ");
        reportUserAction(5);
        startProgressTimer();
        ViewParent vpup = getParent();
        while (vpup != null) {
            vpup.requestDisallowInterceptTouchEvent(false);
            vpup = vpup.getParent();
        }
        if (currentState != 3 &&
                currentState != 5) return;
        long time = seekBar.getProgress() * getDuration() / 100;
        JMMediaManager.seekTo(time);
        Log.i(TAG, "seekTo " + time + " [" + this.hashCode() + "] ");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While the user drags, the countdown shows the target time instead of the remaining time,
        // e.g. progress 40 of 60000 ms shows 24000 ms.
        if (fromUser) {
            long duration = getDuration();
            long newPosition = progress * duration / 100;
            setCountDown(JMUtils.stringForTime(newPosition));
        }

    }

    /**
     * True only if this view is JmvdMgr's current player and its source contains the URL loaded in
     * the media manager.
     */
    public boolean isPlayingCurrentSource() {
        return isCurrentJmvd() && dataSource.containsTheUrl(JMMediaManager.getCurrentUrl());
    }

    public boolean isCurrentJmvd() {
        return JmvdMgr.getCurrentJmvd() != null
                && JmvdMgr.getCurrentJmvd() == this;
    }

    /**
     * 返回键退出全屏后，回到本播放器继续播放
     */
    public void playOnThisJmvd() {
        //1.清空全屏和小屏的jmd  2.在本jmd上播放
        Log.i(TAG, "playOnThisjmvd  [" + this.hashCode() + "] ");
        // The state is copied before quitFullscreen, which clears the second floor. setState then
        // reapplies it here (state 2 with index and position 0), and addTextureView moves the
        // shared texture view into this surface.
        currentState = JmvdMgr.getSecondFloor().currentState;
        quitFullscreen();

        setState(currentState);
        addTextureView();
    }

}
