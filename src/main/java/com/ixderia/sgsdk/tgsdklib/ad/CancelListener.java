/*
 * Cancel handler for the consent dialog. It resumes the ad flow through
 * TGSDKAD.continueAfterConsent without recording any consent status.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

	final ConsentDialogTask owner;
	
	CancelListener (ConsentDialogTask owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		ConsentDialogTask owner = this.owner;
		TGSDKAD.continueAfterConsent(owner.ad, owner.activity, owner.report);
	}
}
