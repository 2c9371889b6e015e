/*
 * Shows a dark dialog that cannot be dismissed and asks whether to keep downloading on a mobile
 * network. The negative button only finishes the activity. The positive button shows a toast and
 * reads the long array extra "ids" from the launching intent. For each id it starts
 * DownloadService with action "b", the id and isdown true, and then finishes.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.altavel.adsdk.utils.Utils;

public class NetworkChangeActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops the activity's title bar, because the activity sets no content of its own and the
		// dialog is all the user sees.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).setMessage("您当前在移动网络环境下，是否继续下载?")
					.setCancelable(false)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!isFinishing()) {
								finish();
							}
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Utils.showToast(NetworkChangeActivity.this, "继续下载中...请稍候!");
								// A missing extras bundle or ids array throws here. The outer
								// catch swallows it, so finish is skipped and the activity stays
								// open.
								long ids[] = getIntent().getExtras().getLongArray("ids");
								for(long id : ids){
									Intent it = new Intent(NetworkChangeActivity.this, DownloadService.class);
									it.putExtra("action", "b");
									it.putExtra("id", id);
									it.putExtra("isdown", true);
									// startService returns null when the service cannot be
									// resolved, and that null drives the fallback below.
									ComponentName started = startService(it);

									try {
										// gdService is started for an id only when DownloadService
										// cannot be started.
										if(started == null){
											it = new Intent(getApplicationContext(), gdService.class);
											it.putExtra("action", "b");
											it.putExtra("id", id);
											it.putExtra("isdown", true);
											startService(it);
										}
									} catch (Throwable e) {
										Log.d(getClass().getName(), "start download err.", e);
									}
								}
								if (!isFinishing()) {
									finish();
								}
							} catch (Throwable e) {
							}
						}
					}).create().show();
		} catch (Throwable e) {
		}
	}
}
