package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

/**
 * The ad manager: scene configs from the server, the adapters they name, show selection, reports,
 * banners, the test view and consent. One instance, made by TGSDK at initialize.
 */
public class TGSDKAD {

    private static TGSDKAD instance;
    public String userData = null;

    public static synchronized TGSDKAD setup(Context context) {
        if (instance == null) instance = new TGSDKAD();
        return instance;
    }

    public static TGSDKAD getInstance() {
        return instance;
    }

    public String getFromSGPROMO(String key) {
        return TGSDK.getSDKConfig(key);
    }

    public boolean isInSelfHealingFilter(String sdk) {
        return false;
    }

    public void setBannerView(Activity activity, View view, String sceneId) {
    }
}
