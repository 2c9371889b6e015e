/*
 * Parses a JSON object whose keys each hold an array of ad entries into a map from key to a list
 * of AdFlow, sorted by price from highest to lowest. Each kept entry records its key as name, plus
 * its placement, its price and a TGAdType chosen from a numeric type code. Loading happens from
 * the constructor and clears any earlier map.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TGSDKADFlow {
    public Map<String, List<AdFlow>> adflow;

    /**
     * An inner class, so each instance holds a reference to its TGSDKADFlow.
     */
    public class AdFlow {
        public String name;
        public String placement;
        public TGAdType type;
        public float price;

        public AdFlow(String aName) {
            name=aName;
        }
    }

    public TGSDKADFlow(JSONObject json) {
        loadFromJson(json);
    }

    private void loadFromJson(JSONObject jsonObject) {
        if (adflow == null) {
            adflow = new HashMap<>(1);
        } else {
            adflow.clear();
        }
        Iterator<String> it=jsonObject.keys();
        while (it.hasNext()) {
            String key=it.next();

            if (TextUtils.isEmpty(key)) {
                continue;
            }

            // A key whose value is not an array still gets an entry, mapped to an empty list.
            JSONArray jsonArray = jsonObject.optJSONArray(key);
            List<TGSDKADFlow.AdFlow> list = new ArrayList<>();
            if (jsonArray!=null && jsonArray.length()>0) {
                for (int i=0;i<jsonArray.length();i++) {
                    JSONObject obj=jsonArray.optJSONObject(i);
                    String placement = obj.optString("placement");
                    AdFlow flow = new AdFlow(key);
                    // Entries without a placement, without a price, or with a price
                    // Float.parseFloat rejects are dropped; for example, price "abc" skips the
                    // entry.
                    if (!TextUtils.isEmpty(placement)) {
                        flow.placement=placement;
                        String priceS=obj.optString("price");
                        if (TextUtils.isEmpty(priceS)) {
                            continue;
                        }
                        try {
                            flow.price = Float.parseFloat(priceS);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        // A missing or non-numeric type stays 0 and, like 5 or any other unlisted
                        // code, maps to TGAdTypeNone.
                        int typeInt = 0;
                        String typeS = obj.optString("type");
                        try {
                            typeInt = Integer.parseInt(typeS);
                        } catch (NumberFormatException e) {

                        }
                        switch (typeInt) {
                            case 1:
                                flow.type = TGAdType.TGAdType3rdCP;
                                break;
                            case 2:
                                flow.type = TGAdType.TGAdType3rdAward;
                                break;
                            case 3:
                                flow.type = TGAdType.TGAdType3rdVideo;
                                break;
                            case 4:
                                flow.type = TGAdType.TGAdType3rdPop;
                                break;
                            case 6:
                                flow.type = TGAdType.TGAdType3rdInteract;

                                break;
                            default:
                                flow.type = TGAdType.TGAdTypeNone;
                                break;
                        }
                        list.add(flow);
                    }

                }
            }
            // Highest price first.
            Collections.sort(list, new Comparator<AdFlow>() {
                @Override
                public int compare(AdFlow o1, AdFlow o2) {
                    // The arguments are swapped to sort in descending order: prices 1.5, 3.0, 2.0
                    // become 3.0, 2.0, 1.5. Collections.sort is stable, so equal prices keep their
                    // JSON order.
                    return Float.compare(o2.price, o1.price);
                }
            });

            adflow.put(key,list);
        }
    }
}
