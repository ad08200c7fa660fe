/*
 * Draws a text string centered on a filled rectangle in the platform darker_gray color, in white
 * light sans-serif sized as a percentage of the bounds height. Empty text falls back to a default
 * string, which is itself forced to "-" when empty. Unlike the circle variant, text size and
 * position are recomputed only when the bounds width or height changes, using a cached rectangle.
 */
package com.belrazo.binder.avatar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderSdkManager;

/**
 * A {@link Drawable} that draws a text on a filled rectangle.
 */
public class TextDrawable extends Drawable {

    // Text
    private float textX;
    private float textY;
    private Paint textPaint;
    private String text;
    private int   textSizePercent;

    // Background
    private Paint backgroundPaint;

    /**
     * Cached rectangle anchored at 0,0 with the last seen bounds size; it tells draw when the
     * layout must be rebuilt.
     */
    private RectF bounds;

    public TextDrawable(String text) {
        // Defaults to text sized at 33 percent of the height and "-" as the fallback.
        this(text, 33, "-");
    }

    private String ensureText(String text) {
        return TextUtils.isEmpty(text) ? "-" : text;
    }

    public TextDrawable(String text, int textSizePercent, String defaultText)
    {
        defaultText = this.ensureText(defaultText);
        this.text = TextUtils.isEmpty(text) ? defaultText : text;
        this.textSizePercent = textSizePercent;
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(Color.parseColor("white"));
        // Style 0 is Typeface.NORMAL.
        this.textPaint.setTypeface(Typeface.create("sans-serif-light", 0));
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(BinderSdkManager.getColor(android.R.color.darker_gray));
    }

    private float computeTextX() {
        float textWidth = textPaint.measureText(text);
        // With a width of 100 and text 40 wide, the text starts at x 30.
        return getBounds().width() / 2f - textWidth / 2f;
    }
    private float computeTextY() {
        // Height 100 with ascent -25 and descent 7 puts the baseline at 59, centering the glyphs.
        return getBounds().height() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
    }
    private float computeTextSize() {
        // An out-of-range percent is replaced by 33 and stored for later layouts.
        if (textSizePercent < 0 || textSizePercent > 100) {
            textSizePercent = 33;
        }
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
        // Only a size change rebuilds the layout; a bounds move at the same size keeps the old
        // rectangle, which always starts at the canvas origin.
        if (bounds == null || bounds.width() != getBounds().width() || bounds.height() != getBounds().height()) {
            bounds = new RectF(0, 0, getBounds().width(), getBounds().height());
            updateTextLayout();
        }
        // Rect background
        canvas.drawRect(bounds, backgroundPaint);

        // Text
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf){
        textPaint.setColorFilter(cf);
        backgroundPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity(){
        return PixelFormat.TRANSLUCENT;
    }
}
