/*
 * Spinner that draws a translucent white circular track and a 100-degree white arc. The arc's
 * start angle follows the animator, so it turns a full 360 degrees every 500 ms and repeats until
 * stopped. Size is the smaller measured side, so the ring sits in the view's top-left square.
 */
package com.calbetor.widget.progress;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class LVCircularRing extends LVBase {

    private Paint barPaint;
    private Paint trackPaint;
    private float size;
    private float strokeInset;
    private float arcStartAngle;

    public LVCircularRing(Context context) {
        super(context);
        this.size = 0;
        this.strokeInset = 0;
        this.arcStartAngle = 0;
    }

    RectF arcRect = new RectF();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 200x120 view gives size 120, and the track is drawn at centre (60,60) with
        // radius 55.
        if (getMeasuredWidth() > getMeasuredHeight())
            size = getMeasuredHeight();
        else
            size = getMeasuredWidth();
        // Half of the 8 px stroke is 4, so an inset of 5 keeps the stroke inside the drawn square.
        strokeInset = 5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //背景框
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - strokeInset, trackPaint);
        //画弧度
        arcRect = new RectF(strokeInset, strokeInset, size - strokeInset, size - strokeInset);
        canvas.drawArc(arcRect, arcStartAngle, 100, false, barPaint);
    }

    private void initPaints() {
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.WHITE);
        barPaint.setStrokeWidth(8f);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.argb(100, 255, 255, 255));
        trackPaint.setStrokeWidth(8f);

    }

    public void setViewColor(int color) {
        // Changes the background track, not the moving arc.
        trackPaint.setColor(color);
        postInvalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void init() {
        initPaints();
    }

    @Override
    protected void onUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        // Example: an animated value of 0.25 puts the arc's start at 90 degrees.
        this.arcStartAngle = value * 360;
        invalidate();
    }

    @Override
    protected void onRepeat(Animator animation) {

    }

    @Override
    protected int getIdleState() {
        return 0;
    }

    @Override
    protected int getRepeatMode() {
        // 1 makes LVBase use RESTART, so each turn begins again at 0 degrees.
        return 1;
    }

    @Override
    protected int getRepeatCount() {
        // -1 repeats forever, so the spin ends only through stop.
        return -1;
    }


	@Override
	protected void prepare() {


	}


}
