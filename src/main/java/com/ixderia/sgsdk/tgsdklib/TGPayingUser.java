package com.ixderia.sgsdk.tgsdklib;

/**
 * @brief  用户支付情况
 * TGNonPayingUser：非付费用户
 * TGSmallPaymentUser：小额付费用户
 * TGMediumPaymentUser：中额付费用户
 * TGLargePaymentUser：大额付费用户
 *
 */
public enum TGPayingUser {
	TGNonPayingUser,			// 非付费用户
	TGSmallPaymentUser,			// 小额付费用户
	TGMediumPaymentUser,		// 中额付费用户
	TGLargePaymentUser,			// 大额付费用户

}
