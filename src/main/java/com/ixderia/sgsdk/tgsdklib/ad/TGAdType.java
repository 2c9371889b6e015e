/*
 * Ad categories. TGSDKADConfig.loadFromJSON maps numeric type codes onto the 3rd-party values.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public enum TGAdType {
	TGAdTypeNone,
	TGAdTypeCP,
	TGAdType3rdCP,
	TGAdType3rdPop,
	TGAdType3rdVideo,
	TGAdType3rdAward,
	TGAdType3rdNative,
	TGAdType3rdInteract,
	TGAdType3rdBanner
}
