/*
 * Checks how tracking reports fill their URLs and how RuleManage decides whether an ad may be
 * requested or shown. ReportRule is built with a URL, click points and view extras, sends the
 * request to the AdServer started before each test, and passes the sent URL to a listener. Failure
 * limits are set through PreferencesHelper for an ad type and a slot, then read back by
 * checkShowLimit. Package rules are checked both directly and through checkAdRules with its
 * callback.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.interf.RuleCheckCallBack;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import altavelserver.AdServer;

/** Tracking reports and rules: macros, failure limits, package rules. */
@RunWith(RobolectricTestRunner.class)
public class RulesAndReportsTest {
    private AdServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandInRun.start(activity);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void reportSendsEachUrlWithItsMacrosFilledAndTellsTheListener() throws Exception {
        final List<String> sent = new ArrayList<>();
        // Each macro is filled from the builder: __EVENT__ from report type 524, __DOWN_X__ from
        // the first click point 1, __UP_Y__ from the fourth 4, __WIDTH__ from 320, __VIEW__ from
        // "0,0,10,10" and __CLICK_ID__ from "abc"; the trailing "@@" is dropped.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(
                server.url() + "/track/a?e=__EVENT__&x=__DOWN_X__&uy=__UP_Y__&w=__WIDTH__&v=__VIEW__&c=__CLICK_ID__@@"));
        new ReportRule.Builder().setUrls(urls).setReportType(524).setClickPoints(1, 2, 3, 4)
                .setExtras(320, 480, "0,0,10,10").setClickId("abc")
                .setListener(url -> sent.add(url)).build().report();
        StandInRun.await(() -> !sent.isEmpty());
        assertEquals("GET /track/a?e=524&x=1&uy=4&w=320&v=0,0,10,10&c=abc", server.received("/track/").get(0));
        // The listener gets the URL with "@@" removed but with its macros still unfilled.
        assertEquals(urls.get(0).replace("@@", ""), sent.get(0));
    }

    @Test
    public void requestsStopAfterTheRetryLimitOfFailuresUntilTheIntervalHasPassed() {
        PreferencesHelper prefs = PreferencesHelper.getInstance(activity);
        RuleManage rules = RuleManage.getInstance();
        // The banner type allows 2 failures; the interval is set to 1.
        prefs.setRetryLimit("banner", 2);
        prefs.setRetryInterval("banner", 1);
        prefs.setFailCount("app3", 1);
        // Fail times use the same "yyyy-M-d HH:mm:ss" form as the literal below, so both are read
        // the same way.
        prefs.setFailTime("app3", Utils.getCurrentTime("yyyy-M-d HH:mm:ss"));
        // One recent failure is below the limit of 2, so showing is allowed.
        assertTrue(rules.checkShowLimit(activity, "banner", "app3"));
        prefs.setFailCount("app3", 2);
        // Two recent failures reach the limit, so showing is refused.
        assertFalse(rules.checkShowLimit(activity, "banner", "app3"));
        prefs.setFailTime("app3", "2000-1-1 00:00:00");
        // A failure time long past the interval allows showing again and resets the slot's fail
        // count to 0.
        assertTrue(rules.checkShowLimit(activity, "banner", "app3"));
        assertEquals(0, prefs.getFailCount("app3"));
    }

    @Test
    public void packageRulesDenyAnAdWhenADeniedAppIsInstalledOrARequiredOneIsMissing() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        Shadows.shadowOf(activity.getPackageManager()).installPackage(installed);
        RuleManage rules = RuleManage.getInstance();
        // The second argument denies the ad when that package is installed, and the third requires
        // the package to be installed.
        assertFalse(rules.checkPackageRule(activity, "com.example.installed", null, null));
        assertTrue(rules.checkPackageRule(activity, null, "com.example.installed", null));
        assertFalse(rules.checkPackageRule(activity, null, "com.example.missing", null));

        AdEntity ad = new AdEntity();
        ad.havePackages = "com.example.missing";
        final List<ErrorCode> result = new ArrayList<>();
        rules.checkAdRules(activity, ad, new RuleCheckCallBack() {
            public void onRuleCheckPassed() {
                result.add(null);
            }

            public void onRuleCheckFailed(ErrorCode err) {
                result.add(err);
            }
        });
        // A pass would have added null, so this exact list also shows the callback reported one
        // failure and no pass.
        assertEquals(Arrays.asList(ErrorCode.PKG_RULE_LIMIT), result);
    }
}
