/*
 * Strokes a circle centred in the view, and is clickable so a listener can act on taps.
 */
package com.altavel.adsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The player's replay button: a white ring.
 */
public class ENRefreshView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ENRefreshView(Context context) {
        super(context);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 35% of the shorter side, for example 28 for an 80×120 view, so the 6 px
        // stroke stays inside the bounds.
        float r = Math.min(getWidth(), getHeight()) * 0.35f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
