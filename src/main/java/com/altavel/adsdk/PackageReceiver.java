package com.altavel.adsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PackageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null context or intent is ignored.
		if (context != null && intent != null) {
			String action = intent.getAction();
			Intent service = new Intent(context.getApplicationContext(), DownloadService.class);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_INSTALL.equals(action)) {
				// An added package: the service sends its install and activation reports.
				Bundle extra = new Bundle();
				extra.putString("pkg", intent.getData().getSchemeSpecificPart());
				service.putExtra("action", "d");
				service.putExtra("extra", extra);
			} else if (!"altavel_action_start_up".equals(action)) {
				return;
			}
			// altavel_action_start_up, alarmed when the app's task was removed, restarts the service.
			context.getApplicationContext().startService(service);
		}
	}
}
