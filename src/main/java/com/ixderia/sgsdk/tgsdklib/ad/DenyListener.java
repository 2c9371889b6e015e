/*
 * Negative-button handler for the consent dialog. It records GDPR consent as "no", then resumes
 * the ad flow with the task's ad, activity and report flag.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.content.DialogInterface;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

class DenyListener implements DialogInterface.OnClickListener {

	final ConsentDialogTask owner;
	
	DenyListener (ConsentDialogTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        // The refusal is stored before resuming, so the flow continues with the answer already
        // recorded.
        TGSDK.setUserGDPRConsentStatus("no");
        ConsentDialogTask owner = this.owner;
        TGSDKAD.continueAfterConsent(owner.ad, owner.activity, owner.report);
	}
}
