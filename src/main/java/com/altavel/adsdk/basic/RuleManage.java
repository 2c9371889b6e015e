/*
 * Singleton that applies ad rules: installed-package rules, placeholder substitution in ad HTML,
 * throttling of each ad by failure count, and checks on cached assets and deep links. checkAdRules
 * calls checkAdValid and then checkPackageRule, and stops at the first step that reports an
 * ErrorCode to the callback. checkShowLimit keeps its state across calls in PreferencesHelper: a
 * failure count and a first-failure timestamp for each ad id, checked against a limit and an
 * interval set for each ad type.
 */
package com.altavel.adsdk.basic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.altavel.adsdk.AdEntity;
import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.interf.ChangeHtml;
import com.altavel.adsdk.interf.DeepLinkRule;
import com.altavel.adsdk.interf.DisplayRules;
import com.altavel.adsdk.interf.IsSendRequest;
import com.altavel.adsdk.interf.RuleCheckCallBack;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

public class RuleManage implements ChangeHtml, DeepLinkRule, DisplayRules, IsSendRequest {
    /**
     * Eagerly created shared instance with no fields of its own; any state lives in
     * PreferencesHelper.
     */
    private static RuleManage instance = new RuleManage();

    public static RuleManage getInstance() {
        return instance;
    }

    /**
     * 包名规则 denyPackages 优先于 havaPackages
     */

    @Override
    public boolean checkPackageRule(Context context, String denyPackages, String havaPackages, ArrayList<String> ruleUrls) {
        // Passes by default: when neither list is set, no package check applies.
        boolean result = true;
        if (Utils.isEmpty(denyPackages) && Utils.isEmpty(havaPackages)) {
            return result;
        }
        // When denyPackages is set, havePackages is never consulted and the ad passes only if the
        // deny package is not installed; otherwise it passes only if the have package is
        // installed.
        if (!Utils.isEmpty(denyPackages)) {
            boolean deny = AppUtils.isAppInstalled(context,denyPackages);
            result = !deny;
        } else if (!Utils.isEmpty(havaPackages)) {
            boolean have = AppUtils.isAppInstalled(context,havaPackages);
            result = have;
        }
        return result;
    }

    /**
     * 替换页面中的关闭倒计时
     */
    @Override
    public String replaceCloseTime(int t, String content) {
        // Any t of zero or less, -1 included, returns the content unchanged, with {_CLOSE-TIME_}
        // still in it.
        if (t == -1 || t <= 0) {
            return content;
        }
        // String.replace swaps every occurrence; for example, t=5 turns each {_CLOSE-TIME_} into
        // 5.
        if (content.contains("{_CLOSE-TIME_}")) {
            content = content.replace("{_CLOSE-TIME_}", t + "");
        }
        return content;
    }

    @Override
    public String replaceAdLogo(String logoUrl, String content) {
        // A null or empty logo URL leaves {_AD-LOGO_} in the page; otherwise every occurrence
        // becomes the URL.
        if (TextUtils.isEmpty(logoUrl)) {
            return content;
        }
        if (content.contains("{_AD-LOGO_}")) {
            content = content.replace("{_AD-LOGO_}", logoUrl);
        }
        return content;
    }

