/*
 * Animates rows of TextSprite words by redrawing itself about every 30 ms. Each draw paints each
 * sprite's text in its colour and then moves it left by speed pixels; a sprite whose text has
 * fully left the view jumps back to the right edge. Pausing keeps positions and ends the redraw
 * chain until setPause(false) invalidates again. stop empties the list.
 */
package com.altavel.adsdk.video.flyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/** Draws the ad's words flying from right to left over the video, one row each. */
public class NewsFlyView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<TextSprite> sprites = new ArrayList<>();
    private int rowHeight;
    private int speed;
    private boolean paused;
    private boolean stopped;

    public NewsFlyView(Context context) {
        super(context);
    }

    /** rowHeightDp: distance between rows; speed: px moved per frame. */
    public void setSprites(Context context, ArrayList<TextSprite> sprites, int rowHeightDp, int speed) {
        float density = context.getResources().getDisplayMetrics().density;
        this.sprites = sprites;
        // Row height is in px, text size is half of it, and row i's baseline sits at (i+1) row
        // heights; for example, 20 dp at density 3 gives 60 px rows, 30 px text and baselines at
        // 60, 120 and 180.
        this.rowHeight = (int) (rowHeightDp * density);
        this.speed = speed;
        paint.setTextSize(rowHeight / 2f);
        for (int i = 0; i < sprites.size(); i++) {
            // Sprites start just past the screen's right edge, each one row height further right
            // than the one before, so they enter staggered.
            sprites.get(i).x = context.getResources().getDisplayMetrics().widthPixels + i * rowHeight;
        }
        invalidate();
    }

    public void setPause(boolean pause) {
        paused = pause;
        invalidate();
    }

    public void stop() {
        stopped = true;
        // Clears the list that was passed to setSprites, since the field holds that same list.
        sprites.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < sprites.size(); i++) {
            TextSprite s = sprites.get(i);
            paint.setColor(s.color);
            canvas.drawText(s.text, s.x, rowHeight * (i + 1), paint);
            if (!paused) {
                // Once x plus the text width drops below 0, the sprite resets to the view's right
                // edge; otherwise it moves left by speed.
                s.x = s.x + paint.measureText(s.text) < 0 ? getWidth() : s.x - speed;
            }
        }
        // Each frame schedules the next one; stopping, pausing or an empty list ends the loop.
        if (!stopped && !paused && !sprites.isEmpty()) {
            postInvalidateDelayed(30);
        }
    }
}
