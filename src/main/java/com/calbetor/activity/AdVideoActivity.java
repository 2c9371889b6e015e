/*
 * Shows a video ad's landing page: the shared video player taken from JmvdMgr sits at the top, a
 * thin load-progress bar under it, and a WebView below that loads either the ad's inline HTML or
 * its landing page. Taps, page navigations, page downloads and JavaScript calls all end in one of
 * three paths: handleClick, LPGClient.handleUrl or handleDownloadUrl. Each path sends click
 * reports, then opens a deep link, an in-app AdActivity, an external scheme or a tracked download.
 * When the ad's click type is 1, a request with task type 263 first fetches a click id and a
 * target URL. onResult or onError then resumes whichever path the clickType field records. closeAd
 * hands the player back to its parentContainer and sends the close report before the activity
 * finishes.
 */
package com.calbetor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calbetor.listener.OnSendReportListener;
import com.calbetor.video.jmvideoplay.AutoPlay.AutoPlayManager;
import com.calbetor.video.jmvideoplay.JMMediaManager;
import com.calbetor.video.jmvideoplay.JMUtils;
import com.calbetor.video.jmvideoplay.Jmvd;
import com.calbetor.video.jmvideoplay.JmvdMgr;
import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.AdEntity;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.ParserTags;
import com.altavel.adsdk.WZAdWebView;
import com.altavel.adsdk.WZAdWebViewCallback;
import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.gdService;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

/**
 * @Description: 视频落地页
 */

public class AdVideoActivity extends Activity implements View.OnTouchListener, DownloadListener, WZAdWebViewCallback, TaskEntity.OnResultListener {

    /**
     * Read from the launching intent in onCreate; most later steps read it without a null check,
     * so they depend on onCreate having found the extra.
     */
    private AdEntity adEntity;
    private RelativeLayout rootLayout;
    private WZAdWebView webView;
    /**
     * Starts as the landing page. handleClick rewrites it with click macros, onResult replaces it
     * with a resolved URL, and LPGClient fills it with the navigated URL while it is empty.
     */
    private String clickUrl;
    // 下载地址
    private String downloadUrl;
    /**
     * Copy of adEntity.clickType; the value 1 sends clicks and downloads through the task 263
     * request before they are handled.
     */
    private int adType;
    /**
     * Shared player borrowed from JmvdMgr for the life of this page; closeAd returns it to its own
     * parentContainer.
     */
    private Jmvd videoPlayer;
    private RelativeLayout relativeLayout;
    private ProgressBar progressBar;
    /**
     * Last touch-down and touch-up coordinates. They feed the click macros and every click report,
     * and are copied from the player when no inline HTML is shown.
     */
    float downX;
    float downY;
    float upX;
    float upY;
    /**
     * Static, so it is shared by every instance in the process. Each download path starts a
     * download only while it is 0 and then stores the new record id; this class never resets it.
     */
    public static long downloadId;
    private int downloadTimes;// 下载次数
    /**
     * Starts at 0. Only when it is 1 does onTouch handle clicks, and LPGClient then blocks every
     * navigation.
     */
    private int adMode = 0;

    private int stateFlag = 0;
    private int defaultState = 0x1a;
    private boolean firstLoad = true;
    /**
     * Index passed to GdtEntity.getClickUrl in LPGClient.onResult to pick the resolved link.
     */
    private int openMethodIndex = 0;
    private int noIndex = -1;
    //记录点击的类型
    private int clickType = -1;

    /**
     * The URL lists are declared further down without initializers, so they are created here,
     * empty, before onCreate copies the ad's URLs into them.
     */
    public AdVideoActivity() {
        clickUrls = new ArrayList<String>();
        downloadSuccUrls = new ArrayList<String>();
        installSuccUrls = new ArrayList<String>();
        appActiveUrls = new ArrayList<String>();
    }

