/*
 * Base class that supplies the Shenqi adapter's version string.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADShenqiadVersion implements ITGSDKAD {
    @Override
    public String version() {
        return "1.8.6";
    }
}
