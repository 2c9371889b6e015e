/*
 * Provides a single static entry point for an ad and analytics SDK. initialize takes the app id
 * and channel (from arguments or manifest meta-data), validates them and calls setupSdk. setupSdk
 * loads stored ids and settings, creates the TGSDKAD instance and queues device-info counters;
 * onInitFinished then registers the device user. Counters collect in pendingCounters and leave as
 * one batched CounterRequest once a size or time threshold is reached. Failed counters go into the
 * persistent CounterQueue, and each successful response pulls one more entry off it. The ad
 * methods check initFailed and adSdk before delegating to TGSDKAD, so setDebugModel should come
 * before initialize, and initialize before any counter or ad call.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGAdStatus;
import com.ixderia.sgsdk.tgsdklib.ad.TGBannerType;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.counter.CounterQueue;
import com.ixderia.sgsdk.tgsdklib.request.CounterRequest;
import com.ixderia.sgsdk.tgsdklib.request.BaseRequest;
import com.ixderia.sgsdk.tgsdklib.request.UserRegisterRequest;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every piece of SDK state on one lazily created instance; the public static methods all
 * reach it through getInstance, so callers never construct it themselves.
 */
public class TGSDK {

    /**
     * Global counter sequence number, used only in debug log lines. It is incremented when
     * SendCounter creates a counter and again when sendNextQueued re-sends a queued one. Both
     * paths are synchronized static methods, so they share the class lock.
     */
    private static int counterSeq = 1;

    private static TGSDK sInstance;
    /**
     * publisherID is always set to the same value as channelID during initialize.
     */
    public String appID = null, publisherID = null, channelID = null;
    /**
     * udid comes from the system settings ANDROID_ID key, tgid from the server's "id" response
     * field (persisted in prefs), and userRegisterDate from the "join_date" field.
     */
    public String udid = null, tgid = null, userRegisterDate = null;
    /**
     * Set by setDebugModel or by TGSDK_DEBUGENV / TGSDK_ENABLELOG meta-data; either one turns on
     * the per-counter success and failure logging in requestListener.
     */
    public boolean debugEnv = false, enableLog = false;
    /**
     * Set only from the TGSDK_FORCEUSETESTVIEW meta-data. When true, showAd shows the test layout
     * instead of a real ad.
     */
    private boolean useTestView = false;
    private TGSDKAD adSdk = null;
    /**
     * Runtime configuration read by getSDKConfig. Filled explicitly by setSDKConfig and also used
     * as a cache for values found in manifest meta-data.
     */
    private Map<String, String> configMap = new HashMap<String, String>(32);
    /**
     * Private preferences file "com.ixderia.tgsdk". It stores tgid, userRegisterDate,
     * age-restriction and GDPR values, and stays null until setupSdk runs, so every load/save
     * helper checks it for null.
     */
    private SharedPreferences prefs;
    private SharedPreferences sitePrefs;
    /**
     * Result callbacks for non-counter requests, keyed by the request object. The success path
     * removes an entry after calling it; the error path only reads it.
     */
    private Map<BaseRequest, TGSDKServiceResultCallBack> callbacks = new HashMap<BaseRequest, TGSDKServiceResultCallBack>();
    /**
     * initializing blocks a concurrent second initialize. initFailed makes most public methods
     * return early with a warning. initialized gates lifecycle forwarding and setCustomUserData.
     */
    private boolean initialized = false, initializing = false, initFailed = false;
    /**
     * bundleID stays "" until setupSdk sets it to the package name. bundleVersion has the form
     * "versionName.versionCode", e.g. "2.1" and 15 give "2.1.15".
     */
    public String bundleID = "", bundleVersion = "";
    private PackageManager packageManager;
    private ConnectivityManager connectivityManager;

    /**
     * Counters not yet sent; queueCounter drains them into one batch, and flushBatch moves them
     * into CounterQueue.
     */
    private ConcurrentLinkedQueue<CounterRequest> pendingCounters = new ConcurrentLinkedQueue<CounterRequest>();
    /**
     * Time of the last successful counter response; queueCounter measures its time threshold from
     * here, not from the last flush.
     */
    private long lastFlushTime = TGSDKUtil.getNowTimestamp();
    /**
     * With these defaults, one pending counter already meets size >= batchSize, so every counter
     * is sent at once. A server response, or preloadAd (which sets 3 and 600), makes counters wait
     * and batch.
     */
    private int batchSize = 1, batchSeconds = 0;

