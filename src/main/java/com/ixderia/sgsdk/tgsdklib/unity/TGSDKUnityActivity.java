/*
 * A Unity player activity that hands every lifecycle, activity-result and permission callback to
 * TGSDK before the Unity superclass runs its own handling. On creation it reads the "TGSDK_APPID"
 * entry from the app's manifest meta-data and initializes TGSDK with it. The outcome is sent to
 * the Unity object "TGSDK" through its "initSDK" method. If the package manager, application info,
 * meta-data or app ID is missing, the activity runs without initializing the SDK, and Unity gets
 * no message.
 */
package com.ixderia.sgsdk.tgsdklib.unity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

public class TGSDKUnityActivity extends UnityPlayerActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TGSDK sees the result before the superclass, and the same order holds in every override
        // below.
        TGSDK.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = this.getPackageManager();
        if (pm == null) {
            return;
        }

        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is needed, otherwise appInfo.metaData would not be filled in.
            appInfo = pm.getApplicationInfo(this.getApplicationContext().getPackageName(),
                    PackageManager.GET_META_DATA);

            if (appInfo == null) {
                return;
            }
            Bundle bundle = appInfo.metaData;
            if (bundle == null) {
                return;
            }

            String appid = bundle.getString("TGSDK_APPID");

            // An empty app ID is treated the same as a missing one.
            if (appid == null || appid.length() <= 0) {
                return;
            }

            TGSDK.initialize(this, appid, new TGSDKServiceResultCallBack() {
                @Override
                public void onFailure(Object o, String message) {
                    // On failure Unity receives the error text, or "unknow error" when there is
                    // none. Success sends an empty string, so Unity can tell the two apart by
                    // whether the payload is empty.
                    UnityPlayer.UnitySendMessage("TGSDK", "initSDK", (null == message || message.length() == 0) ? "unknow error" : message);
                }

                @Override
                public void onSuccess(Object o, Map<String, String> response) {
                    UnityPlayer.UnitySendMessage("TGSDK", "initSDK", "");
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    protected void onDestroy() {
        TGSDK.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        TGSDK.onPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TGSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        TGSDK.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        TGSDK.onStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        TGSDK.onStop(this);
        super.onStop();
    }
}
