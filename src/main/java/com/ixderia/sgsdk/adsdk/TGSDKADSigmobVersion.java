package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

/**
 * Supplies version() to TGSDKADSigmob, like the other adapters' version classes.
 */
public abstract class TGSDKADSigmobVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.8.6";
    }
}