    /**
     * 展示间隔和展示频率
     */
    @Override
    public boolean checkShowLimit(Context context, String adType, String adId) {
        // Any exception, for example a null adType, is printed and then treated as allowed by the
        // final return true.
        try {
            PreferencesHelper helper = PreferencesHelper.getInstance(context);
            int showCount;
            String firstShowTime;
            // count is the failure limit and time the interval, both set for the ad type; the
            // failure count and start time are kept for each adId.
            int count = helper.getRetryLimit(adType);
            int time = helper.getRetryInterval(adType);
            // The five known types all read the same per-adId values; any other type counts zero
            // failures and, matching none of the later branches, always returns true.
            if (adType.equals("splash")) {
                showCount = helper.getFailCount(adId);
                firstShowTime = helper.getFailTime(adId);
            } else if (adType.equals("banner")) {
                showCount = helper.getFailCount(adId);
                firstShowTime = helper.getFailTime(adId);
            } else if (adType.equals("interst")) {
                showCount = helper.getFailCount(adId);
                firstShowTime = helper.getFailTime(adId);
            } else if (adType.equals("video")) {
                showCount = helper.getFailCount(adId);
                firstShowTime = helper.getFailTime(adId);
            }  else if (adType.equals("feed")) {
                showCount = helper.getFailCount(adId);
                firstShowTime = helper.getFailTime(adId);
            } else {
                showCount = 0;
                firstShowTime = "";
            }

            // Below the limit the ad may show; for example, a limit of 5 with 3 recorded failures
            // returns true.
            if (showCount < count) {
                return true;
            } else {
                // At or above the limit, the first check without a stored time starts the lockout
                // window now, in the same format that isWithinTime later compares.
                if (firstShowTime.isEmpty()) {
                    if (adType.equals("splash")) {
                        helper.setFailTime(adId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                    } else if (adType.equals("banner")) {
                        helper.setFailTime(adId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                    } else if (adType.equals("interst")) {
                        helper.setFailTime(adId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                    } else if (adType.equals("video")) {
                        helper.setFailTime(adId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                    }  else if (adType.equals("feed")) {
                        helper.setFailTime(adId, Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
                    }
                }
                // Inside the window the ad is blocked. After the window, the count and the start
                // time are reset, so the ad is allowed and the next run of failures starts fresh.
                // For example, a limit of 5 with 5 failures returns false until the interval
                // passes.
                if (adType.equals("splash")) {
                    if (Utils.isWithinTime(helper.getFailTime(adId), Utils.getCurrentTime("yyyy-M-d HH:mm:ss"), time)) {
                        return false;
                    } else {
                        helper.setFailCount(adId, 0);
                        helper.setFailTime(adId, "");
                        return true;
                    }
                } else if (adType.equals("banner")) {
                    if (Utils.isWithinTime(helper.getFailTime(adId), Utils.getCurrentTime("yyyy-M-d HH:mm:ss"), time)) {
                        return false;
                    } else {
                        helper.setFailCount(adId, 0);
                        helper.setFailTime(adId, "");
                        return true;
                    }
                } else if (adType.equals("interst")) {
                    if (Utils.isWithinTime(helper.getFailTime(adId), Utils.getCurrentTime("yyyy-M-d HH:mm:ss"), time)) {
                        return false;
                    } else {
                        helper.setFailCount(adId, 0);
                        helper.setFailTime(adId, "");
                        return true;
                    }
                } else if (adType.equals("video")) {
                    if (Utils.isWithinTime(helper.getFailTime(adId), Utils.getCurrentTime("yyyy-M-d HH:mm:ss"), time)) {
                        return false;
                    } else {
                        helper.setFailCount(adId, 0);
                        helper.setFailTime(adId, "");
                        return true;
                    }
                } else if (adType.equals("feed")) {
                    if (Utils.isWithinTime(helper.getFailTime(adId), Utils.getCurrentTime("yyyy-M-d HH:mm:ss"), time)) {
                        return false;
                    } else {
                        helper.setFailCount(adId, 0);
                        helper.setFailTime(adId, "");
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 检测素材是否已经缓存完毕,检查广告规则
     */
    @Override
    public boolean checkAdValid(Context context,AdEntity entity) {

        // An uncached ad fails at once; the checks below can only reject a cached ad.
        if (!entity.isCached) {
            return false;
        }
        //检测合法性
        /**
         * 0, means the landing page is not an http/https link
         * 1, means the landing page is an http/https link
         */
        int linkType = 0;
        // linkType stays 0 for an empty landing page, for a scheme other than http or https, and
        // for a URI with no scheme, where getScheme returns null and the exception is swallowed.
        try {
            if (!Utils.isEmpty(entity.landingPage)) {
                Uri uri = Uri.parse(entity.landingPage);
                String scheme = uri.getScheme().toLowerCase();
                if(scheme.equals("http")||scheme.equals("https")){
                    linkType = 1;
                }
            }
        } catch (Throwable e) {

        }

        // appInstalled becomes true only when Utils.canHandleIntent accepts a VIEW intent for the
        // deep link.
        boolean appInstalled = false;
        try {
            if (!Utils.isEmpty(entity.deepLink)) {
                Uri uri = Uri.parse(entity.deepLink);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                appInstalled = Utils.canHandleIntent(context, intent);
            }
        } catch (Throwable e) {

        }
        // For example, a deep link that can be handled plus an https landing page returns false;
        // the same ad with a tel: landing page passes.
        if (appInstalled&&linkType != 0) {
            //该app可处理Deeplink， 过滤  http link
            return false;
        }
        // Reached only when isCached is true, so this point always returns true.
        return entity.isCached;
    }

    /**
     * 素材规则 包名规则
     */
    @Override
    public void checkAdRules(Context context, final AdEntity entity, RuleCheckCallBack handler) {
        // With no callback there is nowhere to report, so no check runs; otherwise each call ends
        // in exactly one callback.
        if (null == handler) {
            return;
        }
        if (checkAdValid(context,entity)) {
            handler.onRuleCheckFailed(ErrorCode.MATERIAL_ERR);
            return;
        }

        // Package rules run only if the asset step let the ad through; failing them reports
        // PKG_RULE_LIMIT.
        boolean isPassed = checkPackageRule(context, entity.denyPackages, entity.havePackages, entity.ruleUrls);
        if (!isPassed) {
            handler.onRuleCheckFailed(ErrorCode.PKG_RULE_LIMIT);
            return;
        }

        handler.onRuleCheckPassed();
    }
}
