/*
 * Crops a bitmap to its centered square and paints it as a circle for Glide, optionally over a
 * solid border disk that shows as a ring. The two-argument constructor sets the border width and
 * paint; the no-argument one leaves them unset, so no border is drawn and the inset is zero.
 * equals, hashCode and updateDiskCacheKey read the same ID, width and color, so Glide keeps each
 * border setup apart in memory and on disk.
 */
package com.belrazo.binder.avatar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CircleCrop extends BitmapTransformation {

    private static final String ID = "com.belrazo.binder.n.m.c";
    private Paint borderPaint;
    private float borderWidth;

    /**
     * Leaves borderPaint null and borderWidth 0, giving a plain circle crop whose border color
     * reads as 0.
     */
    public CircleCrop() {
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropToCircle(pool, toTransform);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleCrop
                && Float.compare(((CircleCrop) o).borderWidth, borderWidth) == 0
                && ((CircleCrop) o).borderColor() == borderColor();
    }

    private int borderColor() {
        // No border paint counts as color 0, so equals and the cache key still work for the
        // no-border form.
        return borderPaint == null ? 0 : borderPaint.getColor();
    }

    /**
     * equals, hashCode and the disk cache key all derive from ID and the border settings, so they
     * must change together.
     */
    @Override
    public int hashCode() {
        return 31 * (31 * ID.hashCode() + Float.floatToIntBits(borderWidth)) + borderColor();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        try {
            messageDigest.update(ID.getBytes("UTF-8"));
            // Eight bytes hold the four-byte float width followed by the four-byte int color.
            messageDigest.update(ByteBuffer.allocate(8).putFloat(borderWidth).putInt(borderColor()).array());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param borderDP   border width on screen in dp
     * @param color      border color
     */
    public CircleCrop(int borderDP, int color) {
        // Converts dp to pixels with the system density; for example 2 dp at density 3 gives a 6
        // px border.
        borderWidth = borderDP * Resources.getSystem().getDisplayMetrics().density;
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStrokeWidth(borderWidth);
    }

    private Bitmap cropToCircle(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        // The square side is the shorter edge minus half the border; a 200x300 source with a 6 px
        // border gives 197, then x is 1 and y is 51, centering the square.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - borderWidth / 2);
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // Reuses a pooled bitmap of the target size and falls back to a new one when the pool
        // gives none.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float r = size / 2f;
        // The border disk fills the full radius and is drawn first, so the image circle drawn next
        // covers all of it but the outer ring.
        if (borderPaint != null) canvas.drawCircle(r, r, r, borderPaint);
        // The image circle is inset by the full border, so the border disk shows as a ring. With
        // no border the inset is zero.
        canvas.drawCircle(r, r, r - borderWidth, paint);
        return result;
    }
}
