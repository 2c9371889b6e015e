/*
 * Base for animated loading views. Subclasses supply setup, repeat settings and callbacks, and
 * start drives them with a linear 0-to-1 ValueAnimator over 500 ms. Each frame calls onUpdate and
 * each repeat calls onRepeat. init runs from the constructor, before the subclass's field
 * initializers and constructor body, so a subclass field set in init and also initialized or
 * assigned there is overwritten.
 */
package com.calbetor.widget.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public abstract class LVBase extends View {

    /**
     * Replaced on every start; stays null until the first start.
     */
    public ValueAnimator animator;

    protected abstract void onRepeat(Animator animator);

    protected abstract void onUpdate(ValueAnimator animator);

    protected abstract void init();

    protected abstract int getIdleState();

    protected abstract int getRepeatMode();

    protected abstract int getRepeatCount();

	protected abstract void prepare();

    public LVBase(Context context) {
        this(context, null);
    }

    public LVBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Start the animation
     */
    public void start() {
        // Stopping first cancels any running animator before the field is replaced by a new one.
        stop();
        createAnimator(0f, 1f, 500);
    }

    /**
     * Stop the animation
     */
    public void stop() {
        if (animator != null) {
            clearAnimation();
            animator.setRepeatCount(0);
            animator.cancel();
            animator.end();
            // When getIdleState returns 0, the reset, cancel and end sequence runs a second time.
            if (getIdleState() == 0) {
                animator.setRepeatCount(0);
                animator.cancel();
                animator.end();
            }
        }
    }

    private ValueAnimator createAnimator(float start, float end, long duration) {
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());

        // The count comes from the subclass; -1 equals ValueAnimator.INFINITE, which keeps it
        // repeating until stop.
        animator.setRepeatCount(getRepeatCount());
        // Mode 1 maps to RESTART and 2 to REVERSE; any other value keeps the animator's default
        // mode.
        if (1 == getRepeatMode())
            animator.setRepeatMode(ValueAnimator.RESTART);
        else if (2 == getRepeatMode()) animator.setRepeatMode(ValueAnimator.REVERSE);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onUpdate(animation);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                onRepeat(animation);
            }

        });

        // A freshly built animator is not running, so prepare and start run on every call here.
        if (!animator.isRunning()) {
			prepare();
            animator.start();
        }

        return animator;
    }

}
