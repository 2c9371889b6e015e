// Stand-in for the Sigmob ad SDK's activity, which the app declares in its manifest and
// TGSDKADSigmob looks for.
package com.sigmob.sdk.base.common;

import android.app.Activity;

public class AdActivity extends Activity {
}
