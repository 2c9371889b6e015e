package com.altavel.adsdk.interf;

import android.content.Context;

import com.altavel.adsdk.AdEntity;

import java.util.ArrayList;

/**
 * The package rules and the whole rule check of an ad reply.
 */
public interface DisplayRules {
    boolean checkPackageRule(Context context, String denyPackages, String havePackages, ArrayList<String> ruleUrls);

    void checkAdRules(Context context, AdEntity entity, RuleCheckCallBack handler);
}
