/*
 * Lets TextView draw first, then strokes a rectangle on top, so the frame lies over any
 * background. Both setters invalidate, so the frame is redrawn in the new colour.
 */
package com.altavel.adsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * A text with a one-pixel frame, in the stroke colour or, when following, in the text colour.
 */
public class BorderTextView extends TextView {
    private final Paint paint = new Paint();
    private int strokeColor = 0xFF137DDE;
    private boolean followTextColor = true;

    public BorderTextView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // Padding is in raw pixels, not dp, and keeps the text off the frame.
        setPadding(6, 2, 6, 2);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setFollowTextColor(boolean follow) {
        followTextColor = follow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(followTextColor ? getCurrentTextColor() : strokeColor);
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
    }
}
