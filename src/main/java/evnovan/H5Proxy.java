/*
 * Routes web page and ad open requests to an assigned H5Delegate. When none is set, it falls back
 * to a lazily built UrlOpener. Only the application context is kept, so the fallback can start
 * activities without holding on to an activity. Each of the three methods repeats the same choice,
 * so a delegate set later takes over from the next call.
 */
package evnovan;

import android.content.Context;
import android.os.Bundle;

public class H5Proxy implements H5Delegate {
    public H5Delegate delegate;
    public Context context;
    public H5Delegate defaultDelegate;
    public final String TAG = "H5ManagerProxy";

    public H5Proxy(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void open(String url, boolean showTitleBar, int staticPoint, boolean showProgressView, Bundle targetClickInfo) {
        // The field is read once into a local, so the null check and the call use the same
        // delegate even if another thread changes it.
        H5Delegate delegate = this.delegate;
        if (delegate == null) {
            if (defaultDelegate == null) {
                synchronized (this) {
                    // The second check inside the lock keeps a racing thread from replacing an
                    // opener that was already built; all three methods then reuse it.
                    if (defaultDelegate == null) {
                        defaultDelegate = new UrlOpener(context);
                    }
                }
            }
            delegate = this.defaultDelegate;
        }

        String msg = "url=" + url + " report=" + showTitleBar + " staticpoint=" + staticPoint;
        // All arguments pass through unchanged to whichever delegate was chosen.
        delegate.open(url, showTitleBar, staticPoint, showProgressView, targetClickInfo);
    }

    @Override
    public void openWithTitle(String url, String title) {
        H5Delegate delegate = this.delegate;
        if (delegate == null) {
            if (defaultDelegate == null) {
                synchronized (this) {
                    if (defaultDelegate == null) {
                        defaultDelegate = new UrlOpener(context);
                    }
                }
            }
            delegate = this.defaultDelegate;
        }
        delegate.openWithTitle(url, title);
    }

    @Override
    public void openAd(AdDisplayModel model) {
        H5Delegate delegate = this.delegate;
        if (delegate == null) {
            if (defaultDelegate == null) {
                synchronized (this) {
                    if (defaultDelegate == null) {
                        defaultDelegate = new UrlOpener(context);
                    }
                }
            }
            delegate = this.defaultDelegate;
        }
        String msg = "model=" + model;
        delegate.openAd(model);
    }
}
