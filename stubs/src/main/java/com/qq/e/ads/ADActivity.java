// Stand-in for the Guangdiantong (com.qq.e) ad SDK's activity, which the app declares in its
// manifest and TGSDKADGuangdiantong looks for.
package com.qq.e.ads;

import android.app.Activity;

public class ADActivity extends Activity {
}
