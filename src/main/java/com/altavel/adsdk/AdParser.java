/*
 * Turns one reply text into an AdEntity, field by field. Missing strings come out null and missing
 * lists empty through toList. Missing numbers come out 0, apart from res and logoid. The "pt"
 * object becomes a map from a second count to its tracker URLs, and "words" becomes a list of
 * WordsEntity.
 */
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
        JSONObject json = toJson(content);
        AdEntity ad = new AdEntity();
        // A reply with no "res" gets -1, so it can be told apart from any code the server sends.
        ad.resultCode = json.optInt("res", -1);
        // The null fallback makes a missing key come out as null rather than an empty string.
        ad.msg = json.optString("msg", null);
        ad.adType = json.optInt("adt");
        ad.imageUrl = json.optString("img", null);
        ad.secondImageUrl = json.optString(ParserTags.image2, null);
        ad.thirdImageUrl = json.optString(ParserTags.image3, null);
        ad.title = json.optString("title", null);
        ad.desc = json.optString("desc", null);
        ad.text = json.optString("txt", null);
        ad.clickUrls = toList(json.optJSONArray("click"));
        ad.impUrls = toList(json.optJSONArray("imp"));
        ad.actionType = json.optInt("act");
        ad.landingPage = json.optString("lpg", null);
        ad.adWidth = json.optInt("adw");
        ad.adHeight = json.optInt("adh");
        ad.logo = json.optString("logo", null);
        ad.html = json.optString("html", null);
        ad.icon = json.optString("icon", null);
        ad.videoUrl = json.optString("vurl", null);
        ad.linkUrl = json.optString("lurl", null);
        ad.landingPic = json.optString("lpic", null);
        JSONObject pt = json.optJSONObject("pt");
        if (pt != null) {
            for (Iterator<String> it = pt.keys(); it.hasNext(); ) {
                String second = it.next();
                // Each key must be a decimal integer; {"pt":{"5":["u1","u2"]}} puts 5 → [u1, u2],
                // and a key like "5s" throws NumberFormatException.
                ad.progressTrackers.put(Integer.parseInt(second), toList(pt.optJSONArray(second)));
            }
        }
        // The key is read as spelled here, "duation"; a reply sending "duration" leaves the value
        // 0.
        ad.duration = json.optInt("duation");
        ad.keepTime = json.optInt("keep");
        ad.videoHtml = json.optString("vhtml", null);
        ad.lpgClickUrls = toList(json.optJSONArray("lpgclick"));
        ad.lpgCloseUrls = toList(json.optJSONArray("lpgclose"));
        ad.videoStartUrls = toList(json.optJSONArray("vs"));
        ad.videoCompleteUrls = toList(json.optJSONArray("vc"));
        ad.videoImpUrls = toList(json.optJSONArray("vi"));
        ad.showType = json.optInt("st");
        ad.packageName = json.optString("pkg", null);
        ad.downSuccUrls = toList(json.optJSONArray("downsucc"));
        ad.installSuccUrls = toList(json.optJSONArray("installsucc"));
        ad.ktUrls = toList(json.optJSONArray("kt"));
        ad.appActiveUrls = toList(json.optJSONArray("appactive"));
        ad.showInterval = json.optInt("sin");
        ad.md5Hash = json.optString("md5", null);
        ad.reportType = json.optInt("rpt");
        ad.clickNames = toList(json.optJSONArray("cname"));
        ad.installAction = json.optString("iaction", null);
        ad.gotoMiFlag = json.optInt("gotomi");
        ad.appName = json.optString("appname", null);
        ad.appIcon = json.optString("appicon", null);
        ad.isTouch = json.optInt("istouch");
        ad.hideLogo = json.optInt("hidelogo");
        ad.adFlags = json.optInt("hidedtip");
        ad.deepLink = json.optString("dplink", null);
        ad.adLogo = json.optString("adlogo", null);
        ad.clickType = json.optInt(ParserTags.clickType);
        ad.isPlayGame = json.optBoolean("isplaygame");
        ad.denyPackages = json.optString("denypkg", null);
        ad.havePackages = json.optString("havepkg", null);
        ad.ruleUrls = toList(json.optJSONArray("ruleurl"));
        ad.cacheSize = json.optInt("cachesize");
        ad.isButton = json.optInt("isbtn");
        ad.buttonId = json.optInt("btnid");
        // A missing logoid gives 1, not the 0 that the other numbers get.
        ad.logoId = json.optInt("logoid", 1);
        ad.autoDownload = json.optBoolean(ParserTags.autoDownload);
        JSONArray words = json.optJSONArray(ParserTags.words);
        // A missing words array is skipped; each entry adds one WordsEntity from its text and
        // color, and a missing field there comes out as "".
        for (int i = 0; words != null && i < words.length(); i++) {
            JSONObject word = words.optJSONObject(i);
            ad.words.add(new WordsEntity(word.optString("text"), word.optString("color")));
        }
        return ad;
    }
}
