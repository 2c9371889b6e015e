/*
 * Drives the ad lifecycle from one server config: preload fetches it, loadConfig replaces every
 * per-scene table, and preloadAdapters creates and preloads each named adapter, sometimes after a
 * consent dialog. couldShow, getADStatus and show call choose, which picks a ready cached adapter
 * by price, rotation or weight under the show limit. Adapter callbacks come back through adEvents,
 * monitorEvents and preloadEvents, which report to the server and forward to the host's listeners.
 * A rewarded show's reward request waits until both its show report's adid and its close outcome
 * are known. Banners, the test view and lifecycle forwarding reuse the same adapter cache.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ixderia.sgsdk.adsdk.ADPlatform;
import com.ixderia.sgsdk.adsdk.TGSDKADSDKFactory;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.database.TGDatabaseHelper;
import com.ixderia.sgsdk.tgsdklib.request.ADTestReport;
import com.ixderia.sgsdk.tgsdklib.request.AdConfigRequest;
import com.ixderia.sgsdk.tgsdklib.request.BaseRequest;
import com.ixderia.sgsdk.tgsdklib.request.RewardRequest;
import com.ixderia.sgsdk.tgsdklib.request.ShowAdRequest;
import com.ixderia.sgsdk.tgsdklib.suite.SuiteBean;
import com.ixderia.sgsdk.tgsdklib.suite.SuiteDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad manager: scene configs from the server, the adapters they name, the choice of adapter
 * for a show, reports, banners, the test view and consent. One instance, made by TGSDK at
 * initialize.
 */
public class TGSDKAD {

    /**
     * Set once by setup; getInstance returns null before that.
     */
    private static TGSDKAD instance;
    /**
     * Attached to each show report sent from onShowSuccess; null unless assigned.
     */
    public String userData = null;

    private final Context context;
    /**
     * Scene id to its config; rebuilt by every loadConfig, and a later scene with the same id
     * replaces an earlier one.
     */
    private final Map<String, TGSDKADConfig> configs = new HashMap<>();
    /**
     * Adapters by name, made once by sdk() and reused; names in the self-healing filter are never
     * kept here.
     */
    private final Map<String, ITGSDKAD> sdks = new HashMap<>();
    /**
     * The adapter that show() last started for each scene, handed to that scene's banner by
     * setBannerView.
     */
    private final Map<String, ITGSDKAD> shown = new HashMap<>();
    private final Map<String, AdBanner> banners = new HashMap<>();
    // What setBannerConfig was given per scene, set on the scene's config when it shows.
    private final Map<String, TGBannerType> bannerTypes = new HashMap<>();
    /**
     * Only setBannerConfig writes this, always together with bannerTypes, so show() can read both
     * once the type key exists.
     */
    private final Map<String, Integer> bannerIntervals = new HashMap<>();
    /**
     * The config's sgpromo key/value pairs, checked by getFromSGPROMO before the SDK config.
     */
    private final Map<String, String> promo = new HashMap<>();
    /**
     * Adapter names from the config's self_healing array; choose and couldShow skip them, and
     * sdk() builds them anew on each call.
     */
    private final Set<String> selfHealing = new HashSet<>();
    /**
     * Replaced by one read from each loaded config; the starting instance applies until then.
     */
    private AdShowLimit showLimit = new AdShowLimit();
    private final Random random = new Random();
    /**
     * Rotation list from the config; null until the first config loads, so choose then goes
     * straight from prices to weights.
     */
    private AdShowRecord showRecord = null;
    /**
     * Price flows per adapter name; null when the config has no adflow object, and price() then
     * has only the adapter's own checkPrice.
     */
    private TGSDKADFlow adFlow = null;
    private String countryId = null;
    /**
     * Set by loadConfig; until then getADStatus reports TGADNotPreload.
     */
    private boolean preloaded = false;
    private ITGPreloadListener preloadListener = null;
    private ITGADListener adListener = null;
    private ITGADMonitorListener monitorListener = null;
    // The show report's adid and the reward outcome of each scene's last show.
    private final Map<String, String> adids = new HashMap<>();
    private final Map<String, Integer> rewards = new HashMap<>();
    /**
     * The scene opened in the test view, whose events testReport sends; null when no test is
     * running.
     */
    private String testScene = null;
    /**
     * True once the test scene is shown after the view opened, so dismissing the dialog keeps
     * testScene for that show's events.
     */
    private boolean testPicked = false;

