/*
 * Supplies the adapter's version string for the ITGSDKAD interface.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADGuangdiantongVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.8.6";
    }
}
