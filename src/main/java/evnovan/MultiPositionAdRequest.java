/*
 * Requests ads for several plans through the host transport and tracks each returned ad
 * afterwards. The reply object handed to the transport is the one read after a zero return code,
 * and each ad in it gets a fresh lifecycle state in states before the listener is told. Reports
 * look the model up in states and send a one-action report whose index is the model's position in
 * displayModels. So reported models must come from this request after a successful load, and the
 * listener must be set before load. Views bound with bindView share one clickDispatcher, keyed by
 * each ad's uniqueKey.
 */
package evnovan;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pelmelix.wup.taf.jce.JceStruct;

/**
 * The engine's request for the ads of its plans. load() asks the ad service through the host's
 * transport and calls the listener once, onAdLoaded or onAdError. Each received ad keeps an
 * AdLifeCycleState; display, click and app phases go to the service as ActionModels, answered
 * through ActionDispatcher. Clicks on views bound with bindView come through clickDispatcher and
 * also open the ad's landing page.
 */
public class MultiPositionAdRequest implements AdRequestHandle, ViewClickDispatcher.ClickListener, ActionDispatcher.ResultListener {
    public static final String TAG = "MultiPositionAdRequest";
    /**
     * Command ids given to the host transport: 1 fetches ads and 2 reports actions.
     */
    public static final int CMD_GET_ADS = 1;
    public static final int CMD_REPORT_ACTIONS = 2;
    /** Feature statistic: the number of ads a load received. */
    public static final int FEATURE_ADS_RECEIVED = 1320106;
    /**
     * Milliseconds the transport is given for each command, used for fetching and reporting alike.
     */
    public static final long TIMEOUT = 10000;
    /** View tag key that ViewClickDispatcher reads. */
    public static final int TAG_KEY = 83886079;

    /**
     * Sent as-is in AdsRequest; the constructor keeps the caller's list reference.
     */
    public final List<AdRequestPlan> plans;
    public AdRequestListener listener;
    /**
     * Null until a load succeeds; reportPhase calls indexOf on it, so reports need a successful
     * load first.
     */
    public List<AdDisplayModel> displayModels;
    /**
     * One AdLifeCycleState per received ad, keyed by the model object; only models from this
     * request's reply have a state here.
     */
    public final Map<AdDisplayModel, AdLifeCycleState> states = new ConcurrentHashMap<>();
    public final ViewClickDispatcher clickDispatcher = new ViewClickDispatcher();

    public MultiPositionAdRequest(List<AdRequestPlan> plans) {
        this.plans = plans;
        // Registers this request so clicks on bound views reach onItemClick.
        clickDispatcher.setListener(this);
    }

    public void setListener(AdRequestListener listener) {
        this.listener = listener;
    }

    public void load() {
        final AdsReply reply = new AdsReply();
        // The callback reads the ads from reply, the object passed as expectRsp, and checks
        // response only for null.
        AdServiceManager.getInstance().requestCallback.sendRequest(CMD_GET_ADS, new AdsRequest(plans), reply, new ActionCallback() {
            @Override
            public void onResponse(int retCode, JceStruct response) {
                // Any non-zero code or a missing response ends the load with onAdError carrying
                // retCode; listener is dereferenced here, so it must already be set.
                if (retCode != 0 || response == null) {
                    listener.onAdError(MultiPositionAdRequest.this, retCode);
                    return;
                }
                // Each ad enters the received state before the listener hears of it, so later
                // display and click reports find a state.
                for (AdDisplayModel model : reply.ads) {
                    AdLifeCycleState state = new AdLifeCycleState();
                    state.onReceive();
                    states.put(model, state);
                }
                displayModels = reply.ads;
                // The count goes out as a string, e.g. "3" for three ads, with extra 0.
                FeatureReporter.getInstance().report(FEATURE_ADS_RECEIVED, String.valueOf(reply.ads.size()), 0);
                listener.onAdLoaded(MultiPositionAdRequest.this);
            }
        }, TIMEOUT);
    }

    public List<AdDisplayModel> getDisplayModels() {
        return displayModels;
    }

    public void reportDisplay(AdDisplayModel model) {
        AdLifeCycleState state = states.get(model);
        state.onDisplay(0);
        // Phase 3 marks a display; reportClick sends phase 4.
        reportPhase(model, 3);
        listener.onAdShow(model);
    }

    /**
     * isAutoCheck: the click came through clickDispatcher, so the engine opens the landing page too.
     */
    public void reportClick(AdDisplayModel model, boolean isAutoCheck) {
        // model must be one from this request's reply, because states holds no entry for any other
        // model.
        AdLifeCycleState state = states.get(model);
        state.onClick();
        reportPhase(model, 4);
        listener.onAdClicked(model);
        // The landing page opens only for clicks that came through a bound view, and only when the
        // ad allows a jump URL.
        if (isAutoCheck && model.isJumpUrlEnable()) {
            AdServiceManager.getInstance().h5Proxy.openAd(model);
        }
    }

