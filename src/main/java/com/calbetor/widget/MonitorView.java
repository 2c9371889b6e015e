/*
 * Clickable view that reports an ad's impressions when attached and handles taps on it. Touch
 * events record the down and up coordinates, and the click then runs handleClick. For clickType 1
 * it first fetches the landing page through HttpUtil with GdtParser and continues in onResult or
 * onError; otherwise it opens the ad at once. openAd sends click reports, notifies the
 * OnFeedListener, and then opens a deep link, starts a download service or launches AdActivity.
 * setAdEntity must be called before a click, because handleClick reads adEntity directly.
 */
package com.calbetor.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calbetor.imp.JMobFeedAd;
import com.calbetor.listener.OnFeedListener;
import com.calbetor.listener.OnSendReportListener;
import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.AdEntity;
import com.altavel.adsdk.AdWebClient;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.gdService;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.Utils;

public class MonitorView extends View implements View.OnClickListener, View.OnTouchListener,
        TaskEntity.OnResultListener {

    private JMobFeedAd feedAd;

    private AdEntity adEntity;
    private OnFeedListener feedListener;

    /**
     * Last touch-down and touch-up coordinates, passed into click reports and landing-page macros.
     */
    private float downX, downY, upX, upY;
    /**
     * Passed as the first onAdClick argument and cleared after the first click that reaches a
     * non-null feedListener, so only that click reports true.
     */
    private boolean reportPending = true;

    public MonitorView(Context context) {
        super(context);
        // Being clickable lets the view receive click events; initListeners then routes both
        // touches and clicks back to this view.
        setClickable(true);
        initListeners();
    }

    public AdEntity getAdEntity(){
        return adEntity;
    }
    public void setAdEntity(AdEntity adEntity){
        this.adEntity = adEntity;
    }

    public void setJMobFeedAd(JMobFeedAd jmFeedAd) {
        this.feedAd = jmFeedAd;
    }

    private void initListeners() {
        this.setOnClickListener(this);
        this.setOnTouchListener(this);
    }

    public void setOnFeedListener(OnFeedListener l) {
        this.feedListener = l;
    }


    private void handleClick() {
        /**
         * 处理广点通模式
         */
        if (adEntity.clickType == 1) {
            // Type 263 tags the request, and the reply comes back through onResult or onError on
            // this view.
            HttpUtil.execute(adEntity.landingPage, 263, new GdtParser(), this);
        } else {
            openAd(adEntity, "");
        }
    }

    private void openAd(AdEntity ad, String GdtClickId) {
        try {
            // Click reports go out whenever clickUrls is non-null, or while no click has yet been
            // passed to the listener.
            if (adEntity.clickUrls != null || reportPending) {
                ReportRule rule = new ReportRule.Builder().setUrls(adEntity.clickUrls)
                        .setReportType(524)
                        .setExtras(Utils.getScreenWidth(getContext()), Utils.getScreenHeight(getContext()), Utils.getViewLocation(this))
                        .setClickPoints(downX, downY, upX, upY).setClickId(GdtClickId)
                        .setListener(new OnSendReportListener() {

                            @Override
                            public void onReportSent(String url) {
                                // Each sent URL is removed in both its plain and "@@"-suffixed
                                // form, so a later click only resends URLs not yet sent.
                                adEntity.clickUrls.remove(url);
                                adEntity.clickUrls.remove(url + "@@");
                            }
                        }).build();
                rule.report();

                if (feedListener != null) {
                    feedListener.onAdClick(reportPending, feedAd);
                    reportPending = false;
                }

            }

        } catch (Throwable e) {
        }
        // Macros in the landing page are filled with the recorded touch points and this class's
        // name.
        String url = Utils.replaceClickMacros(ad.landingPage, downX, downY, upX, upY, this.getClass().getName());
        try {
            // A deep link comes first: if some activity can handle it, it starts in a new task and
            // openAd returns with no download or web page. Failures are logged and fall through.
            if (!Utils.isEmpty(ad.deepLink)) {
                Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.deepLink));
                if (Utils.canHandleIntent(getContext(), deeplinkIntent)) {
                    deeplinkIntent.setAction(Intent.ACTION_VIEW);
                    deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().getApplicationContext().startActivity(deeplinkIntent);
                    return;
                }
            }
        } catch (Throwable e) {
            Log.e(this.getClass().getName(), "start deeplinkIntent err.", e);
        }

        // URLs that end in "apk", contain ".apk" or pass Utils.isDownloadUrl take the download
        // path.
        if (url.endsWith("apk") || url.contains(".apk") || Utils.isDownloadUrl(url)) {

            try {
                // The clone gets the macro-filled URL, so the download record uses it while
                // ad.landingPage keeps its original value.
                AdEntity temAd = (AdEntity) ad.clone();
                temAd.landingPage = url;
                long id = new AdWebClient(getContext()).createDownloadRecord(getContext(), temAd);

                Intent intent = new Intent(getContext().getApplicationContext(), DownloadService.class);
                intent.putExtra("action", "b");
                intent.putExtra("id", id);
                intent.putExtra("dtimes", ad.downloadTimes);
                // 启动守护任务
                if (getContext().getApplicationContext().startService(intent) == null) {
                    Intent gdIntent = new Intent(getContext().getApplicationContext(), gdService.class);
                    gdIntent.putExtra("action", "b");
                    gdIntent.putExtra("id", id);
                    gdIntent.putExtra("dtimes", ad.downloadTimes);
                    getContext().getApplicationContext().startService(gdIntent);
                }
            } catch (Throwable e) {
                Log.e(this.getClass().getName(), "start download err.", e);
            }
            Utils.showToast(getContext(), "正在下载中...请稍候!");

        } else {
            Intent i = new Intent(getContext(), AdActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("url", url);
            i.putExtra("st", ad.showType);

            i.putExtra("dtimes", ad.downloadTimes);
            if (!Utils.isEmpty(ad.deepLink)) {
                i.putExtra("dplink", ad.deepLink);
            }
            // Tracking lists are added only when they have entries; ktUrls must be non-null for
            // this size check.
            if (ad.ktUrls.size() > 0) {
                i.putExtra("kt", ad.ktUrls);
            }
            if (!ad.downSuccUrls.isEmpty()) {
                i.putExtra("downsucc ", ad.downSuccUrls);
            }
            if (!ad.installSuccUrls.isEmpty()) {
                i.putExtra("installsucc", ad.installSuccUrls);
            }
            if (!ad.appActiveUrls.isEmpty()) {
                i.putExtra("appactive", ad.appActiveUrls);
            }

            getContext().getApplicationContext().startActivity(i);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            // Impressions are reported on every attach, and sent URLs are removed, so attaching
            // again resends only the unsent ones.
            if (adEntity.impUrls != null) {
                ReportRule rule = new ReportRule.Builder().setUrls(adEntity.impUrls)
                        .setReportType(523).setListener(new OnSendReportListener() {
                            @Override
                            public void onReportSent(String url) {
                                adEntity.impUrls.remove(url);
                                adEntity.impUrls.remove(url + "@@");
                            }
                        }).build();
                rule.report();

                if (feedListener != null) {
                    // onAdShow gets true if impUrls still has entries right after report()
                    // returns.
                    feedListener.onAdShow(!adEntity.impUrls.isEmpty(), feedAd);
                }
            }
        } catch (Throwable e) {
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onResult(Object r) {
        TaskEntity te = (TaskEntity) r;
        // Only replies of type 263 are handled; others are ignored.
        if (263 == te.type) {
            GdtEntity ge = (GdtEntity) te.extra;
            String GdtClickId = "";
            // If ret is "0" and a click id exists, clickType becomes 0 so later clicks skip the
            // fetch. The id is also put into every tracking list, and the landing page is replaced
            // by the click URL at gdtIndex with "__CLICK_ID__" filled in. Otherwise the ad opens
            // with its current landing page and an empty click id.
            if (!Utils.isEmpty(ge.getRet()) && ge.getRet().equals("0")) {
                if (!Utils.isEmpty(ge.getClickId())) {
                    adEntity.clickType = 0;
                    adEntity.clickUrls = Utils.replaceClickId(adEntity.clickUrls, ge.getClickId());
                    adEntity.downSuccUrls = Utils.replaceClickId(adEntity.downSuccUrls, ge.getClickId());
                    adEntity.installSuccUrls = Utils.replaceClickId(adEntity.installSuccUrls, ge.getClickId());
                    adEntity.appActiveUrls = Utils.replaceClickId(adEntity.appActiveUrls, ge.getClickId());
                    GdtClickId = ge.getClickId();
                    String tmp = ge.getClickUrl(adEntity.gdtIndex);
                    if (!Utils.isEmpty(tmp)) {
                        adEntity.landingPage = ge.getClickUrl(adEntity.gdtIndex);
                        if (adEntity.landingPage.contains("__CLICK_ID__")) {
                            adEntity.landingPage = adEntity.landingPage.replaceAll("__CLICK_ID__", ge.getClickId());
                        }
                    }
                }
            }
            openAd(adEntity, GdtClickId);
        }

    }

    @Override
    public void onError(Object r) {
        try {
            TaskEntity te = (TaskEntity) r;
            // If the fetch fails, the ad still opens with its current data and no click id.
            if (263 == te.type) {
                openAd(adEntity, "");
            }
        } catch (Throwable e) {
        }

    }

    @Override
    public void onClick(View v) {
        handleClick();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                break;

            default:
                break;
        }
        // Returning false lets normal handling go on, so onClick still fires after the coordinates
        // are recorded.
        return false;
    }
}
