// Stand-in for the Yomob ad SDK's activity, which the app declares in its manifest and
// TGSDKADYoads looks for.
package com.yomob.yomobads;

import android.app.Activity;

public class AdActivity extends Activity {
}
