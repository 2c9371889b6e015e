/*
 * Displays an interstitial ad in one of two layouts, chosen by whether the launching intent
 * carries "vurl". With it, a video plays over a hidden web page, HTML or image, or above a WebView
 * in game mode, and onVideoComplete reveals that content and posts the close button. Without it,
 * the view from the AdActivityContentWrapper given to startAd is centred on a dim backdrop, with
 * an optional countdown before the close button. Touches in click-on-touch mode, the "wzad"
 * bridge, page navigations and downloads become clicks. They report through ReportRule and open
 * deeplinks, AdActivity, other apps or DownloadService, sometimes after a GdtParser request
 * supplies a click id.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetor.listener.OnSendReportListener;
import com.calbetor.notchtools.NotchTools;
import com.calbetor.notchtools.core.NotchProperty;
import com.calbetor.notchtools.core.OnNotchCallBack;
import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.entity.WordsEntity;
import com.altavel.adsdk.imagecache.AsyncImageLoader;
import com.altavel.adsdk.interf.ChangeHtml;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.Sharable;
import com.altavel.adsdk.utils.Utils;
import com.altavel.adsdk.video.Player;
import com.altavel.adsdk.video.VideoPlayerListener;
import com.altavel.adsdk.video.VideoPlayerView;
import com.altavel.adsdk.video.flyview.NewsFlyView;
import com.altavel.adsdk.video.flyview.TextSprite;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is also the player's VideoPlayerListener, the WebView's DownloadListener, the touch
 * listener for click-on-touch mode and the HttpUtil result listener for click requests, so all of
 * those callbacks read and change the fields below.
 */
public class InterstitialAdActivity extends Activity implements View.OnTouchListener, DownloadListener, ChangeHtml, TaskEntity.OnResultListener, VideoPlayerListener {
    private Context context;

    private WebView webView;
    private VideoPlayerView playerView;
    private NewsFlyView flyView;
    private FrameLayout webContainer;
    private FrameLayout lpgContainer;

    /**
     * Root of the video layout only; the wrapper layout builds a local root instead, so this stays
     * null there, and its uses either check for null or are reached only from video callbacks.
     */
    FrameLayout rootLayout;
    private String videoHtml;
    private String videoUrl;
    private String landingUrl;
    private String lpgUrl;
    private String adLogoUrl;
    private String lpicUrl;
    private String deeplink;
    /**
     * Selects the stacked player-above-page layout, and at completion makes onVideoComplete stop
     * the player instead of hiding it.
     */
    private boolean playGame = false;
    /**
     * Set by handleClick; once true, LPGClient.openUrl returns true without opening or reporting
     * anything.
     */
    private boolean clickHandled = false;
    /**
     * Read from "istouch"; 1 sends web touches to onTouch, where finger-up counts as a click, and
     * makes LPGClient block every navigation.
     */
    private int touchMode = 0;
    /**
     * Stays -1 when no close time is given; replaceCloseTime substitutes only values above zero.
     */
    private int closeTime = -1;
    /**
     * When 1, lpgUrl first goes through an HttpUtil request parsed by GdtParser, and the click or
     * download resumes in onResult or onError; other values act at once.
     */
    private int clickType;
    private int keep;
    private int actType;
    private int btnId = 0;
    /**
     * Default used when "btnsz" is absent; passed to Utils.getButtonSize, Utils.createCloseButton
     * and PicUtils.getButtonDrawable wherever the close button is sized or rebuilt.
     */
    private int btnSize = 26;
    /**
     * 1 together with the isbtn marker in the HTML enables the "wzad" bridge; the value is also
     * written into the page by replacePlaceholders.
     */
    private int isBtn = 0;
    private int downloadTimes;
    private int noXy = 0;
    private int hideTipFlag = 0;
    /**
     * Countdown length for the wrapper layout, decremented once a second by handler message 1.
     */
    private int waitSeconds;
    private String appId;
    View closeButton;
    /**
     * Lets LPGClient report a landing-page click only for the first followed link.
     */
    private boolean firstReport = true;
    /**
     * Ensures getShowUrl() is called on the wrapper page only once, at the first time loading
     * reaches 100.
     */
    private boolean showUrlPending = true;
    private boolean adFlag = true;
    /**
     * Set only in onVideoComplete; closeAd and onDestroy pick the closing report from it, and
     * onResume and onPause leave a finished player alone.
     */
    private boolean playerFinished = false;
    /**
     * Last current value from onVideoProgress, sent as the source type with every report.
     */
    private int playProgress = 0;
    private ImageView lpicView;
    private TextView countdownView;
    /**
     * Set only in the wrapper layout; the close listener and onConfigurationChanged use it only
     * when it is non-null.
     */
    private AdActivityContentWrapper contentWrapper = null;
    private CheckBox soundCheckBox;
    private final int placeholder = 0;

    private ClocseInterstitialAdActivityReceiver closeReceiver;

    /**
     * Static, so shared by every instance: a non-zero value blocks further downloads until a new
     * video ad's onCreate resets it to zero.
     */
    public static long downloadId;
    /**
     * Report listeners remove each URL once it is sent, so a later click only resends entries that
     * have not gone out; onResult replaces the list with a click-id version.
     */
    public ArrayList<String> clickUrls = new ArrayList<>();
    public HashMap<String, Boolean> clickFlags = new HashMap<>();
    public ArrayList<String> closeUrls = new ArrayList<>();
    public ArrayList<String> videoStartUrls = new ArrayList<>();
    public ArrayList<String> videoClickUrls = new ArrayList<>();
    public ArrayList<String> videoInfoUrls = new ArrayList<>();
    public ArrayList<String> impUrls = new ArrayList<>();
    public ArrayList<String> cnameUrls = new ArrayList<>();
    public ArrayList<String> downSuccUrls = new ArrayList<>();
    public ArrayList<String> installSuccUrls = new ArrayList<>();
    public ArrayList<String> appActiveUrls = new ArrayList<>();
    public int sinId;
    public String md5;
    public String pkgName;
    public int reportType;
    public String appName;
    public String appIcon;
    /**
     * Maps a progress value to the URLs reported when the player reaches exactly that value.
     */
    public HashMap<Integer, ArrayList<String>> progressUrls = new HashMap<>();
    public ArrayList<WordsEntity> words = new ArrayList<>();
    /**
     * Makes onVideoStart notify and report only on the first start.
     */
    boolean startReported = false;
    /**
     * Touch coordinates recorded on finger-down and finger-up; they fill click macros and travel
     * with every report as click points.
     */
    float downX;
    float downY;
    float upX;
    float upY;
    /**
     * Set by onDownloadStart; for clickType 1 onResult may replace it with the returned click URL
     * before handleDownload.
     */
    private String downloadUrl;
    /**
     * -1 until an action starts; 0 marks a click from a touch or the bridge and 2 a WebView
     * download, telling onResult and onError which action to resume.
     */
    private int clickState = -1;