    /**
     * Keeps the application context rather than the caller's, so a passed Activity is not held,
     * and sets up the database helper before any show reaches TGDatabaseHelper.getInstance() in
     * onShowSuccess.
     */
    private TGSDKAD(Context context) {
        this.context = context.getApplicationContext();
        TGDatabaseHelper.setup(this.context);
    }

    /**
     * Synchronized so concurrent first calls make one instance; later calls ignore their context
     * and return the first instance.
     */
    public static synchronized TGSDKAD setup(Context context) {
        if (instance == null) instance = new TGSDKAD(context);
        return instance;
    }

    public static TGSDKAD getInstance() {
        return instance;
    }

    // Fetches the config, asks for consent when the config wants it, then preloads the adapters.
    public void preload(final Activity activity, ITGPreloadListener listener) {
        // Kept in a field because both the config callbacks and preloadEvents report to the latest
        // listener.
        preloadListener = listener;
        AdConfigRequest request = new AdConfigRequest();
        request.listener = new BaseRequest.RequestListener() {
            @Override
            public void onSuccess(BaseRequest request, Map<String, String> data) {
                JSONObject config = ((AdConfigRequest) request).config;
                // The config loads before the consent check, so scenes and the self-healing filter
                // are in place whichever branch runs.
                loadConfig(config);
                JSONObject consent = config.optJSONObject("consent");
                // The dialog path is taken only when the config carries a consent object and no
                // consent status is stored yet; otherwise preloading goes on at once.
                if (consent != null && TextUtils.isEmpty(TGSDK.getUserGDPRConsentStatus())) {
                    // This branch does not call preloadAdapters itself; the task runs on the
                    // activity's UI thread.
                    activity.runOnUiThread(new ConsentDialogTask(TGSDKAD.this, activity, consent.optString("title"),
                            consent.optString("message"), consent.optString("accept"), true, consent.optString("deny")));
                } else {
                    preloadAdapters(activity, true);
                }
            }

            @Override
            public void onError(BaseRequest request, String error) {
                // A fetch failure is reported with an empty adapter name, as no adapter is
                // involved.
                if (preloadListener != null) preloadListener.onPreloadFailed("", error);
            }
        };
        request.send();
    }

    // Goes on after the consent dialog.
    static void continueAfterConsent(TGSDKAD ad, Activity activity, boolean report) {
        // Passes report through, so a caller can preload without sending success or failure
        // reports to the listener.
        ad.preloadAdapters(activity, report);
    }

    /**
     * Replaces all config-derived state from one reply. A scene that throws while parsing is
     * logged and skipped, leaving the other scenes loaded.
     */
    private void loadConfig(JSONObject jo) {
        configs.clear();
        JSONArray scenes = jo.optJSONArray("scenes");
        for (int i = 0; scenes != null && i < scenes.length(); i++) {
            try {
                TGSDKADConfig config = new TGSDKADConfig();
                config.loadFromJSON(scenes.getJSONObject(i));
                configs.put(config.scene, config);
            } catch (JSONException e) {
                TGSDKUtil.warning("AD config error : " + e.getLocalizedMessage());
            }
        }
        JSONObject flow = jo.optJSONObject("adflow");
        adFlow = flow == null ? null : new TGSDKADFlow(flow);
        showLimit = new AdShowLimit();
        showLimit.loadFromJson(jo);
        showRecord = new AdShowRecord(context, jo);
        promo.clear();
        JSONObject keys = jo.optJSONObject("sgpromo");
        // The iterator is null when sgpromo is absent, which ends the loop before any next().
        for (Iterator<String> it = keys == null ? null : keys.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            promo.put(key, keys.optString(key));
        }
        // has() tells a missing key (null) from an empty value, which optString alone would both
        // give as an empty string.
        countryId = jo.has("country_id") ? jo.optString("country_id") : null;
        selfHealing.clear();
        JSONArray filter = jo.optJSONArray("self_healing");
        for (int i = 0; filter != null && i < filter.length(); i++) selfHealing.add(filter.optString(i));
        preloaded = true;
    }

