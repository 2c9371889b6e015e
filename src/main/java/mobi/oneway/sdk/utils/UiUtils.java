/*
 * Builds view backgrounds and layout params: a two-color drawable that switches color on press or
 * focus, plus thin wrappers around the LinearLayout and RelativeLayout params constructors.
 */
package mobi.oneway.sdk.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import mobi.oneway.sdk.common.util.ViewUtils;

public class UiUtils extends ViewUtils {

    public static Drawable createStateDrawable(String normalColor, String pressedColor) {
        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for anything it cannot parse.
        ColorDrawable normalDrawable = new ColorDrawable(Color.parseColor(normalColor));
        ColorDrawable pressedDrawable = new ColorDrawable(Color.parseColor(pressedColor));

        StateListDrawable stateDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states all match, so the pressed and
        // focused entries come before the enabled-only one. An enabled, pressed view matches the
        // second entry and gets the pressed color instead of falling through to normal. The empty
        // set added last matches every remaining state.
        stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pressedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        stateDrawable.addState(new int[]{}, normalDrawable);

        return stateDrawable;
    }

    public static LinearLayout.LayoutParams createGravityLinearParams(int width, int height, int weight) {
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    public static RelativeLayout.LayoutParams createRelativeParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    public static LinearLayout.LayoutParams createLinearParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }
}
