/*
 * Draws a text string centered on a filled circle in the platform darker_gray color, in white
 * light sans-serif sized as a percentage of the bounds height. Empty text falls back to a default
 * string, which is itself forced to "-" when empty. Each draw recomputes text size and position
 * from the current bounds, while the circle radius is fixed from the first canvas with a positive
 * size.
 */
package com.belrazo.binder.avatar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderSdkManager;

/**
 * A {@link Drawable} that draws a text on a filled circle.
 */
public class CircleTextDrawable extends Drawable {
    private float textX;
    private float textY;
    private Paint textPaint;
    private String text;
    private int radius;
    private int textSizePercent;
    private Paint circlePaint;

    public CircleTextDrawable(String text) {
        // Defaults to text sized at 33 percent of the height and "-" as the fallback.
        this(text, 33, "-");
    }

    private String ensureText(String text) {
        return TextUtils.isEmpty(text) ? "-" : text;
    }

    public CircleTextDrawable(String text, int textSizePercent, String defaultText) {
        defaultText = ensureText(defaultText);
        this.text = TextUtils.isEmpty(text) ? defaultText : text;
        this.textSizePercent = textSizePercent;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("white"));
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(BinderSdkManager.getColor(android.R.color.darker_gray));
    }

    private float computeTextX() {
        // Centers horizontally; with a width of 100 and text 40 wide, the text starts at 30.
        float textWidth = textPaint.measureText(text);
        return getBounds().width() / 2f - textWidth / 2f;
    }

    private float computeTextY() {
        // Ascent is negative and descent positive, so subtracting their mean centers the glyphs;
        // height 100, ascent -25 and descent 7 put the baseline at 59.
        return getBounds().height() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
    }

    private float computeTextSize() {
        // An out-of-range percent is replaced by 33 and stored, so later draws keep that value.
        if (textSizePercent < 0 || textSizePercent > 100) {
            textSizePercent = 33;
        }
        // For example a 120 px tall bounds at 33 percent gives a 39.6 px text size.
        float txtSize = (float) getBounds().height() * textSizePercent / 100f;
        return txtSize;
    }

    private void updateTextLayout() {
        textPaint.setTextSize(computeTextSize());
        if (!TextUtils.isEmpty(text)) {
            textX = computeTextX();
            textY = computeTextY();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        updateTextLayout();

        // Radius is taken from the first canvas drawn on
        if (radius <= 0) {
            // The text is placed from getBounds while the circle is placed from the canvas size,
            // so both line up only when the bounds match the canvas.
            radius = Math.min(canvas.getWidth(), canvas.getHeight()) / 2;
        }

        // Circle background
        canvas.drawCircle(radius, radius, radius, circlePaint);

        // Text
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        circlePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
        circlePaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