    // Message 0 shows the close button once the video has ended, message 1 ticks the countdown text.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached from the finally block of onVideoComplete, so it runs even if revealing
                // the page threw. The button built in onCreate is added here for the first time;
                // before this the video layout has no close button.
                case 0:
                    try {
                        float density = InterstitialAdActivity.this.getResources().getDisplayMetrics().density;
                        double d = density;
                        int padding = (int) (0.0 * d);
                        // The base size is 23 dp in pixels, e.g. 69 px at density 3, then adjusted
                        // by Utils.getButtonSize with btnSize; padding is always zero, so only the
                        // fixed 12 px top and right margins offset it from the corner.
                        int allSize = (int) (d * 23.0);
                        allSize = Utils.getButtonSize(allSize, InterstitialAdActivity.this.btnSize, density);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(allSize, allSize, Gravity.TOP | Gravity.RIGHT);
                        lp.setMargins(padding, 12, 12, padding);
                        try {
                            // When PicUtils has no drawable for btnSize, the button is swapped for
                            // one from Utils.createCloseButton; a failure here is swallowed so the
                            // add below still runs.
                            if (PicUtils.getButtonDrawable(InterstitialAdActivity.this, InterstitialAdActivity.this.btnSize) == null) {
                                InterstitialAdActivity.this.rootLayout.removeView(InterstitialAdActivity.this.closeButton);
                                InterstitialAdActivity.this.closeButton = Utils.createCloseButton(InterstitialAdActivity.this, InterstitialAdActivity.this.btnSize);
                            }
                        } catch (Throwable e) {
                        }
                        // The tag lets applyNotchLayout find and re-place the button, and the call
                        // after the layout request does so right away with focus assumed.
                        InterstitialAdActivity.this.closeButton.setTag("closebutton");
                        InterstitialAdActivity.this.rootLayout.addView(InterstitialAdActivity.this.closeButton, lp);
                        InterstitialAdActivity.this.rootLayout.requestLayout();
                        InterstitialAdActivity.this.applyNotchLayout(true);
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    try {
                        // Stops once a tick finds waitSeconds below zero or no countdown view,
                        // which the video layout never creates. Values under 10 are zero padded:
                        // starting from 12 the ticks show 11, 10, then 09. Each tick re-posts
                        // itself one second later until onDestroy clears the queue.
                        if (InterstitialAdActivity.this.waitSeconds >= 0 && InterstitialAdActivity.this.countdownView != null) {
                            InterstitialAdActivity.this.waitSeconds--;
                            if (InterstitialAdActivity.this.waitSeconds < 10) {
                                InterstitialAdActivity.this.countdownView.setText("0" + InterstitialAdActivity.this.waitSeconds + "秒");
                            } else {
                                InterstitialAdActivity.this.countdownView.setText(InterstitialAdActivity.this.waitSeconds + "秒");
                            }
                            InterstitialAdActivity.this.handler.sendEmptyMessageDelayed(1, 1000L);
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public InterstitialAdActivity() {
    }

    /**
     * Entry point for the wrapper layout: the wrapper travels as a Sharable parcel under
     * "AdActivityContentWrapper", and the extras in b, notably "vurl", decide which layout
     * onCreate builds. NEW_TASK is set because the caller's context need not be an Activity; start
     * failures are logged, not thrown.
     */
    public static void startAd(Context context, AdActivityContentWrapper wrapper, Bundle b) {
        try {
            Intent intent = new Intent(context, InterstitialAdActivity.class);
            if (b != null) {
                intent.putExtras(b);
            }

            intent.putExtra("AdActivityContentWrapper", new Sharable(wrapper, "AdActivityContentWrapper"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            Log.e("startPushActivity", "try catch -->startPushActivity err.", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // requestFeature has to run before any content is added, so it comes before
            // super.onCreate and setContentView; a failure only leaves the title bar in place.
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Throwable e) {
        }

        super.onCreate(savedInstanceState);
        this.context = this;
        // The "vurl" extra alone selects the layout: present builds the video player with its web
        // content, absent builds the wrapper layout in the else branch. applyNotchLayout and
        // closeAd test the same extra again.
        boolean hasVideoUrl = false;
        if (this.getIntent().hasExtra("vurl")) {
            hasVideoUrl = true;
        }

        if (hasVideoUrl) {
            try {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (this.getIntent().hasExtra("vurl")) {
                    this.videoUrl = this.getIntent().getStringExtra("vurl");
                }

                if (TextUtils.isEmpty(this.videoUrl)) {
                    this.closeAd();
                }

                // Clearing the shared static guard lets one new download start from this ad;
                // handleClick, handleDownload and LPGClient start a download only while it is zero
                // and then store the new record id in it.
                downloadId = 0L;
                if (this.getIntent().hasExtra("vhtml")) {
                    this.videoHtml = this.getIntent().getStringExtra("vhtml");
                }

                if (this.getIntent().hasExtra("lpg")) {
                    this.lpgUrl = this.getIntent().getStringExtra("lpg");
                }

                if (this.getIntent().hasExtra("lpgclick")) {
                    this.clickUrls.addAll(this.getIntent().getStringArrayListExtra("lpgclick"));
                }

                if (this.getIntent().hasExtra("lpgclose")) {
                    this.closeUrls.addAll(this.getIntent().getStringArrayListExtra("lpgclose"));
                }

                if (this.getIntent().hasExtra("vs")) {
                    this.videoStartUrls.addAll(this.getIntent().getStringArrayListExtra("vs"));
                }

                if (this.getIntent().hasExtra("vc")) {
                    this.videoClickUrls.addAll(this.getIntent().getStringArrayListExtra("vc"));
                }

                if (this.getIntent().hasExtra("vi")) {
                    this.videoInfoUrls.addAll(this.getIntent().getStringArrayListExtra("vi"));
                }

                if (this.getIntent().hasExtra("imp")) {
                    this.impUrls.addAll(this.getIntent().getStringArrayListExtra("imp"));
                }

                if (this.getIntent().hasExtra("keep")) {
                    this.keep = this.getIntent().getIntExtra("keep", 0);
                }

                if (this.getIntent().hasExtra("lurl")) {
                    this.landingUrl = this.getIntent().getStringExtra("lurl");
                }

                if (this.getIntent().hasExtra("adLogo")) {
                    this.adLogoUrl = this.getIntent().getStringExtra("adLogo");
                }

                // The key is read as spelled, so senders must use exactly "closeTiem"; a missing
                // key keeps -1, which replaceCloseTime leaves alone.
                if (this.getIntent().hasExtra("closeTiem")) {
                    this.closeTime = this.getIntent().getIntExtra("closeTiem", -1);
                }

                if (this.getIntent().hasExtra(ParserTags.clickType)) {
                    this.clickType = this.getIntent().getIntExtra(ParserTags.clickType, 0);
                }

                if (this.getIntent().hasExtra("playgame")) {
                    this.playGame = this.getIntent().getBooleanExtra("playgame", false);
                }

                if (this.getIntent().hasExtra(ParserTags.adDeeplink)) {
                    this.deeplink = this.getIntent().getStringExtra(ParserTags.adDeeplink);
                }

                if (this.getIntent().hasExtra(ParserTags.words)) {
                    // Raw cast: the extra must hold WordsEntity items, or the sprite loop below
                    // throws and the catch at the end closes the ad.
                    this.words = (ArrayList) this.getIntent().getSerializableExtra(ParserTags.words);
                }

                if (this.getIntent().hasExtra("btnid")) {
                    this.btnId = this.getIntent().getIntExtra("btnid", 0);
                }

                if (this.getIntent().hasExtra("btnsz")) {
                    this.btnSize = this.getIntent().getIntExtra("btnsz", 0);
                }

                if (this.getIntent().hasExtra("isbtn")) {
                    this.isBtn = this.getIntent().getIntExtra("isbtn", 0);
                }

                if (this.getIntent().hasExtra("dtimes")) {
                    this.downloadTimes = this.getIntent().getIntExtra("dtimes", 0);
                }

                if (this.getIntent().hasExtra("noxy")) {
                    this.noXy = this.getIntent().getIntExtra("noxy", 0);
                }

                if (this.getIntent().hasExtra("uniplayappid")) {
                    this.appId = this.getIntent().getStringExtra("uniplayappid");
                }

                if (this.getIntent().hasExtra("lpic")) {
                    this.lpicUrl = this.getIntent().getStringExtra("lpic");
                }

                if (this.getIntent().hasExtra("hidedtip")) {
                    this.hideTipFlag = this.getIntent().getIntExtra("hidedtip", 0);
                }

                if (this.getIntent().hasExtra("act")) {
                    this.actType = this.getIntent().getIntExtra("act", 0);
                }

                // Black root for the video layout; children added later draw over earlier ones,
                // which the overlay order below relies on.
                this.rootLayout = new FrameLayout(this);
                this.rootLayout.setBackgroundColor(Color.BLACK);
                this.playerFinished = false;
                this.webContainer = new FrameLayout(this);
                this.webView = new WebView(this);
                this.webView.setAnimationCacheEnabled(true);
                this.webView.setDrawingCacheEnabled(true);
                this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                this.webView.setHorizontalScrollBarEnabled(false);
                this.webView.setVerticalScrollBarEnabled(true);
                this.webView.setVerticalScrollbarOverlay(true);

                // Cookies, JavaScript, DOM storage and databases are on so ad pages can run their
                // scripts, while caching is off, so every load goes to the network.
                CookieManager.getInstance().setAcceptCookie(true);
                WebSettings webSettings = this.webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setGeolocationEnabled(true);
                webSettings.setAllowFileAccess(false);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSaveFormData(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setLightTouchEnabled(true);

                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                // The explicit database path is set only below KitKat, the last releases where
                // WebView used it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webSettings.setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
                }

                // From Lollipop, https pages are allowed to load http resources as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }


                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.webView.setScrollBarSize(2);
                    this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                // The marker check must come before replacePlaceholders below, which rewrites that
                // very text. With the bridge, page script can call wzad.downloadlpg(), and neither
                // LPGClient nor LPGWebChromeClient is installed, so their click handling and
                // page-finish blur do not apply.
                if (this.isBtn == 1 && this.videoHtml != null && !this.videoHtml.isEmpty() && this.videoHtml.contains("isbtn = \"_ISBTN_\"")) {
                    this.webView.addJavascriptInterface(this, "wzad");
                } else {
                    this.webView.setWebViewClient(new InterstitialAdActivity.LPGClient());
                    this.webView.setWebChromeClient(new InterstitialAdActivity.LPGWebChromeClient());
                }

                this.webView.setDownloadListener(this);
                // Content priority: inline HTML first, then the landing URL, then the landing-page
                // image, which needs lpgUrl too. Placeholders are filled in a fixed order: close
                // time, ad logo, then the SDK and button markers.
                if (!Utils.isEmpty(this.videoHtml)) {
                    this.videoHtml = this.replaceCloseTime(this.closeTime, this.videoHtml);
                    this.videoHtml = this.replaceAdLogo(this.adLogoUrl, this.videoHtml);
                    this.videoHtml = this.replacePlaceholders(this.videoHtml);
                    this.webView.loadDataWithBaseURL("", this.videoHtml, "text/html", "UTF-8", "");
                } else if (!Utils.isEmpty(this.landingUrl)) {
                    // Dropping the client means links on the landing page bypass LPGClient's click
                    // reports; WebView downloads still reach onDownloadStart.
                    this.webView.setWebViewClient(null);
                    this.webView.loadUrl(this.landingUrl);
                } else if (!Utils.isEmpty(this.lpgUrl) && !Utils.isEmpty(this.lpicUrl)) {
                    try {
                        // The image is only requested here so it can be cached by the time the
                        // video ends; onVideoComplete shows lpicView only if AsyncImageLoader then
                        // returns a bitmap, and otherwise loads lpgUrl.
                        AsyncImageLoader.getInstance().setContext(this.context).setCacheEnabled(true).setCachePath(DownloadService.downloadDir);
                        AsyncImageLoader.getInstance().loadImage(this.lpicUrl);
                        this.lpicView = new ImageView(this.context);
                        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.CENTER;
                    } catch (Throwable e) {
                    }
                }

                this.playerView = new VideoPlayerView(this);
                this.playerView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams wvlp;
                // Game mode stacks the player above the WebView in a vertical LinearLayout,
                // keeping a landscape request and otherwise forcing portrait, so the page stays
                // visible throughout the video.
                if (this.playGame) {
                    if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    LinearLayout verticalLayout = new LinearLayout(this);
                    verticalLayout.setOrientation(LinearLayout.VERTICAL);
                    android.view.ViewGroup.LayoutParams verticalParams = new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    verticalLayout.setLayoutParams(verticalParams);
                    wvlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    verticalLayout.addView(this.playerView, wvlp);
                    wvlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    verticalLayout.addView(this.webView, wvlp);
                    this.rootLayout.addView(verticalLayout, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    // Overlay mode: the web container, with the WebView and optional image, is
                    // added first and kept INVISIBLE, then the player and the fly view are added
                    // over it; onVideoComplete hides those two and shows the container.
                    android.widget.FrameLayout.LayoutParams fillParams = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    this.webContainer.addView(this.webView, fillParams);
                    if (this.lpicView != null) {
                        this.webContainer.addView(this.lpicView, fillParams);
                        this.lpicView.setVisibility(View.GONE);
                    }

                    this.webContainer.setVisibility(View.INVISIBLE);
                    this.rootLayout.addView(this.webContainer, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    this.flyView = new NewsFlyView(this.context);
                    this.flyView.setDrawingCacheEnabled(false);
                    ArrayList<TextSprite> textSprites = new ArrayList<>();

                    // Each word becomes a sprite with an empty first argument; a colour string
                    // that Color.parseColor rejects falls back to opaque white, e.g. "#zz0000" is
                    // drawn white.
                    for (int i = 0; i < this.words.size(); ++i) {
                        int textColor;

                        try {
                            textColor = Color.parseColor(this.words.get(i).getColor());
                        } catch (IllegalArgumentException e) {
                            textColor = Color.parseColor("#ffffffff");
                        }

                        textSprites.add(new TextSprite("", this.words.get(i).getText(), textColor));
                    }

                    this.flyView.setSprites(this.context, textSprites, 60, 4);
                    this.flyView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    this.rootLayout.addView(this.playerView, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    this.rootLayout.addView(this.flyView, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                // A pre-downloaded copy is looked up as downloadDir plus the MD5 of the video URL,
                // joined with no separator, so downloadDir must end with one; if the file exists
                // it plays locally, otherwise the URL streams.
                File videoCacheFile = new File(DownloadService.downloadDir + MD5.getMD5(this.videoUrl));
                if (videoCacheFile.exists()) {
                    this.playerView.setVideoPath(videoCacheFile.getPath());
                } else {
                    this.playerView.setVideoPath(this.videoUrl);
                }

                this.playerView.setPlayerListener(this);
                // The button is built now but added to the layout only by handler message 0 after
                // the video completes; a drawable for btnId is preferred over
                // Utils.createCloseButton.
                try {
                    this.closeButton = new ImageButton(this);
                    if (PicUtils.getButtonDrawable(this.context, this.btnId) != null) {
                        this.closeButton.setBackground(PicUtils.getButtonDrawable(this.context, this.btnId));
                    } else {
                        this.closeButton = Utils.createCloseButton(this, this.btnSize);
                    }

                    this.closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InterstitialAdActivity.this.closeAd();
                        }
                    });
                } catch (Exception e) {
                }

                this.setContentView(this.rootLayout);
                int reportStrategy = this.keep;
                // This key carries a trailing space, and handleClick and LPGClient forward the
                // list to AdActivity under the same spelling, so all three must match.
                if (this.getIntent().hasExtra("downsucc ")) {
                    this.downSuccUrls.addAll(this.getIntent().getStringArrayListExtra("downsucc "));
                }

                if (this.getIntent().hasExtra("installsucc")) {
                    this.installSuccUrls.addAll(this.getIntent().getStringArrayListExtra("installsucc"));
                }

                if (this.getIntent().hasExtra("appactive")) {
                    this.appActiveUrls.addAll(this.getIntent().getStringArrayListExtra("appactive"));
                }

                if (this.getIntent().hasExtra("cname")) {
                    this.cnameUrls.addAll(this.getIntent().getStringArrayListExtra("cname"));
                }

                if (this.getIntent().hasExtra("sin")) {
                    this.sinId = this.getIntent().getIntExtra("sin", 0);
                }

                if (this.getIntent().hasExtra("md5")) {
                    this.md5 = this.getIntent().getStringExtra("md5");
                }

                if (this.getIntent().hasExtra("pkg")) {
                    this.pkgName = this.getIntent().getStringExtra("pkg");
                }

                if (this.getIntent().hasExtra("rpt")) {
                    this.reportType = this.getIntent().getIntExtra("rpt", 0);
                }

                if (this.getIntent().hasExtra("appname")) {
                    this.appName = this.getIntent().getStringExtra("appname");
                }

                if (this.getIntent().hasExtra("appicon")) {
                    this.appIcon = this.getIntent().getStringExtra("appicon");
                }

                if (this.getIntent().hasExtra("pt")) {
                    // Must be a HashMap from progress value to URL list; onVideoProgress reports a
                    // list only when the player's current value equals its key exactly.
                    this.progressUrls = (HashMap) this.getIntent().getSerializableExtra("pt");
                }

                if (this.getIntent().hasExtra("istouch")) {
                    this.touchMode = this.getIntent().getIntExtra("istouch", 0);
                }

                // Click-on-touch sends web touches to onTouch, except when the button bridge is
                // active. Otherwise touches only record coordinates for click macros and reports,
                // and returning false leaves the WebView to handle them.
                if (this.touchMode == 1 && this.isBtn != 1) {
                    this.webView.setOnTouchListener(this);
                } else {
                    this.webView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    InterstitialAdActivity.this.downX = motionEvent.getX();
                                    InterstitialAdActivity.this.downY = motionEvent.getY();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    InterstitialAdActivity.this.upX = motionEvent.getX();
                                    InterstitialAdActivity.this.upY = motionEvent.getY();
                            }

                            return false;
                        }
                    });
                }

                // The logo appears only when "hidelogo" is present and equals 0, so a missing
                // extra shows none. Source order: raw image bytes from "video_topleft_logo", then
                // the asset picked by "logoid" (0, 1 or 2, other values as 1), then the default
                // asset.
                if (this.getIntent().hasExtra("hidelogo") && this.getIntent().getIntExtra("hidelogo", 0) == 0) {
                    try {
                        float density = this.getResources().getDisplayMetrics().density;
                        ImageView ivLogo = new ImageView(this.context);
                        if (this.getIntent().hasExtra("video_topleft_logo")) {
                            byte[] logo_bytes = this.getIntent().getByteArrayExtra("video_topleft_logo");
                            ivLogo.setImageBitmap(BitmapFactory.decodeByteArray(logo_bytes, 0, logo_bytes.length));
                        } else {
                            int logoType = 0;
                            Intent intent = this.getIntent();
                            if (intent.hasExtra("logoid")) {
                                logoType = intent.getIntExtra("logoid", 1);

                                try {
                                    ivLogo.setBackgroundColor(Color.parseColor("#79000000"));
                                    ivLogo.setPadding(10, 2, 10, 2);
                                } catch (Exception e) {
                                }

                                if (logoType == 0) {
                                    ivLogo.setImageDrawable(PicUtils.getAssetDrawable(this.context, "uniplayad_logo.png"));
                                } else if (logoType == 1) {
                                    ivLogo.setImageDrawable(PicUtils.getAssetDrawable(this.context, "uniplayad_logo_jl.png"));
                                } else if (logoType == 2) {
                                    ivLogo.setImageDrawable(PicUtils.getAssetDrawable(this.context, "uniplayad_logo_ejl.png"));
                                } else {
                                    ivLogo.setImageDrawable(PicUtils.getAssetDrawable(this.context, "uniplayad_logo_jl.png"));
                                }
                            } else {
                                try {
                                    ivLogo.setBackgroundColor(Color.parseColor("#79000000"));
                                    ivLogo.setPadding(10, 2, 10, 2);
                                } catch (Exception e) {
                                }

                                ivLogo.setImageDrawable(PicUtils.getAssetDrawable(this.context, "uniplayad_logo_jl.png"));
                            }
                        }

                        int paddingDpi = (int) (0.0F * density);
                        // Fixed 200 by 80 px at the top left with 15 px margins; the tag lets
                        // applyNotchLayout move it and onVideoComplete remove it.
                        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(200, 80, Gravity.TOP | Gravity.LEFT);
                        lp.setMargins(15, 15, paddingDpi, paddingDpi);
                        ivLogo.setTag("logoImage");
                        this.rootLayout.addView(ivLogo, lp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                // Any failure while building the video layout closes the ad rather than leaving a
                // partial screen.
                this.closeAd();
            }
        } else {
            try {
                Bundle extras = this.getIntent().getExtras();
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                FrameLayout root = new FrameLayout(this);
                // Wrapper layout: a translucent black backdrop, alpha 120 of 255, with the ad
                // content centred at its own size in lpgContainer.
                root.setBackgroundColor(Color.argb(120, 0, 0, 0));
                this.lpgContainer = new FrameLayout(this);
                this.lpgContainer.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                // The parcel from startAd; a missing extras bundle or a value that is not a
                // Sharable throws into the catch below, which closes the ad.
                Sharable sharable = (Sharable) extras.getParcelable("AdActivityContentWrapper");
                if (this.getIntent().hasExtra("waitsec")) {
                    this.waitSeconds = this.getIntent().getIntExtra("waitsec", 0);
                }

                if (this.getIntent().hasExtra("noxy")) {
                    this.noXy = this.getIntent().getIntExtra("noxy", 0);
                }

                if (this.getIntent().hasExtra("uniplayappid")) {
                    this.appId = this.getIntent().getStringExtra("uniplayappid");
                }

                this.contentWrapper = (AdActivityContentWrapper) sharable.getValue();
                View contentView = this.contentWrapper.getContentView(this);
                ViewGroup.LayoutParams contentParams = this.contentWrapper.getLayoutParams();
                this.lpgContainer.addView(contentView, contentParams);
                // The content view must be a WebView, since it is cast here; its chrome client
                // calls the page's getShowUrl() once, the first time loading reaches 100.
                this.webView = (WebView) contentView;
                this.webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        if (newProgress == 100 && InterstitialAdActivity.this.showUrlPending) {
                            InterstitialAdActivity.this.webView.loadUrl("javascript:getShowUrl()");
                            InterstitialAdActivity.this.showUrlPending = false;
                        }

                    }
                });

                DisplayMetrics metrics = this.getResources().getDisplayMetrics();

                try {
                    this.closeButton = new ImageButton(this);
                    if (PicUtils.getButtonDrawable(this.context, this.btnId) != null) {
                        this.closeButton.setBackground(PicUtils.getButtonDrawable(this.context, this.btnId));
                    } else {
                        this.closeButton = Utils.createCloseButton(this, this.btnSize);
                    }
                } catch (Throwable e) {
                    Log.d(this.getClass().getName(), "Create closebutton err:" + e.getMessage());
                }

                // The button size follows the same rule as the video layout, 23 dp adjusted by
                // Utils.getButtonSize, but with zero margins on every side.
                float scaleDensity = metrics.density;
                int padding = (int) (scaleDensity * 0.0D);

                int allSize = (int) (scaleDensity * 23.0D);
                allSize = Utils.getButtonSize(allSize, this.btnSize, scaleDensity);
                final android.widget.FrameLayout.LayoutParams closeParams = new android.widget.FrameLayout.LayoutParams(allSize, allSize, Gravity.TOP | Gravity.RIGHT);
                closeParams.setMargins(padding, padding, padding, padding);
                // Lets the wrapper react before the activity closes; shared by the immediate and
                // the delayed button.
                final View.OnClickListener closeListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (InterstitialAdActivity.this.contentWrapper != null) {
                            InterstitialAdActivity.this.contentWrapper.onClose();
                        }

                        InterstitialAdActivity.this.closeAd();
                    }
                };
                // With a positive wait the countdown text sits top right, message 1 ticks it each
                // second, and a runnable swaps it for the close button after waitSeconds seconds,
                // e.g. waitsec 5 shows the button 5000 ms after onCreate. Zero or less adds the
                // button at once.
                if (this.waitSeconds > 0) {
                    try {
                        this.countdownView = new TextView(this.context);
                        this.countdownView.setText(this.waitSeconds + "秒");
                        this.countdownView.setTextColor(Color.WHITE);
                        this.countdownView.setTag("tv_waitsec");
                        this.countdownView.setPadding(0, 0, 5, 5);
                        android.widget.FrameLayout.LayoutParams flp = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
                        this.lpgContainer.addView(this.countdownView, flp);
                        this.handler.sendEmptyMessageDelayed(1, 1000L);
                        this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (PicUtils.getButtonDrawable(InterstitialAdActivity.this, InterstitialAdActivity.this.btnSize) == null) {
                                        InterstitialAdActivity.this.lpgContainer.removeView(InterstitialAdActivity.this.closeButton);
                                        InterstitialAdActivity.this.closeButton = Utils.createCloseButton(InterstitialAdActivity.this, InterstitialAdActivity.this.btnSize);
                                        // This runs after the listener assignment below, so a
                                        // replacement button needs the listener set again here.
                                        InterstitialAdActivity.this.closeButton.setOnClickListener(closeListener);
                                    }
                                } catch (Throwable e) {
                                }
                                InterstitialAdActivity.this.lpgContainer.addView(InterstitialAdActivity.this.closeButton, closeParams);
                                InterstitialAdActivity.this.lpgContainer.removeView(InterstitialAdActivity.this.countdownView);

                            }
                        }, this.waitSeconds * 1000);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        if (PicUtils.getButtonDrawable(this, this.btnSize) == null) {
                            root.removeView(this.closeButton);
                            this.closeButton = Utils.createCloseButton(this, this.btnSize);
                        }
                    } catch (Throwable e) {
                    }
                    this.lpgContainer.addView(this.closeButton, closeParams);
                }

                // Covers the button built above or swapped in the else branch; the delayed
                // runnable sets the listener itself when it replaces the button later.
                this.closeButton.setOnClickListener(closeListener);
                root.addView(this.lpgContainer);
                this.setContentView(root);
            } catch (Throwable e) {
                this.closeAd();
            }
        }

        try {
            // Shared by both layouts: the sound control adds nothing without a player, and the
            // receiver lets a broadcast of this action close whichever layout is showing.
            this.setupSoundControl();
            if (this.closeReceiver == null) {
                this.closeReceiver = new InterstitialAdActivity.ClocseInterstitialAdActivityReceiver();
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.altavel.adsdk.clocseInterstitialAdActivity");
            // From Android 13 the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it; onDestroy unregisters it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(this.closeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(this.closeReceiver, intentFilter);
            }
        } catch (Throwable e) {
        }

    }

    @JavascriptInterface
    public void downloadlpg() {
        // Called from page script through the "wzad" bridge, on the WebView's JavaScript thread
        // rather than the main thread. With clickType 1 the click waits for the GdtParser request
        // on lpgUrl and resumes in onResult; otherwise handleClick runs now with no click id.
        this.clickState = 0;
        if (this.clickType == 1) {
            HttpUtil.execute(this.lpgUrl, 263, new GdtParser(), this);
        } else {
            this.handleClick("");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Only the wrapper layout in mode 0 resizes: landscape with "video_interstitia_full"
            // fills the screen, while other orientations use "adw" and "adh" when both are
            // positive, e.g. 600 and 900 centre a 600 by 900 px box. The countdown moves to the
            // top left in both cases.
            if (Constants.mode == 0 && this.contentWrapper != null && this.lpgContainer != null) {
                Intent intent = this.getIntent();
                if (intent != null) {
                    int vw = intent.getIntExtra("adw", -1);
                    int vh = intent.getIntExtra("adh", -1);
                    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (intent.getBooleanExtra("video_interstitia_full", false)) {
                            View contentView = this.contentWrapper.getContentView(this);
                            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(Utils.getScreenWidth(this.context), Utils.getScreenHeight(this.context), Gravity.CENTER);
                            float density = this.getResources().getDisplayMetrics().density;
                            int allSize = (int) (density * 23.0D);
                            Utils.getButtonSize(allSize, this.btnSize, density);
                            // The countdown is re-added with new params instead of updated in
                            // place, so it becomes the last child and draws above the content.
                            TextView tv = (TextView) this.lpgContainer.findViewWithTag("tv_waitsec");
                            if (tv != null) {
                                this.lpgContainer.removeView(tv);
                                android.widget.FrameLayout.LayoutParams countdownParams = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                                tv.setLayoutParams(countdownParams);
                                this.lpgContainer.addView(tv, countdownParams);
                            }

                            contentView.setLayoutParams(contentParams);
                            this.lpgContainer.setLayoutParams(contentParams);
                        }
                    } else if (vw > 0 && vh > 0) {
                        View contentView = this.contentWrapper.getContentView(this);
                        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(vw, vh, Gravity.CENTER);
                        float density = this.getResources().getDisplayMetrics().density;
                        TextView tv = (TextView) this.lpgContainer.findViewWithTag("tv_waitsec");
                        if (tv != null) {
                            this.lpgContainer.removeView(tv);
                            android.widget.FrameLayout.LayoutParams countdownParams = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                            tv.setLayoutParams(countdownParams);
                            this.lpgContainer.addView(tv, countdownParams);
                        }

                        this.lpgContainer.setLayoutParams(contentParams);
                        contentView.setLayoutParams(contentParams);
                    }
                }
            }
        } catch (Throwable e) {
            // A failure returns before the blur below is scheduled.
            return;
        }

        try {
            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        InterstitialAdActivity.this.applyBlurBackground();
                    } catch (Throwable e) {
                    }

                }
            }, 500L);
        } catch (Throwable e) {
        }

    }

    /**
     * Four cases from "isMute" and "soundSwitch", each counting only when 1: with the switch, a
     * toggle starts muted or unmuted per isMute; without it, isMute gives a muted start and a
     * one-tap unmute that hides the box; with neither, nothing is added. Nothing is added without
     * a player either.
     */
    private void setupSoundControl() {
        int muteDefault = 0;
        int openAutoSilence = 0;
        if (this.getIntent().hasExtra(ParserTags.isMute) && this.getIntent().getIntExtra(ParserTags.isMute, 0) == 1) {
            muteDefault = 1;
        }

        if (this.getIntent().hasExtra(ParserTags.soundSwitch) && this.getIntent().getIntExtra(ParserTags.soundSwitch, 0) == 1) {
            openAutoSilence = 1;
        }

        this.soundCheckBox = new CheckBox(this);
        this.soundCheckBox.setTag("sound_mute");
        this.soundCheckBox.setBottom(0);
        this.soundCheckBox.setButtonDrawable(0);
        // The box's own check mark is removed, so its background alone shows the state: the mute
        // image when checked, the sound image otherwise.
        this.soundCheckBox.setBackground(PicUtils.getAssetDrawable(this.context, "uniplayad_sound.png"));

        this.soundCheckBox.setChecked(false);
        if (this.playerView != null) {
            android.widget.FrameLayout.LayoutParams lp;
            if (openAutoSilence != 0) {
                if (muteDefault != 0) {
                    this.playerView.mute();
                    this.soundCheckBox.setBackground(PicUtils.getAssetDrawable(this.context, "uniplayad_mute.png"));
                    this.soundCheckBox.setChecked(true);
                } else {
                    this.playerView.unmute();
                    this.soundCheckBox.setBackground(PicUtils.getAssetDrawable(this.context, "uniplayad_sound.png"));
                    this.soundCheckBox.setChecked(false);
                }

                this.soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        if (isChecked) {
                            InterstitialAdActivity.this.soundCheckBox.setBackground(PicUtils.getAssetDrawable(InterstitialAdActivity.this.context, "uniplayad_mute.png"));
                            InterstitialAdActivity.this.playerView.mute();
                        } else {
                            InterstitialAdActivity.this.soundCheckBox.setBackground(PicUtils.getAssetDrawable(InterstitialAdActivity.this.context, "uniplayad_sound.png"));
                            InterstitialAdActivity.this.playerView.unmute();
                        }

                    }
                });
                float density = this.getResources().getDisplayMetrics().density;
                int padding = (int) (density * 0.0D);
                // The side is Constants.sdkVersion times density, adjusted by Utils.getButtonSize;
                // it sits top right with zero margins until applyNotchLayout, when it runs,
                // re-places it.
                int ballsize = (int) (Constants.sdkVersion * density);
                ballsize = Utils.getButtonSize(ballsize, this.btnSize, density);
                lp = new android.widget.FrameLayout.LayoutParams(ballsize, ballsize, Gravity.TOP | Gravity.RIGHT);
                lp.setMargins(0, padding, padding, 0);
                this.rootLayout.addView(this.soundCheckBox, lp);
            } else if (muteDefault != 0) {
                this.playerView.mute();
                this.soundCheckBox.setBackground(PicUtils.getAssetDrawable(this.context, "uniplayad_mute.png"));

                this.soundCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InterstitialAdActivity.this.playerView.unmute();
                        InterstitialAdActivity.this.soundCheckBox.setVisibility(View.GONE);
                    }
                });
                float density = this.getResources().getDisplayMetrics().density;
                int padding = (int) (density * 0.0D);
                int ballsize = (int) (Constants.sdkVersion * density);
                ballsize = Utils.getButtonSize(ballsize, this.btnSize, density);
                lp = new android.widget.FrameLayout.LayoutParams(ballsize, ballsize, Gravity.TOP | Gravity.RIGHT);
                lp.setMargins(0, padding, padding, 0);
                this.rootLayout.addView(this.soundCheckBox, lp);
            }
        }

    }

    /**
     * Only a positive time is substituted, so -1 and 0 leave the text unchanged; String.replace
     * swaps every literal occurrence, e.g. closeTime 5 turns {_CLOSE-TIME_} into 5.
     */
    public String replaceCloseTime(int closeTime, String content) {
        if (closeTime != -1 && closeTime > 0 && content.contains("{_CLOSE-TIME_}")) {
            content = content.replace("{_CLOSE-TIME_}", closeTime + "");
        }

        return content;
    }

    /**
     * An empty or null logo URL leaves {_AD-LOGO_} in the page; otherwise every occurrence becomes
     * the URL.
     */
    public String replaceAdLogo(String adLogo, String content) {
        if (!TextUtils.isEmpty(adLogo) && content.contains("{_AD-LOGO_}")) {
            content = content.replace("{_AD-LOGO_}", adLogo);
        }

        return content;
    }

    /**
     * Fills two script markers: nsdk always becomes "yes" and isbtn takes the current isBtn, e.g.
     * isbtn = "1". onCreate checks for the isbtn marker before calling this, since the marker is
     * gone afterwards.
     */
    public String replacePlaceholders(String content) {
        if (content.contains("nsdk = \"_NEWSDK_\"")) {
            content = content.replace("nsdk = \"_NEWSDK_\"", "nsdk = \"yes\"");
        }

        if (content.contains("isbtn = \"_ISBTN_\"")) {
            content = content.replace("isbtn = \"_ISBTN_\"", "isbtn = \"" + this.isBtn + "\"");
        }

        return content;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history while there is any and is consumed; with no history it
        // returns false without passing the key to super, and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (v == this.webView) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.downX = event.getX();
                        this.downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        this.upX = event.getX();
                        this.upY = event.getY();
                        if (!TextUtils.isEmpty(this.lpgUrl)) {
                            this.clickState = 0;
                            if (this.clickType == 1 && this.touchMode == 1) {
                                HttpUtil.execute(this.lpgUrl, 263, new GdtParser(), this);
                            } else {
                                this.handleClick("");
                            }
                        }
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Marks the click handled, which turns later LPGClient.openUrl calls into no-ops, fills the
     * click macros in lpgUrl, and reports clickUrls before acting. Then, in order: a resolvable
     * deeplink opens and closes the ad; a non-http scheme opens through Utils.formatSchemeUrl if
     * resolvable; an http page that is not an APK or download link, with actType other than 2,
     * opens in AdActivity; anything else becomes a download record.
     */
    private void handleClick(String clickId) {
        try {
            this.clickHandled = true;
            this.lpgUrl = Utils.replaceClickMacros(this.lpgUrl, this.downX, this.downY, this.upX, this.upY, this.getClass().getName());
            Uri uri = Uri.parse(this.lpgUrl);
            // A URL without a scheme makes getScheme return null, so this throws, the catch only
            // logs, and nothing is opened or reported.
            String scheme = uri.getScheme().toLowerCase();
            (new ReportRule.Builder()).setUrls(this.clickUrls).setClickPoints(this.downX, this.downY, this.upX, this.upY).setExtras(Utils.getScreenWidth(this.context), Utils.getScreenHeight(this.context), Utils.getViewLocation(this.webView)).setSourceType(this.playProgress).setReportType(524).setClickId(clickId).setListener(new OnSendReportListener() {
                @Override
                public void onReportSent(String url) {
                    try {
                        // Each URL confirmed as sent is dropped from clickUrls, so a repeated
                        // click only resends those that have not gone out.
                        InterstitialAdActivity.this.clickUrls.remove(url);
                    } catch (Throwable e) {
                    }

                }
            }).build().report();
            if (VideoAd.getInstance().getLpgListener() != null) {
                VideoAd.getInstance().getLpgListener().onLpgClick();
            }

            Intent intent;
            // The deeplink wins only if some app can handle it; otherwise the flow falls through
            // to lpgUrl.
            if (!TextUtils.isEmpty(this.deeplink)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.deeplink));
                if (Utils.canHandleIntent(this.context, intent)) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    this.startActivity(intent);
                    this.closeAd();
                    return;
                }
            }

            // For a custom scheme, nothing opens and the ad stays open when no app resolves the
            // rewritten URL.
            if (!scheme.equals("http") && !scheme.equals("https")) {
                this.lpgUrl = Utils.formatSchemeUrl(this.lpgUrl);
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(this.lpgUrl));
                if (Utils.canHandleIntent(this.context, intent)) {
                    this.context.startActivity(intent);
                    this.closeAd();
                }

            } else {
                long id;
                // actType 2 forces the download path even for ordinary pages; otherwise an ".apk"
                // path suffix or Utils.isDownloadUrl decides.
                if (!uri.getPath().toLowerCase().endsWith(".apk") && !Utils.isDownloadUrl(this.lpgUrl) && this.actType != 2) {
                    // AdActivity receives the filled URL plus the deeplink, the download, install
                    // and activation report lists, the app name and package, and the button and
                    // download settings; empty values are left out.
                    intent = new Intent(this.context, AdActivity.class);
                    intent.putExtra("url", this.lpgUrl);
                    if (!TextUtils.isEmpty(this.deeplink)) {
                        intent.putExtra("dplink", this.deeplink);
                    }

                    if (!this.downSuccUrls.isEmpty()) {
                        intent.putExtra("downsucc ", this.downSuccUrls);
                    }

                    if (!this.installSuccUrls.isEmpty()) {
                        intent.putExtra("installsucc", this.installSuccUrls);
                    }

                    if (!this.appActiveUrls.isEmpty()) {
                        intent.putExtra("appactive", this.appActiveUrls);
                    }

                    if (!Utils.isEmpty(this.appName)) {
                        intent.putExtra("appname", this.appName);
                    }

                    if (!Utils.isEmpty(this.pkgName)) {
                        intent.putExtra("pkg", this.pkgName);
                    }

                    intent.putExtra("btnsz", this.btnSize);
                    intent.putExtra("btnid", this.btnId);
                    intent.putExtra("dtimes", this.downloadTimes);
                    this.context.startActivity(intent);
                    this.closeAd();
                } else {
                    // A record is inserted for every such click, but the download starts only when
                    // none is pending; startDownload then closes the ad.
                    id = this.saveRecord(this.context, this.lpgUrl);
                    if (downloadId == 0L) {
                        downloadId = id;
                        this.startDownload(id);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("InterstitialAdActivity", "try catch -->onTouchClick err.", e);
        }

    }

    @Override
    public void onResult(Object o) {
        TaskEntity taskEntity = (TaskEntity) o;
        if (263 == taskEntity.type) {
            GdtEntity ge = (GdtEntity) taskEntity.extra;
            String clickId = "";
            if (!TextUtils.isEmpty(ge.getRet()) && ge.getRet().equals("0") && !TextUtils.isEmpty(ge.getClickId())) {
                this.clickUrls = Utils.replaceClickId(this.clickUrls, ge.getClickId());
                this.downSuccUrls = Utils.replaceClickId(this.downSuccUrls, ge.getClickId());
                this.installSuccUrls = Utils.replaceClickId(this.installSuccUrls, ge.getClickId());
                this.appActiveUrls = Utils.replaceClickId(this.appActiveUrls, ge.getClickId());
                clickId = ge.getClickId();
            }

            if (this.clickState == 0) {
                if (!TextUtils.isEmpty(ge.getClickUrl(this.noXy))) {
                    this.lpgUrl = ge.getClickUrl(this.noXy);
                    if (this.lpgUrl.contains("__CLICK_ID__")) {
                        this.lpgUrl = this.lpgUrl.replaceAll("__CLICK_ID__", ge.getClickId());
                    }
                }

                this.handleClick(clickId);
            }

            if (this.clickState == 2) {
                if (!TextUtils.isEmpty(ge.getClickUrl(this.noXy))) {
                    this.downloadUrl = ge.getClickUrl(this.noXy);
                    if (this.downloadUrl.contains("__CLICK_ID__")) {
                        this.downloadUrl = this.downloadUrl.replaceAll("__CLICK_ID__", ge.getClickId());
                    }
                }

                this.handleDownload(this.downloadUrl);
            }
        }

    }

    @Override
    public void onError(Object o) {
        TaskEntity taskEntity = (TaskEntity) o;
        if (263 == taskEntity.type) {
            if (this.clickState == 0) {
                this.handleClick("");
            }

            if (this.clickState == 2) {
                this.handleDownload(this.downloadUrl);
            }
        }

    }

    /**
     * Acts only in the video layout and only when the blur extra is true: the web container is
     * snapshotted, blurred by Utils.blurBitmap and set as the root background. Called after each
     * LPGClient page load and after configuration changes.
     */
    private void applyBlurBackground() {
        try {
            if (this.getIntent().hasExtra(ParserTags.isBlur)) {
                boolean bgblur = this.getIntent().getBooleanExtra(ParserTags.isBlur, false);
                if (bgblur && this.rootLayout != null && this.webContainer != null) {
                    this.rootLayout.setBackground(null);
                    this.rootLayout.setBackground(new BitmapDrawable(Utils.blurBitmap(this.context, Utils.getViewBitmap(this.webContainer))));
                }
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Asks DownloadService to start record id with action "b" and the download-count, tip and
     * package settings; startService returns null when that service cannot be found, and then the
     * same request goes to gdService. The ad closes in every case, even when starting failed.
     */
    private void startDownload(long id) {
        try {
            Utils.showToast(this.context, "正在下载中...请稍候!");
            Intent serviceIntent = new Intent(this.context.getApplicationContext(), DownloadService.class);
            serviceIntent.putExtra("action", "b");
            serviceIntent.putExtra("id", id);
            serviceIntent.putExtra("isdown", true);
            serviceIntent.putExtra("dtimes", this.downloadTimes);
            serviceIntent.putExtra("hidedtip", this.hideTipFlag);
            serviceIntent.putExtra("pkg", this.pkgName);
            if (this.context.getApplicationContext().startService(serviceIntent) == null) {
                Intent gdIntent = new Intent(this.context.getApplicationContext(), gdService.class);
                gdIntent.putExtra("action", "b");
                gdIntent.putExtra("id", id);
                gdIntent.putExtra("isdown", true);
                gdIntent.putExtra("dtimes", this.downloadTimes);
                gdIntent.putExtra("hidedtip", this.hideTipFlag);
                gdIntent.putExtra("pkg", this.pkgName);
                this.context.getApplicationContext().startService(gdIntent);
            }
        } catch (Throwable e) {
            Log.d(this.getClass().getName(), "start download err.", e);
        }

        this.closeAd();
    }

    /**
     * Builds a Record with status 0 from the ad's package, report lists and app details and
     * returns the id from DatabaseUtils.insertRecord, which callers store in downloadId. Install
     * and activation lists are also saved in preferences under the record's package name, left
     * unset when pkgName is empty.
     */
    public long saveRecord(Context context, String apkUrl) {
        Record record = new Record();
        record.setDownloadUrl(apkUrl);
        if (!TextUtils.isEmpty(this.pkgName)) {
            record.setPackageName(this.pkgName);
        }

        // Lists are stored flattened by Utils.listToString; empty install or activation lists are
        // neither saved nor set.
        record.setClickNames(Utils.listToString(this.cnameUrls));
        record.setDownloadedReportUrls(Utils.listToString(this.downSuccUrls));

        try {
            if (!Utils.isEmpty(Utils.listToString(this.installSuccUrls))) {
                PreferencesHelper.getInstance(context).saveInstallSuccUrls(record.getPackageName(), Utils.listToString(this.installSuccUrls));
                record.setInstallSuccUrls(Utils.listToString(this.installSuccUrls));
            }

            if (!Utils.isEmpty(Utils.listToString(this.appActiveUrls))) {
                PreferencesHelper.getInstance(context).saveAppActiveUrls(record.getPackageName(), Utils.listToString(this.appActiveUrls));
                record.setAppActiveUrls(Utils.listToString(this.appActiveUrls));
            }
        } catch (Throwable e) {
        }

        record.setMd5(this.md5);
        record.setShowInterval(this.sinId);
        record.setReportType(this.reportType);
        record.setAppName(this.appName);
        record.setIconUrl(this.appIcon);
        record.setStatus(0);
        return DatabaseUtils.insertRecord(context, record);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        this.clickState = 2;
        this.downloadUrl = url;
        if (this.clickType == 1) {
            HttpUtil.execute(this.lpgUrl, 263, new GdtParser(), this);
        } else {
            this.handleDownload(url);
        }

    }

    /**
     * Only http or https URLs ending in .apk or accepted by Utils.isDownloadUrl are acted on;
     * others are ignored silently. A record is saved even when another download is pending, but
     * the click report and start happen only for the download that claims downloadId, and that
     * report removes nothing from clickUrls.
     */
    private void handleDownload(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme().toLowerCase();
            if (scheme.equals("http") || scheme.equals("https")) {
                if (uri.getPath().toLowerCase().endsWith(".apk") || Utils.isDownloadUrl(url)) {
                    long id = this.saveRecord(this.context, url);
                    if (downloadId == 0L) {
                        downloadId = id;
                        (new ReportRule.Builder()).setUrls(this.clickUrls).setClickPoints(this.downX, this.downY, this.upX, this.upY).setExtras(Utils.getScreenWidth(this.context), Utils.getScreenHeight(this.context), Utils.getViewLocation(this.webView)).setSourceType(this.playProgress).setReportType(524).build().report();
                        this.startDownload(id);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onVideoComplete(Player player) {
        try {
            if (this.soundCheckBox != null) {
                this.soundCheckBox.setVisibility(View.GONE);
            }

            this.playerFinished = true;
            (new ReportRule.Builder()).setUrls(this.videoClickUrls).setClickPoints(this.downX, this.downY, this.upX, this.upY).setSourceType(this.playProgress).setReportType(527).build().report();
            // Overlay mode: the fly view and player disappear and the container, invisible until
            // now, is shown. Of the branches below, the image one needs lpicUrl and lpgUrl with no
            // HTML or landing URL, and the plain one needs lpgUrl alone.
            if (!this.playGame) {
                this.flyView.stop();
                this.flyView.setVisibility(View.GONE);
                this.playerView.setVisibility(View.GONE);
                this.webView.requestFocus();
                this.webView.requestLayout();
                if (!Utils.isEmpty(this.lpicUrl) && Utils.isEmpty(this.landingUrl) && Utils.isEmpty(this.videoHtml) && !Utils.isEmpty(this.lpgUrl)) {
                    // The image is shown only if AsyncImageLoader already holds it; tapping it
                    // loads lpgUrl in the now hidden WebView. Without the bitmap the page loads
                    // directly.
                    if (this.lpicView != null && AsyncImageLoader.getInstance().getBitmap(this.lpicUrl) != null) {
                        this.lpicView.setBackgroundColor(Color.parseColor("#ffffff"));
                        this.lpicView.setImageBitmap(AsyncImageLoader.getInstance().getBitmap(this.lpicUrl));

                        this.lpicView.setVisibility(View.VISIBLE);
                        this.lpicView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InterstitialAdActivity.this.webView.loadUrl(InterstitialAdActivity.this.lpgUrl);
                            }
                        });
                        this.webView.setVisibility(View.INVISIBLE);
                    } else {
                        this.webView.loadUrl(this.lpgUrl);
                    }
                }

                if (Utils.isEmpty(this.landingUrl) && Utils.isEmpty(this.videoHtml) && Utils.isEmpty(this.lpicUrl) && !Utils.isEmpty(this.lpgUrl)) {
                    this.webView.loadUrl(this.lpgUrl);
                }

                // A page already loaded is reloaded as it becomes visible; a WebView with no URL
                // or still at about:blank is left alone.
                if (!Utils.isEmpty(this.webView.getUrl()) && !this.webView.getUrl().endsWith("about:blank")) {
                    this.webView.reload();
                }

                this.webContainer.setVisibility(View.VISIBLE);
            } else {
                this.playerView.stopPlayback();
            }

            (new ReportRule.Builder()).setUrls(this.impUrls).setClickPoints(this.downX, this.downY, this.upX, this.upY).setSourceType(this.playProgress).setReportType(523).build().report();
            ImageView logoImage = (ImageView) this.rootLayout.findViewWithTag("logoImage");
            if (logoImage != null) {
                this.rootLayout.removeView(logoImage);
            }

            // With no HTML, landing URL or image the ad closes right after the reports, including
            // the case where only lpgUrl was loaded above.
            if (Utils.isEmpty(this.landingUrl) && Utils.isEmpty(this.videoHtml) && Utils.isEmpty(this.lpicUrl)) {
                this.closeAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.handler.sendEmptyMessageDelayed(0, 0L);
        }

    }

    @Override
    public void onVideoError(Player player) {
        if (Utils.isEmpty(this.appId)) {
            if (VideoAd.getInstance().getListener() != null) {
                VideoAd.getInstance().getListener().onVideoAdFailed("播放失败");
            }
        } else if (VideoAd.getInstance().getStateListener() != null) {
            VideoAd.getInstance().getStateListener().onVideoEvent("播放失败", this.appId);
        }

        try {
            Utils.deleteFiles(new File(DownloadService.downloadDir), false);
        } catch (Throwable e) {
        }

        this.closeAd();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs before the framework callback on every focus change; applyNotchLayout registers its
        // notch callback only when focus is gained.
        this.applyNotchLayout(hasFocus);

        try {
            super.onWindowFocusChanged(hasFocus);
        } catch (Throwable e) {
        }

    }

    /**
     * Acts only for the video layout when the full-screen extra is present and false. The
     * NotchTools callback re-places the skip countdown at the bottom left and the logo, close
     * button and sound box at the top, each with an inset of the notch height, or 15 px with none;
     * e.g. a 90 px notch gives the logo an 80 px left and 90 px top margin.
     */
    private void applyNotchLayout(boolean hasFocus) {
        try {
            if (hasFocus && this.getIntent().hasExtra("vurl") && this.getIntent().hasExtra(ParserTags.fullScreen) && !this.getIntent().getBooleanExtra(ParserTags.fullScreen, false)) {
                NotchTools.getInstance().fitNotch(this, new OnNotchCallBack() {
                    @Override
                    public void onNotchReady(NotchProperty notchProperty) {
                        try {
                            Log.d("notchtools-videoAD", "notchProperty:" + notchProperty.getNotchHeight());
                            if (InterstitialAdActivity.this.playerView != null) {
                                // The countdown view lives inside the player and is found by tag;
                                // it is moved to the bottom left with a dark translucent
                                // background.
                                TextView skipView = (TextView) InterstitialAdActivity.this.playerView.findViewWithTag("countdowntextview");
                                if (skipView != null) {
                                    try {
                                        if (skipView.getParent() != null) {
                                            InterstitialAdActivity.this.playerView.removeView(skipView);
                                            android.widget.FrameLayout.LayoutParams skipParams = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
                                            skipView.setTextColor(Color.WHITE);
                                            skipView.setBackgroundColor(Color.parseColor("#79000000"));

                                            skipView.setPadding(10, 2, 10, 2);
                                            int inset = 15;
                                            if (notchProperty.getNotchHeight() != 0) {
                                                inset = notchProperty.getNotchHeight();
                                            }

                                            skipParams.setMargins(inset, 0, 0, inset);
                                            InterstitialAdActivity.this.playerView.addView(skipView, skipParams);
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if (InterstitialAdActivity.this.rootLayout == null) {
                                return;
                            }

                            float scaleDensity = InterstitialAdActivity.this.getResources().getDisplayMetrics().density;
                            int padding = (int) (scaleDensity * 0.0D);
                            ImageView logoImage = (ImageView) InterstitialAdActivity.this.rootLayout.findViewWithTag("logoImage");
                            if (logoImage != null) {
                                InterstitialAdActivity.this.rootLayout.removeView(logoImage);
                                int inset = 15;
                                if (notchProperty.getNotchHeight() != 0) {
                                    inset = notchProperty.getNotchHeight();
                                }

                                android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(200, 80, Gravity.TOP | Gravity.LEFT);
                                // The logo sits 10 px left of the inset, e.g. the default 15 gives
                                // a 5 px left margin.
                                lp.setMargins(inset - 10, inset, padding, padding);
                                logoImage.setTag("logoImage");
                                InterstitialAdActivity.this.rootLayout.addView(logoImage, lp);
                            }

                            View closeButton = InterstitialAdActivity.this.rootLayout.findViewWithTag("closebutton");
                            if (closeButton != null) {
                                InterstitialAdActivity.this.rootLayout.removeView(closeButton);
                                int inset = 15;
                                if (notchProperty.getNotchHeight() != 0) {
                                    inset = notchProperty.getNotchHeight();
                                }

                                int allSize = (int) (scaleDensity * 23.0D);
                                allSize = Utils.getButtonSize(allSize, InterstitialAdActivity.this.btnSize, scaleDensity);
                                android.widget.FrameLayout.LayoutParams closeParams = new android.widget.FrameLayout.LayoutParams(allSize, allSize, Gravity.TOP | Gravity.RIGHT);
                                closeParams.setMargins(padding, inset, inset, padding);

                                try {
                                    // As in handler message 0, a missing drawable for btnSize
                                    // swaps in a Utils.createCloseButton button before it is
                                    // re-added with its tag.
                                    if (PicUtils.getButtonDrawable(InterstitialAdActivity.this, InterstitialAdActivity.this.btnSize) == null) {
                                        InterstitialAdActivity.this.rootLayout.removeView(closeButton);
                                        closeButton = Utils.createCloseButton(InterstitialAdActivity.this, InterstitialAdActivity.this.btnSize);
                                    }
                                } catch (Throwable e) {
                                }

                                closeButton.setTag("closebutton");
                                InterstitialAdActivity.this.rootLayout.addView(closeButton, closeParams);
                            }

                            CheckBox soundButton = (CheckBox) InterstitialAdActivity.this.rootLayout.findViewWithTag("sound_mute");
                            if (soundButton != null) {
                                InterstitialAdActivity.this.rootLayout.removeView(soundButton);
                                int inset = 15;
                                if (notchProperty.getNotchHeight() != 0) {
                                    inset = notchProperty.getNotchHeight();
                                }

                                // The sound box is re-added at a fixed 23 dp, not the
                                // Constants.sdkVersion-based size used in setupSoundControl.
                                int ballsize = (int) (scaleDensity * 23.0D);
                                android.widget.FrameLayout.LayoutParams soundParams = new android.widget.FrameLayout.LayoutParams(ballsize, ballsize, Gravity.TOP | Gravity.RIGHT);
                                soundParams.setMargins(padding, inset, inset, padding);
                                soundButton.setTag("sound_mute");
                                InterstitialAdActivity.this.rootLayout.addView(soundButton, soundParams);
                            }
                        } catch (Throwable e) {
                        }

                    }
                }, this.rootLayout);
            }

            // Re-submits the decor view's own layout params through the window manager, whether or
            // not the notch callback was registered; failures are ignored.
            this.getWindowManager().updateViewLayout(this.getWindow().getDecorView(), this.getWindow().getDecorView().getLayoutParams());
        } catch (Throwable e) {
        }

    }

    @Override
    protected void onResume() {
        try {
            // Playback resumes only while the video is unfinished, so coming back after completion
            // does not restart it; the fly view resumes either way.
            if (this.playerView != null && !this.playerFinished) {
                this.playerView.resume();
            }

            if (this.flyView != null) {
                this.flyView.setPause(false);
            }
        } catch (Throwable e) {
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // The same rule as onResume: a finished player is not touched, while the fly view
            // always pauses.
            if (this.playerView != null && !this.playerFinished) {
                this.playerView.pause();
            }

            if (this.flyView != null) {
                this.flyView.setPause(true);
            }
        } catch (Throwable e) {
        }

        super.onPause();
    }

    /**
     * Releases the player and sends the closing report: closeUrls with a completion callback once
     * the video finished, otherwise videoInfoUrls. Because playerView is nulled here, onDestroy
     * skips its own copy of these reports.
     */
    private void closeAd() {
        try {
            if (this.playerView != null) {
                this.playerView.release();
                this.playerView = null;
            }
        } catch (Throwable e) {
            // If release throws, the same reports, callbacks and finish run here, with playerView
            // left as it was.
            try {
                if (this.playerFinished) {
                    (new ReportRule.Builder()).setUrls(this.closeUrls).setClickPoints(this.downX, this.downY, this.upX, this.upY).setSourceType(this.playProgress).setReportType(528).build().report();
                    if (Utils.isEmpty(this.appId)) {
                        if (VideoAd.getInstance().getListener() != null) {
                            VideoAd.getInstance().getListener().onVideoAdComplete();
                        }
                    } else if (VideoAd.getInstance().getStateListener() != null) {
                        VideoAd.getInstance().getStateListener().onVideoComplete(this.appId);
                    }
                } else {
                    (new ReportRule.Builder()).setUrls(this.videoInfoUrls).setClickPoints(this.downX, this.downY, this.upX, this.upY).setSourceType(this.playProgress).setReportType(526).build().report();
                }

                if (Utils.isEmpty(this.appId)) {
                    // The close callback needs the "vurl" extra, so wrapper ads send no video
                    // close event.
                    if (VideoAd.getInstance().getListener() != null && this.getIntent().hasExtra("vurl")) {
                        VideoAd.getInstance().getListener().onVideoAdClose();
                    }
                } else if (VideoAd.getInstance().getStateListener() != null && this.getIntent().hasExtra("vurl")) {
                    VideoAd.getInstance().getStateListener().onVideoClose(this.appId);
                }

                if (this.flyView != null) {
                    this.flyView.stop();
                }

                System.gc();
                // finish is skipped when the activity is already finishing, though the reports
                // above run again on each call.
                if (this.isFinishing()) {
                    return;
                }

                this.finish();
                return;
            } catch (Throwable e2) {
                return;
            }
        }

        try {
            if (this.playerFinished) {
                (new ReportRule.Builder()).setUrls(this.closeUrls).setClickPoints(this.downX, this.downY, this.upX, this.upY).setSourceType(this.playProgress).setReportType(528).build().report();
                if (Utils.isEmpty(this.appId)) {
                    if (VideoAd.getInstance().getListener() != null) {
                        VideoAd.getInstance().getListener().onVideoAdComplete();
                    }
                } else if (VideoAd.getInstance().getStateListener() != null) {
                    VideoAd.getInstance().getStateListener().onVideoComplete(this.appId);
                }
            } else {
                (new ReportRule.Builder()).setUrls(this.videoInfoUrls).setClickPoints(this.downX, this.downY, this.upX, this.upY).setSourceType(this.playProgress).setReportType(526).build().report();
            }

            if (Utils.isEmpty(this.appId)) {
                if (VideoAd.getInstance().getListener() != null && this.getIntent().hasExtra("vurl")) {
                    VideoAd.getInstance().getListener().onVideoAdClose();
                }
            } else if (VideoAd.getInstance().getStateListener() != null && this.getIntent().hasExtra("vurl")) {
                VideoAd.getInstance().getStateListener().onVideoClose(this.appId);
            }

            if (this.flyView != null) {
                this.flyView.stop();
            }

            System.gc();
            if (this.isFinishing()) {
                return;
            }

            this.finish();
        } catch (Throwable e) {
            return;
        }

    }

    @Override
    protected void onDestroy() {
        // Pending handler work is dropped first, so no countdown tick, close-button message or
        // delayed button runnable touches the views nulled below.
        this.handler.removeCallbacksAndMessages(null);
        try {
            // The closing reports and callbacks run here only when closeAd never ran and the
            // player is still held, e.g. when the activity is finished some other way.
            if (this.playerView != null) {
                if (this.playerFinished) {
                    (new ReportRule.Builder()).setUrls(this.closeUrls).setClickPoints(this.downX, this.downY, this.upX, this.upY).setSourceType(this.playProgress).setReportType(528).build().report();
                    if (Utils.isEmpty(this.appId)) {
                        if (VideoAd.getInstance().getListener() != null) {
                            VideoAd.getInstance().getListener().onVideoAdComplete();
                        }
                    } else if (VideoAd.getInstance().getStateListener() != null) {
                        VideoAd.getInstance().getStateListener().onVideoComplete(this.appId);
                    }
                } else {
                    (new ReportRule.Builder()).setUrls(this.videoInfoUrls).setClickPoints(this.downX, this.downY, this.upX, this.upY).setSourceType(this.playProgress).setReportType(526).build().report();
                }

                this.playerView.release();
                // Nulled after release so a later closeAd does not release it again.
                this.playerView = null;
                if (Utils.isEmpty(this.appId)) {
                    if (VideoAd.getInstance().getListener() != null && this.getIntent().hasExtra("vurl")) {
                        VideoAd.getInstance().getListener().onVideoAdClose();
                    }
                } else if (VideoAd.getInstance().getStateListener() != null && this.getIntent().hasExtra("vurl")) {
                    VideoAd.getInstance().getStateListener().onVideoClose(this.appId);
                }
            }

            if (this.flyView != null) {
                this.flyView.stop();
            }

            if (this.webContainer != null) {
                this.webContainer = null;
            }

            if (this.webView != null) {
                this.webView = null;
            }

            if (this.lpgContainer != null) {
                this.lpgContainer = null;
            }

            if (this.rootLayout != null) {
                this.rootLayout = null;
            }

            System.gc();
        } catch (Throwable e) {
        }

        // Unregistering throws if registration failed in onCreate; the error is only printed.
        if (this.closeReceiver != null) {
            try {
                this.unregisterReceiver(this.closeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onVideoStart(Player player) {
        if (!this.startReported) {
            if (Utils.isEmpty(this.appId)) {
                if (VideoAd.getInstance().getListener() != null) {
                    VideoAd.getInstance().getListener().onVideoAdStart();
                }
            } else if (VideoAd.getInstance().getStateListener() != null) {
                VideoAd.getInstance().getStateListener().onVideoPlay(this.appId);
            }

            (new ReportRule.Builder()).setUrls(this.videoStartUrls).setClickPoints(this.downX, this.downY, this.upX, this.upY).setSourceType(this.playProgress).setReportType(525).build().report();
            this.startReported = true;
        }
    }

    @Override
    public void onVideoProgress(Player player, int current, int total) {
        this.playProgress = current;
        if (Utils.isEmpty(this.appId)) {
            if (VideoAd.getInstance().getListener() != null) {
                VideoAd.getInstance().getListener().onVideoAdProgress(current, total);
            }
        } else if (VideoAd.getInstance().getStateListener() != null) {
            VideoAd.getInstance().getStateListener().onVideoProgress(current, total, this.appId);
        }

        try {
            if (this.progressUrls.containsKey(current)) {
                ArrayList<String> urls = this.progressUrls.get(current);
                (new ReportRule.Builder()).setUrls(urls).setClickPoints(this.downX, this.downY, this.upX, this.upY).setSourceType(this.playProgress).setReportType(529).build().report();
            }

            if (this.keep == 0) {
                int i = total / 3;
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onVideoPrepared(Player player) {
    }

    @Override
    public void onVideoStopped(Player player) {
    }

    /**
     * Closes the ad on the broadcast registered in onCreate, through the same closeAd path as the
     * close button.
     */
    class ClocseInterstitialAdActivityReceiver extends BroadcastReceiver {
        ClocseInterstitialAdActivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                InterstitialAdActivity.this.closeAd();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Chrome client for the video layout's WebView when the button bridge is off.
     */
    private class LPGWebChromeClient extends WebChromeClient {
        private LPGWebChromeClient() {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (!InterstitialAdActivity.this.isDestroyed() && !InterstitialAdActivity.this.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(InterstitialAdActivity.this, 4);
                builder.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
                result.confirm();
                return true;
            } else {
                return true;
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            result.confirm();
            return super.onJsPrompt(view, url, message, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            InterstitialAdActivity.this.setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            InterstitialAdActivity.this.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if (InterstitialAdActivity.this.isDestroyed() || InterstitialAdActivity.this.isFinishing()) {
                callback.invoke(origin, false, false);
                return;
            }
            new AlertDialog.Builder(InterstitialAdActivity.this, 4).setMessage(origin + " 请求获取您的位置信息").setCancelable(false)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    }).create().show();
        }
    }

    /**
     * Handles navigations started inside the video layout's page. The view and URL are kept in
     * fields because the clickType 1 path answers later, in onResult, where openUrl reads
     * clientUrl.
     */
    private class LPGClient extends WebViewClient implements TaskEntity.OnResultListener {
        private String clientUrl;
        private WebView clientView;

        private LPGClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            this.clientView = view;
            this.clientUrl = url;
            if (Utils.isEmpty(InterstitialAdActivity.this.lpgUrl)) {
                InterstitialAdActivity.this.lpgUrl = url;
            }

            if (InterstitialAdActivity.this.touchMode == 1) {
                return true;
            } else if (InterstitialAdActivity.this.clickType == 1) {
                HttpUtil.execute(InterstitialAdActivity.this.lpgUrl, 263, new GdtParser(), this);
                return true;
            } else {
                return this.openUrl(InterstitialAdActivity.this.clickUrls, "");
            }
        }

        /**
         * Does nothing once handleClick has run. A resolvable deeplink comes first. tel and sms
         * links open their app and keep the ad open; other custom schemes open directly, or after
         * Utils.formatSchemeUrl, and close the ad. http pages open in AdActivity with click macros
         * filled; download links are saved and start if none is pending. Each branch reports urls
         * with type 524.
         */
        private boolean openUrl(final ArrayList<String> urls, String clickId) {
            try {
                if (InterstitialAdActivity.this.clickHandled) {
                    return true;
                } else {
                    if (VideoAd.getInstance().getLpgListener() != null) {
                        VideoAd.getInstance().getLpgListener().onLpgClick();
                    }

                    Intent intent;
                    if (!Utils.isEmpty(InterstitialAdActivity.this.deeplink)) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(InterstitialAdActivity.this.deeplink));
                        if (Utils.canHandleIntent(InterstitialAdActivity.this.context, intent)) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            InterstitialAdActivity.this.context.startActivity(intent);
                            (new ReportRule.Builder()).setUrls(urls).setClickPoints(InterstitialAdActivity.this.downX, InterstitialAdActivity.this.downY, InterstitialAdActivity.this.upX, InterstitialAdActivity.this.upY).setExtras(Utils.getScreenWidth(InterstitialAdActivity.this.context), Utils.getScreenHeight(InterstitialAdActivity.this.context), Utils.getViewLocation(InterstitialAdActivity.this.webView)).setSourceType(InterstitialAdActivity.this.playProgress).setReportType(524).setClickId(clickId).setListener(new OnSendReportListener() {
                                @Override
                                public void onReportSent(String url) {
                                    try {
                                        urls.remove(url);
                                    } catch (Throwable e) {
                                    }

                                }
                            }).build().report();
                            InterstitialAdActivity.this.closeAd();
                            return true;
                        }
                    }

                    // A scheme-less URL throws here, and the catch falls back to the WebView's
                    // default decision for the stored view and URL.
                    Uri uri = Uri.parse(this.clientUrl);
                    String scheme = uri.getScheme().toLowerCase();
                    if (!scheme.equals("http") && !scheme.equals("https")) {
                        if (scheme.equals("tel")) {
                            (new ReportRule.Builder()).setUrls(urls).setClickPoints(InterstitialAdActivity.this.downX, InterstitialAdActivity.this.downY, InterstitialAdActivity.this.upX, InterstitialAdActivity.this.upY).setExtras(Utils.getScreenWidth(InterstitialAdActivity.this.context), Utils.getScreenHeight(InterstitialAdActivity.this.context), Utils.getViewLocation(InterstitialAdActivity.this.webView)).setSourceType(InterstitialAdActivity.this.playProgress).setReportType(524).setClickId(clickId).build().report();
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(this.clientUrl));
                            InterstitialAdActivity.this.context.startActivity(intent);
                            return true;
                        } else if (scheme.equals("sms")) {
                            (new ReportRule.Builder()).setUrls(urls).setClickPoints(InterstitialAdActivity.this.downX, InterstitialAdActivity.this.downY, InterstitialAdActivity.this.upX, InterstitialAdActivity.this.upY).setExtras(Utils.getScreenWidth(InterstitialAdActivity.this.context), Utils.getScreenHeight(InterstitialAdActivity.this.context), Utils.getViewLocation(InterstitialAdActivity.this.webView)).setSourceType(InterstitialAdActivity.this.playProgress).setReportType(524).setClickId(clickId).build().report();
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(this.clientUrl));
                            InterstitialAdActivity.this.context.startActivity(intent);
                            return true;
                        } else {
                            (new ReportRule.Builder()).setUrls(urls).setClickPoints(InterstitialAdActivity.this.downX, InterstitialAdActivity.this.downY, InterstitialAdActivity.this.upX, InterstitialAdActivity.this.upY).setExtras(Utils.getScreenWidth(InterstitialAdActivity.this.context), Utils.getScreenHeight(InterstitialAdActivity.this.context), Utils.getViewLocation(InterstitialAdActivity.this.webView)).setSourceType(InterstitialAdActivity.this.playProgress).setReportType(524).setClickId(clickId).build().report();
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.clientUrl));
                            if (Utils.canHandleIntent(InterstitialAdActivity.this.context, intent)) {
                                InterstitialAdActivity.this.context.startActivity(intent);
                                InterstitialAdActivity.this.closeAd();
                                return true;
                            } else {
                                this.clientUrl = Utils.formatSchemeUrl(this.clientUrl);
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse(this.clientUrl));
                                if (Utils.canHandleIntent(InterstitialAdActivity.this.context, intent)) {
                                    InterstitialAdActivity.this.context.startActivity(intent);
                                    InterstitialAdActivity.this.closeAd();
                                }

                                return true;
                            }
                        }
                    } else {
                        String path = uri.getPath().toLowerCase();
                        long id;
                        // Any ".apk" in the path, a download-looking URL or actType 2 sends the
                        // link to the download branch.
                        if (!path.endsWith(".apk") && !path.contains(".apk") && !Utils.isDownloadUrl(this.clientUrl) && InterstitialAdActivity.this.actType != 2) {
                            // The page click is reported once per activity however many links are
                            // followed.
                            if (InterstitialAdActivity.this.firstReport) {
                                InterstitialAdActivity.this.firstReport = false;
                                (new ReportRule.Builder()).setUrls(urls).setClickPoints(InterstitialAdActivity.this.downX, InterstitialAdActivity.this.downY, InterstitialAdActivity.this.upX, InterstitialAdActivity.this.upY).setExtras(Utils.getScreenWidth(InterstitialAdActivity.this.context), Utils.getScreenHeight(InterstitialAdActivity.this.context), Utils.getViewLocation(InterstitialAdActivity.this.webView)).setSourceType(InterstitialAdActivity.this.playProgress).setReportType(524).setClickId(clickId).setListener(new OnSendReportListener() {
                                    @Override
                                    public void onReportSent(String url) {
                                        try {
                                            urls.remove(url);
                                        } catch (Throwable e) {
                                        }

                                    }
                                }).build().report();
                            }

                            intent = new Intent(InterstitialAdActivity.this.context, AdActivity.class);
                            intent.putExtra("url", Utils.replaceClickMacros(this.clientUrl, InterstitialAdActivity.this.downX, InterstitialAdActivity.this.downY, InterstitialAdActivity.this.upX, InterstitialAdActivity.this.upY, "openMethod"));
                            if (!TextUtils.isEmpty(InterstitialAdActivity.this.deeplink)) {
                                intent.putExtra("dplink", InterstitialAdActivity.this.deeplink);
                            }

                            if (!InterstitialAdActivity.this.downSuccUrls.isEmpty()) {
                                intent.putExtra("downsucc ", InterstitialAdActivity.this.downSuccUrls);
                            }

                            if (!InterstitialAdActivity.this.installSuccUrls.isEmpty()) {
                                intent.putExtra("installsucc", InterstitialAdActivity.this.installSuccUrls);
                            }

                            if (!InterstitialAdActivity.this.appActiveUrls.isEmpty()) {
                                intent.putExtra("appactive", InterstitialAdActivity.this.appActiveUrls);
                            }

                            if (!Utils.isEmpty(InterstitialAdActivity.this.appName)) {
                                intent.putExtra("appname", InterstitialAdActivity.this.appName);
                            }

                            if (!Utils.isEmpty(InterstitialAdActivity.this.pkgName)) {
                                intent.putExtra("pkg", InterstitialAdActivity.this.pkgName);
                            }

                            intent.putExtra("btnsz", InterstitialAdActivity.this.btnSize);
                            intent.putExtra("btnid", InterstitialAdActivity.this.btnId);
                            intent.putExtra("dtimes", InterstitialAdActivity.this.downloadTimes);
                            InterstitialAdActivity.this.context.startActivity(intent);
                            InterstitialAdActivity.this.closeAd();
                            return true;
                        } else {
                            id = InterstitialAdActivity.this.saveRecord(InterstitialAdActivity.this.context, this.clientUrl);
                            if (InterstitialAdActivity.downloadId == 0L) {
                                InterstitialAdActivity.downloadId = id;
                                (new ReportRule.Builder()).setUrls(urls).setClickPoints(InterstitialAdActivity.this.downX, InterstitialAdActivity.this.downY, InterstitialAdActivity.this.upX, InterstitialAdActivity.this.upY).setExtras(Utils.getScreenWidth(InterstitialAdActivity.this.context), Utils.getScreenHeight(InterstitialAdActivity.this.context), Utils.getViewLocation(InterstitialAdActivity.this.webView)).setSourceType(InterstitialAdActivity.this.playProgress).setReportType(524).setClickId(clickId).setListener(new OnSendReportListener() {
                                    @Override
                                    public void onReportSent(String url) {
                                        try {
                                            urls.remove(url);
                                        } catch (Throwable e) {
                                        }

                                    }
                                }).build().report();
                                InterstitialAdActivity.this.startDownload(id);
                            }

                            // Returning false lets the WebView go on loading the link itself,
                            // whether or not a download was started.
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return super.shouldOverrideUrlLoading(this.clientView, this.clientUrl);
            }
        }

        /**
         * Each finished page refreshes the blurred background from the web container.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            InterstitialAdActivity.this.applyBlurBackground();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onResult(Object o) {
            TaskEntity taskEntity = (TaskEntity) o;
            if (263 == taskEntity.type) {
                GdtEntity ge = (GdtEntity) taskEntity.extra;
                ArrayList<String> reportList = new ArrayList<>();
                String clickId = "";
                if (!TextUtils.isEmpty(ge.getRet()) && ge.getRet().equals("0") && !TextUtils.isEmpty(ge.getClickId())) {
                    for (String reportUrl : InterstitialAdActivity.this.clickUrls) {
                        String tmpUrl = reportUrl.replaceAll("__CLICK_ID__", ge.getClickId());
                        reportList.add(tmpUrl);
                    }

                    InterstitialAdActivity.this.clickUrls = Utils.replaceClickId(InterstitialAdActivity.this.clickUrls, ge.getClickId());
                    InterstitialAdActivity.this.downSuccUrls = Utils.replaceClickId(InterstitialAdActivity.this.downSuccUrls, ge.getClickId());
                    InterstitialAdActivity.this.installSuccUrls = Utils.replaceClickId(InterstitialAdActivity.this.installSuccUrls, ge.getClickId());
                    InterstitialAdActivity.this.appActiveUrls = Utils.replaceClickId(InterstitialAdActivity.this.appActiveUrls, ge.getClickId());
                    clickId = ge.getClickId();
                    if (!Utils.isEmpty(ge.getClickUrl(InterstitialAdActivity.this.noXy))) {
                        this.clientUrl = Utils.replaceClickMacros(ge.getClickUrl(InterstitialAdActivity.this.noXy), InterstitialAdActivity.this.downX, InterstitialAdActivity.this.downY, InterstitialAdActivity.this.upX, InterstitialAdActivity.this.upY, "openMethod");
                        if (this.clientUrl.contains("__CLICK_ID__")) {
                            this.clientUrl = this.clientUrl.replaceAll("__CLICK_ID__", ge.getClickId());
                        }
                    }
                } else {
                    reportList = InterstitialAdActivity.this.clickUrls;
                }

                this.openUrl(reportList, clickId);
            }

        }

        @Override
        public void onError(Object o) {
            TaskEntity taskEntity = (TaskEntity) o;
            if (263 == taskEntity.type) {
                this.openUrl(InterstitialAdActivity.this.clickUrls, "");
            }

        }
    }
}
