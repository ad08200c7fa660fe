/*
 * Draws a circular progress ring. A light grey full track comes first. Then, when maxNum is
 * positive, an arc is drawn from startAngle with a sweep of progressNum over maxNum, coloured
 * blue, green or red by status. Each setter only stores its value and invalidates.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing how many of a transaction's steps are done: a grey track and an arc of
 * progress / max, coloured by the transaction's state.
 */
public class TransactionProgressView extends View {

    public enum ProgressStatus {
        PROGRESS, DONE, CANCEL
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int maxNum;
    private int progressNum;
    /**
     * In degrees, passed to drawArc as the start of the progress arc.
     */
    private int startAngle;
    private ProgressStatus status = ProgressStatus.PROGRESS;

    public TransactionProgressView(Context context) {
        super(context);
    }

    public TransactionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        invalidate();
    }

    public void setProgressNum(int progressNum) {
        this.progressNum = progressNum;
        invalidate();
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setStatus(ProgressStatus status) {
        this.status = status;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is an eighth of the smaller side, but at least 2 px. Insetting the bounds by
        // it keeps the ring inside the view.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 8f);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, paint);
        // Without a positive max the share cannot be computed, so only the track is drawn.
        if (maxNum <= 0) {
            return;
        }
        paint.setColor(status == ProgressStatus.CANCEL ? Color.RED : status == ProgressStatus.DONE ? Color.rgb(67, 160, 71)
                : Color.rgb(30, 136, 229));
        // Progress is capped at maxNum, so an overshoot draws a full ring, and CANCEL always fills
        // it. Example: 3 of 4 steps sweeps 270 degrees.
        float sweep = status == ProgressStatus.CANCEL ? 360f : 360f * Math.min(progressNum, maxNum) / maxNum;
        canvas.drawArc(bounds, startAngle, sweep, false, paint);
    }
}
