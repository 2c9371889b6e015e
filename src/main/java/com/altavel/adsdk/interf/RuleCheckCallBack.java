/*
 * Reports whether a rule check passed, or failed with an ErrorCode.
 */
package com.altavel.adsdk.interf;

import com.altavel.adsdk.api.ErrorCode;

public abstract interface RuleCheckCallBack {
	/**
	 * 规则检测通过
	 */
	void onRuleCheckPassed();

	/**
	 * 规则检测失败
	 */
	void onRuleCheckFailed(ErrorCode err);
}
