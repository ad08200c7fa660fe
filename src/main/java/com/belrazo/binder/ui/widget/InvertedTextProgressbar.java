/*
 * Draws a track, a fill whose width is progress's share of the min-to-max range, and the progress
 * number on top. The number is drawn twice at the same spot: once clipped to the unfilled part in
 * the normal paint, once clipped to the filled part in the inverted paint. A digit crossed by the
 * fill edge therefore changes colour exactly at that edge. Each setter only stores its value and
 * asks for a redraw.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar filled from min to progress of max, with the progress written on it: the text
 * is drawn in one paint over the empty part and in the inverted paint over the filled part.
 */
public class InvertedTextProgressbar extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textInvertedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * All three values start at 0, so until a max is set the range is 0 and no fill is drawn.
     */
    private long minProgress;
    private long maxProgress;
    private long progress;

    public InvertedTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text size is in scaled pixels, so it follows the user's font size setting.
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        barPaint.setColor(0xFFE5E5EA);
        fillPaint.setColor(0xFF1E6FD9);
        textPaint.setColor(0xFF4A4A50);
        textPaint.setTextSize(textSize);
        textInvertedPaint.setColor(Color.WHITE);
        textInvertedPaint.setTextSize(textSize);
    }

    public void setMaxProgress(long max) {
        maxProgress = max;
        invalidate();
    }

    public void setMinProgress(long min) {
        minProgress = min;
        invalidate();
    }

    public void setProgress(long value) {
        progress = value;
        invalidate();
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public Paint getTextInvertedPaint() {
        return textInvertedPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        long range = maxProgress - minProgress;
        // Clamps the fraction to 0..1, and an empty or reversed range draws no fill. Example: min
        // 0, max 200 and progress 50 on a 400 px view give 0.25, so the fill is 100 px wide.
        float filled = range <= 0 ? 0 : w * Math.min(1f, Math.max(0f, (progress - minProgress) / (float) range));
        canvas.drawRect(0, 0, w, h, barPaint);
        canvas.drawRect(0, 0, filled, h, fillPaint);
        String text = String.valueOf(progress);
        // Alignment is read from the normal text paint only; the text is inset 4 px from the left,
        // or from the right when that paint is right-aligned.
        float x = textPaint.getTextAlign() == Paint.Align.RIGHT ? w - 4 : 4;
        // Centres the glyphs vertically: ascent is negative, so subtracting half of descent plus
        // ascent moves the baseline below the middle by half the text height.
        float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.save();
        // Each clip sits between save and restore, so the second clip starts again from the full
        // canvas.
        canvas.clipRect(filled, 0, w, h);
        canvas.drawText(text, x, y, textPaint);
        canvas.restore();
        canvas.save();
        canvas.clipRect(0, 0, filled, h);
        canvas.drawText(text, x, y, textInvertedPaint);
        canvas.restore();
    }
}