    /**
     * With report on, an empty config is reported as a failure, and each adapter name is reported
     * once per run through made, even if several scenes list it; a factory placeholder, recognised
     * by being a TGSDKADSDKFactory, counts as a missing plugin.
     */
    private void preloadAdapters(Activity activity, boolean report) {
        if (report && configs.isEmpty() && preloadListener != null) preloadListener.onPreloadFailed("", "AD config not found");
        Set<String> made = new HashSet<>();
        for (TGSDKADConfig config : configs.values()) {
            for (String name : config.getADNames()) {
                ITGSDKAD sdk = sdk(activity, name);
                // preload runs for every scene that names the adapter, so one adapter may be
                // preloaded several times with different configs.
                sdk.preload(activity, this, config, preloadEvents);
                if (report && made.add(name) && preloadListener != null) {
                    if (sdk instanceof TGSDKADSDKFactory) preloadListener.onPreloadFailed(name, "AD Plugin not found");
                    else preloadListener.onPreloadSuccess(name);
                }
            }
        }
    }

    // A name in the self-healing filter gets the factory's null SDK, which is not cached.
    private ITGSDKAD sdk(Activity activity, String name) {
        // A filtered name skips the cache lookup, so each call builds a fresh adapter from the
        // factory.
        ITGSDKAD sdk = isInSelfHealingFilter(name) ? null : sdks.get(name);
        if (sdk == null) {
            sdk = TGSDKADSDKFactory.sdk(activity, name);
            // Every adapter reports to this manager's own listeners, which then forward to the
            // host's.
            sdk.setADListener(adEvents);
            sdk.setADMonitorListener(monitorEvents);
            if (!isInSelfHealingFilter(name)) sdks.put(name, sdk);
        }
        return sdk;
    }

    // A ready adapter of the scene: the highest price of the flow, else the first of the rotation
    // list, else one drawn by the scene's weights; none once the daily limit is reached.
    private ITGSDKAD choose(TGSDKADConfig config) {
        // When TGSDK.isWIFI() returns 0 and the scene has a no-wifi weight table, that table
        // replaces the normal one.
        Map<String, String> weights = TGSDK.isWIFI() == 0 && config.adcontent_nowifi != null
                ? config.adcontent_nowifi : config.adcontent;
        boolean limited = showLimit.isLimitReached();
        // Once the daily limit is reached, only adapters in the limit's list may still show;
        // without such a list nothing is chosen.
        if (weights == null || (limited && !showLimit.isLimitReachedWithList())) return null;
        List<String> ready = new ArrayList<>();
        int total = 0;
        for (Map.Entry<String, String> weight : weights.entrySet()) {
            ITGSDKAD sdk = sdks.get(weight.getKey());
            // An adapter qualifies only with a positive weight, a cached instance, no self-healing
            // entry, a place in the limit list when limited, and its own couldShow; total sums the
            // qualifying weights for the draw below.
            if (Integer.parseInt(weight.getValue()) > 0 && sdk != null && !isInSelfHealingFilter(weight.getKey())
                    && (!limited || showLimit.getList().contains(weight.getKey())) && sdk.couldShow(config)) {
                ready.add(weight.getKey());
                total += Integer.parseInt(weight.getValue());
            }
        }
        if (ready.isEmpty()) return null;
        String best = null;
        // price() returns -1 when no flow is found, so best stays null only when no ready adapter
        // has a price; A at 1.5 and B at 2.0 picks B, equal prices keep the first in ready's
        // order, and two unpriced adapters fall through to the rotation.
        float bestPrice = -1;
        for (String name : ready) {
            float price = price(name, config);
            if (price > bestPrice) {
                best = name;
                bestPrice = price;
            }
        }
        if (best != null) return sdks.get(best);
        // The rotation list is refreshed if expired before use; the first listed name that is also
        // ready wins.
        if (showRecord != null) showRecord.refreshIfExpired();
        List<String> rotation = showRecord == null ? null : showRecord.getShowList();
        for (int i = 0; rotation != null && i < rotation.size(); i++) {
            if (ready.contains(rotation.get(i))) return sdks.get(rotation.get(i));
        }
        // total is positive because every ready adapter has a weight above zero. With weights A=3
        // and B=1, draw is 0 to 3: 0, 1 and 2 go negative after subtracting A and pick A, while 3
        // becomes 0 after A and -1 after B, picking B.
        int draw = random.nextInt(total);
        for (String name : ready) {
            draw -= Integer.parseInt(weights.get(name));
            if (draw < 0) return sdks.get(name);
        }
        return null;
    }

