/*
 * Draws one circle centred in the view that grows and fades, driven by a repeating ValueAnimator.
 * startRipple creates the animator, each update stores its fraction and redraws, and stopRipple
 * cancels and drops it. The animator field also serves as the running flag that onDraw checks.
 */
package com.belrazo.binder.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings spreading out from the middle (behind a ringing call's avatar) while started.
 */
public class MXRippleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null while stopped, and onDraw draws nothing then.
     */
    private ValueAnimator animator;
    private float fraction;

    public MXRippleView(Context context) {
        this(context, null);
    }

    public MXRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFFFFFFFF);
    }

    public void startRipple() {
        // Calling start again while it is running keeps the current animation instead of stacking
        // a second one.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting the fraction and invalidating makes the next draw see a null animator, so the
        // circle is cleared.
        fraction = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float max = Math.min(getWidth(), getHeight()) / 2f;
        // Example: at fraction 0.5 in a 200 by 100 view, the circle has radius 25 and alpha 127.
        // It grows to the inscribed radius while fading to transparent, then restarts at zero.
        paint.setAlpha((int) (255 * (1 - fraction)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * fraction, paint);
    }
}
