package evnovan;

import android.os.Bundle;

import com.pelmelix.module.ad.AdConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The configured requests, each business with its ad position: requestMap holds those with the
 * default position id, extraRequestMap the coin businesses. Plans take the ad count (AD_NUM, default
 * 1) and channel (AD_CHANNEL_NO) from the config's bundle.
 */
public class AdRequestFactory {
    /** Template types every position shows (StyleAdEntity gives each its style). */
    public static final List<Integer> TEMPLATE_TYPES = Arrays.asList(198, 199, 200, 201, 210, 232, 238, 185, 258, 244, 187);
    public static final Map<AdRequest, Integer> requestMap = new HashMap<>();
    public static final Map<AdRequest, Integer> extraRequestMap = new HashMap<>();

    static {
        for (AdConfig.BUSINESS business : AdConfig.BUSINESS.values()) {
            AdRequest request = new AdRequest(new AdConfig(business, null));
            Map<AdRequest, Integer> map = AdReporter.getDefaultPositionId().equals(request.positionId) ? requestMap : extraRequestMap;
            map.put(request, 101 + business.ordinal());
        }
    }

    public static AdRequestPlan createPlan(AdRequest request) {
        AdRequestPlan plan = new AdRequestPlan();
        Integer positionId = requestMap.get(request);
        plan.positionId = positionId != null ? positionId : extraRequestMap.get(request);
        plan.templateTypes = TEMPLATE_TYPES;
        Bundle input = request.getAdConfig().getOtherInput();
        if (input != null) {
            plan.count = input.getInt(AdConfig.AD_KEY.AD_NUM.name(), 1);
            plan.channel = input.getString(AdConfig.AD_KEY.AD_CHANNEL_NO.name());
        } else {
            plan.count = 1;
        }
        return plan;
    }

    public static List<AdRequestPlan> createPlans(AdRequest request) {
        return Collections.singletonList(createPlan(request));
    }
}