    /**
     * The adapter's own checkPrice wins; otherwise the first configured flow for that adapter
     * whose type matches the scene's type gives the price, else -1.
     */
    private float price(String name, TGSDKADConfig config) {
        TGSDKADFlow.AdFlow flow = sdks.get(name).checkPrice(config);
        List<TGSDKADFlow.AdFlow> flows = adFlow == null ? null : adFlow.adflow.get(name);
        for (int i = 0; flow == null && flows != null && i < flows.size(); i++) {
            if (flows.get(i).type == config.type) flow = flows.get(i);
        }
        return flow == null ? -1 : flow.price;
    }

    /**
     * With an instance id, asks only that cached adapter; without one, reports whether choose
     * would find any adapter now.
     */
    public boolean couldShow(String sceneId, String instanceId) {
        TGSDKADConfig config = configs.get(sceneId);
        if (config == null) return false;
        if (instanceId != null) {
            ITGSDKAD sdk = sdks.get(instanceId);
            return sdk != null && !isInSelfHealingFilter(instanceId) && sdk.couldShow(config);
        }
        return choose(config) != null;
    }

    /**
     * Checks run in a fixed order, so a missing preload is reported before a missing scene, an A/B
     * test scene before network state, and readiness last.
     */
    public TGAdStatus getADStatus(String sceneId) {
        if (!preloaded) return TGAdStatus.TGADNotPreload;
        TGSDKADConfig config = configs.get(sceneId);
        if (config == null) return TGAdStatus.TGADConfigNotFound;
        if ("1".equals(config.ab)) return TGAdStatus.TGADIsABTest;
        if (TGSDK.isWIFI() == 2) return TGAdStatus.TGADNoNetwork;
        return choose(config) != null ? TGAdStatus.TGADIsOK : TGAdStatus.TGADNotReady;
    }

    /**
     * A named instance bypasses choose and the show limit and may create the adapter on the spot
     * through sdk(); a scene without a config, or with nothing ready, fails straight to the host
     * listener.
     */
    public void show(Activity activity, String sceneId, String instanceId) {
        TGSDKADConfig config = configs.get(sceneId);
        ITGSDKAD sdk = config == null ? null : instanceId != null ? sdk(activity, instanceId) : choose(config);
        if (sdk == null) {
            if (adListener != null) adListener.onShowFailed(sceneId, instanceId == null ? "" : instanceId,
                    config == null ? "AD config not found" : "AD not ready");
            return;
        }
        // Banner settings from setBannerConfig are copied onto the config just before the adapter
        // sees it.
        if (bannerTypes.containsKey(sceneId)) {
            config.bannerType = bannerTypes.get(sceneId);
            config.bannerInterval = bannerIntervals.get(sceneId);
        }
        shown.put(sceneId, sdk);
        testPicked |= sceneId.equals(testScene);
        sdk.show(activity, this, config);
    }

    /**
     * Sends the adid and reward outcome together and clears both, so each show's reward goes out
     * at most once.
     */
    private void sendReward(String scene) {
        new RewardRequest(adids.remove(scene), rewards.remove(scene)).send();
    }

    // Reports the events of a show picked in the test view; its close or failure ends the test.
    private void testReport(String scene, String sdk, String event) {
        // Events of scenes other than the one under test are ignored.
        if (scene == null || !scene.equals(testScene)) return;
        if (configs.get(scene) != null) new ADTestReport(configs.get(scene), sdk, event).send();
        if (event.equals("close") || event.equals("failed")) testScene = null;
    }

