package com.altavel.adsdk;

import com.altavel.adsdk.entity.WordsEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads an ad reply into an AdEntity. The keys are the short names AdEntity.toString prints
 * (res, msg, html, img, click[], imp[], vurl, pt{second:[urls]}, ...) and the ParserTags keys.
 */
public class AdParser extends JsonParser<AdEntity> {
    @Override
    public Object parse(Object content) {
        JSONObject j = toJson(content);
        AdEntity ad = new AdEntity();
        ad.resultCode = j.optInt("res", -1);
        ad.msg = j.optString("msg", null);
        ad.adType = j.optInt("adt");
        ad.imageUrl = j.optString("img", null);
        ad.secondImageUrl = j.optString(ParserTags.image2, null);
        ad.thirdImageUrl = j.optString(ParserTags.image3, null);
        ad.title = j.optString("title", null);
        ad.desc = j.optString("desc", null);
        ad.text = j.optString("txt", null);
        ad.clickUrls = toList(j.optJSONArray("click"));
        ad.impUrls = toList(j.optJSONArray("imp"));
        ad.actionType = j.optInt("act");
        ad.landingPage = j.optString("lpg", null);
        ad.adWidth = j.optInt("adw");
        ad.adHeight = j.optInt("adh");
        ad.logo = j.optString("logo", null);
        ad.html = j.optString("html", null);
        ad.icon = j.optString("icon", null);
        ad.videoUrl = j.optString("vurl", null);
        ad.linkUrl = j.optString("lurl", null);
        ad.landingPic = j.optString("lpic", null);
        JSONObject pt = j.optJSONObject("pt");
        if (pt != null) {
            for (Iterator<String> it = pt.keys(); it.hasNext(); ) {
                String second = it.next();
                ad.progressTrackers.put(Integer.parseInt(second), toList(pt.optJSONArray(second)));
            }
        }
        ad.duration = j.optInt("duation");
        ad.keepTime = j.optInt("keep");
        ad.videoHtml = j.optString("vhtml", null);
        ad.lpgClickUrls = toList(j.optJSONArray("lpgclick"));
        ad.lpgCloseUrls = toList(j.optJSONArray("lpgclose"));
        ad.videoStartUrls = toList(j.optJSONArray("vs"));
        ad.videoCompleteUrls = toList(j.optJSONArray("vc"));
        ad.videoImpUrls = toList(j.optJSONArray("vi"));
        ad.showType = j.optInt("st");
        ad.packageName = j.optString("pkg", null);
        ad.downSuccUrls = toList(j.optJSONArray("downsucc"));
        ad.installSuccUrls = toList(j.optJSONArray("installsucc"));
        ad.ktUrls = toList(j.optJSONArray("kt"));
        ad.appActiveUrls = toList(j.optJSONArray("appactive"));
        ad.showInterval = j.optInt("sin");
        ad.md5Hash = j.optString("md5", null);
        ad.reportType = j.optInt("rpt");
        ad.clickNames = toList(j.optJSONArray("cname"));
        ad.installAction = j.optString("iaction", null);
        ad.gotoMiFlag = j.optInt("gotomi");
        ad.appName = j.optString("appname", null);
        ad.appIcon = j.optString("appicon", null);
        ad.isTouch = j.optInt("istouch");
        ad.hideLogo = j.optInt("hidelogo");
        ad.adFlags = j.optInt("hidedtip");
        ad.deepLink = j.optString("dplink", null);
        ad.adLogo = j.optString("adlogo", null);
        ad.clickType = j.optInt(ParserTags.clickType);
        ad.isPlayGame = j.optBoolean("isplaygame");
        ad.denyPackages = j.optString("denypkg", null);
        ad.havePackages = j.optString("havepkg", null);
        ad.ruleUrls = toList(j.optJSONArray("ruleurl"));
        ad.cacheSize = j.optInt("cachesize");
        ad.isButton = j.optInt("isbtn");
        ad.buttonId = j.optInt("btnid");
        ad.logoId = j.optInt("logoid", 1);
        ad.autoDownload = j.optBoolean(ParserTags.autoDownload);
        JSONArray words = j.optJSONArray(ParserTags.words);
        for (int i = 0; words != null && i < words.length(); i++) {
            JSONObject w = words.optJSONObject(i);
            ad.words.add(new WordsEntity(w.optString("text"), w.optString("color")));
        }
        return ad;
    }
}