    /**
     * Shared listener for every request the SDK sends. Counters and non-counter requests (user
     * registration) take different branches in both callbacks.
     */
    private BaseRequest.RequestListener requestListener = new BaseRequest.RequestListener() {
        @Override
        public void onSuccess(BaseRequest request, Map<String, String> response) {
            // A counter succeeded: log it, reset the batching clock, apply any batching limits
            // from the server, then send the next persisted counter.
            if (request instanceof CounterRequest) {
                if (TGSDK.getInstance().debugEnv || TGSDK.getInstance().enableLog) {
                    CounterRequest cr = (CounterRequest) request;
                    String counterId = cr.getCounterId();
                    TGSDKUtil.debug("[Others][curl request <" + cr.sequence
                            + "__" + cr.sentAt + "> success - " + counterId + "]");
                }

                TGSDK.getInstance().lastFlushTime = TGSDKUtil.getNowTimestamp();

                // The server can retune batching through "batch_counter_size" and
                // "batch_counter_seconds". An empty or missing value keeps the current setting; an
                // unparsable one falls back to 3 or 600, the same values preloadAd uses.
                if (response != null && !response.isEmpty()) {
                    String value = response.get("batch_counter_size");
                    if (null != value && 0 < value.length())
                        try {
                            TGSDK.this.batchSize = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            TGSDK.this.batchSize = 3;
                        }
                    value = response.get("batch_counter_seconds");
                    if (null != value && 0 < value.length()) {
                        try {
                            TGSDK.this.batchSeconds = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            TGSDK.this.batchSeconds = 600;
                        }
                    }
                }

                sendNextQueued();// 上一个counter发送成功，继续发送下一个
            } else {
                // Non-counter path, in practice the UserRegisterRequest. The caller's callback
                // runs first, then tgid and join date are taken from the response and persisted.
                TGSDKServiceResultCallBack resultCallBack = callbacks.get(request);
                if (resultCallBack != null)
                    resultCallBack.onSuccess(request.tag, response);
                // An empty or missing "id" keeps the previous tgid in memory and only logs a
                // warning.
                String aTgid = response.get("id");
                if (aTgid != null && aTgid.length() > 0) {
                    TGSDK.getInstance().tgid = aTgid;
                    TGSDK.getInstance().saveTgid(aTgid);// 保存在SharedPreference中
                    TGSDKUtil.debug("TGID = " + aTgid);
                } else {
                    TGSDKUtil.debug("[Waring] TGID is null!!!");
                }

                String joinDate = response.get("join_date");
                if (joinDate != null && joinDate.length() > 0) {
                    TGSDK.getInstance().userRegisterDate = joinDate;
                    TGSDK.getInstance().saveUserRegisterDate(joinDate);
                }

                // Only registration responses trigger these counters: "newplayer" when the server
                // reports a new user, then "active" on every successful registration. Both go
                // through the normal batching in queueCounter.
                if (request instanceof UserRegisterRequest) {
                    UserRegisterRequest registerRequest = (UserRegisterRequest) request;
                    if (registerRequest.isNewUser()) {
                        TGSDK.SendCounter("newplayer");
                    }
                    TGSDK.SendCounter("active");
                }
                // Dropping the entry keeps the callbacks map from growing with each successful
                // registration; the last send then continues draining the persistent counter
                // queue.
                callbacks.remove(request);
                sendNextQueued();// 用户注册成功，发送后续的counter，否则不发送
            }

        }

        @Override
        public void onError(BaseRequest request, String errorMsg) {
            // A failed counter is saved to CounterQueue for a later retry only when enabled is
            // true. Counters created with enabled false, such as "installedapk", are dropped on
            // failure.
            if (request instanceof CounterRequest) {
                CounterRequest cr = (CounterRequest) request;
                if (cr.enabled) {
                    CounterQueue.getInstance().enqueue(cr);
                }
                if (TGSDK.getInstance().debugEnv || TGSDK.getInstance().enableLog) {
                    String counterId = cr.getCounterId();
                    TGSDKUtil.debug("[Error][curl request <" + cr.sequence
                            + "__" + cr.sentAt + "> fails - " + counterId + "](" + errorMsg + ")");
                }
            } else {
                // Registration failed: report it to the caller, and if no tgid is in memory, fall
                // back to the one stored in prefs, which is "" when nothing was saved.
                TGSDKServiceResultCallBack resultCallBack = callbacks.get(request);
                if (resultCallBack != null)
                    resultCallBack.onFailure(request.tag, errorMsg);
                if (TGSDK.getInstance().tgid == null || TGSDK.getInstance().tgid.length() == 0) {
                    TGSDK.getInstance().tgid = TGSDK.getInstance().loadTgid();
                }
            }

        }
    };
    /**
     * Set on the main thread by loadHsof's onPostExecute; it is null until that completes or when
     * loading fails.
     */
    private String hsof;
    /**
     * The app's cache directory, captured in setupSdk.
     */
    File rootDirectory;
    /**
     * Set by loadUnwu from its reflective lookup and mirrored into the TGSDK_UNWU config key; null
     * when the lookup fails.
     */
    private String unwu = null;



    /**
     * Shortcut that sends a counter with no parameters, marked for retry on failure.
     */
    public synchronized static void SendCounter(String counter) {

        SendCounter(counter, true);
    }

    /**
     * Sends a counter with an empty parameter map; enabled controls whether a failed send is saved
     * to CounterQueue for retry.
     */
    public synchronized static void SendCounter(String counter, boolean enabled) {

        SendCounter(counter, new HashMap<String, String>(), enabled);
    }

    public synchronized static void SendCounter(String counter, HashMap<String, String> param) {
        SendCounter(counter, param, true);
    }

