/*
 * Posts a task to the view so that it runs after the view is attached and laid out. The task reads
 * the top safe inset of the activity window's display cutout and hands it to the callback in a
 * NotchProperty.
 */
package com.calbetor.notchtools;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.calbetor.notchtools.core.NotchProperty;
import com.calbetor.notchtools.core.OnNotchCallBack;

/** Finds the notch of the activity's screen once the view is laid out, and tells the callback. */
public class NotchTools {
    private static final NotchTools instance = new NotchTools();

    public static NotchTools getInstance() {
        return instance;
    }

    public void fitNotch(final Activity activity, final OnNotchCallBack callBack, final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the window has no insets yet or the screen has no cutout.
                int height = 0;
                WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout != null) {
                    height = cutout.getSafeInsetTop();
                }
                if (callBack != null) {
                    callBack.onNotchReady(new NotchProperty(height));
                }
            }
        });
    }
}
