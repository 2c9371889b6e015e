/*
 * Exercises AdManager against a local ad service whose address is handed over through a system
 * property before the manager is created and initialised in setUp. Ad fetches go through offMain
 * because the manager refuses calls on the main thread. Display, click and app-lifecycle reports
 * are checked by polling the service's received request lines for fragments of their JSON bodies.
 * The engine's requestByEntity and displayModelByEntity maps are read directly to see which
 * entities the manager still tracks, and the service is stopped after each test.
 */
package com.pelmelix.module.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import adservice.AdService;
import evnovan.AdDisplayModel;
import evnovan.AdReporter;
import evnovan.AdServiceManager;
import evnovan.H5Delegate;
import evnovan.MultiPositionAdRequest;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    AdService service;
    Application app;
    AdManager manager;
    AdConfig three;

    @Before
    public void setUp() throws Exception {
        service = new AdService();
        // Requests go to the address in this property; the timeout test later replaces it with a
        // port that never answers.
        System.setProperty(AdReporter.SERVICE_URL, service.url());
        app = RuntimeEnvironment.getApplication();
        manager = new AdManager();
        manager.onCreate(app);
        manager.init();
        Bundle input = new Bundle();
        input.putInt(AdConfig.AD_KEY.AD_NUM.name(), 3);
        // AD_NUM 3 asks for three ads at the CLEAN position, which is why tests index the returned
        // list from 0 to 2.
        three = new AdConfig(AdConfig.BUSINESS.CLEAN, input);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /** Runs call on a worker thread, as the host does. */
    static <T> T offMain(Callable<T> call) throws Exception {
        // Each call gets a new single-thread executor; get() blocks until the callable ends and
        // rethrows its exception wrapped in ExecutionException, which the refusal test unwraps.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    List<StyleAdEntity> ads(final AdConfig config) throws Exception {
        return offMain(new Callable<List<StyleAdEntity>>() {
            public List<StyleAdEntity> call() {
                // The second argument is the wait limit in milliseconds, as the 300 ms call in the
                // timeout test and its elapsed-time check show.
                return manager.getMultPositionAd(config, 5000);
            }
        });
    }

    /** Waits for the stand-in to receive a request containing text. */
    void awaitReceived(String text) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds; received is copied to an array each round
        // so the loop reads a snapshot while the service keeps adding lines.
        for (int i = 0; i < 100; i++) {
            for (String line : service.received.toArray(new String[0])) {
                if (line.contains(text)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        fail("not received: " + text + " in " + service.received);
    }

    @Test
    public void adsForOnePositionAndForSeveralPositions() throws Exception {
        // Only the first and last styles are asserted, NORMAL_AD then BIG_PIC_AD, and each entity
        // carries the business of the config that asked for it.
        List<StyleAdEntity> several = ads(three);
        assertEquals(3, several.size());
        assertEquals(StyleAdEntity.AD_STYLE.NORMAL_AD, several.get(0).mAdStyle);
        assertEquals(StyleAdEntity.AD_STYLE.BIG_PIC_AD, several.get(2).mAdStyle);
        assertEquals(AdConfig.BUSINESS.CLEAN, several.get(0).mBusiness);

        // A config built with a null bundle still yields one entity for a single-position request.
        final AdConfig push = new AdConfig(AdConfig.BUSINESS.PHONE_PUSH_AD, null);
        StyleAdEntity one = offMain(new Callable<StyleAdEntity>() {
            public StyleAdEntity call() {
                return manager.getSimplePositionAd(push, 5000);
            }
        });
        assertEquals(AdConfig.BUSINESS.PHONE_PUSH_AD, one.mBusiness);

        final AdConfig coin = new AdConfig(AdConfig.BUSINESS.COIN_CARD_GIVE, null);
        HashMap<AdConfig, List<StyleAdEntity>> byPosition = offMain(new Callable<HashMap<AdConfig, List<StyleAdEntity>>>() {
            public HashMap<AdConfig, List<StyleAdEntity>> call() {
                // The returned map is keyed by the same AdConfig objects passed in, so the lookups
                // below use those instances.
                return manager.getMultPositionAdByList(Arrays.asList(three, push, coin), 5000);
            }
        });
        assertEquals(3, byPosition.get(three).size());
        assertEquals(1, byPosition.get(push).size());
        assertEquals(AdConfig.BUSINESS.COIN_CARD_GIVE, byPosition.get(coin).get(0).mBusiness);
    }

    // a display after a click is still a display (phases 3, 4, 3)
    @Test
    public void displayAndClickAreReported() throws Exception {
        StyleAdEntity ad = ads(three).get(1);
        manager.onAdDisplay(ad);
        manager.onAdClick(ad);
        manager.onAdDisplay(ad);
        // Each display and click also sends an action report; both action ids are awaited before
        // the phase lines are counted.
        awaitReceived("{\"actionId\":1320100}");
        awaitReceived("{\"actionId\":1320101}");
        // Only phase lines for this ad match: list index 1, its unique key as activity id, and
        // position 101.
        String reported = "\"index\":1,\"activityID\":\"" + ad.mUniqueKey + "\",\"positionID\":101";
        int[] phases = new int[5];
        // The counts are rebuilt from scratch each round until three matching lines are seen (two
        // displays, one click) or 100 rounds pass; any matching line without phase 3 is counted
        // under 4.
        for (int i = 0; i < 100 && phases[3] + phases[4] < 3; i++) {
            Thread.sleep(50);
            phases = new int[5];
            for (String line : service.received.toArray(new String[0])) {
                if (line.contains(reported)) {
                    phases[line.contains("\"phase\":3}") ? 3 : 4]++;
                }
            }
        }
        assertEquals(2, phases[3]);
        assertEquals(1, phases[4]);
    }

    @Test
    public void appPhasesAreReported() throws Exception {
        StyleAdEntity ad = ads(three).get(0);
        assertEquals(StyleAdEntity.AD_TYPE.APP, ad.mAdType);
        // A one-byte temp file gives onAdAppDownloadSucceed an existing path;
        // missingFileOrPackageIsRefused shows that a missing path yields APP_FILE_NOT_EXIST.
        File apk = File.createTempFile("app", ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(1);
        out.close();
        PackageInfo installed = new PackageInfo();
        installed.packageName = ad.mPkgName;
        // Registering the ad's package in the shadow package manager is what lets the install and
        // active reports succeed; missingFileOrPackageIsRefused, without it, gets APP_NOT_INSTALL.
        shadowOf(app.getPackageManager()).installPackage(installed);

        assertEquals(AdAppReportResult.SUCCEED, manager.onAdAppDownloadStart(ad));
        assertEquals(AdAppReportResult.SUCCEED, manager.onAdAppDownloadSucceed(ad, apk.getPath()));
        assertEquals(AdAppReportResult.SUCCEED, manager.onAdAppInstall(ad));
        assertEquals(AdAppReportResult.SUCCEED, manager.onAdAppActive(ad));
        // Phase 5 maps to action id 1320105, and phases 6, 7 and 8 map to 1320096 plus the phase,
        // giving 1320102, 1320103 and 1320104.
        for (int phase = 5; phase <= 8; phase++) {
            awaitReceived("\"phase\":" + phase + "}");
            awaitReceived("{\"actionId\":" + (phase == 5 ? 1320105 : 1320096 + phase) + "}");
        }
    }

    @Test
    public void clearAndReleaseDropTheEntities() throws Exception {
        List<StyleAdEntity> ads = ads(three);
        // The cleared entity loses its request mapping and its install report returns
        // APP_NOT_INSTALL, while the entity at index 1 keeps its display model until release
        // empties both maps.
        manager.clearAdEntity(ads.get(0));
        assertFalse(manager.mEngine.requestByEntity.containsKey(ads.get(0)));
        assertEquals(AdAppReportResult.APP_NOT_INSTALL, manager.onAdAppInstall(ads.get(0)));
        assertTrue(manager.mEngine.displayModelByEntity.containsKey(ads.get(1)));
        manager.release();
        assertTrue(manager.mEngine.requestByEntity.isEmpty());
        assertTrue(manager.mEngine.displayModelByEntity.isEmpty());
    }

    @Test
    public void boundViewClickOpensLandingPageThroughDelegateOrBrowser() throws Exception {
        StyleAdEntity ad = ads(three).get(1);
        // The engine's maps supply the request and display model behind this entity, and binding
        // the view attaches the click handling under test.
        MultiPositionAdRequest request = (MultiPositionAdRequest) manager.mEngine.requestByEntity.get(ad);
        AdDisplayModel model = manager.mEngine.displayModelByEntity.get(ad);
        View view = new View(app);
        request.bindView(view, model);

        // With no H5 delegate set, the click starts an activity for the jump URL and sends a phase
        // 4 report.
        view.performClick();
        assertEquals(ad.mJumpUrl, shadowOf(app).getNextStartedActivity().getData().toString());
        awaitReceived("\"phase\":4}");

        final AdDisplayModel[] opened = new AdDisplayModel[1];
        // Once a delegate is set on the h5Proxy, the next click hands the bound display model to
        // openAd and no activity is started.
        AdServiceManager.getInstance().h5Proxy.delegate = new H5Delegate() {
            public void open(String url, boolean showTitleBar, int staticPoint, boolean showProgressView, Bundle info) {
            }

            public void openWithTitle(String url, String title) {
            }

            public void openAd(AdDisplayModel model) {
                opened[0] = model;
            }
        };
        view.performClick();
        assertSame(model, opened[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void engineReportsTheAdsReceived() throws Exception {
        ads(three);
        // The engine reports how many ads it received, three here, as a string value.
        awaitReceived("{\"featureId\":1320106,\"value\":\"3\"}");
    }

    @Test
    public void mainThreadInvalidConfigAndNegativeTimeoutAreRefused() throws Exception {
        try {
            // Called on the test's main thread, so it throws IllegalStateException rather than
            // waiting.
            manager.getSimplePositionAd(three, 100);
            fail();
        } catch (IllegalStateException expected) {
        }
        // Three bad argument sets, each run off the main thread: a config with a null business, a
        // null config and a negative timeout; each must surface as IllegalArgumentException inside
        // ExecutionException.
        for (final Object[] args : new Object[][]{{new AdConfig(null, null), 100L}, {null, 100L}, {three, -1L}}) {
            try {
                offMain(new Callable<Object>() {
                    public Object call() {
                        return manager.getMultPositionAd((AdConfig) args[0], (Long) args[1]);
                    }
                });
                fail();
            } catch (java.util.concurrent.ExecutionException e) {
                assertTrue(e.getCause() instanceof IllegalArgumentException);
            }
        }
    }

    @Test
    public void timeoutOrUnreachableServiceGivesNoAds() throws Exception {
        // The socket listens with a backlog of 50 but never accepts, so connections open and no
        // response ever comes; only the 300 ms limit ends the wait, and the check that less than
        // three seconds passed shows that limit is kept.
        ServerSocket silent = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        System.setProperty(AdReporter.SERVICE_URL, "http://127.0.0.1:" + silent.getLocalPort());
        long start = System.currentTimeMillis();
        assertTrue(offMain(new Callable<List<StyleAdEntity>>() {
            public List<StyleAdEntity> call() {
                return manager.getMultPositionAd(three, 300);
            }
        }).isEmpty());
        assertTrue(System.currentTimeMillis() - start < 3000);
        // On the same timeout the single-position form returns null instead of an empty result.
        assertNull(offMain(new Callable<StyleAdEntity>() {
            public StyleAdEntity call() {
                return manager.getSimplePositionAd(three, 300);
            }
        }));
        // After closing, the port refuses connections outright.
        silent.close();
        // refused connection: onAdError ends the wait with an empty map
        start = System.currentTimeMillis();
        assertTrue(offMain(new Callable<HashMap<AdConfig, List<StyleAdEntity>>>() {
            public HashMap<AdConfig, List<StyleAdEntity>> call() {
                return manager.getMultPositionAdByList(Arrays.asList(three), 5000);
            }
        }).isEmpty());
        // Less than 4 s passes although the wait limit is 5000 ms.
        assertTrue(System.currentTimeMillis() - start < 4000);
    }

    @Test
    public void h5AdsRefuseAppReports() throws Exception {
        List<StyleAdEntity> ads = ads(three);
        // The service returns an APP ad at index 0 and an H5 ad at index 1; every app-lifecycle
        // report on the H5 ad returns H5_NOT_DOWN_INSTALL_ACTIVE, even with a path that does not
        // exist.
        assertEquals(StyleAdEntity.AD_TYPE.APP, ads.get(0).mAdType);
        StyleAdEntity h5 = ads.get(1);
        assertEquals(StyleAdEntity.AD_TYPE.H5, h5.mAdType);
        assertEquals(AdAppReportResult.H5_NOT_DOWN_INSTALL_ACTIVE, manager.onAdAppDownloadStart(h5));
        assertEquals(AdAppReportResult.H5_NOT_DOWN_INSTALL_ACTIVE, manager.onAdAppDownloadSucceed(h5, "/nowhere"));
        assertEquals(AdAppReportResult.H5_NOT_DOWN_INSTALL_ACTIVE, manager.onAdAppInstall(h5));
        assertEquals(AdAppReportResult.H5_NOT_DOWN_INSTALL_ACTIVE, manager.onAdAppActive(h5));
    }

    @Test
    public void missingFileOrPackageIsRefused() throws Exception {
        StyleAdEntity ad = ads(three).get(0);
        // Appending .missing to a fresh temp file's path gives a path that does not exist.
        File missing = new File(File.createTempFile("app", ".apk").getPath() + ".missing");
        assertEquals(AdAppReportResult.APP_FILE_NOT_EXIST, manager.onAdAppDownloadSucceed(ad, missing.getPath()));
        // The ad's package is not registered with the package manager in this test, so the install
        // report fails.
        assertEquals(AdAppReportResult.APP_NOT_INSTALL, manager.onAdAppInstall(ad));
    }
}
