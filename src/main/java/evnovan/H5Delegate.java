/*
 * Declares the three ways a landing page is opened: by URL with display options, by URL with a
 * title, or from an ad model.
 */
package evnovan;

import android.os.Bundle;

/**
 * Opens landing pages (see H5Proxy).
 */
public interface H5Delegate {
    void open(String url, boolean showTitleBar, int staticPoint, boolean showProgressView, Bundle targetClickInfo);

    void openWithTitle(String url, String title);

    void openAd(AdDisplayModel model);
}
