/*
 * Manages one banner view over an activity's content. show attaches the given view to a
 * FrameLayout, and close detaches it and tells the ad handler to close its banner. The container
 * comes from the constructor or, when that is null, from the decor view's android.R.id.content,
 * and is then cached. Both view changes are handed to TGSDK.runAtUIThread. A closed flag, set by
 * close and cleared only by setAdHandler, makes show do nothing, so a handler must be set again
 * before a banner can reappear after closing.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

public final class AdBanner {

    private View bannerView = null;
    private FrameLayout container = null;
    private ITGSDKAD adHandler = null;
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        200);
    /**
     * Only stored through setShowing and cleared by reset; show and close never set it to true.
     */
    private boolean showing = false;
    /**
     * Read by show on the calling thread, before any UI work is queued.
     */
    private boolean closed = false;

    /**
     * placement, bannerType and interval are not kept. Without params the banner is full width
     * and 200 pixels tall.
     */
    public AdBanner(FrameLayout viewGroup, String placement
        , TGBannerType bannerType, FrameLayout.LayoutParams params, int interval) {
        container = viewGroup;
        if (null != params) {
            layoutParams = params;
        }
    }

    public ITGSDKAD getAdHandler() {
        return adHandler;
    }

    public FrameLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Leaves closed, bannerView and container as they are.
     */
    public void reset() {
        adHandler = null;
        showing = false;
    }

    public void close(final Activity activity){
        // Set at once, not inside the runnable, so a show call made right after close is already
        // ignored.
        closed = true;
        TGSDK.getInstance().runAtUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != adHandler) {
                        adHandler.closeBanner();
                    }
                    if (null != bannerView) {
                        bannerView.setVisibility(View.GONE);
                        // Without an activity the view stays hidden in its parent; removal is
                        // skipped even when a container is cached.
                        if(null != activity) {
                            if (null == container) {
                                View decorView = activity.getWindow().getDecorView();
                                if (null != decorView) {
                                    container = decorView.findViewById(android.R.id.content);
                                }
                            }
                            if (null != container) {
                                container.removeView(bannerView);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when closing throws, so the handler is dropped and showing is
                    // cleared in every case.
                    reset();
                }
            }
        });
    }
    // Adds the banner view to the content container on the UI thread.
    public void show(final Activity activity, final View view){
        if (closed) {
            return;
        }
        TGSDK.getInstance().runAtUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != activity) {

                        if (null == container) {
                            View decor = activity.getWindow().getDecorView();
                            if (null != decor) {
                                container = decor.findViewById(android.R.id.content);
                            }
                        }

                        try {
                            // A previous banner is detached first; any error here is swallowed, so
                            // the new view is still added.
                            if (null != bannerView && null != bannerView.getParent()) {
                                container.removeView(bannerView);
                            }
                        } catch (Throwable e) {
                        }

                        bannerView = view;
                        container.addView(bannerView, layoutParams);
                    }
                } catch (Exception e) {
                    // Clearing both makes the next show look the container up again; a null
                    // container, for example, reaches addView, throws, and lands here.
                    bannerView = null;
                    container = null;
                }
            }
        });
    }

    public void setAdHandler(ITGSDKAD ad) {
        closed = false;
        adHandler = ad;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