    /**
     * Reward sending needs both the show report's adid and the close outcome: whichever arrives
     * second calls sendReward, so a close before the report's reply still gets its reward once the
     * adid returns.
     */
    private final ITGADListener adEvents = new ITGADListener() {
        @Override
        public void onShowSuccess(String scene, String sdk) {
            // Counts the show in the show database and drops the adapter's first entry from the
            // rotation list.
            TGDatabaseHelper.getInstance().addNewShowAD(sdk);
            List<String> rotation = showRecord == null ? null : showRecord.getShowList();
            if (rotation != null && rotation.contains(sdk)) showRecord.removeShowAt(rotation.indexOf(sdk));
            // The stale adid and outcome from the scene's previous show are cleared, so a new
            // close cannot pair with an old report.
            adids.remove(scene);
            rewards.remove(scene);
            ShowAdRequest request = new ShowAdRequest().setSceneId(scene).setAdName(sdk).setUserData(userData);
            request.listener = new BaseRequest.RequestListener() {
                @Override
                public void onSuccess(BaseRequest request, Map<String, String> data) {
                    String adid = data == null ? null : data.get("adid");
                    if (adid != null) adids.put(scene, adid);
                    // Covers a close that came before this reply: its stored outcome is sent now.
                    if (adid != null && rewards.containsKey(scene)) sendReward(scene);
                }

                @Override
                public void onError(BaseRequest request, String error) {
                    TGSDKUtil.warning("Show report failed : " + error);
                }
            };
            request.send();
            testReport(scene, sdk, "show");
            if (adListener != null) adListener.onShowSuccess(scene, sdk);
        }

        @Override
        public void onShowFailed(String scene, String sdk, String error) {
            testReport(scene, sdk, "failed");
            if (adListener != null) adListener.onShowFailed(scene, sdk, error);
        }

        @Override
        public void onADClick(String scene, String sdk) {
            testReport(scene, sdk, "click");
            if (adListener != null) adListener.onADClick(scene, sdk);
        }

        @Override
        public void onADClose(String scene, String sdk, boolean isFullShow) {
            testReport(scene, sdk, "close");
            TGSDKADConfig config = configs.get(scene);
            // Only rewarded scenes record an outcome, 1 for a full view and 0 otherwise; the
            // host's award callback fires only on a full view, carrying the scene's withhold flag.
            if (config != null && config.type == TGAdType.TGAdType3rdAward) {
                rewards.put(scene, isFullShow ? 1 : 0);
                if (adids.containsKey(scene)) sendReward(scene);
                if (isFullShow && monitorListener != null) monitorListener.onADAward(config.withholdReward, sdk);
            }
            if (adListener != null) adListener.onADClose(scene, sdk, isFullShow);
        }
    };

    /**
     * Forwards adapter monitor events to the host's monitor listener, all but awards.
     */
    private final ITGADMonitorListener monitorEvents = new ITGADMonitorListener() {
        @Override
        public void onADFetchFailed(String scene, String ad) {
            if (monitorListener != null) monitorListener.onADFetchFailed(scene, ad);
        }

        // The award goes out on the rewarded close above, with the scene's withhold flag.
        @Override
        public void onADAward(boolean withhold, String data) {
        }

        @Override
        public void onADComplete(String scene, String adid) {
            if (monitorListener != null) monitorListener.onADComplete(scene, adid);
        }

        @Override
        public void onADSkip(String adid) {
            if (monitorListener != null) monitorListener.onADSkip(adid);
        }
    };

    /**
     * Relays adapter preload events to whichever preload listener preload() last stored.
     */
    private final ITGPreloadListener preloadEvents = new ITGPreloadListener() {
        @Override
        public void onPreloadSuccess(String adid) {
            if (preloadListener != null) preloadListener.onPreloadSuccess(adid);
        }

        @Override
        public void onPreloadFailed(String adid, String errmsg) {
            if (preloadListener != null) preloadListener.onPreloadFailed(adid, errmsg);
        }

        @Override
        public void onInterstitialLoaded(String adid) {
            if (preloadListener != null) preloadListener.onInterstitialLoaded(adid);
        }

        @Override
        public void onInterstitialVideoLoaded(String adid) {
            if (preloadListener != null) preloadListener.onInterstitialVideoLoaded(adid);
        }

        @Override
        public void onAwardVideoLoaded(String adid) {
            if (preloadListener != null) preloadListener.onAwardVideoLoaded(adid);
        }
    };

    public void setADListener(ITGADListener listener) {
        adListener = listener;
    }

    public void setMonitorListener(ITGADMonitorListener listener) {
        monitorListener = listener;
    }

