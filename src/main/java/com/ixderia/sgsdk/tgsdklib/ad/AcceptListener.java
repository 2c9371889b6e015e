/*
 * Positive-button handler for the consent dialog. It records GDPR consent as "yes", then resumes
 * the ad flow with the task's ad, activity and report flag.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.content.DialogInterface;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

class AcceptListener implements DialogInterface.OnClickListener {

	final ConsentDialogTask owner;
	
	AcceptListener (ConsentDialogTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        // The consent is stored before resuming, so the flow continues with the answer already
        // recorded.
        TGSDK.setUserGDPRConsentStatus("yes");
        ConsentDialogTask owner = this.owner;
        TGSDKAD.continueAfterConsent(owner.ad, owner.activity, owner.report);
	}
}