    /**
     * Main map-based counter path. It requires a successful initialize, because adSdk is needed
     * for country_id. It writes country_id and bundle_id into the caller's map, so the caller sees
     * those keys afterwards. An empty name becomes "payment", which is how PaymentCounter is
     * labelled. The request then gets the shared listener and the next sequence number before
     * queueCounter decides whether to send now or batch.
     */
    public synchronized static void SendCounter(String aCounter, HashMap<String, String> param,
                                                boolean enabled) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        if (param == null) {
            param = new HashMap<String, String>();
        }
        String countryId = getInstance().adSdk.getCountryId();
        if (countryId != null) {
            param.put("country_id", countryId);
        }
        if (aCounter.equalsIgnoreCase("")) {
            aCounter = "payment";
        }
        param.put("bundle_id", getInstance().bundleID);
        CounterRequest counterRequest = new CounterRequest(aCounter, param);
        counterRequest.listener = getInstance().requestListener;
        counterRequest.sequence = counterSeq++;
        counterRequest.enabled = enabled;
        getInstance().queueCounter(counterRequest);
    }

    /**
     * Same flow as the map overload but for JSON parameters; a JSONException while adding
     * country_id or bundle_id is only printed, and the counter is still queued.
     */
    public synchronized static void SendCounter(String aCounter, JSONObject param, boolean enabled) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        if (param == null) {
            param = new JSONObject();
        }
        String countryId = getInstance().adSdk.getCountryId();
        if (countryId != null) {
            try {
                param.put("country_id", countryId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (aCounter.equalsIgnoreCase("")) {
            aCounter = "payment";
        }
        try {
            param.put("bundle_id", getInstance().bundleID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CounterRequest counterRequest = new CounterRequest(aCounter, param);
        counterRequest.listener = getInstance().requestListener;
        counterRequest.sequence = counterSeq++;
        counterRequest.enabled = enabled;
        getInstance().queueCounter(counterRequest);
    }

    /**
     * Builds a payment counter with every amount stringified via String.valueOf, e.g. 0.99f gives
     * "0.99". It passes an empty counter name so SendCounter renames it to "payment".
     * transactionStatus is always "0", and userid is the current tgid or "" before one is known.
     */
    public static synchronized void PaymentCounter(String productId, String paymentMethod, String transactionId,
                                                   String currency, float unitPrice, int quantity,
                                                   float paymentAmount, int goodsAmount) {
        String currentTgid = getInstance().tgid;
        String userId = currentTgid == null ? "" : currentTgid;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("paymentMethod", paymentMethod);
        param.put("productId", productId);
        param.put("paymentAmount", String.valueOf(paymentAmount));
        param.put("transactionId", transactionId);
        param.put("unitPrice", String.valueOf(unitPrice));
        param.put("transactionStatus", "0");
        param.put("quantity", String.valueOf(quantity));
        param.put("currency", currency);
        param.put("userid", userId);
        param.put("goodsAmount", String.valueOf(goodsAmount));
        SendCounter("", param, true);
    }

    /**
     * Stores a value in configMap, replacing any earlier one, and logs the pair at debug level.
     */
    public static void setSDKConfig(String key, String value) {
        TGSDKUtil.debug("TGSDKConfig[ " + key + " ] = " + value);
        getInstance().configMap.put(key, value);
    }

    /**
     * Returns a configuration value. The special key "m3_getlog" invokes a static showLog method
     * through reflection and returns its string form, or "" if that class or method is not
     * present. Other keys are looked up in configMap first, then in manifest meta-data under
     * "TGSDK_" + key, and a hit is cached in configMap. Example: key "disableCheckPermissions"
     * reads meta-data "TGSDK_disableCheckPermissions". Before setupSdk, packageManager is null, so
     * only configMap is consulted.
     */
    public static String getSDKConfig(String key) {
        if ("m3_getlog".equalsIgnoreCase(key)) {
            try {
                Class<?> api = TGSDK.class.getClassLoader().loadClass("eco.data.m3.storage.android.MCubeApi");
                Object o = api.getMethod("showLog").invoke(null);
                return String.valueOf(o);
            } catch (Throwable ignored) {
            }
            return "";
        }

        String value = getInstance().configMap.get(key);
        if (value == null) {
            if (getInstance().packageManager != null) {
                try {
                    Bundle metaData = getInstance().packageManager.getApplicationInfo(getInstance().bundleID, PackageManager.GET_META_DATA).metaData;
                    if (metaData == null) {
                        value = null;
                    } else {
                        Object v = metaData.get("TGSDK_" + key);
                        if (v != null) {
                            value = String.valueOf(v);
                            getInstance().configMap.put(key, value);
                            TGSDKUtil.debug("Found SDK Config from AndroidManifest : TGSDKConfig[ " + key + " ] = " + value);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    value = null;
                }
            }
        }
        return value;
    }

    /**
     * Compares this SDK's version with min_version part by part, as numbers rather than strings.
     * Example: min "1.10.0" against "1.8.6": the majors 1 and 1 tie, then minor 10 > 8 returns
     * false. Either string with fewer than three dot-separated parts, or a non-numeric part,
     * returns false; parts after the third are ignored.
     */
    public static boolean checkSDKVersion(String min_version) {

        String[] this_version_string = SDKVersion().split("\\.");
        String[] min_version_string = min_version.split("\\.");

        if (3 <= this_version_string.length && 3 <= min_version_string.length) {
            int min_version_int, min_version_sub, this_version_int, this_version_sub;

            try {
                min_version_int = Integer.parseInt(min_version_string[0]);
                this_version_int = Integer.parseInt(this_version_string[0]);
                if (min_version_int > this_version_int) {
                    return false;
                } else if (min_version_int < this_version_int) {
                    return true;
                }
                min_version_int = Integer.parseInt(min_version_string[1]);
                this_version_int = Integer.parseInt(this_version_string[1]);
                if (min_version_int > this_version_int) {
                    return false;
                } else if (min_version_int < this_version_int) {
                    return true;
                }
                min_version_sub = Integer.parseInt(min_version_string[2]);
                this_version_sub = Integer.parseInt(this_version_string[2]);
                return min_version_sub <= this_version_sub;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static String SDKVersion() {
        return "1.8.6";
    }

    /**
     * Lazy singleton creation; synchronized so two threads cannot each create an instance.
     */
    public static synchronized TGSDK getInstance() {
        if (sInstance == null) {
            sInstance = new TGSDK();
        }
        return sInstance;
    }

    /**
     * Returns 1 for a connected Wi-Fi network, 0 for a connected mobile network, and 2 when
     * neither applies or before setupSdk has set connectivityManager. Below API 21, Wi-Fi is
     * checked before mobile. From API 21 on, networks are checked in the order getAllNetworks
     * returns them, and the first connected Wi-Fi or mobile one decides.
     */
    public static int isWIFI() {
        ConnectivityManager connectivityManager = getInstance().connectivityManager;
        if (connectivityManager == null) {
            return 2;
        }
        boolean isWifiActive = false;
        boolean isMobileActive = false;
        if (Build.VERSION.SDK_INT < 21) {

            NetworkInfo wifiNI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNI != null) {
                isWifiActive = wifiNI.isConnected();
                if (isWifiActive) {
                    return 1;
                }
            }

            NetworkInfo mobileNI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNI != null) {
                isMobileActive = mobileNI.isConnected();
                if (isMobileActive) {
                    return 0;
                }
            }
        } else {
            /* get all network info */
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks == null || networks.length == 0) {
                return 2;
            }
            NetworkInfo netWorkInfo = null;
            /* get current network info */
            for (Network network : networks) {
                netWorkInfo = connectivityManager.getNetworkInfo(network);
                if (netWorkInfo != null && netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI && netWorkInfo.isConnected()) {
                    return 1;
                }
                if (netWorkInfo != null && netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE && netWorkInfo.isConnected()) {
                    return 0;
                }
            }
        }
        return 2;
    }

    /**
     * Points the public, social and counter host config keys at test hosts; setupSdk calls it when
     * TGSDK_TESTSERVER is "yes".
     */
    public static void enableTestServer() {
        setSDKConfig("tgPublicHost", "public.testhost.example");
        setSDKConfig("tgSocialHost", "social.testhost.example");
        setSDKConfig("tgCounterHost", "counter.testhost.example");
    }

    // 测试广告位布局接口
    public static void showTestView(final Activity activity, final String sceneID) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        getInstance().runAtUIThread(new Runnable() {
            @Override
            public void run() {
                // Runs through runAtUIThread, so the test layout is built on the main thread
                // whichever thread calls this.
                getInstance().adSdk.showTestView(activity, sceneID);
            }
        });
    }

    /**
     * Forwards the report text to the ad layer once init has succeeded.
     */
    public static void reportAdRejected(String aReportText) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        getInstance().adSdk.reportADRejected(aReportText);
    }

    /**
     * Reports that the named scene is about to be shown; it does not display anything itself.
     */
    public static void showAdScene(String aSceneName) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        getInstance().adSdk.reportADPreShow(aSceneName);
    }

    /**
     * Returns TGSDKNotInitialize instead of calling into the ad layer when init failed or has not
     * run.
     */
    public static TGAdStatus getAdStatus(String sceneID) {

        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return TGAdStatus.TGSDKNotInitialize;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return TGAdStatus.TGSDKNotInitialize;
        }
        return getInstance().adSdk.getADStatus(sceneID);
    }

    /**
     * Returns false before a successful initialize; otherwise the ad layer decides. A null
     * instance id is allowed (see the one-argument overload).
     */
    public static boolean couldShowAd(String sceneID, String aInstanceID) {

        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return false;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return false;
        }
        return getInstance().adSdk.couldShow(sceneID, aInstanceID);
    }

    public static boolean couldShowAd(String sceneID) {

        return couldShowAd(sceneID, null);
    }

    /**
     * Shows the scene with no specific instance id.
     */
    public static synchronized void showAd(final Activity activity, final String sceneID) {
        showAd(activity, sceneID, null);
    }

    /**
     * Posts the show onto the caller activity's UI thread, so the synchronized lock covers only
     * the checks and the posting, not the display.
     */
    public static synchronized void showAd(final Activity activity, final String sceneID, final String aInstanceID) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getInstance().useTestView) {
                    getInstance().adSdk.showTestView(activity, sceneID);
                } else {
                    getInstance().adSdk.show(activity, sceneID, aInstanceID);
                }
            }
        });
    }

    /**
     * Builds FrameLayout params of the given size with the left and top offsets as margins.
     * Example: left 0, top 100, width 320, height 50 gives a 320x50 box 100 px down. A null
     * container is passed through unchanged, as the overload below does.
     */
    public static void setBannerConfig(FrameLayout container, String aSceneID, TGBannerType type,
                                int left, int top, int width, int height,
                                int updateIntervalSeconds) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.topMargin = top;
        params.leftMargin = left;
        getInstance().adSdk.setBannerConfig(container, aSceneID, type, params, updateIntervalSeconds);
    }

    /**
     * Same as the container overload, with a null container.
     */
    public static void setBannerConfig(String aSceneID, TGBannerType type,
                                int left, int top,
                                int width, int height,
                                int updateIntervalSeconds) {
        setBannerConfig(null, aSceneID, type, left, top, width, height, updateIntervalSeconds);
    }

    /**
     * Forwards the close request to the ad layer for that scene.
     */
    public static void closeBanner(final Activity activity, final String sceneID) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        getInstance().adSdk.closeBanner(activity, sceneID);
    }

    /**
     * Registers the app's ad event listener on the ad layer; it has no effect before a successful
     * initialize.
     */
    public static void setADListener(ITGADListener listener) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        getInstance().adSdk.setADListener(listener);
    }

    // 广告展示监控
    public static void setADMonitorListener(ITGADMonitorListener monitorListener) {
        // Registers a monitoring listener on the ad layer, with the same initialization guards as
        // the other ad methods.
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        getInstance().adSdk.setMonitorListener(monitorListener);
    }

    /**
     * Returns null both when init has not succeeded and when the ad layer has no such parameter,
     * so callers cannot tell the two apart.
     */
    public static Object parameterFromAdScene(String adSceneID, String parameter) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return null;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return null;
        }
        return getInstance().adSdk.parameterFromScene(adSceneID, parameter);
    }

    public static synchronized void preloadAd(final Activity activity) {
        preloadAd(activity, null);
    }

    /**
     * Before preloading, switches counter batching to 3 counters or 600 units of elapsed time,
     * whichever comes first. The preload itself runs on the main thread, and listener may be null.
     */
    public static synchronized void preloadAd(final Activity activity, final ITGPreloadListener listener) {

        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return;
        }
        getInstance().batchSize = 3;
        getInstance().batchSeconds = 600;
        getInstance().runAtUIThread(new Runnable() {
            @Override
            public void run() {
                getInstance().adSdk.preload(activity, listener);
            }
        });
    }

    public static synchronized void preloadAdOnlyWIFI(Activity activity) {
        preloadAdOnlyWIFI(activity, null);
    }

    /**
     * Preloads unless isWIFI returns 0 (a connected mobile network); an unknown state (2) still
     * preloads. When skipped, a non-null listener gets onPreloadFailed with an empty scene and
     * "NOWIFI".
     */
    public static synchronized void preloadAdOnlyWIFI(Activity activity, ITGPreloadListener listener) {

        if (getInstance().initFailed) {
            Log.e("TGSDK", "Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        if (isWIFI() != 0) {
            preloadAd(activity, listener);
        } else {
            if (listener != null) {
                listener.onPreloadFailed("", "NOWIFI");
            }
        }
    }


    /**
     * Exposes the PackageManager captured in setupSdk; it is null before initialize.
     */
    public PackageManager getPackageManager() {
        return packageManager;
    }

    /**
     * Runs the task inline when already on the main thread and otherwise posts it to the main
     * looper. A posted task runs later, so callers must not depend on it having finished.
     */
    public void runAtUIThread(Runnable runnable) {
        if (runnable == null)
            return;
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    /**
     * Returns null if prefs are not ready, "" if nothing was saved, and otherwise the stored id,
     * which is also mirrored into config key TGSDK_USER_ID.
     */
    private String loadTgid() {
        if (prefs == null)
            return null;
        final String lTgid = prefs.getString("tgid", "");
        if (!TextUtils.isEmpty(lTgid))
            setSDKConfig("TGSDK_USER_ID", lTgid);
        return lTgid;
    }

    /**
     * Config is updated only for non-empty ids, but prefs store any non-null value, including "".
     */
    private void saveTgid(String aTgid) {
        if (!TextUtils.isEmpty(aTgid)) {
            setSDKConfig("TGSDK_USER_ID", aTgid);
        }
        if (aTgid != null && prefs != null) {
            prefs.edit().putString("tgid", aTgid).apply();
        }
    }

    /**
     * Returns null before prefs exist and "" when no date was ever saved.
     */
    private String loadUserRegisterDate() {
        if (prefs == null)
            return null;
        return prefs.getString("userRegisterDate", "");
    }

    /**
     * Empty or null dates are ignored, so an earlier stored date is never cleared.
     */
    private void saveUserRegisterDate(String joinDate) {
        if (joinDate != null && joinDate.length() > 0 && prefs != null) {
            prefs.edit().putString("userRegisterDate", joinDate).apply();
        }
    }


    /**
     * Looks up a method on the context's class, a static Context field and a further class and
     * method, all named by strings from TGSDKUtil.decrypt. It chains the calls and stores the
     * final object's string form in unwu and TGSDK_UNWU. Any failure along the chain leaves unwu
     * null.
     */
    private void loadUnwu(Context activity) {
        try {
            Method stringId = activity.getClass().getMethod(TGSDKUtil.decrypt("", TGContentMask1, TGContentMask2, TGKeyMask), String.class);
            Object xu = Context.class.getField(TGSDKUtil.decrypt("", TGContentMask1, TGContentMask2, TGKeyMask)).get(null);
            Object configs = stringId.invoke(activity, String.valueOf(xu));
            Method getid = activity.getClassLoader().loadClass(TGSDKUtil.decrypt("", TGContentMask1, TGContentMask2, TGKeyMask))
                    .getMethod(TGSDKUtil.decrypt("", TGContentMask1, TGContentMask2, TGKeyMask));
            Object kaka = getid.invoke(configs);

            getInstance().unwu = String.valueOf(kaka);
            setSDKConfig("TGSDK_UNWU", getInstance().unwu);
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
            getInstance().unwu = null;
        }
    }

    /**
     * Does nothing when the value is null or prefs are not ready; otherwise persists it and
     * mirrors it into config key IsAgeRestrictedUser.
     */
    private void saveAgeRestricted(String aIsAgeRestrictedUser) {
        if (aIsAgeRestrictedUser != null && prefs != null) {
            prefs.edit().putString("TGSDK_USER_AGE_RESTRICTED", aIsAgeRestrictedUser).apply();
            setSDKConfig("IsAgeRestrictedUser", aIsAgeRestrictedUser);
        }
    }

    /**
     * Always refreshes the IsAgeRestrictedUser config key from prefs, using "" when nothing is
     * stored.
     */
    private String readAgeRestricted() {
        if (prefs == null)
            return "";

        String ret = prefs.getString("TGSDK_USER_AGE_RESTRICTED", "");
        if (TextUtils.isEmpty(ret)) {
            ret = "";
        }
        setSDKConfig("IsAgeRestrictedUser", ret);
        return ret;
    }

    /**
     * Persists the consent value and mirrors it into UserGDPRConsentStatus; a null value or
     * missing prefs changes nothing.
     */
    private void saveGdprStatus(String aGdprStatus) {
        if (aGdprStatus != null && prefs != null) {
            prefs.edit().putString("TGSDK_USER_GDPR_CONSENT_STATUS", aGdprStatus).apply();
            setSDKConfig("UserGDPRConsentStatus", aGdprStatus);
        }
    }

    /**
     * Reads the stored consent value, normalising a missing one to "", and writes it back into
     * config.
     */
    private String readGdprStatus() {
        if (prefs == null)
            return "";

        String ret = prefs.getString("TGSDK_USER_GDPR_CONSENT_STATUS", "");
        if (TextUtils.isEmpty(ret)) {
            ret = "";
        }
        setSDKConfig("UserGDPRConsentStatus", ret);
        return ret;
    }

    /**
     * Calling this after initialize only logs a warning; the flags are still changed, although
     * setupSdk may already have forced debugEnv through manifest meta-data.
     */
    public static synchronized void setDebugModel(boolean debug) {
        if (getInstance().initializing || getInstance().initialized) {
            Log.w("TGSDK", "You must to call setDebugModel before call TGSDK init method!");
        }
        getInstance().debugEnv = debug;
        getInstance().enableLog = debug;
    }

    /**
     * Reads TGSDK_APPID as a string and TGSDK_CHANNELID as an int from the manifest; a missing
     * channel becomes 10035 and is passed on as the string "10035". A missing meta-data bundle or
     * app id reports failure through the callback without touching initFailed.
     */
    public static synchronized void initialize(Activity activity, TGSDKServiceResultCallBack callback) {
        Context context = activity.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        String appId = null;
        String cid = "";
        try {
            Bundle metaData = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                if (callback != null) {
                    callback.onFailure(null, "TGSDK_APPID not found in AndroidManifest");
                }
                return;
            }
            appId = metaData.getString("TGSDK_APPID");
            if (appId == null || appId.length() == 0) {
                if (callback != null) {
                    callback.onFailure(null, "TGSDK_APPID not found in AndroidManifest");
                }
                return;
            }
            cid = String.valueOf(metaData.getInt("TGSDK_CHANNELID", 10035));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(null, e.getLocalizedMessage());
            }
            return;
        }
        initialize(activity, appId, cid, callback);
    }

    /**
     * Initializes with the given app id and the fixed channel "10035".
     */
    public static synchronized void initialize(Activity activity, String appId, TGSDKServiceResultCallBack callback) {
        initialize(activity, appId, "10035", callback);
    }

    /**
     * A repeat call after success reports success again with null tag and result. A call during
     * initialization returns without invoking the callback. A null activity or empty app id or
     * channel id sets initFailed and reports failure. The channel id is also used as the publisher
     * id.
     */
    public static synchronized void initialize(Activity activity, String appId, String channelId, TGSDKServiceResultCallBack callback) {
        if (getInstance().initialized) {
            TGSDKUtil.warning("[Waring] TGSDK has init do not try again.");
            if (callback != null)
                callback.onSuccess(null, null);
            return;
        }

        if (getInstance().initializing) {
            TGSDKUtil.warning("[Waring] TGSDK is initing...wait please.");
            return;
        }

        getInstance().initializing = true;

        if (activity == null) {
            Log.e("TGSDK", "Your context is null,TGSDK could not init!!!");
            getInstance().initFailed = true;
            getInstance().initializing = false;
            if (callback != null) callback.onFailure(null, "Your context is null,TGSDK could not init!!!");
            return;
        }
        if (appId == null || appId.length() == 0) {
            Log.e("TGSDK", "Your appid is null or empty, TGSDK could not init!!!");
            getInstance().initFailed = true;
            getInstance().initializing = false;
            if (callback != null) callback.onFailure(null, "Your appid is null or empty, TGSDK could not init!!!");
            return;
        }
        getInstance().appID = appId;
        TGSDK.setSDKConfig("appid", appId);

        if (channelId == null || channelId.length() == 0) {
            Log.e("TGSDK", "Your channelid is null or empty, TGSDK could not init!!!");
            getInstance().initFailed = true;
            getInstance().initializing = false;
            if (callback != null) callback.onFailure(null, "Your channelid is null or empty, TGSDK could not init!!!");
            return;
        }
        getInstance().channelID = channelId;
        setSDKConfig("channelid", channelId);

        getInstance().publisherID = channelId;
        setSDKConfig("publisherid", channelId);

        getInstance().initFailed = false;

        setupSdk(activity);
        // Permission requests are skipped only when the config value is "yes", case-insensitive;
        // it can come from setSDKConfig or the TGSDK_disableCheckPermissions meta-data.
        String disable_check_permissions = TGSDK.getSDKConfig("disableCheckPermissions");
        if (disable_check_permissions == null || !disable_check_permissions.equalsIgnoreCase("yes")) {
            requestPermissions(activity);
        }
        onInitFinished(callback);

    }

    /**
     * Marks init complete, sends one counter left in CounterQueue from earlier runs and registers
     * the device id under partner "default". The callback runs on the main thread with
     * android.R.attr.tag as its tag argument.
     */
    private static void onInitFinished(TGSDKServiceResultCallBack callback) {
        getInstance().initialized = true;
        getInstance().initializing = false;
        TGSDKUtil.debug("\n+------------------------------+\n" +
                "|    TGSDK  INIT  FINISHED     |\n" +
                "+------------------------------+\n" +
                "| VERSION   : " + TGSDK.SDKVersion() + "\n" +
                "| APPID     : " + getInstance().appID + "\n" +
                "| CHANNELID : " + getInstance().channelID + "\n" +
                "| BUNDLEID  : " + getInstance().bundleID + "");
        // Each later successful response sends another queued counter, so this single call starts
        // draining the whole persistent queue one request at a time.
        sendNextQueued();
        userPartnerBind(TGSDK.getInstance().udid, "default", null, null);

        if (callback != null) {
            TGSDK.getInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(android.R.attr.tag, null);
                }
            });
        }
    }

    /**
     * The order matters here. prefs must exist before loadTgid, CounterQueue before any counter
     * can fail and be enqueued, and adSdk before the closing SendCounter calls, because
     * SendCounter returns early while adSdk is null. The manifest flags read here can override
     * debugEnv, enableLog, useTestView and the server hosts.
     */
    private static void setupSdk(Context activity) {
        getInstance().prefs = activity.getSharedPreferences("com.ixderia.tgsdk", Context.MODE_PRIVATE);
        getInstance().sitePrefs = activity.getSharedPreferences("tg_best_site", 0);
        getInstance().packageManager = activity.getApplicationContext().getPackageManager();
        getInstance().connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        getInstance().rootDirectory = activity.getCacheDir();
        String bundle_id = activity.getApplicationContext().getPackageName();
        if (bundle_id == null) {
            Log.w("TGSDK", "Could not get package name");
        } else {
            getInstance().bundleID = bundle_id;
        }
        CounterQueue.initialize(activity.getApplicationContext());
        // tgid is never null after setup; without a stored id it is "" until a registration
        // response supplies one.
        getInstance().tgid = getInstance().loadTgid();
        if (getInstance().tgid == null) {
            getInstance().tgid = "";
        }
        // The device id is read from system settings using the ANDROID_ID key name and is also
        // exposed as config TGSDK_DEVICE_ID.
        getInstance().udid = Settings.System.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(getInstance().udid)) {
            setSDKConfig("TGSDK_DEVICE_ID", getInstance().udid);
        }
        getInstance().userRegisterDate = TGSDK.getInstance().loadUserRegisterDate();

        getInstance().loadUnwu(activity);
        getInstance().loadHsof(activity);

        try {
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(bundle_id, 0);
                if (packageInfo != null) {
                    String versionName = packageInfo.versionName;
                    String versionCode = String.valueOf(packageInfo.versionCode);
                    if (versionName != null && versionCode != null) {
                        getInstance().bundleVersion = versionName + "." + versionCode;
                    }
                }
            }
            ApplicationInfo appInfo = activity.getApplicationContext().getPackageManager().getApplicationInfo(activity.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle bundle = appInfo.metaData;
                if (bundle != null) {
                    String value = bundle.getString("TGSDK_DEBUGENV");
                    if (value != null && value.equalsIgnoreCase("yes")) {
                        getInstance().debugEnv = true;
                    }

                    value = bundle.getString("TGSDK_ENABLELOG");
                    if (value != null && value.equalsIgnoreCase("yes")) {
                        getInstance().enableLog = true;
                    }

                    value = bundle.getString("TGSDK_TESTSERVER");
                    if (value != null && value.equalsIgnoreCase("yes")) {
                        TGSDK.enableTestServer();
                    }

                    // Any non-empty TGSDK_FORCEADSDK value also turns on debugEnv and is passed to
                    // the ad layer as config debugForceADSDK.
                    value = bundle.getString("TGSDK_FORCEADSDK");
                    if (value != null && value.length() > 0) {
                        getInstance().debugEnv = true;
                        setSDKConfig("debugForceADSDK", value);
                    }

                    // Reset before reading so that only an explicit "yes" enables the test view.
                    getInstance().useTestView = false;
                    value = bundle.getString("TGSDK_FORCEUSETESTVIEW");
                    if (value != null && value.equalsIgnoreCase("yes")) {
                        getInstance().useTestView = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getInstance().adSdk = TGSDKAD.setup(activity);

        try {
            // Device info is sent as "infocollection", retried on failure. The installed-app list
            // is sent as "installedapk" with enabled false, so it is not saved for retry. Any
            // exception during collection is swallowed so that setup still completes.
            HashMap<String, String> deviceInfo = DeviceInfo.collectDeviceInfo(activity);
            if (deviceInfo != null && !deviceInfo.isEmpty())
                SendCounter("infocollection", deviceInfo);

            JSONObject installedApps = DeviceInfo.getInstalledApps(activity);
            if (null != installedApps) {
                SendCounter("installedapk", installedApps, false);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sends a registration request binding the user id to the partner name. The callback is stored
     * under the request and looked up again by requestListener, and a null callback is allowed.
     * Unlike most calls, this checks initFailed but not adSdk.
     */
    public static synchronized void userPartnerBind(String user, String partner,
                                                    Object tag, TGSDKServiceResultCallBack listener) {
        if (getInstance().initFailed) {
            Log.e("TGSDK", "Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        UserRegisterRequest registerRequest = new UserRegisterRequest();
        registerRequest.userId = user;
        registerRequest.partner = partner;
        registerRequest.listener = getInstance().requestListener;
        registerRequest.tag = tag;
        getInstance().callbacks.put(registerRequest, listener);
        registerRequest.send();
    }


    public static synchronized void tagPayingUser(TGPayingUser user) {
        tagPayingUser(user, null);
    }

    public static synchronized void tagPayingUser(TGPayingUser user, String currencyCode) {
        tagPayingUser(user, currencyCode, .0f, .0f);
    }

    /**
     * Maps the paying-user enum to "none", "small", "medium" or "large" and sends a
     * "yomob_payment" JSON counter with currency (null becomes "") and the two amounts. An enum
     * value outside these four leaves the level null and only logs a warning.
     */
    public static synchronized void tagPayingUser(TGPayingUser user, String currencyCode, float unitAmount, float totalAmount) {

        if (TextUtils.isEmpty(currencyCode)) {
            currencyCode = "";
        }

        String userLevel = null;

        switch (user) {
            case TGNonPayingUser:
                userLevel = "none";
                break;
            case TGSmallPaymentUser:
                userLevel = "small";
                break;
            case TGMediumPaymentUser:
                userLevel = "medium";
                break;
            case TGLargePaymentUser:
                userLevel = "large";
                break;
        }

        if (TextUtils.isEmpty(userLevel)) {
            TGSDKUtil.warning("Invalid paying user");
            return;
        }

        try {
            JSONObject parameter = new JSONObject();
            parameter.put("level", userLevel);
            parameter.put("currency", currencyCode);
            parameter.put("unit_amount", unitAmount);
            parameter.put("total_amount", totalAmount);
            SendCounter("yomob_payment", parameter, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the flag, or ignores it when init failed; before setupSdk, saveAgeRestricted does
     * nothing because prefs is still null.
     */
    public static synchronized void setIsAgeRestrictedUser(String age) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        getInstance().saveAgeRestricted(age);
    }

    /**
     * Returns "" when init failed or nothing is stored.
     */
    public static synchronized String getIsAgeRestrictedUser() {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return "";
        }
        return getInstance().readAgeRestricted();
    }

    /**
     * Persists the consent status unless init failed; a null value is ignored.
     */
    public static synchronized void setUserGDPRConsentStatus(String gdpr) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return;
        }
        getInstance().saveGdprStatus(gdpr);
    }

    /**
     * Returns "" when init failed or no status was saved.
     */
    public static synchronized String getUserGDPRConsentStatus() {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return "";
        }
        return getInstance().readGdprStatus();
    }

    /**
     * Writes the data straight onto the ad layer's userData field; it is rejected when empty or
     * when initialize has not completed.
     */
    public static synchronized void setCustomUserData(String data) {

        if (getInstance().initialized) {
            if (TextUtils.isEmpty(data)) {
                TGSDKUtil.warning("User data can not be null or empty");
                return;
            }
            getInstance().adSdk.userData = data;
        } else {
            TGSDKUtil.warning("Please call TGSDK.initialize before call this method");
        }
    }

    /**
     * Like the other lifecycle hooks, forwards only once initialize has completed and the ad layer
     * exists.
     */
    public static synchronized void onResume(Activity activity) {
        if (getInstance().initialized && getInstance().adSdk != null) {
            if (getInstance().adSdk != null) {
                getInstance().adSdk.onResume(activity);
            }
        }
    }

    /**
     * Forwards pause to the ad layer once initialized.
     */
    public static synchronized void onPause(Activity activity) {
        if (getInstance().initialized && getInstance().adSdk != null) {
            if (getInstance().adSdk != null) {
                getInstance().adSdk.onPause(activity);
            }
        }
    }

    /**
     * Returns null before a successful initialize, otherwise the ad layer's name for the scene id.
     */
    public static synchronized String getSceneNameById(String sceneId) {
        if (getInstance().initFailed) {
            TGSDKUtil.warning("Your activity or appid or channelid is invalid, TGSDK could not init!!!");
            return null;
        }
        if (getInstance().adSdk == null) {
            TGSDKUtil.warning("Please call TGSDK.initialize first!!!");
            return null;
        }
        return getInstance().adSdk.getSceneNameById(sceneId);
    }

    /**
     * Forwards start to the ad layer once initialized.
     */
    public static synchronized void onStart(Activity activity) {
        if (getInstance().initialized && getInstance().adSdk != null) {
            getInstance().adSdk.onStart(activity);
        }
    }

    /**
     * Besides forwarding stop, moves every pending counter into the persistent CounterQueue, so
     * counters still waiting for a batch survive the app being stopped.
     */
    public static synchronized void onStop(Activity activity) {
        if (getInstance().initialized && getInstance().adSdk != null) {
            if (getInstance().adSdk != null) {
                getInstance().adSdk.onStop(activity);
            }
            getInstance().flushBatch();
        }
    }

    /**
     * Forwards destroy to the ad layer once initialized.
     */
    public static synchronized void onDestroy(Activity activity) {
        if (getInstance().initialized && getInstance().adSdk != null) {
            getInstance().adSdk.onDestroy(activity);
        }
    }

    /**
     * Passes activity results to the ad layer once initialized.
     */
    public static synchronized void onActivityResult(Activity activity, int requestCode,
                                                     int resultCode, Intent data) {
        if (getInstance().initialized && getInstance().adSdk != null) {
            getInstance().adSdk.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Passes permission results to the ad layer once initialized.
     */
    public static synchronized void onRequestPermissionsResult(Activity activity, int requestCode,
                                                               String[] permissions, int[] grantResults) {
        if (getInstance().initialized && getInstance().adSdk != null) {
            getInstance().adSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * Sends at most one persisted counter. The next one follows only after this request succeeds,
     * so a failure pauses draining until another request succeeds. The sequence and listener are
     * set again before sending.
     */
    private static synchronized void sendNextQueued() {
        CounterRequest nextCounter = CounterQueue.getInstance().dequeue();
        if (nextCounter == null) {
            return;
        }
        nextCounter.sequence = counterSeq++;
        nextCounter.listener = TGSDK.getInstance().requestListener;
        nextCounter.send();
    }


    /**
     * Does nothing below API 23. Otherwise it finds ActivityCompat and ContextCompat, trying the
     * support library first and falling back to AndroidX, and checks each permission the manifest
     * requests. The denied ones are requested together on the UI thread with request code 57. A
     * missing library or method only logs a warning.
     */
    private static void requestPermissions(final Activity activity) {
        try {
            if (Build.VERSION.SDK_INT < 23) {
                return;
            }
            Method requestMethod;

            Class activityCompatClz;
            Class contextCompatClz;
            ClassLoader classLoader = activity.getClassLoader();

            try {
                activityCompatClz = classLoader.loadClass("android.support.v4.app.ActivityCompat");
                contextCompatClz = classLoader.loadClass("android.support.v4.content.ContextCompat");
            } catch (ClassNotFoundException e) {
                TGSDKUtil.warning("android.support.v4 not found try to find android X");
                activityCompatClz = classLoader.loadClass("androidx.core.app.ActivityCompat");
                contextCompatClz = classLoader.loadClass("androidx.core.content.ContextCompat");
            }
            requestMethod = activityCompatClz.getMethod("requestPermissions", Activity.class, String[].class, int.class);
            final Method method = contextCompatClz.getMethod("checkSelfPermission", Context.class, String.class);
            Context ctx = activity.getApplicationContext();
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = pi.requestedPermissions;
            if (permissions == null || permissions.length == 0) {
                return;
            }
            final ArrayList<String> denied = new ArrayList<String>(permissions.length);
            for (String perm : permissions) {
                try {
                    // A per-permission reflection error is printed and that permission is skipped,
                    // so the rest are still checked.
                    int perState = (int) method.invoke(null, activity, perm);
                    if (perState == PackageManager.PERMISSION_DENIED) {
                        denied.add(perm);
                        TGSDKUtil.warning("USES_PERMISSION: " + perm + " denied");
                    } else {
                        TGSDKUtil.debug("USES_PERMISSION: " + perm + " grant");
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            if (denied.size() > 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String[] perms = new String[denied.size()];
                        perms = denied.toArray(perms);
                        try {
                            requestMethod.invoke(null, activity, perms, 57);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (ClassNotFoundException e) {
            TGSDKUtil.warning("Android Support v4 Library is require, Please use 23 or higher or use AndroidX");
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError er) {
            TGSDKUtil.warning("Android Support v4 Library version too low, Please upgrade 23 or higher or use AndroidX");
            er.printStackTrace();
        } catch (NoClassDefFoundError noClassDefFoundError) {
            noClassDefFoundError.printStackTrace();
        } catch (NoSuchMethodException e) {
            TGSDKUtil.warning("Android Support v4 or AndroidX has found but not found some methods...");
            e.printStackTrace();
        }
    }

    private static final String TGContentMask1 = "";
    private static final String TGContentMask2 = "";
    private static final String TGKeyMask = "";

    /**
     * A counter named "__batch_counter__" is already a batch and is sent directly without being
     * re-batched. Any other counter is added to pendingCounters. The pending set is sent when the
     * time since the last successful counter response exceeds batchSeconds or enough counters are
     * waiting. Example with batchSize 3 and batchSeconds 600: a counter 10 units after the last
     * success waits until the third one arrives. If building the batch throws, each counter is
     * sent on its own.
     */
    private void queueCounter(CounterRequest counterRequest) {
        if (counterRequest.getCounterId().equals("__batch_counter__")) {
            counterRequest.send();
            return;
        }

        pendingCounters.add(counterRequest);

        // abs protects the comparison when the clock moves backwards relative to lastFlushTime.
        long elapsed = Math.abs(TGSDKUtil.getNowTimestamp() - lastFlushTime);

        int size = pendingCounters.size();
        if (elapsed > batchSeconds || size >= batchSize) {
            ArrayList<CounterRequest> ls = new ArrayList<CounterRequest>(size);
            while (true) {
                CounterRequest c = pendingCounters.poll();
                if (c != null) {
                    ls.add(c);
                } else {
                    break;
                }
            }
            try {
                CounterRequest batch = CounterRequest.batchOf(ls);
                if (batch != null) {
                    batch.listener = requestListener;
                    batch.send();
                }
            } catch (Exception e) {
                for (CounterRequest c : ls) c.send();
            }
        }
    }

    /**
     * Collects every pending counter into one batch and stores it in CounterQueue instead of
     * sending it; sendNextQueued sends it after a later successful request. Any failure is only
     * printed.
     */
    private void flushBatch() {

        if (!pendingCounters.isEmpty()) {
            try {
                int size = pendingCounters.size();
                ArrayList<CounterRequest> ls = new ArrayList<CounterRequest>(size);
                while (true) {
                    CounterRequest c = pendingCounters.poll();
                    if (c != null) {
                        ls.add(c);
                    } else {
                        break;
                    }
                }

                CounterRequest batch = CounterRequest.batchOf(ls);
                if (batch != null) {
                    CounterQueue.getInstance().enqueue(batch);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Runs a reflective lookup off the main thread through AsyncTask, with class and method names
     * from TGSDKUtil.decrypt. onPostExecute then stores the result on the main thread. A non-empty
     * result is saved as config TGSDK_HSOF, and a second registration request is sent for the
     * device id, with no listener or tag attached.
     */
    private void loadHsof(final Context activity) {
        try {
            AsyncTask localAsyncTask = new AsyncTask() {
                String loadInBackground(Void... params) {
                    try {
                        Class<?> adClazz = activity.getClassLoader().loadClass(TGSDKUtil.decrypt("", "", "", TGKeyMask));
                        Method setMethod = adClazz.getMethod(TGSDKUtil.decrypt("", "", "", TGKeyMask), Context.class);
                        Object ad = setMethod.invoke(null, activity);
                        Method getMethod = adClazz.getClassLoader().loadClass(TGSDKUtil.decrypt("", "", "", TGKeyMask)).getMethod(TGSDKUtil.decrypt("", "", "", TGKeyMask));
                        Object go = getMethod.invoke(ad);
                        return String.valueOf(go);
                    } catch (Throwable localThrowable) {
                        localThrowable.printStackTrace();
                        return null;
                    }
                }

                protected void storeHsof(String hsof) {
                    TGSDK.getInstance().hsof = hsof;
                    if (!TextUtils.isEmpty(hsof)) {
                        setSDKConfig("TGSDK_HSOF", hsof);

                        UserRegisterRequest urr = new UserRegisterRequest();
                        urr.userId = TGSDK.getInstance().udid;
                        urr.partner = "default";
                        urr.listener = null;
                        urr.tag = null;
                        urr.send();
                    }

                }

                @Override
                protected Object doInBackground(Object[] params) {
                    // AsyncTask's raw signature passes Object[]; the cast hands the arguments to
                    // loadInBackground as Void[].
                    return loadInBackground((Void[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    storeHsof((String) result);
                }
            };
            // Starts the task with no arguments; the result arrives later in onPostExecute, so
            // hsof stays null while it runs.
            localAsyncTask.execute(new Void[0]);
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
            getInstance().hsof = null;
        }
    }
}