    public void reportPhase(AdDisplayModel model, int phase) {
        ActionModel action = new ActionModel();
        // Position in the loaded list, e.g. the second ad gives 1; a model not in the list gives
        // -1.
        action.index = displayModels.indexOf(model);
        action.activityID = model.uniqueKey;
        action.positionID = model.positionIdValue;
        action.timestamp = System.currentTimeMillis();
        action.phase = phase;
        // One action per report; the ActionDispatcher gets the same list, so onResult can log
        // exactly what was sent.
        List<ActionModel> actions = Collections.singletonList(action);
        // An empty anonymous JceStruct is passed as the expected reply, and no code here reads it.
        AdServiceManager.getInstance().requestCallback.sendRequest(CMD_REPORT_ACTIONS, new ActionsRequest(actions),
                new JceStruct() { }, new ActionDispatcher(actions, this), TIMEOUT);
    }

    /**
     * A click on view reports model's click and opens its landing page.
     */
    public void bindView(View view, AdDisplayModel model) {
        // Keyed by uniqueKey, so binding another model with the same key replaces the earlier
        // entry for every view tagged with that key.
        clickDispatcher.actionModels.put(model.uniqueKey, model);
        view.setTag(TAG_KEY, model.uniqueKey);
        // Replaces any click listener the view already had.
        view.setOnClickListener(clickDispatcher);
    }

    @Override
    public void onItemClick(AdDisplayModel model, Bundle clickSpotInfo, boolean isAutoCheck) {
        // Passes the dispatcher's isAutoCheck flag through; clickSpotInfo is not used.
        reportClick(model, isAutoCheck);
    }

    @Override
    public void onResult(List<ActionModel> actions, boolean result) {
        // A successful send is logged at debug level and a failed one at error level.
        Logger.log(result ? Log.DEBUG : Log.ERROR, TAG, "report " + actions + " sent: " + result);
    }

    public static class AdsRequest extends JceStruct {
        public List<AdRequestPlan> plans;

        public AdsRequest(List<AdRequestPlan> plans) {
            this.plans = plans;
        }

        @Override
        public void writeTo(JSONObject out) throws JSONException {
            // Produces {"plans":[{"positionId":…,"templateTypes":[…],"count":…,"channel":…}, …]},
            // with one object per plan in list order.
            JSONArray array = new JSONArray();
            for (AdRequestPlan plan : plans) {
                array.put(new JSONObject().put("positionId", plan.positionId).put("templateTypes", new JSONArray(plan.templateTypes))
                        .put("count", plan.count).put("channel", plan.channel));
            }
            out.put("plans", array);
        }
    }

    /**
     * The ads, each an object whose keys are AdDisplayModel's field names.
     */
    public static class AdsReply extends JceStruct {
        public List<AdDisplayModel> ads = new ArrayList<>();

        @Override
        public void readFrom(JSONObject in) throws JSONException {
            // getJSONArray throws JSONException when "ads" is missing, so a reply without that key
            // fails to read.
            JSONArray array = in.getJSONArray("ads");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AdDisplayModel model = new AdDisplayModel();
                // Only public fields are matched, by exact name; keys with no matching field are
                // ignored, and fields with no key keep their defaults.
                for (Field field : AdDisplayModel.class.getFields()) {
                    if (item.has(field.getName())) {
                        try {
                            // field.set unboxes and widens but does not convert, so a JSON value
                            // that cannot be widened to the field's type raises
                            // IllegalArgumentException, which leaves readFrom uncaught.
                            field.set(model, item.get(field.getName()));
                        } catch (IllegalAccessException e) {
                            // Reflection access failures are rethrown as JSONException to fit
                            // readFrom's declared exception.
                            throw new JSONException(e.toString());
                        }
                    }
                }
                ads.add(model);
            }
        }
    }

    public static class ActionsRequest extends JceStruct {
        public List<ActionModel> actions;

        public ActionsRequest(List<ActionModel> actions) {
            this.actions = actions;
        }

        @Override
        public void writeTo(JSONObject out) throws JSONException {
            JSONArray array = new JSONArray();
            for (ActionModel action : actions) {
                // Each action becomes {"index","activityID","positionID","timestamp","phase"}
                // under the "actions" key.
                array.put(new JSONObject().put("index", action.index).put("activityID", action.activityID)
                        .put("positionID", action.positionID).put("timestamp", action.timestamp).put("phase", action.phase));
            }
            out.put("actions", array);
        }
    }
}
