/*
 * Builds small bitmaps for avatars and list icons. getBitmap draws a circular min-by-min avatar in
 * one of three ways: the bundled email-user icon, an image file, or a text label on a light gray
 * disc. Each avatar has an outer ring whose color follows the dark theme flag. The paint fields on
 * the shared singleton are replaced on every getBitmap call. The other two methods only rescale a
 * decoded image.
 */
package com.belrazo.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.belrazo.binder.ui.annotation.model.AnnotationModelManager;
import com.belrazo.core.R;

public class BitMapUtils {
    /**
     * Created eagerly; the private constructor leaves this as the only instance.
     */
    private static BitMapUtils instance = new BitMapUtils();

    /**
     * The three paint fields are reassigned inside getBitmap on each call.
     */
    private Paint textPaint;
    private Paint backgroundPaint;
    private Paint mStrokePaint;

    private BitMapUtils() {

    }

    public static BitMapUtils getInstance() {
        return instance;
    }

    /**
     * direct takes precedence over callParticipants. text is a file path when callParticipants is
     * set, and the label to draw when neither flag is set. scale affects only the text size. Any
     * exception, such as a file that fails to decode and then throws on getWidth, makes the method
     * return null.
     */
    public Bitmap getBitmap(String text, float min,
                            float scale, boolean callParticipants, boolean direct) {
        try {
            Bitmap dstbmp;
            if (direct) {
                int resourceId = R.drawable.email_user_icon;
                Resources resources = AnnotationModelManager.getInstance().getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);

                // Separate x and y factors stretch the icon to exactly min by min, ignoring aspect
                // ratio. For example, a 100x50 icon with min 48 gives rw 0.48 and rh 0.96.
                float rw = min / bitmap.getWidth();
                float rh = min / bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(rw, rh);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                dstbmp = Bitmap.createBitmap((int) min, (int) min, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstbmp);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                // The CLAMP shader paints the scaled image, and drawing it as a circle clips the
                // image to a disc.
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);

                mStrokePaint = new Paint();
                mStrokePaint.setAntiAlias(true);

                if (AnnotationModelManager.getInstance().isDarkTheme()) {
                    mStrokePaint.setColor(Color.parseColor("#BCC2CC"));
                } else {
                    mStrokePaint.setColor(Color.WHITE);
                }
                // The int casts truncate: min 45 gives radius 22.5, drawn at 22.
                float radius = min / 2f;
                // The ring is drawn first at full radius. The smaller circles drawn over it leave
                // a 3-pixel ring in light theme. In dark theme they leave the ring plus a 3-pixel
                // white band.
                canvas.drawCircle((int) radius, (int) radius, (int) radius, mStrokePaint);

                if (AnnotationModelManager.getInstance().isDarkTheme()) {
                    Paint paintColor = new Paint();
                    paintColor.setColor(Color.WHITE);
                    paintColor.setAntiAlias(true);
                    canvas.drawCircle((int) radius, (int) radius, (int) (radius - 3), paintColor);
                    canvas.drawCircle((int) radius, (int) radius, (int) (radius - 6), paint);
                } else {
                    canvas.drawCircle((int) radius, (int) radius, (int) (radius - 3), paint);
                }
                return dstbmp;
            } else if (callParticipants) {
                // In this branch text is a file path; a null decode result throws and ends in the
                // null return.
                Bitmap bitmap = BitmapFactory.decodeFile(text);

                float rw = min / bitmap.getWidth();
                float rh = min / bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(rw, rh);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                dstbmp = Bitmap.createBitmap((int) min, (int) min, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstbmp);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);

                mStrokePaint = new Paint();
                mStrokePaint.setAntiAlias(true);

                if (AnnotationModelManager.getInstance().isDarkTheme()) {
                    mStrokePaint.setColor(Color.parseColor("#BCC2CC"));
                } else {
                    mStrokePaint.setColor(Color.WHITE);
                }
                float radius = min / 2f;
                canvas.drawCircle((int) radius, (int) radius, (int) radius, mStrokePaint);

