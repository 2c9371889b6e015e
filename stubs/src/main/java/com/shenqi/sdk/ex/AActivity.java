// Stand-in for one of the Shenqi ad SDK's activities, which the app declares in its manifest and
// TGSDKADShenqiad looks for.
package com.shenqi.sdk.ex;

import android.app.Activity;

public class AActivity extends Activity {
}
