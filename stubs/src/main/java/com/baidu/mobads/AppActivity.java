// Stand-in for the Baidu ad SDK's activity (com.baidu.mobads.AppActivity), which the app declares
// in its manifest and TGSDKADBaidu looks for.
package com.baidu.mobads;

import android.app.Activity;

public class AppActivity extends Activity {
}