                if (AnnotationModelManager.getInstance().isDarkTheme()) {
                    Paint paintColor = new Paint();
                    paintColor.setColor(Color.WHITE);
                    paintColor.setAntiAlias(true);
                    canvas.drawCircle((int) radius, (int) radius, (int) (radius - 3), paintColor);
                    canvas.drawCircle((int) radius, (int) radius, (int) (radius - 6), paint);
                } else {
                    canvas.drawCircle((int) radius, (int) radius, (int) (radius - 3), paint);
                }
                return dstbmp;
            }

            // Label branch: the same ring layout, with a light gray fill instead of an image.
            dstbmp = Bitmap.createBitmap((int) min, (int) min, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dstbmp);

            mStrokePaint = new Paint();
            mStrokePaint.setAntiAlias(true);

            if (AnnotationModelManager.getInstance().isDarkTheme()) {
                mStrokePaint.setColor(Color.parseColor("#BCC2CC"));
            } else {
                mStrokePaint.setColor(Color.WHITE);
            }
            float radius = min / 2f;
            canvas.drawCircle((int) radius, (int) radius, (int) radius, mStrokePaint);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            String color = "white";
            textPaint.setColor(Color.parseColor(color));
            textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            // With scale 2, for example, the text size is 18.
            textPaint.setTextSize(9 * scale);

            backgroundPaint = new Paint();
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(Color.LTGRAY);

            if (AnnotationModelManager.getInstance().isDarkTheme()) {
                Paint paintColor = new Paint();
                paintColor.setColor(Color.WHITE);
                paintColor.setAntiAlias(true);
                canvas.drawCircle((int) radius, (int) radius, (int) (radius - 3), paintColor);
                canvas.drawCircle((int) radius, (int) radius, (int) (radius - 6), backgroundPaint);
            } else {
                canvas.drawCircle((int) radius, (int) radius, (int) (radius - 3), backgroundPaint);
            }

            // Centers the label. x is (min - width) / 2. The baseline is min / 2 minus half of
            // (ascent + descent); ascent is negative, so the glyph box sits centered. For example,
            // min 40, ascent -10 and descent 3 put the baseline at 20 + 3.5 = 23.5. (int) min / 2
            // uses integer division, so min 41 gives 20.
            float textWidth = textPaint.measureText(text);
            canvas.drawText(text, ((int) min - textWidth) / 2f, (int) min / 2 - (textPaint.ascent()
                    + textPaint.descent()) / 2f, textPaint);
            return dstbmp;
        } catch (Exception e) {

        }
        // Reached only after the catch swallows an exception.
        return null;
    }

    /**
     * No try block here, so a path that fails to decode throws NullPointerException to the caller.
     */
    public Bitmap getCheckBoxBitMap(String path, float width) {
        Bitmap unwrappedDrawable = BitmapFactory.decodeFile(path);
        // The uniform factor keeps aspect ratio and makes the output 28 * width pixels wide. For
        // example, a 56-pixel image with width 2 gives t = 1, leaving the image unchanged.
        float t = 28f / unwrappedDrawable.getWidth() * width;

        Matrix matrix = new Matrix();
        matrix.postScale(t, t);

        Bitmap bitmap = Bitmap.createBitmap(unwrappedDrawable, 0, 0, unwrappedDrawable.getWidth(),
                unwrappedDrawable.getHeight(), matrix, true);

        return bitmap;
    }

    public Bitmap getItemBitMap(int res, float height) {
        Bitmap dstbmp;
        try {
            Resources resources = AnnotationModelManager.getInstance().getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(resources, res);

            // The uniform scale sets the height, and the width follows the aspect ratio; a
            // 64-pixel-high image with height 32 is halved.
            float rh = height / bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(rh, rh);

            dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            // Any failure, including a missing resource, yields null rather than an exception.
            return null;
        }
        return dstbmp;
    }

}