    /**
     * Records the scene's banner type and interval for its next show and replaces any banner built
     * earlier for the scene.
     */
    public void setBannerConfig(FrameLayout container, String sceneId, TGBannerType type,
                                FrameLayout.LayoutParams params, int interval) {
        bannerTypes.put(sceneId, type);
        bannerIntervals.put(sceneId, interval);
        banners.put(sceneId, new AdBanner(container, sceneId, type, params, interval));
    }

    public void setBannerView(Activity activity, View view, String sceneId) {
        AdBanner banner = banners.get(sceneId);
        if (banner == null) {
            // Without setBannerConfig, a normal banner with interval 30 and no container is made
            // and kept for later calls.
            banner = new AdBanner(null, sceneId, TGBannerType.TGBannerNormal, null, 30);
            banners.put(sceneId, banner);
        }
        // The banner gets the adapter that last showed the scene, or null if none has.
        banner.setAdHandler(shown.get(sceneId));
        banner.show(activity, view);
        banner.setShowing(true);
    }

    public void closeBanner(Activity activity, String sceneId) {
        AdBanner banner = banners.get(sceneId);
        if (banner != null) banner.close(activity);
    }

    // Lists the scene's ad SDKs (all known ones without a config); a ready row shows its SDK.
    public void showTestView(Activity activity, String sceneId) {
        TGSDKADConfig config = configs.get(sceneId);
        List<SuiteBean> suites = new ArrayList<>();
        for (String name : config != null ? config.getADNames() : Arrays.asList(ADPlatform.ADSDK_NAMES)) {
            // An adapter counts as installed unless the factory answers with its own placeholder
            // type.
            boolean installed = !(TGSDKADSDKFactory.sdk(activity, name, false) instanceof TGSDKADSDKFactory);
            suites.add(new SuiteBean(name, installed, false));
        }
        // Marks the scene under test before the dialog shows, so a show started from the dialog is
        // reported; testPicked starts false for this session.
        testScene = sceneId;
        testPicked = false;
        SuiteDialog dialog = new SuiteDialog(activity, sceneId, suites);
        dialog.setDismissListener(new SuiteDialog.DismissListener() {
            @Override
            public void onDismissed() {
                // Closing without showing the test scene ends the test; after a show, testScene
                // stays until that show closes or fails.
                if (!testPicked) testScene = null;
            }
        });
        dialog.show().refresh();
    }

    private void counter(String name, String scene) {
        HashMap<String, String> param = new HashMap<>();
        param.put("scene", scene);
        TGSDK.SendCounter(name, param);
    }

    public void reportADRejected(String scene) {
        counter("ad_rejected", scene);
    }

    public void reportADPreShow(String sceneName) {
        counter("ad_scene", sceneName);
    }

    /**
     * Null when the scene or its parameter map is missing.
     */
    public Object parameterFromScene(String sceneId, String key) {
        TGSDKADConfig config = configs.get(sceneId);
        return config == null || config.params_value == null ? null : config.params_value.get(key);
    }

    public String getSceneNameById(String sceneId) {
        TGSDKADConfig config = configs.get(sceneId);
        return config == null ? null : config.name;
    }

    public String getCountryId() {
        return countryId;
    }

    /**
     * A config sgpromo value takes precedence over the SDK config for the same key.
     */
    public String getFromSGPROMO(String key) {
        String value = promo.get(key);
        return value != null ? value : TGSDK.getSDKConfig(key);
    }

    public boolean isInSelfHealingFilter(String sdk) {
        return selfHealing.contains(sdk);
    }

    /**
     * Lifecycle calls reach only cached adapters; self-healing adapters are not cached and get
     * none.
     */
    public void onStart(Activity activity) {
        for (ITGSDKAD sdk : sdks.values()) sdk.onStart(activity);
    }

    public void onResume(Activity activity) {
        for (ITGSDKAD sdk : sdks.values()) sdk.onResume(activity);
    }

    public void onPause(Activity activity) {
        for (ITGSDKAD sdk : sdks.values()) sdk.onPause(activity);
    }

    public void onStop(Activity activity) {
        for (ITGSDKAD sdk : sdks.values()) sdk.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        for (ITGSDKAD sdk : sdks.values()) sdk.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ITGSDKAD sdk : sdks.values()) sdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (ITGSDKAD sdk : sdks.values()) sdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
