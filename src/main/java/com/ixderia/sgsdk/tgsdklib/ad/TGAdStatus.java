package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * TGADIsOK is the available state; each other value names a reason.
 */
public enum TGAdStatus {
	TGADIsOK, //<<广告可用
	TGSDKNotInitialize, //<<SDK没有初始化
	TGADNotPreload, //<<广告没有preload
	TGADConfigNotFound, //<<广告配置没有找到
	TGADIsABTest, //<<广告是ab类型
	TGADNotReady, //<<广告没有准备好
	TGADNoNetwork  //网络未连接 
}
