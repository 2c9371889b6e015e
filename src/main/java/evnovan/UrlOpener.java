/*
 * Opens URLs in whatever app handles an ACTION_VIEW intent. The titled and ad variants map onto
 * that same call and ignore the title and the extra options.
 */
package evnovan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 再默认情况下，调用浏览器打开URL
 */
public class UrlOpener implements H5Delegate {
    public Context context;

    public UrlOpener(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void open(String url, boolean showTitleBar, int staticPoint, boolean showProgressView, Bundle targetClickInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because startActivity is called on the application context, not on an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    @Override
    public void openWithTitle(String url, String title) {
        open(url, true, 0, false, null);
    }

    @Override
    public void openAd(AdDisplayModel model) {
        // An ad opens its jumpUrl; a null model throws NullPointerException.
        open(model.jumpUrl, true, 0, false, null);
    }
}
