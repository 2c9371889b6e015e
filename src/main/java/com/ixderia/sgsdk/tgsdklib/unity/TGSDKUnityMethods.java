/*
 * A static bridge that Unity scripts call into. Each method forwards to TGSDK and passes
 * UnityPlayer.currentActivity wherever an Activity is needed. SDK callbacks come back as
 * UnitySendMessage calls to the Unity object "TGSDK", with the event name as the method and a
 * string payload. Two shared listeners hold that formatting: preloadListener serves both preload
 * calls, and showAd and showTestView install adListener before showing. Strings from Unity are
 * turned into SDK types here: banner types, paying levels, counter maps, and numeric scene
 * parameters with fallback defaults.
 */
package com.ixderia.sgsdk.tgsdklib.unity;

import android.text.TextUtils;

import com.ixderia.sgsdk.tgsdklib.TGPayingUser;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGBannerType;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TGSDKUnityMethods {

    /**
     * The name of the Unity GameObject that receives every message sent from this class.
     */
    private final static String UNITY_MESSAGE_TAG = "TGSDK";

    /**
     * Success sends an empty string on "initSDK"; failure sends the error text, but a null or
     * empty failure text also arrives as an empty string.
     */
    public static void initialize(String appID, String channelID) {
        TGSDK.initialize(UnityPlayer.currentActivity, appID, channelID,
                new TGSDKServiceResultCallBack() {
                    @Override
                    public void onFailure(Object o, String message) {
                        unitySendError("initSDK", message);
                    }

                    @Override
                    public void onSuccess(Object o, Map<String, String> map) {
                        unitySendMessage("initSDK", "");
                    }
                });
    }

    public static void initialize(String appID) {
        initialize(appID, "10035"); // default Unity channel
    }

    /**
     * The result is reported on "initSDK" in the same way as the overload that takes an app ID and
     * a channel ID.
     */
    public static void initialize() {
        TGSDK.initialize(UnityPlayer.currentActivity, new TGSDKServiceResultCallBack() {
            @Override
            public void onFailure(Object o, String message) {
                unitySendError("initSDK", message);
            }

            @Override
            public void onSuccess(Object o, Map<String, String> map) {
                unitySendMessage("initSDK", "");
            }
        });
    }

    /**
     * Both helpers turn a null or empty message into "", so UnitySendMessage always gets a
     * non-null string.
     */
    private static void unitySendError(String method, String message) {
        UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, method,
                (null == message || message.length() == 0) ? "" : message);
    }

    private static void unitySendMessage(String method, String message) {
        UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, method,
                (null == message || message.length() == 0) ? "" : message);
    }

    /**
     * The version is fixed here and is not read from TGSDK; checkSDKVersion below does defer to
     * TGSDK.
     */
    public static String sdkVersion() {
        return "1.8.6";
    }

    public static boolean checkSDKVersion(String version) {
        return TGSDK.checkSDKVersion(version);
    }

    public static void setDebugModel(boolean isOpen) {
        TGSDK.setDebugModel(isOpen);
    }

    public static void setSDKConfig(String param, String value) {
        TGSDK.setSDKConfig(param, value);
    }

    public static String getSDKConfig(String param) {
        return TGSDK.getSDKConfig(param);
    }

    public static void setCustomUserData(String data) {
        TGSDK.setCustomUserData(data);
    }

    public static void userPartnerBind(String partner, String partnerId) {
        // No third argument is given. Success sends the response's "id" value on
        // "userPartnerBindSuccess", and failure sends "Fail:" plus the message, so a null message
        // gives "Fail:null".
        TGSDK.userPartnerBind(partner, partnerId, null, new TGSDKServiceResultCallBack() {
            @Override
            public void onFailure(Object data, String msg) {
                UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPartnerBindFailed", "Fail:" + msg);
            }

            @Override
            public void onSuccess(Object data, Map<String, String> response) {
                UnityPlayer.UnitySendMessage(UNITY_MESSAGE_TAG, "userPartnerBindSuccess", response.get("id"));
            }
        });
    }

    public static void enableTestServer() {
        TGSDK.enableTestServer();
    }

    public static int isWIFI() {
        return TGSDK.isWIFI();
    }

    /**
     * @param payId     计费点
     * @param productId 商品名称
     * @param currency  货币名称
     * @param channelId 渠道名称
     * @param price     定价
     * @param number    数量
     * @param duration  有效时长
     * @param quality   品质（等级）
     */
    public static void paymentCounter(String payId, String productId, String currency, String channelId, float price, int number, float duration, int quality) {
        // Every argument is passed through to TGSDK unchanged.
        TGSDK.PaymentCounter(payId, productId, currency, channelId, price, number, duration, quality);
    }

    /**
     * @param counterId 自定义计数id
     * @param jsonMap   json格式的Map
     */
    public static void sendCounter(String counterId, String jsonMap) {
        // Turns a JSON object string into a flat map of strings. For example,
        // {"level":3,"ok":true} becomes level→"3" and ok→"true", and a nested object becomes its
        // JSON text.
        HashMap<String, String> parametersMap = new HashMap<>();
        if (null != jsonMap && jsonMap.length() > 0) {
            // The JSONObject constructor throws before the loop on malformed input, so bad JSON
            // leaves the map empty rather than partly filled.
            try {
                JSONObject json = new JSONObject(jsonMap);
                Iterator<String> keys = json.keys();
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    parametersMap.put(key, String.valueOf(json.get(key)));
                }
            } catch (JSONException e) {}
        }
        // The counter is still sent when jsonMap is null, empty or malformed, just with an empty
        // map.
        TGSDK.SendCounter(counterId, parametersMap, true);
    }

    public static void setIsAgeRestrictedUser(String isChild) {
        TGSDK.setIsAgeRestrictedUser(isChild);
    }

    public static String getIsAgeRestrictedUser() {
        return TGSDK.getIsAgeRestrictedUser();
    }

    public static void setUserGDPRConsentStatus(String status) {
        TGSDK.setUserGDPRConsentStatus(status);
    }

    public static String getUserGDPRConsentStatus() {
        return TGSDK.getUserGDPRConsentStatus();
    }

    public static void preloadAd() {
        // Preload events go to Unity through preloadListener.
        TGSDK.preloadAd(UnityPlayer.currentActivity, preloadListener);
    }

    public static void preloadAdOnlyWIFI() {
        TGSDK.preloadAdOnlyWIFI(UnityPlayer.currentActivity, preloadListener);
    }

    /**
     * One listener serves both preload calls. Null SDK names are sent as "". onPreloadFailed
     * forwards only the error text, not the SDK name.
     */
    private static final ITGPreloadListener preloadListener =  new ITGPreloadListener() {
        @Override
        public void onAwardVideoLoaded(String sdkName) {
            unitySendMessage("onAwardVideoLoaded", null != sdkName ? sdkName : "");
        }

        @Override
        public void onInterstitialLoaded(String sdkName) {
            unitySendMessage("onInterstitialLoaded", null != sdkName ? sdkName : "");
        }

        @Override
        public void onInterstitialVideoLoaded(String sdkName) {
            unitySendMessage("onInterstitialVideoLoaded", null != sdkName ? sdkName : "");
        }

        @Override
        public void onPreloadFailed(String sdkName, String error) {
            unitySendMessage("onPreloadFailed", null != error ? error : "");
        }

        @Override
        public void onPreloadSuccess(String sdkName) {
            unitySendMessage("onPreloadSuccess", null != sdkName ? sdkName : "");
        }
    };

    /**
     * Configures a banner ad.
     * @param sceneId banner ad place holder
     * @param type "TGBannerNormal", "TGBannerLarge" or "TGBannerMediumRectangle"
     * @param top Int
     * @param left Int
     * @param right Int
     * @param bottom Int
     */
    public static void setBannerConfig(String sceneId, String type, float top, float left, float right, float bottom, int refreshInterval) {
        // The type is matched ignoring case, and anything else, including null, stays
        // TGBannerNormal. For example, "tgbannerlarge" gives TGBannerLarge and "Small" gives
        // TGBannerNormal.
        TGBannerType bannerType = TGBannerType.TGBannerNormal;
        if ("TGBannerLarge".equalsIgnoreCase(type)) {
            bannerType = TGBannerType.TGBannerLarge;
        } else if ("TGBannerMediumRectangle".equalsIgnoreCase(type)){
            bannerType = TGBannerType.TGBannerMediumRectangle;
        }
        // The casts truncate toward zero, so a top of 12.9 becomes 12 and -0.5 becomes 0.
        TGSDK.setBannerConfig(sceneId, bannerType, (int)top, (int)left, (int)right, (int)bottom, refreshInterval);
    }

    public static void closeBanner(String sceneId) {
        TGSDK.closeBanner(UnityPlayer.currentActivity, sceneId);
    }

    public static boolean couldShowAd(String sceneId, String sdkName) {
        return TGSDK.couldShowAd(sceneId, sdkName);
    }

    public static boolean couldShowAd(String sceneId) {
        // With a null SDK name, the choice of ad network is left to TGSDK.
        return couldShowAd(sceneId, null);
    }

    /**
     * Ad events join their fields with '|'. For example, onADClose("p1", null, true) sends
     * "p1||yes". A '|' inside a value would shift the later fields, and a null sceneId is sent as
     * "null".
     */
    private static final ITGADListener adListener = new ITGADListener() {
        @Override
        public void onADClick(String sceneId, String sdkName) {
            unitySendMessage("onADClick", sceneId + "|" + (null == sdkName ? "" : sdkName));
        }

        @Override
        public void onADClose(String sceneId, String sdkName, boolean isOk) {
            unitySendMessage("onADClose", sceneId + "|" + (null == sdkName ? "" : sdkName)
                    + "|" + (isOk ? "yes" : "no"));
        }

        @Override
        public void onShowFailed(String sceneId, String sdkName, String error) {
            // A null error is joined as "null", so onShowFailed("p1", "x", null) sends
            // "p1|x|null".
            unitySendMessage("onADShowFailed", sceneId + "|" + (null == sdkName ? "" : sdkName)
                    + "|" + error);
        }

        @Override
        public void onShowSuccess(String sceneId, String sdkName) {
            unitySendMessage("onADShowSuccess", sceneId + "|" + (null == sdkName ? "" : sdkName));
        }
    };

    public static void showAd(String sceneId, String sdkName) {
        // The listener is set again before every show, so this show's callbacks reach Unity in the
        // '|' format.
        TGSDK.setADListener(adListener);
        TGSDK.showAd(UnityPlayer.currentActivity, sceneId, sdkName);
    }

    public static void showAd(String sceneId) {
        // Calls the two-argument showAd with a null SDK name.
        showAd(sceneId, null);
    }

    public static void reportAdRejected(String sceneId) {
        TGSDK.reportAdRejected(sceneId);
    }

    public static String getAdStatus(String sceneId) {
        // Returns the status constant's name as a string, and any value not listed gives "".
        switch (TGSDK.getAdStatus(sceneId)) {
            case TGADIsOK:
                return "TGADIsOK";
            case TGSDKNotInitialize:
                return "TGSDKNotInitialize";
            case TGADNotPreload:
                return "TGADNotPreload";
            case TGADConfigNotFound:
                return "TGADConfigNotFound";
            case TGADIsABTest:
                return "TGADIsABTest";
            case TGADNotReady:
                return "TGADNotReady";
            case TGADNoNetwork:
                return "TGADNoNetwork";
            default:
                return "";
        }
    }

    public static String getSceneNameById(String sceneName){
        return TGSDK.getSceneNameById(sceneName);
    }

    public static void showAdScene(String sceneName){
        TGSDK.showAdScene(sceneName);
    }

    public static String getStringParameterFromAdScene(String sceneId, String parameter) {
        return getStringParameterFromAdScene(sceneId, parameter, "");
    }

    public static String getStringParameterFromAdScene(String sceneId, String parameter, String defaultValue) {
        // A found value of any type is turned into its string form, so 42 gives "42". When nothing
        // is found, a warning is logged and defaultValue is returned, or "" if that is also null.
        Object result = TGSDK.parameterFromAdScene(sceneId, parameter);
        if (null != result) {
            return String.valueOf(result);
        }
        TGSDKUtil.warning("Get parameter from AD scene error : " + parameter + " not found");
        if (null != defaultValue)  {
            return defaultValue;
        }
        return "";
    }

    public static int getIntParameterFromAdScene(String sceneId, String parameter) {
        return getIntParameterFromAdScene(sceneId, parameter, 0);
    }

    public static int getIntParameterFromAdScene(String sceneId, String parameter, int defaultValue) {
        // The value is parsed from its string form, so "7" gives 7. A value of "3.5" or " 7" fails
        // Integer.parseInt, logs a "not number" warning and falls back to defaultValue.
        Object result = TGSDK.parameterFromAdScene(sceneId, parameter);
        if (null != result) {
            try {
                return Integer.parseInt(String.valueOf(result));
            } catch (NumberFormatException e) {
                TGSDKUtil.warning("Get parameter from AD scene error : " + parameter
                        + " is not number");
            }
        } else {
            TGSDKUtil.warning("Get parameter from AD scene error : " + parameter + " not found");
        }
        return defaultValue;
    }

    public static float getFloatParameterFromAdScene(String sceneId, String parameter) {
        return getFloatParameterFromAdScene(sceneId, parameter, 0f);
    }

    public static float getFloatParameterFromAdScene(String sceneId, String parameter, float defaultValue) {
        // A value of "3" parses to 3.0. A non-numeric value such as "abc" logs a warning and
        // returns defaultValue, as does a missing parameter.
        Object result = TGSDK.parameterFromAdScene(sceneId, parameter);
        if (null != result) {
            try {
                return Float.parseFloat(String.valueOf(result));
            } catch (NumberFormatException e) {
                TGSDKUtil.warning("Get parameter from AD scene error : " +
                        parameter + " is not number");
            }
        } else {
            TGSDKUtil.warning("Get parameter from AD scene error : " + parameter + " not found");
        }
        return defaultValue;
    }

    public static void showTestView(String sceneId) {
        // The test view uses the same adListener, so its ad events come back to Unity in the same
        // format as showAd.
        TGSDK.setADListener(adListener);
        TGSDK.showTestView(UnityPlayer.currentActivity, sceneId);
    }

    public static void tagPayingUser(String payingLevelString, String userID,
                                     float pay, float arppu) {
        // Matches "none", "small", "medium" and "large" ignoring case, so "Medium" gives
        // TGMediumPaymentUser. A null, empty or unknown string leaves payingLevel null, which logs
        // a warning, and nothing is tagged.
        TGPayingUser payingLevel = null;
        if(!TextUtils.isEmpty(payingLevelString)){
            if (payingLevelString.equalsIgnoreCase("none")) {
                payingLevel = TGPayingUser.TGNonPayingUser;
            } else if (payingLevelString.equalsIgnoreCase("small")){
                payingLevel = TGPayingUser.TGSmallPaymentUser;
            } else if (payingLevelString.equalsIgnoreCase("medium")){
                payingLevel = TGPayingUser.TGMediumPaymentUser;
            } else if (payingLevelString.equalsIgnoreCase("large")){
                payingLevel = TGPayingUser.TGLargePaymentUser;
            }
        }

        if(null != payingLevel) {
            TGSDK.tagPayingUser(payingLevel, userID, pay, arppu);
        } else {
            TGSDKUtil.warning("Invalid paying user");
        }
    }
}