    /**
     * Builds the view tree, wires the WebView clients and listeners, then loads content. A missing
     * ad extra closes the page at once.
     */
    @SuppressLint({"JavascriptInterface", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 无标题栏，竖屏显示
        try {
            // Window features must be requested before super.onCreate and setContentView. The try
            // keeps a rejected request from aborting creation.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Throwable e) {

        }
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(ParserTags.adEntity)) {
            adEntity = (AdEntity) intent.getSerializableExtra(ParserTags.adEntity);
            clickUrl = adEntity.landingPage;
            adType = adEntity.clickType;
            // The list comes fresh and empty from the constructor, so on a normal start the else
            // branch copies the ad's click URLs in.
            if (clickUrls != null && !clickUrls.isEmpty())
                clickUrls.addAll(clickUrls);
            else
                clickUrls.addAll(adEntity.clickUrls);
            downloadSuccUrls.addAll(adEntity.downSuccUrls);
            installSuccUrls.addAll(adEntity.installSuccUrls);
            appActiveUrls.addAll(adEntity.appActiveUrls);
            downloadTimes = adEntity.downloadTimes;
        } else {
            // Without an ad entity there is nothing to show; closeAd finishes the activity and
            // return skips building the layout.
            closeAd();
            return;
        }


        rootLayout = new RelativeLayout(this);
        relativeLayout = new RelativeLayout(this);
        // A generated id lets the progress bar be placed BELOW this container.
        relativeLayout.setId(JMUtils.generateViewId());
        this.setContentView(rootLayout);

        videoPlayer = JmvdMgr.getCurrentJmvd();
        if (videoPlayer != null) {
            videoPlayer.screenType = 0;
            // A view can have only one parent, so the player is detached from its feed container
            // before being added here; removeAllViews also clears that container's other children.
            ViewGroup viewgroup = (ViewGroup) videoPlayer.getParent();
            if (viewgroup != null)
                viewgroup.removeAllViews();

            // When the player's saved switch state is 3 and autoplay is off, playback is started
            // again here.
            int state = videoPlayer.getSwitchParentState();
            if (state == 3
                    && !videoPlayer.isAutoPlayEnabled())
                videoPlayer.startVideo();//开始暂停播放
            videoPlayer.setUpLayout();

            // Keeps the player's current pixel height; only the width stretches to the screen.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoPlayer.getHeight());
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(videoPlayer, p);
            // The scale button toggles orientation and the fullscreen flags. The actual resize is
            // left to onConfigurationChanged.
            videoPlayer.getScaleView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Player state 6 ignores the scale button.
                    if (videoPlayer.currentState == 6)
                        return;
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        setFullscreen(true);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        setFullscreen(false);

                    }
                }
            });
            // 设置返回键
            ImageView backView = videoPlayer.getBackView();
            if (backView != null) {
                backView.setVisibility(View.VISIBLE);
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In landscape, back leaves fullscreen and shrinks the player; in portrait
                        // it closes the page.
                        if (AdVideoActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            AdVideoActivity.this.setFullscreen(false);
                            updateVideoLayout(false);
                        } else {
                            closeAd();
                        }
                    }
                });
            }
            // Autoplay is stopped while the player is shown here so it cannot be moved elsewhere;
            // closeAd resumes it.
            if (videoPlayer.isAutoPlayEnabled()) {
                AutoPlayManager.getInstance().stopAutoPlay();
            }
            try {
                videoPlayer = JmvdMgr.getCurrentJmvd();
            } catch (Throwable e) {

            }
        }
        //添加视频播放view到顶部
        RelativeLayout.LayoutParams relativelayout_bottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Child order is video container, then progress bar, then WebView. Each later child is
        // placed BELOW the id of the one added before it.
        rootLayout.addView(relativeLayout);
        //创建进度条
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(JMUtils.generateViewId());
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.parseColor("#1397e1"), Color.parseColor("#00deff")});

        progressBar.setProgressDrawable(gd);
        // The bar is 3 pixels high and as wide as the screen.
        RelativeLayout.LayoutParams progressbar_bottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 3);
        progressbar_bottom.addRule(RelativeLayout.BELOW, relativeLayout.getId());
        progressbar_bottom.addRule(RelativeLayout.CENTER_VERTICAL);// 居中显示
        rootLayout.addView(progressBar, progressbar_bottom);
        webView = new WZAdWebView(this);
        webView.setId(JMUtils.generateViewId());
        webView.setAd(this.adEntity);
        webView.setWebClick(this);
        // WebView占满整个屏幕
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        webView.setLayoutParams(lp);
        webView.setAnimationCacheEnabled(true);// 激活WebView为动画做优化
        webView.setDrawingCacheEnabled(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        // 设置WebChromeClient
        WebChromeClient wvcc = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility())
                        progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                super.onProgressChanged(view, progress);
            }
        };
        webView.setWebChromeClient(wvcc);

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);

        // 设置javaScript可用
        WebSettings settings = webView.getSettings();
        // 支持javascript
        settings.setJavaScriptEnabled(true);
        // Cookies, JavaScript, DOM storage and popup windows are enabled for ad pages; file access
        // is off and the page is always loaded without cache.
        settings.setDefaultTextEncodingName("utf-8");
        // 支持通过JS打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        // 设置是否允许访问文件数据
        settings.setAllowFileAccess(false);
        // 设置是否支持缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        // 启动缓存
        settings.setSaveFormData(true);
        // 设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLightTouchEnabled(true);
        // 设置为使用webview推荐的窗口，优先使用wide viewport
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // 设置渲染的优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Before KitKat a database path has to be given explicitly for setDatabaseEnabled to take
        // effect.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            settings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Lets https landing pages load http resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.setScrollBarSize(2);
            // Software layers for the WebView from Jelly Bean on.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        // The test runs before replacePlaceholders swaps the isbtn placeholder, so it sees the raw
        // marker. Only then is this activity exposed as "wzad" to the page, which can call
        // getFVideoHeight and downloadlpg. Otherwise LPGClient intercepts navigation.
        if (adEntity.adPriority == 1 && adEntity.videoHtml != null && !adEntity.videoHtml.isEmpty() && adEntity.videoHtml.contains("isbtn = \"_ISBTN_\"")) {
            webView.addJavascriptInterface(this, "wzad");
        } else {
            webView.setWebViewClient(new LPGClient());
            webView.setWebChromeClient(new LPGWebChromeClient());
        }

        // With adMode 0 this branch is never taken and the WebView only records coordinates.
        if (this.adMode == 1 && adEntity.adPriority != 1)
            webView.setOnTouchListener(this);
        else
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Records coordinates only; returning false leaves the event to the WebView,
                    // so links and page scripts still react to it.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            upX = event.getX();
                            upY = event.getY();
                            break;
                    }
                    return false;
                }
            });


        // Page downloads go to onDownloadStart.
        webView.setDownloadListener(this);



        // 如果传入的有videoHtml，直接加载
        if (!Utils.isEmpty(adEntity.videoHtml)) {
            // Placeholders are filled before loading. The HTML is loaded with an empty base URL,
            // so relative links have no origin to resolve against.
            adEntity.videoHtml = replacePlaceholders(adEntity.videoHtml);
            webView.loadDataWithBaseURL("", adEntity.videoHtml, "text/html", "UTF-8", "");
        } else {
            try {
                // With no inline HTML, the player's last touch points stand in for the click
                // coordinates. A null player throws here and is caught, leaving them at 0.
                downX = videoPlayer.downX;
                downY = videoPlayer.downY;
                upX = videoPlayer.upX;
                upY = videoPlayer.upY;
            } catch (Throwable e) {

            }
            //如果有实际url的直接加载
            webView.loadUrl(adEntity.landingPage);
        }


        RelativeLayout.LayoutParams relativelayout_top = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Fills the rest of the screen under the progress bar.
        relativelayout_top.addRule(RelativeLayout.BELOW, progressBar.getId());
        relativelayout_top.addRule(RelativeLayout.CENTER_VERTICAL);// 居中显示
        rootLayout.addView(webView, relativelayout_top);

    }

    //设置为横屏或竖屏全屏
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            // 设置成横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            // 设置成竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 如果是横屏
            updateVideoLayout(true);
        } else {// 竖屏
            updateVideoLayout(false);
        }
    }

    /**
     * Portrait size of the player, captured the first time it goes full and reused to restore it.
     * Example: 1080x608 is saved, the player becomes screen-sized, then returns to 1080x608. The
     * fields stay 0 until the first switch to full.
     */
    private float savedHeight;
    private float savedWidth;

    //更改全屏
    public void updateVideoLayout(boolean full) {

        // screenType 2 marks fullscreen and 0 marks normal on this page; closeAd sets 1 when the
        // player returns to its feed.
        if (full) {
            videoPlayer.screenType = 2;
            if (savedHeight == 0 || savedWidth == 0) {
                savedHeight = videoPlayer.getHeight();
                savedWidth = videoPlayer.getWidth();
            }
            Jmvd.setFullscreenFlag(this);
            // The same params object is set on both the player and its container, so both take the
            // full screen size.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(Utils.getScreenWidth(this), Utils.getScreenHeight(this));
            videoPlayer.setLayoutParams(p);
            relativeLayout.setLayoutParams(p);
        } else {
            // 恢复原来的大小
            videoPlayer.screenType = 0;
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams((int) savedWidth, (int) savedHeight);
            videoPlayer.setLayoutParams(p);
            relativeLayout.setLayoutParams(p);
        }

        // Refreshes the scale button image to match screenType.
        videoPlayer.updateScaleImage();

    }

    @JavascriptInterface
    public int getFVideoHeight() {
        return videoPlayer != null ? videoPlayer.getHeight() : 0;
    }

    @JavascriptInterface
    public void downloadlpg() {
        // 广点通下载类型，需要走服务器解析后点击
        if (adEntity != null && adEntity.clickType == 1) {
            HttpUtil.execute(adEntity.landingPage, 263, new GdtParser(), this);
        } else
            handleClick("");
    }

    /**
     * 记录点击坐标，抬起时处理点击
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            if (view == webView) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        if (!TextUtils.isEmpty(clickUrl)) {
                            //记录点击的类型
                            clickType = 0;
                            //对于广点通广告，发送点击监控，解析最终的落地页地址
                            if (adType == 1 && adMode == 1) {
                                // Task 263 replies to onResult or onError of this activity, which
                                // finish the click.
                                HttpUtil.execute(clickUrl, 263, new GdtParser(), this);
                            } else
                                handleClick("");
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 处理点击事件
     */
    private void handleClick(String clickId) {
        try {
            //标记点击已处理，避免重复点击
            clickHandled = true;

            //需要对链接进行变换
            clickUrl = Utils.replaceClickMacros(clickUrl, downX, downY, upX, upY, this.getClass().getName());
            Uri uri = Uri.parse(clickUrl);
            String scheme = uri.getScheme().toLowerCase();

            // 发送视频点击监测

            try {
                //发送监控
                String viewportInfo = "";
                // Viewport info describes the player when the page has no inline HTML, otherwise
                // the WebView.
                if (videoPlayer != null && adEntity != null && Utils.isEmpty(adEntity.videoHtml)) {
                    viewportInfo = Utils.getViewLocation(videoPlayer);
                } else {
                    viewportInfo = Utils.getViewLocation(webView);
                }

                // Source type is playback position in whole seconds: the cast applies before the
                // division, so 12500 ms gives 12.
                new ReportRule.Builder().
                        setUrls(clickUrls).
                        setClickPoints(downX, downY, upX, upY).
                        setSourceType((int) JMMediaManager.getCurrentPosition() / 1000).
                        setReportType(524).
                        setExtras(Utils.getDeviceWidth(getBaseContext()), Utils.getDeviceHeight(getBaseContext()), viewportInfo).
                        setClickId(clickId).
                        setListener(new OnSendReportListener() {
                            // Each URL that was sent is removed from this list and from the
                            // player's entity, so a later click does not send the same tracker
                            // again.
                            @Override
                            public void onReportSent(String usedUrl) {
                                try {
                                    clickUrls.remove(usedUrl);
                                    if (videoPlayer != null && videoPlayer.adEntity != null && videoPlayer.adEntity.clickUrls != null)
                                        videoPlayer.adEntity.clickUrls.remove(usedUrl);
                                } catch (Throwable e) {

                                }
                            }
                        }).
                        build().
                        report();
            } catch (Throwable e) {

            }
            try {
                // Tells the feed listener whether any click URLs remained to report; a null player
                // is caught and ignored.
                if (videoPlayer.feedVideoListener != null && videoPlayer.getJMobFeedAd() != null) {
                    if (clickUrls != null && !clickUrls.isEmpty())
                        videoPlayer.feedVideoListener.onAdClicked(true, videoPlayer.getJMobFeedAd());
                    else
                        videoPlayer.feedVideoListener.onAdClicked(false, videoPlayer.getJMobFeedAd());
                }
            } catch (Throwable e) {

            }


            Intent local = null;
            // The deep link is used only if some app can resolve it; otherwise the clickUrl scheme
            // decides.
            if (!TextUtils.isEmpty(adEntity.deepLink)) {
                local = new Intent(Intent.ACTION_VIEW, Uri.parse(adEntity.deepLink));
            }
            if (local != null && Utils.canHandleIntent(this, local)) {
                local.setAction(Intent.ACTION_VIEW);
                local.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(local);
            } else {
                if (scheme.equals("http") || scheme.equals("https")) {
                    String path = uri.getPath().toLowerCase();
                    // An http(s) link opens in AdActivity unless its path ends in .apk,
                    // Utils.isDownloadUrl matches it, or the action type is 2. The install and
                    // active lists are passed only when the ad's own lists are non-empty.
                    if (!path.endsWith(".apk") && !Utils.isDownloadUrl(clickUrl) && adEntity.actionType != 2) {
                        local = new Intent(this, AdActivity.class);
                        local.putExtra("url", clickUrl);
                        if (!TextUtils.isEmpty(adEntity.deepLink)) {
                            local.putExtra("dplink", adEntity.deepLink);
                        }
                        if (!adEntity.downSuccUrls.isEmpty()) {
                            local.putExtra("downsucc ", downloadSuccUrls);
                        }

                        if (!adEntity.installSuccUrls.isEmpty()) {
                            local.putExtra("installsucc", installSuccUrls);
                        }

                        if (!adEntity.appActiveUrls.isEmpty()) {
                            local.putExtra("appactive", appActiveUrls);
                        }

                        if (!Utils.isEmpty(adEntity.appName)) {
                            local.putExtra("appname", adEntity.appName);
                        }

                        if (!Utils.isEmpty(adEntity.packageName)) {
                            local.putExtra("pkg", adEntity.packageName);
                        }


                        local.putExtra("btnsz", adEntity.adGroup);
                        local.putExtra("btnid", adEntity.adWeight);
                        local.putExtra("dtimes", adEntity.downloadTimes);

                        startActivity(local);
                    } else {
                        // The record is inserted on every such click, but the download starts only
                        // while the static downloadId is still 0.
                        long id = saveRecord(this, clickUrl);
                        if (downloadId == 0) {
                            downloadId = id;
                            startDownload(id);
                        }
                    }
                } else {
                    // Non-http schemes are normalized and opened only when an app resolves them;
                    // otherwise nothing happens.
                    clickUrl = Utils.formatSchemeUrl(clickUrl);
                    local = new Intent();
                    local.setAction(Intent.ACTION_VIEW);
                    local.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    local.setData(Uri.parse(clickUrl));
                    if (Utils.canHandleIntent(this, local))
                        startActivity(local);
                }
            }


        } catch (Exception e) {
            Log.e("InterstitialAdActivity", "try catch -->onTouchClick err.", e);
        }
    }

    @Override
    public void onResult(final Object o) {
        TaskEntity obj = (TaskEntity) o;
        if (263 == obj.type) {
            GdtEntity entity = (GdtEntity) obj.extra;
            String interactiveID = "";
            if (!TextUtils.isEmpty(entity.getRet()) && entity.getRet().equals("0") && !TextUtils.isEmpty(entity.getClickId())) {
                clickUrls = Utils.replaceClickId(clickUrls, entity.getClickId());
                downloadSuccUrls = Utils.replaceClickId(downloadSuccUrls, entity.getClickId());
                installSuccUrls = Utils.replaceClickId(installSuccUrls, entity.getClickId());
                appActiveUrls = Utils.replaceClickId(appActiveUrls, entity.getClickId());
                interactiveID = entity.getClickId();
            }
            //等待广点通返回后，再处理点击
            if (clickType == 0) {
                if (!TextUtils.isEmpty(entity.getClickUrl(adEntity.gdtIndex))) {
                    clickUrl = entity.getClickUrl(adEntity.gdtIndex);
                    if (clickUrl.contains("__CLICK_ID__")) {
                        // replaceAll takes a regex; this placeholder has no special characters, so
                        // it matches literally.
                        clickUrl = clickUrl.replaceAll("__CLICK_ID__", entity.getClickId());
                    }
                }
                handleClick(interactiveID);
            }
            //下载类型的点击
            if (clickType == 2) {
                if (!TextUtils.isEmpty(entity.getClickUrl(adEntity.gdtIndex))) {
                    downloadUrl = entity.getClickUrl(adEntity.gdtIndex);
                    if (downloadUrl.contains("__CLICK_ID__")) {
                        downloadUrl = downloadUrl.replaceAll("__CLICK_ID__", entity.getClickId());
                    }
                }
                handleDownloadUrl(downloadUrl);
            }
        }
    }

    @Override
    public void onError(Object o) {
        TaskEntity obj = (TaskEntity) o;
        if (263 == obj.type) {
            if (clickType == 0)
                handleClick("");

            if (clickType == 2) {
                handleDownloadUrl(downloadUrl);
            }
        }
    }

    /**
     * 启动下载
     *
     * @param id
     */
    private void startDownload(long id) {
        try {
            Utils.showToast(this, "正在下载中...请稍候!");
            Intent intent = new Intent(getApplicationContext(),
                    com.altavel.adsdk.DownloadService.class);
            intent.putExtra("action", "b");
            intent.putExtra("id", id);
            intent.putExtra("isdown", true);
            intent.putExtra("dtimes", downloadTimes);


            intent.putExtra("hidedtip", adEntity.adFlags);
            intent.putExtra("pkg", adEntity.packageName);


            //DownloadService未能启动时，改用gdService启动下载
            if (getApplicationContext().startService(intent) == null) {
                Intent local = new Intent(
                        getApplicationContext(),
                        gdService.class);
                local.putExtra("action", "b");
                local.putExtra("id", id);
                local.putExtra("isdown", true);
                local.putExtra("dtimes", downloadTimes);
                local.putExtra("hidedtip", adEntity.adFlags);
                local.putExtra("pkg", adEntity.packageName);

                getApplicationContext().startService(local);

            }
        } catch (Throwable e) {
            Log.d(this.getClass().getName(), "start download err.", e);
        }
    }

    public ArrayList<String> clickUrls;
    private final int zero = 0x0;
    // 下载成功上报地址（广点通相关）
    public ArrayList<String> downloadSuccUrls;
    // 安装成功上报地址（广点通相关）
    public ArrayList<String> installSuccUrls;
    // 激活成功上报地址（广点通相关）
    public ArrayList<String> appActiveUrls;
    private boolean clickHandled = false;
    //保存数据并返回id
    public long saveRecord(Context context, String url) {
        Record local = new Record();
        local.setDownloadUrl(url);
        if (!TextUtils.isEmpty(adEntity.packageName)) {
            local.setPackageName(adEntity.packageName);
        }
        local.setClickNames(Utils.listToString(adEntity.clickNames));
        local.setDownloadedReportUrls(Utils.listToString(downloadSuccUrls));
        try {
            //安装成功上报地址不为空时先保存一份，以防下载完成后还未安装就退出的情况
            if (!Utils.isEmpty(Utils.listToString(installSuccUrls))) {
                PreferencesHelper.getInstance(context).saveInstallSuccUrls(local.getPackageName(), Utils.listToString(installSuccUrls));
                local.setInstallSuccUrls(Utils.listToString(installSuccUrls));
            }
            //如果激活上报地址不为空，
            if (!Utils.isEmpty(Utils.listToString(appActiveUrls))) {
                PreferencesHelper.getInstance(context).saveAppActiveUrls(local.getPackageName(), Utils.listToString(appActiveUrls));
                local.setAppActiveUrls(Utils.listToString(appActiveUrls));
            }

        } catch (Throwable e) {

        }

        local.setMd5(adEntity.md5Hash);
        local.setShowInterval(adEntity.showInterval);
        local.setReportType(adEntity.reportType);
        local.setAppName(adEntity.appName);
        local.setIconUrl(adEntity.appIcon);
        // Status 0 marks a new record.
        local.setStatus(0);

        return DatabaseUtils.insertRecord(context, local);
    }

    /**
     * 下载
     */
    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        //点击类型为下载类型，需要根据不同的广告类型处理
        //广点通自己的下载
        clickType = 2;
        downloadUrl = url;

        if (adType == 1) {
            HttpUtil.execute(clickUrl, 263, new GdtParser(), this);
        } else
            handleDownloadUrl(url);

    }

    /**
     * Only http(s) URLs whose path ends in .apk or that Utils.isDownloadUrl matches start a
     * download; anything else is ignored. A null or schemeless URL throws and is caught.
     */
    private void handleDownloadUrl(String url) {
        try {

            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme().toLowerCase();

            if (scheme.equals("http") || scheme.equals("https")) {

                String path = uri.getPath().toLowerCase();
                if (path.endsWith(".apk") || Utils.isDownloadUrl(url)) {

                    long id = saveRecord(this, url);
                    if (downloadId == 0) {
                        downloadId = id;


                        //下载前手动发送点击监控

                        new ReportRule.Builder().
                                setUrls(clickUrls).
                                setClickPoints(downX, downY, upX, upY).
                                setSourceType((int) JMMediaManager.getCurrentPosition() / 1000).
                                setReportType(524).
                                build().
                                report();

                        startDownload(id);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAdReady() {
    }


    @Override
    public void onPageLoaded(WebView view) {
    }

    @Override
    public void onClickHandled(WebView view, boolean isImpressionTrack) {
        try {
            if (videoPlayer.feedVideoListener != null && videoPlayer.getJMobFeedAd() != null) {
                if (clickUrls != null && !clickUrls.isEmpty())
                    videoPlayer.feedVideoListener.onAdClicked(true, videoPlayer.getJMobFeedAd());
                else
                    videoPlayer.feedVideoListener.onAdClicked(false, videoPlayer.getJMobFeedAd());
            }
        } catch (Throwable e) {

        }
    }

    @Override
    protected void onResume() {
        // The shared player's state is restored when the page returns and saved and paused when it
        // leaves, so playback follows this page's visibility.
        Jmvd.restoreState();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Jmvd.saveStateAndPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Marks the player as not replaceable while it belongs to this page; closeAd sets it back
        // to true.
        super.onStop();
        Log.d(this.getClass().getName(), "feedvideo-->onStop");
        if (videoPlayer != null)
            videoPlayer.setCanReplace(false);

    }

    @Override
    protected void onDestroy() {
        // Dropping the WebView and emptying the video container detach both views even when
        // closeAd did not run.
        if (rootLayout != null && webView != null) {
            rootLayout.removeView(webView);
            webView = null;
        }
        if (relativeLayout != null) {
            relativeLayout.removeAllViews();
        }

        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onBackPressed() {

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreen(false);
            updateVideoLayout(false);
        } else {
            closeAd();
            super.onBackPressed();
        }
    }

    /**
     * 关闭广告
     */
    private void closeAd() {
        try {
            if (rootLayout != null && webView != null) {
                rootLayout.removeView(webView);
                webView = null;
            }

            if (videoPlayer != null) {
                videoPlayer.setCanReplace(true);
                // The player must leave this container before it is added back to parentContainer,
                // since a view can have only one parent.
                relativeLayout.removeView(videoPlayer);
                videoPlayer.parentContainer.addView(videoPlayer);
                videoPlayer.screenType = 1;
                // Stores the current state so the feed can tell on the next switch whether to
                // restart playback.
                videoPlayer.setSwitchParentState(videoPlayer.currentState);

                if (videoPlayer.isAutoPlayEnabled()) {
                    AutoPlayManager.getInstance().resumeAutoPlay();
                }
                if (videoPlayer.getBackView() != null)
                    videoPlayer.getBackView().setVisibility(View.GONE);
            }

            //发送关闭监控
            new ReportRule.Builder().
                    setUrls(adEntity.lpgCloseUrls).
                    setReportType(528).
                    setListener(new OnSendReportListener() {
                        @Override
                        public void onReportSent(String usedUrl) {
                            try {
                                adEntity.lpgCloseUrls.remove(usedUrl);
                                // Both the plain URL and the form with a trailing "@@" are
                                // removed, so neither is sent again on a later close.
                                adEntity.lpgCloseUrls.remove(usedUrl + "@@");
                                if (videoPlayer != null && videoPlayer.adEntity != null && videoPlayer.adEntity.lpgCloseUrls != null) {
                                    videoPlayer.adEntity.lpgCloseUrls.remove(usedUrl);
                                }

                            } catch (Throwable e) {

                            }
                        }
                    }).
                    build().
                    report();


            finish();
        } catch (Throwable e) {
            finish();
        }

    }

    /**
     * Fills the HTML markers before loading: the new-SDK marker becomes "yes" and the button
     * marker takes adPriority, so `isbtn = "_ISBTN_"` with priority 1 becomes `isbtn = "1"`.
     * Errors return the HTML as it was.
     */
    public String replacePlaceholders(String html) {
        try {
            // 替换html中的新sdk标记和按钮类型占位符
            if (html.contains("nsdk = \"_NEWSDK_\"")) {
                html = html.replace("nsdk = \"_NEWSDK_\"", "nsdk = \"yes\"");
            }
            if (html.contains("isbtn = \"_ISBTN_\"")) {
                html = html.replace("isbtn = \"_ISBTN_\"", "isbtn = \"" + adEntity.adPriority + "\"");
            }
        } catch (Throwable e) {
        }
        return html;
    }

    /**
     * Routes every navigation in the landing page through click reporting and the open or download
     * decision. It also receives task 263 replies for navigations that need a click id.
     */
    private class LPGClient extends WebViewClient implements TaskEntity.OnResultListener {

        /**
         * The last view and URL seen by shouldOverrideUrlLoading; handleUrl acts on this url, and
         * onResult may replace it with the resolved link.
         */
        private WebView webView;
        private String url;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            this.webView = webView;
            this.url = url;

            if (Utils.isEmpty(clickUrl))
                clickUrl = url;

            if (adMode == 1)
                return true;

            if (adType == 1) {
                HttpUtil.execute(clickUrl, 263, new GdtParser(), this);
                return true;
            }
            return handleUrl(clickUrls, "");
        }

        /**
         * Returns true when the WebView must not load the URL itself. After a click has been
         * handled, every call returns true at once; this method does not set clickHandled itself.
         */
        private boolean handleUrl(final ArrayList<String> urls, String clickId) {
            try {

                if (clickHandled)
                    return true;

                try {
                    //发送视频点击监测

                    String viewportInfo = "";
                    if (videoPlayer != null && adEntity != null && Utils.isEmpty(adEntity.videoHtml)) {
                        viewportInfo = Utils.getViewLocation(videoPlayer);
                    } else {
                        viewportInfo = Utils.getViewLocation(AdVideoActivity.this.webView);
                    }

                    new ReportRule.Builder().
                            setUrls(urls).
                            setClickPoints(downX, downY, upX, upY).
                            setExtras(Utils.getDeviceWidth(getBaseContext()), Utils.getDeviceHeight(getBaseContext()), viewportInfo).
                            setSourceType((int) JMMediaManager.getCurrentPosition() / 1000).
                            setReportType(524).
                            setClickId(clickId).
                            setListener(new OnSendReportListener() {
                                @Override
                                public void onReportSent(String usedUrl) {
                                    try {
                                        urls.remove(usedUrl);
                                        if (videoPlayer != null && videoPlayer.adEntity != null && videoPlayer.adEntity.clickUrls != null)
                                            videoPlayer.adEntity.clickUrls.remove(usedUrl);

                                    } catch (Throwable e) {

                                    }
                                }
                            }).
                            build().
                            report();

                } catch (Throwable e) {

                }

                try {
                    if (videoPlayer.feedVideoListener != null && videoPlayer.getJMobFeedAd() != null) {
                        // The listener gets feedAdShown, which is then cleared, so only the first
                        // click can report true.
                        videoPlayer.feedVideoListener.onAdClicked(videoPlayer.feedAdShown, videoPlayer.getJMobFeedAd());
                        videoPlayer.feedAdShown = false;
                    }
                } catch (Throwable e) {

                }


                Intent local = null;
                // A resolvable deep link is opened instead of the navigation.
                if (!Utils.isEmpty(adEntity.deepLink)) {
                    local = new Intent(Intent.ACTION_VIEW, Uri.parse(adEntity.deepLink));

                    if (Utils.canHandleIntent(AdVideoActivity.this, local)) {
                        local.setAction(Intent.ACTION_VIEW);
                        local.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(local);
                        return true;
                    }
                }
                // Works on the stored url, which onResult may have replaced with the resolved
                // link.
                String toUrl = url;


                Uri uri = Uri.parse(toUrl);
                String scheme = uri.getScheme().toLowerCase();
                if (scheme.equals("http") || scheme.equals("https")) {
                    String path = uri.getPath().toLowerCase();
                    // Wider than handleClick's test: any path containing .apk, or action type 2,
                    // counts as a download. The navigation is blocked even when a download is
                    // already running.
                    if (path.endsWith(".apk") || path.contains(".apk") || Utils.isDownloadUrl(toUrl) || adEntity.actionType == 2) {
                        long id = saveRecord(AdVideoActivity.this, toUrl);
                        if (downloadId == 0) {
                            downloadId = id;
                            startDownload(id);
                        }
                        return true;
                    }

                    // Cleared on the first http page; nothing else reads it here.
                    if (firstLoad) {
                        firstLoad = false;
                    }
                    //图片宽度适配屏幕
                    webView.loadUrl("javascript:var imgs = document.getElementsByTagName('img');" + "for(var i = 0; i<imgs.length; i++){" + "imgs[i].style.width = '100%';" + "imgs[i].style.height = 'auto';" + "}");

                    webView.loadUrl(toUrl);
                    return false;
                } else if (scheme.equals("tel")) {

                    // tel and sms links are handed to the system dialer or messaging app.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(toUrl));
                    startActivity(intent);
                    return true;
                } else if (scheme.equals("sms")) {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(toUrl));
                    startActivity(intent);
                    return true;
                } else {
                    // Other schemes open directly if an app resolves them; otherwise they are
                    // normalized and retried. The navigation is blocked either way.
                    local = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    if (Utils.canHandleIntent(AdVideoActivity.this, local)) {
                        startActivity(local);
                        return true;
                    } else {
                        url = Utils.formatSchemeUrl(url);
                        local = new Intent();
                        local.setAction(Intent.ACTION_VIEW);
                        local.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        local.setData(Uri.parse(url));
                        if (Utils.canHandleIntent(AdVideoActivity.this, local))
                            startActivity(local);

                        return true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // On any error the WebView's default decision applies.
                return super.shouldOverrideUrlLoading(webView, url);
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onResult(Object obj) {
            TaskEntity task = (TaskEntity) obj;
            if (263 == task.type) {
                GdtEntity entity = (GdtEntity) task.extra;
                ArrayList<String> urls = new ArrayList<String>();
                String interactiveID = "";
                if (!TextUtils.isEmpty(entity.getRet()) && entity.getRet().equals("0") && !TextUtils.isEmpty(entity.getClickId())) {
                    //用返回的click id替换点击监控中的占位符
                    for (String str : clickUrls) {
                        urls.add(str.replaceAll("__CLICK_ID__", entity.getClickId()));
                    }

                    clickUrls = Utils.replaceClickId(clickUrls, entity.getClickId());
                    downloadSuccUrls = Utils.replaceClickId(downloadSuccUrls, entity.getClickId());
                    installSuccUrls = Utils.replaceClickId(installSuccUrls, entity.getClickId());
                    appActiveUrls = Utils.replaceClickId(appActiveUrls, entity.getClickId());
                    interactiveID = entity.getClickId();


                    //替换openMethod链接
                    if (!Utils.isEmpty(entity.getClickUrl(openMethodIndex))) {
                        url = Utils.replaceClickMacros(entity.getClickUrl(openMethodIndex), downX, downY, upX, upY, "openMethod");
                        if (url.contains("__CLICK_ID__")) {
                            url = url.replaceAll("__CLICK_ID__", entity.getClickId());
                        }
                    }
                } else {
                    urls = clickUrls;
                }
                handleUrl(urls, interactiveID);
            }
        }

        @Override
        public void onError(Object obj) {
            TaskEntity task = (TaskEntity) obj;
            if (263 == task.type) {
                handleUrl(clickUrls, "");
            }
        }
    }

    /**
     * Shows page alerts and geolocation requests as native dialogs and answers confirm and prompt
     * calls without asking.
     */
    private class LPGWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            if (!isDestroyed() && !isFinishing()) {
                // The dialog is only shown while the activity is alive. result.confirm runs at
                // once, so the page script continues before the user taps OK.
                new AlertDialog.Builder(AdVideoActivity.this, 4)
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                result.confirm();
                return true;
            } else {
                return true;
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url,
                                   String message, JsResult result) {
            // Confirms every confirm() call, so the page always receives true.
            result.confirm();
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            result.confirm();
            return super.onJsPrompt(view, url, message, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if (isDestroyed() || isFinishing()) {
                callback.invoke(origin, false, false);
                return;
            }
            new AlertDialog.Builder(AdVideoActivity.this, 4)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setCancelable(false)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    }).create().show();
        }
    }
}
