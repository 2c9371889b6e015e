/*
 * Exercises AdManager in one Robolectric JUnit test against an AdService whose URL is passed
 * through the AdReporter.SERVICE_URL system property. The ad requests and report calls run on a
 * separate host thread, which fills the shared entities array. The main thread joins that thread
 * and only then binds a view to the H5 ad and clicks it twice, first with default handling and
 * then with an H5Delegate installed. It then clears the push ad, releases the manager, waits for
 * the service's received list to stop growing and prints it.
 */
package com.pelmelix.module.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import adservice.AdService;
import evnovan.AdDisplayModel;
import evnovan.AdReporter;
import evnovan.AdServiceManager;
import evnovan.H5Delegate;
import evnovan.MultiPositionAdRequest;

/**
 * An app with the ad manager, against the ad service stand-in. The host creates AdManager, asks
 * for ads off the main thread, reports display, click and app phases, clicks a bound view (landing
 * page), clears an entity and releases. Prints what came back and what the service received.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerExample {

    @Test
    public void run() throws Exception {
        AdService service = new AdService();
        // Set before AdManager is created, so the reporter can read the service URL from the
        // start.
        System.setProperty(AdReporter.SERVICE_URL, service.url());
        final Application app = RuntimeEnvironment.getApplication();
        final AdManager manager = new AdManager();
        manager.onCreate(app);
        manager.init();
        // AD_NUM 3 asks the CLEAN position for three ads. The push and coin configs pass a null
        // bundle.
        final Bundle three = new Bundle();
        three.putInt(AdConfig.AD_KEY.AD_NUM.name(), 3);
        final AdConfig clean = new AdConfig(AdConfig.BUSINESS.CLEAN, three);
        final AdConfig push = new AdConfig(AdConfig.BUSINESS.PHONE_PUSH_AD, null);
        final AdConfig coin = new AdConfig(AdConfig.BUSINESS.COIN_DOWNLOAD_APP_AD, null);
        // Slot 0 takes the H5 ad and slot 1 the push ad. They are written on the host thread and
        // read after join, which makes those writes visible to the main thread.
        final StyleAdEntity[] entities = new StyleAdEntity[2];
        Thread host = new Thread(new Runnable() {
            @Override
            public void run() {
                List<StyleAdEntity> several = manager.getMultPositionAd(clean, 3000);
                System.out.println("getMultPositionAd(CLEAN, AD_NUM 3):");
                print(several);
                StyleAdEntity one = manager.getSimplePositionAd(push, 3000);
                System.out.println("getSimplePositionAd(PHONE_PUSH_AD):");
                print(Arrays.asList(one));
                Map<AdConfig, List<StyleAdEntity>> byPosition = manager.getMultPositionAdByList(Arrays.asList(clean, coin), 3000);
                for (AdConfig config : Arrays.asList(clean, coin)) {
                    System.out.println("getMultPositionAdByList -> " + config.getBusiness() + ":");
                    print(byPosition.get(config));
                }
                // Assumes that the first CLEAN result is an app ad and the second an H5 ad. Fewer
                // than two results would throw here.
                StyleAdEntity appAd = several.get(0);
                StyleAdEntity h5Ad = several.get(1);
                manager.onAdDisplay(appAd);
                manager.onAdClick(appAd);
                System.out.println("onAdAppDownloadStart: " + manager.onAdAppDownloadStart(appAd));
                try {
                    File apk = File.createTempFile("app", ".apk");
                    FileOutputStream out = new FileOutputStream(apk);
                    // A four-byte file beginning with the ZIP signature is written as the
                    // downloaded APK, so its printed length is 4.
                    out.write(new byte[]{'P', 'K', 3, 4});
                    out.close();
                    System.out.println("onAdAppDownloadSucceed(" + apk.length() + " bytes): " + manager.onAdAppDownloadSucceed(appAd, apk.getPath()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // Install is reported once before and once after the package appears in the shadow
                // package manager, so the two results can be compared.
                System.out.println("onAdAppInstall before install: " + manager.onAdAppInstall(appAd));
                PackageInfo installed = new PackageInfo();
                installed.packageName = appAd.mPkgName;
                shadowOf(app.getPackageManager()).installPackage(installed);
                System.out.println("onAdAppInstall: " + manager.onAdAppInstall(appAd));
                System.out.println("onAdAppActive: " + manager.onAdAppActive(appAd));
                System.out.println("onAdAppDownloadStart(H5 ad): " + manager.onAdAppDownloadStart(h5Ad));
                entities[0] = h5Ad;
                entities[1] = one;
            }
        });
        host.start();
        host.join();

        // The app shows the H5 ad in a view the engine binds: a click reports it and opens its page.
        MultiPositionAdRequest request = (MultiPositionAdRequest) manager.mEngine.requestByEntity.get(entities[0]);
        AdDisplayModel model = manager.mEngine.displayModelByEntity.get(entities[0]);
        View view = new View(app);
        request.bindView(view, model);
        // With no delegate set, the click is expected to start a browser activity, whose data URI
        // is printed.
        view.performClick();
        System.out.println("view click opened in the browser: " + shadowOf(app).getNextStartedActivity().getData());
        // Installing an H5Delegate on the proxy routes the next click to openAd, which prints the
        // jump URL. open and openWithTitle do nothing.
        AdServiceManager.getInstance().h5Proxy.delegate = new H5Delegate() {
            @Override
            public void open(String url, boolean showTitleBar, int staticPoint, boolean showProgressView, Bundle targetClickInfo) {
            }

            @Override
            public void openWithTitle(String url, String title) {
            }

            @Override
            public void openAd(AdDisplayModel model) {
                System.out.println("view click opened by the app's H5Delegate: " + model.jumpUrl);
            }
        };
        view.performClick();

        // After clearAdEntity, containsKey shows whether the push entity is still registered with
        // the engine.
        manager.clearAdEntity(entities[1]);
        System.out.println("clearAdEntity: registered " + manager.mEngine.requestByEntity.containsKey(entities[1]));
        manager.release();
        System.out.println("release: registered entities " + manager.mEngine.requestByEntity.size());

        // Polls every 300 ms until two reads in a row see the same size. Starting from -1 ensures
        // at least two reads.
        int size = -1;
        while (size != service.received.size()) {
            size = service.received.size();
            Thread.sleep(300);
        }
        System.out.println("The ad service received:");
        for (String line : service.received) {
            System.out.println("  " + line);
        }
        service.stop();
    }

    /**
     * APP ads print their package name, and all other ad types print their jump URL.
     */
    static void print(List<StyleAdEntity> entities) {
        for (StyleAdEntity entity : entities) {
            System.out.println("  " + entity.mAdType + " " + entity.mAdStyle + " template " + entity.mStyleId + " '"
                    + entity.mMainTitle + "' " + entity.mBusiness + " " + (entity.mAdType == StyleAdEntity.AD_TYPE.APP ? entity.mPkgName : entity.mJumpUrl));
        }
    }
}
