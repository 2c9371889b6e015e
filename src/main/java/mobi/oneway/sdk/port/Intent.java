/*
 * Opens web pages, app schemes, installed apps and APK downloads for web-side script. Pages are
 * shown in a PopupWebView on the UI thread, over the activity from getStartingActivity, or sent to
 * the external opener when no live activity exists. Downloads go through startDownload, which
 * picks OkDownload or DownloadHelper by the dm flag, sometimes after a confirmation dialog. Static
 * fields carry state between calls: the store package name and button flag feed the next popup,
 * and downloadUrl, dm and threads override what launchDownloader receives.
 */
package mobi.oneway.sdk.port;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import mobi.oneway.sdk.core.ActivityHolder;
import mobi.oneway.sdk.common.AppContext;
import mobi.oneway.sdk.common.constants.ConfirmEvent;
import mobi.oneway.sdk.common.constants.EventChannel;
import mobi.oneway.sdk.common.constants.EventType;
import mobi.oneway.sdk.common.constants.JsApi;
import mobi.oneway.sdk.common.util.ActivityUtils;
import mobi.oneway.sdk.common.util.DownloadHelper;
import mobi.oneway.sdk.common.util.FormatUtils;
import mobi.oneway.sdk.common.util.Logger;
import mobi.oneway.sdk.common.util.StorageUtils;
import mobi.oneway.sdk.common.util.ToastUtils;
import mobi.oneway.sdk.common.util.UiThread;
import mobi.oneway.sdk.webview.WebViewApp;
import mobi.oneway.sdk.utils.FileOpener;
import mobi.oneway.sdk.utils.download.DownloadInfo;
import mobi.oneway.sdk.utils.download.Downloader;
import mobi.oneway.sdk.views.PopupWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Intent {

    /**
     * Set by launchView and launchWebView just before the popup is posted, and read when the popup
     * is built on the UI thread, so the latest caller's value wins.
     */
    private static boolean isShowGooglePlayButton;


    /**
     * Passed into each PopupWebView, and reset to empty when a popup is dismissed or cancelled so
     * it does not carry over to the next one.
     */
    private static String appStorePackageName = "";

    public static String getAppStorePackageName() {
        return appStorePackageName;
    }

    public static void setAppStorePackageName(final String pkg) {
        appStorePackageName = pkg;
    }


    /**
     * When non-null, these replace the apkUrl, dm and threads values taken from launchDownloader's
     * JSON object.
     */
    public static String downloadUrl;
    public static Integer dm;
    public static Integer threads;

    /**
     * 记录应用商店包名并以弹窗WebView打开uri
     */
    @JsApi
    public static boolean launch(JSONObject object) {
        try {
            // getString throws if either key is missing; then nothing opens and false is returned.
            // The package name is stored before the view is posted.
            String url = object.getString("uri");
            String pkg = object.getString("appStoreId");
            setAppStorePackageName(pkg);
            return launchView(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 以弹窗WebView打开，显示Google Play按钮
     */

    @JsApi
    public static boolean launchView(final String uri) {
        // Returns true once the popup is posted; whether it shows is decided later on the UI
        // thread.
        isShowGooglePlayButton = true;
        showPopupWebview(uri, null, null, null, null, false, 0, null);
        return true;
    }

    /**
     * 以弹窗WebView打开，不显示Google Play按钮
     */

    @JsApi
    public static boolean launchWebView(String uri) {
        isShowGooglePlayButton = false;
        showPopupWebview(uri, null, null, null, null, false, 0, null);
        return true;
    }

    /**
     * 打开网页：outside为true时用外部打开，否则用弹窗WebView
     */
    @JsApi
    public static boolean launchWeb(JSONObject object) {
        // With outside=true, the result is FileOpener's answer; otherwise the popup is posted and
        // true is returned. Missing string fields become empty strings through optString, and dm
        // counts as on only when it equals 1.
        boolean useSystemBrowser = object.optBoolean("outside", false);
        if (useSystemBrowser) {
            return FileOpener.openUrl(AppContext.get(), object.optString("url"));
        } else {
            showPopupWebview(object.optString("url"), object.optString("html"), object.optString("encoding"), object.optString("sessionId"), object.optString("campaignId"),
                    object.optInt("dm", 0) == 1, object.optInt("threads", 0), object.optString("caseName"));
        }

        return true;
    }

    /**
     * 依次尝试通过scheme打开，有一个成功即返回true
     */
    @JsApi
    public static boolean launchSchemes(JSONArray urls) {
        // Stops at the first scheme that opens, so a later entry is tried only after the earlier
        // ones fail. An empty array returns false.
        for (int i = 0, n = urls.length(); i < n; i++) {
            String url = urls.optString(i);
            // 通过scheme打开一种app
            if (FileOpener.openScheme(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 静默唤醒
     */
    @JsApi
    public static boolean silentWakeup(JSONArray urls) {

        // Only the first URL is tried, and the wake-up call and broadcast follow only if that
        // scheme opened.
        if (urls.length() > 0) {
            String url = urls.optString(0);
            if (FileOpener.openScheme(url)) {
                FileOpener.wakeUp();
                FileOpener.sendWakeupBroadcast();
                return true;
            }
        }

        return false;
    }

    /**
     * 通过url下载apk，需要时先弹出确认框
     */
    @JsApi
    public static boolean launchDownloader(JSONObject object) {
        final String sessionId = object.optString("sessionId", "");
        final String campaignId = object.optString("campaignId", "");
        // When a field is missing, caseName falls back to a generic label, and the title and file
        // name fall back to "Game_" plus the current time in milliseconds.
        final String caseName = object.optString("caseName", "此应用");

        final String apkUrl = downloadUrl != null ? downloadUrl : object.optString("apkUrl", "");
        final String downloadTitle = object.optString("downloadTitle", "Game_" + System.currentTimeMillis());
        final String downloadDesc = object.optString("downloadDesc", "");
        final String apkFileName = object.optString("apkFileName", "Game_" + System.currentTimeMillis() + ".apk");

        boolean isNeedConfirm = object.optBoolean("isNeedConfirm", true);

        // The static overrides take precedence, so with Intent.dm set the JSON dm is ignored. dm
        // is later compared with 1, so any other value selects the system downloader.
        final Integer dm = Intent.dm != null ? Intent.dm : object.optInt("dm", 0);
        final Integer threads = Intent.threads != null ? Intent.threads : object.optInt("threads", 0);
        Activity currentActivity = getStartingActivity();
        // The dialog appears only when confirmation is wanted and a live activity exists;
        // otherwise the download starts at once. In the dialog path true is returned immediately,
        // and the download starts only after "yes".
        if (isNeedConfirm
                && currentActivity != null
                && !ActivityUtils.isFinished(currentActivity)) {
            try {
                WebViewApp.report(EventChannel.UNIT, ConfirmEvent.DOWNLOAD_CONFIRM_SHOWN);
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity)
                        .setTitle("确认")
                        .setMessage("确定下载 " + caseName + "?");
                // Yes, no and cancel each report CONFIRM_CLOSED, matching the SHOWN reported
                // before the dialog was built.
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(apkUrl, downloadTitle, downloadDesc, apkFileName, sessionId, campaignId, dm == 1, threads);
                        WebViewApp.report(EventChannel.UNIT, ConfirmEvent.DOWNLOAD_CONFIRM_CLOSED);
                    }
                })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WebViewApp.report(EventChannel.UNIT, ConfirmEvent.DOWNLOAD_CONFIRM_CLOSED);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                WebViewApp.report(EventChannel.UNIT, ConfirmEvent.DOWNLOAD_CONFIRM_CLOSED);
                            }
                        })
                        .show();
                return true;
            } catch (Throwable e) {
                // If building or showing the dialog throws, CONFIRM_CLOSED balances the earlier
                // SHOWN. Control then falls through to a direct download with no confirmation.
                Logger.error("error on launchDownloader", new Exception(e));
                WebViewApp.report(EventChannel.UNIT, ConfirmEvent.DOWNLOAD_CONFIRM_CLOSED);
            }
        }
        return startDownload(apkUrl, downloadTitle, downloadDesc, apkFileName, sessionId, campaignId, dm == 1, threads);
    }

    /**
     * Prefers the activity showing the ad, then the activity held by ActivityHolder, and returns
     * null if neither exists.
     */
    private static Activity getStartingActivity() {
        if (Unit.getActAdShow() != null) return Unit.getActAdShow();
        if (ActivityHolder.getActivity() != null) return ActivityHolder.getActivity();
        return null;
    }

    public static boolean startDownload(final String url, final String title,
                                        final String description, final String fileName,
                                        final String sessionId, final String campaignId, final boolean dm,
                                        final int threads) {
        Logger.info("startDownload: url=" + url + ", okDownload: " + dm
                + ", threads: " + threads);

        // dm true sends the download to OkDownload with the given thread count; false uses
        // DownloadHelper, which receives no thread count.
        if (dm) {
            return startOkDownload(url, title, description, fileName, sessionId,
                    campaignId, threads);
        } else {
            return startSystemDownload(url, title, description, fileName, sessionId,
                    campaignId);
        }
    }

    private static boolean startSystemDownload(final String url,
                                               final String title,
                                               final String description,
                                               final String fileName,
                                               final String sessionId,
                                               final String campaignId) {
        // The listener turns start, success and failure into BUFFER events tagged with the session
        // and campaign ids; the failure event also carries the status code.
        return DownloadHelper.download(ActivityHolder.getContext(), url, title, description, fileName, new DownloadHelper.Listener() {
            @Override
            public void onStarted(String downloadId) {
                WebViewApp.getInstance().send(EventChannel.BUFFER, EventType.DOWNLOAD_APK_START, sessionId, campaignId);
            }

            @Override
            public void onSuccess(String downloadId) {
                WebViewApp.getInstance().send(EventChannel.BUFFER, EventType.DOWNLOAD_APK_FINISH, sessionId, campaignId);
            }

            @Override
            public void onFailed(String downloadId, int statusCode) {
                WebViewApp.getInstance().send(EventChannel.BUFFER, EventType.DOWNLOAD_APK_ERROR, sessionId, campaignId, statusCode);
            }
        });
    }


    private static boolean startOkDownload(String url, String title,
                                           String description, String fileName, String sessionId,
                                           String campaignId, int threads) {
        // Without a storage directory the URL is handed to the browser and true is returned.
        File storageDir = StorageUtils.getStorageDir(AppContext.get());
        if (null == storageDir) {
            DownloadHelper.openInBrowser(AppContext.get(), url);
            return true;
        }
        Downloader.initOkDownload();
        // Status is keyed by URL, directory and file name, so the same URL saved under another
        // name counts as a new download.
        StatusUtil.Status status = StatusUtil.getStatus(url,
                storageDir.getAbsolutePath(), fileName);
        // A pending or running task with breakpoint info only shows a progress toast built from
        // its offset and total length (both cast to int), and no second download starts. If the
        // info is null, execution leaves the switch and a new download begins.
        switch (status) {
            case PENDING:
            case RUNNING:
                {
                    BreakpointInfo fileInfo = StatusUtil.getCurrentInfo(url,
                            storageDir.getAbsolutePath(), fileName);
                    if (null != fileInfo) {
                        ToastUtils
                                .show("下载中..."
                                        + FormatUtils.percent(
                                        (int) fileInfo.getTotalOffset(),
                                        (int) fileInfo.getTotalLength()));
                        return true;
                    }
                }
        }
        ToastUtils.show("下载开始");
        WebViewApp.getInstance().send(EventChannel.BUFFER, EventType.DOWNLOAD_APK_START, sessionId, campaignId);
        // Success means Downloader.startDownload returned non-null; the START event has already
        // been sent before this call.
        return Downloader.startDownload(new DownloadInfo().setUrl(url)
                .setTitle(title).setThreads(threads)
                .setFileName(fileName).setSid(sessionId).setContentId(campaignId)) != null;
    }


    private static void showPopupWebview(final String url,
                                         final String html,
                                         final String encoding,
                                         final String sessionId,
                                         final String campaignId,
                                         final boolean dm,
                                         final int threads,
                                         final String caseName) {
        Logger.info("showPopupWebView: " + url);
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                // This runs on the UI thread, so the activity is chosen when the popup is shown,
                // not when the request was made.
                Activity activity = getStartingActivity();

                if (activity == null || ActivityUtils.isFinished(activity)) {
                    Logger.warn("Activity is null or finished: " + activity);
                    // Without an activity, only a URL request falls back to the external opener;
                    // an HTML-only request is dropped.
                    if (TextUtils.isEmpty(html)) {
                        FileOpener.openUrl(AppContext.get(), url);
                    }
                    return;
                }

                PopupWebView popupWebView = new PopupWebView(activity, url, isShowGooglePlayButton, appStorePackageName);
                popupWebView.setHtml(html);

                popupWebView.setEncoding(encoding);
                popupWebView.setSessionId(sessionId);
                popupWebView.setCampaignId(campaignId);
                popupWebView.setOkDownload(dm);
                popupWebView.setThreads(threads);
                popupWebView.setCaseName(caseName);

                popupWebView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // On Android a cancelled dialog is also dismissed, so cancel ends up here
                        // as well: the package name is cleared twice, but CONFIRM_CLOSED is
                        // reported once.
                        setAppStorePackageName("");
                        WebViewApp.report(EventChannel.UNIT, ConfirmEvent.DOWNLOAD_CONFIRM_CLOSED);
                    }
                });

                popupWebView.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setAppStorePackageName("");
                    }
                });

                // SHOWN is reported just before show and is paired with the CONFIRM_CLOSED sent
                // from the dismiss listener.
                WebViewApp.report(EventChannel.UNIT, ConfirmEvent.DOWNLOAD_CONFIRM_SHOWN);
                popupWebView.show();
            }
        });
    }

    /**
     * 空实现
     */
    @JsApi
    public static void launchAppByData(final JSONObject data) {
    }

    /**
     * 启动已经安装的app
     */
    @JsApi
    public static boolean launchApp(final String packageName, final String action, final String category) {
        // A null or empty package name returns false without touching the package manager.
        if (null == packageName || packageName.length() < 1)
            return false;
        final PackageManager packageManager = ActivityHolder.getContext()
                .getPackageManager();
        try {
            // An uninstalled package throws NameNotFoundException, which ends in false. Querying
            // ACTION_MAIN with only the package set lists its main activities, and the first one
            // is used.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            final android.content.Intent resolveIntent = new android.content.Intent(android.content.Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(packageInfo.packageName);
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(resolveIntent, 0);
            ResolveInfo resolveInfo = resolveInfos.isEmpty() ? null : resolveInfos.get(0);
            if (resolveInfo == null) {
                return false;
            }
            String targetPackageName = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;

            android.content.Intent launchIntent = new android.content.Intent(android.content.Intent.ACTION_MAIN);
            launchIntent.setComponent(new ComponentName(targetPackageName, className));

            // Only a value longer than one character replaces the action or adds a category; a
            // null or one-character value is ignored.
            if (null != action && action.length() > 1) {
                launchIntent.setAction(action);
            }
            if (null != category && category.length() > 1) {
                launchIntent.addCategory(category);
            }
            // Launching needs an activity, so without one false is returned even though the target
            // was resolved.
            Activity activity = getStartingActivity();
            if (null == activity) {
                return false;
            } else {

                activity.startActivity(launchIntent);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

}
