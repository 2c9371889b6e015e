package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows the consent dialog. It builds UI on the activity, so it must run on that activity's UI
 * thread. Each outcome calls back into TGSDKAD with the same activity and report flag.
 */
class ConsentDialogTask implements Runnable {
    final String positiveText;
    final String negativeText;
    final boolean report;
    final Activity activity;
    final String title;
    final String message;
    final TGSDKAD ad;

    ConsentDialogTask (TGSDKAD ad, Activity activity, String title, String message, String positiveText, boolean report, String negativeText) {
        this.ad = ad;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.report = report;
        this.negativeText = negativeText;
    }

    @Override
    public void run() {
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog.
        new AlertDialog.Builder(this.activity)
                .setTitle(this.title)
                .setMessage(this.message)
                .setCancelable(false)
                .setPositiveButton(this.positiveText, new AcceptListener(this))
                .setNegativeButton(this.negativeText, new DenyListener(this))
                .setOnCancelListener(new CancelListener(this))
                .show();
    }
}
