/*
 * The contract an ad-network adapter fulfils. It covers setup and parameter checks, choosing a
 * TGSDKADFlow.AdFlow from a config's price, and preloading and showing an ad for a TGSDKADConfig.
 * It also covers registering display and monitor listeners, banner and back handling, and name,
 * platform and version strings. The host activity's lifecycle events are forwarded to it with the
 * activity.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.content.Intent;

public interface ITGSDKAD {
	
    public void init(TGSDKAD ad);
    
    public void cleanCache();

    public boolean checkParams(TGSDKAD ad);

    public boolean checkADSDK(TGSDKAD ad);

    /**
     * Picks the flow for this config from its price.
     */
    public TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig adconfig);

    public boolean couldShow(TGSDKADConfig adconfig);

    public void preload(final Activity activity,TGSDKAD ad,TGSDKADConfig adconfig,ITGPreloadListener preloadListener);

    public void reloadAd(Activity activity,TGSDKAD ad);

    public void setADListener(ITGADListener adListener) ;

    public void setADMonitorListener(ITGADMonitorListener listener);

    public void show(final Activity activity,TGSDKAD ad,TGSDKADConfig adconfig);

    public void closeBanner();

    public void back(Activity activity);

    public String name() ;

    public String platformId();

    public String version();
/*
 *
 * Activity lifecycle
 *
 */
	public void onStart(Activity activity);
	public void onStop(Activity activity);
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    public void onPause(Activity activity);
    public void onResume(Activity activity);
    public void onDestroy(Activity activity);
    /**
     * Receives the permission-request results with their request code and the parallel permission
     * and grant arrays.
     */
    public void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults);
}
