/*
 * Holds one ad placement's settings, which loadFromJSON fills from a JSON object and reset clears.
 * Loading copies the string fields, maps the numeric type code onto TGAdType and copies
 * params_value. It also reads two "1" flags and rebuilds adcontent and adcontent_nowifi, which map
 * a network name to a numeric string. A debugForceADSDK setting overrides both maps; otherwise
 * reward and video types fall back to a default adcontent.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TGSDKADConfig {

    public String name = null;
    public String scene = null;
    public String status = null;
    public String ab = null;
    public TGAdType type = TGAdType.TGAdTypeNone;
    /**
     * This is the raw "type" string, and loadFromJSON derives type from it.
     */
    public String adtype = null;//不一定有数据
    public int isab = 1;
    public TGBannerType bannerType = TGBannerType.TGBannerNormal;
    public Map<String, String> adcontent = null;
    public Map<String, String> adcontent_nowifi = null;
    public List<String> area = null;
    public Map<String, Object> params_value = null;
    public String params_key = null;
    /**
     * loadFromJSON sets this from "show_twice", and withholdReward from "withhold_reward", each
     * true only for "1". reset leaves both flags unchanged.
     */
    boolean showTwice = false;
    boolean withholdReward = false;
    /**
     * Neither loadFromJSON nor reset changes bannerInterval or bannerType.
     */
    public int bannerInterval=30;

    public String adType() { return adtype; }

    /**
     * Returns a new set, so a network found in both maps appears once. The set is empty when both
     * maps are null.
     */
    public Set<String> getADNames() {
        Set<String> names = new HashSet<String>();
        if (null != adcontent) names.addAll(adcontent.keySet());
        if (null != adcontent_nowifi) names.addAll(adcontent_nowifi.keySet());
        return names;
    }
    
    public void loadFromJSON(JSONObject object) throws JSONException {
    	// Each field is overwritten only when its key is present, so a value from an earlier load
    	// survives an absent key.
    	if(object.has("name")) name = String.valueOf(object.get("name"));
    	if(object.has("scene")) scene = String.valueOf(object.get("scene"));
    	if(object.has("status"))status = String.valueOf(object.get("status"));
    	if(object.has("ab"))ab = String.valueOf(object.get("ab"));
        if(object.has("type")) adtype = String.valueOf(object.get("type"));
		if(object.has("isab"))isab = object.getInt("isab");
        // tp stays 0 when adtype is null or not an integer, because parseInt throws
        // NumberFormatException for both. For example, "8" gives TGAdType3rdBanner, while 5 or 7
        // give TGAdTypeNone.
        int tp = 0;
        try {
        	tp = Integer.parseInt(adtype); 
        } catch(NumberFormatException e) {}
        if(1==tp) {
        	type = TGAdType.TGAdType3rdCP;
        } else if(2==tp) {
        	type = TGAdType.TGAdType3rdAward;
        } else if(3==tp) {
        	type = TGAdType.TGAdType3rdVideo;
        } else if(4==tp) {
        	type = TGAdType.TGAdType3rdPop;
        } else if(6==tp) {
        	type = TGAdType.TGAdType3rdInteract;
        } else if(8==tp) {
        	type = TGAdType.TGAdType3rdBanner;
        } else {
            type = TGAdType.TGAdTypeNone;
        }
        if(object.has("params_key")) params_key = String.valueOf(object.get("params_key"));
        // An existing map is cleared and reused. If the value is not a JSON object, getJSONObject
        // throws and params_value becomes null.
        if(object.has("params_value")) { 
        	try {
                JSONObject po = object.getJSONObject("params_value");
                if(null == params_value) params_value = new HashMap<String, Object>();
                else params_value.clear();
                Iterator<String> pkit = po.keys();
                while(pkit.hasNext()) {
                	String k = pkit.next();
                	Object obj = null;
                	try {
						obj = po.get(k);
				    	params_value.put(k, obj);
					} catch (JSONException ex) {}
                }
			} catch (JSONException e) {
				params_value = null;
			}
        }

		// optString yields "" for a missing key, so an absent flag is false. A numeric 1 becomes
		// "1" and so counts as true.
		showTwice = "1".equals(object.optString("show_twice"));

        withholdReward = "1".equals(object.optString("withhold_reward"));
        
        // Clearing first keeps networks from an earlier load out of the maps when the new object
        // omits them.
        if(null!=adcontent) adcontent.clear();
    	if(null!=adcontent_nowifi) adcontent_nowifi.clear();
		String fsname = TGSDK.getSDKConfig("debugForceADSDK");
		// A non-empty debugForceADSDK replaces both maps with that single network at "100". The
		// object's maps and the default fallback are then skipped.
		if(null != fsname && fsname.length() > 0) {
			TGSDKUtil.debug("[Waring] You enable debugForceADSDK and force use " + fsname + " to show AD.");
			adcontent = new HashMap<String,String>(1);
			adcontent.put(fsname, "100");
			adcontent_nowifi = new HashMap<String,String>(1);
	    	adcontent_nowifi.put(fsname, "100");
		} else {
	        if(object.has("adcontent")) {
	        	if(null==adcontent) adcontent = new HashMap<String,String>(4);
	            
	            JSONObject adc = object.getJSONObject("adcontent");
	            Iterator<String> adit = adc.keys();
	            while(adit.hasNext()) {
	                String nm = adit.next();
	                if(nm.equalsIgnoreCase("third_heyzap")) {
	                	TGSDKUtil.debug("[Waring!!!] Heyzap we have not support, do not add again please!!!");
	                	continue;
	                }
	                // Drops the first six characters, so "third_vungle" becomes "vungle". A
	                // six-character key becomes empty and is skipped.
	                String onm = nm.substring(6);
	                if(onm.length()==0) continue;
	                // A value that does not parse as an int is stored as "0": "40" stays "40",
	                // while "abc" becomes "0".
	                String nv = String.valueOf(adc.get(nm));
	                try {
	                	Integer.parseInt(nv);
	                } catch (NumberFormatException e) { nv = "0"; }
	                adcontent.put(onm, nv);
	            }
	        }
	        
			// Only reward and video types get this fallback, and only when adcontent is missing or
			// empty. It sets unityads 40, vungle 40 and adcolony 20.
			if (type == TGAdType.TGAdType3rdAward || type == TGAdType.TGAdType3rdVideo) {
				// 视频广告至少保证都有这三家
				if (null == adcontent || adcontent.isEmpty()) {
					if (null == adcontent) {
						adcontent = new HashMap<String,String>(4);
					}
					adcontent.put("unityads", "40");
					adcontent.put("vungle", "40");
					adcontent.put("adcolony", "20");
				}
			}
			// adcontent_nowifi is parsed the same way but gets no default entries.
			if(object.has("adcontent_nowifi")) {
				if(null==adcontent_nowifi) adcontent_nowifi = new HashMap<String,String>();
				
				JSONObject adc = object.getJSONObject("adcontent_nowifi");
				Iterator<String> adit = adc.keys();
				while(adit.hasNext()) {
					String nm = adit.next();
					if(nm.equalsIgnoreCase("third_heyzap")) {
						TGSDKUtil.debug("[Waring!!!] Heyzap we have not support, do not add again please!!!");
						continue;
					}
					String onm = nm.substring(6);
					if(onm.length()==0) continue;
					String nv = String.valueOf(adc.get(nm));
					try {
						Integer.parseInt(nv);
					} catch (NumberFormatException e) { 
						adcontent_nowifi.put(onm, "0");
						continue; 
					}
					adcontent_nowifi.put(onm, nv);
				}
			}
		}
    }
    
    public void reset() {
    	name = null;
        scene = null;
        status = null;
        ab = null;
        type = TGAdType.TGAdTypeNone;
        adtype = null;
        isab = 1;
        adcontent = null;
    	adcontent_nowifi = null;
        area = null;
        params_value = null;
        params_key = null;
    }
}
