/*
 * Draws a signature image annotation, fetching its image file on demand and painting it rotated
 * about the element's center. draw first asks the element's own image loader, or else the
 * parent's, for a missing file. It then decodes the file and maps the whole bitmap onto a
 * destination rectangle relative to the center. Frames, borders and tick marks are painted beneath
 * the bitmap according to showSelection, selected and the manager's mode.
 */
package app.annotation.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.AnnotationModelManager;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;

import java.util.List;

public class SignatureElement extends AnnotationElement {
    /**
     * When true, draw outlines the image with the cached paint from obtainStrokePaint.
     */
    protected boolean selected = false;

    private Paint strokePaint;
    /**
     * Built once and cached; its stroke width of 1 is multiplied by the density the manager
     * reports.
     */
    private Paint obtainStrokePaint() {
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1.0f * AnnotationModelManager.getInstance().getDensity());
            strokePaint.setColor(Color.parseColor("#40AD75"));
        }
        return strokePaint;
    }

    // 填充区域颜色
    private Paint createTickPaint(float distance) {
        // Returns a new paint on each call; its stroke width of 10 sets how large each tick point
        // is drawn.
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.parseColor("#E1E5EB"));
        fillPaint.setStrokeWidth(10);
        return fillPaint;
    }

    @Override
    public AnnotationTool getType() {
        return AnnotationTool.Signature;
    }

    @Override
    public void draw(Canvas canvas, boolean showSelection, Paint framePaint) {
        if (canvas == null)
            return;
        // Image file missing: ask the loader for it
        if (imagePath == null || !isFileExists(imagePath)) {
            if (getImageLoader() != null) {
                getImageLoader().load(imageSource);
            } else if (getParent() != null && getParent().getImageLoader() != null) {
                getParent().getImageLoader().load(imageSource);
            }
        }
        // If the file is still absent after the load request, nothing is drawn; returning before
        // canvas.save keeps save and restore balanced.
        if (!isFileExists(imagePath) && !isFileExists(imagePath)) {
            return;
        }

        canvas.save();
        if (imagePath != null) {
            Bitmap annotationBitmap = BitmapFactory.decodeFile(imagePath);
            if (annotationBitmap != null) {
                //图片的真实大小，用于rSrc
                Rect rSrc = new Rect(0, 0, annotationBitmap.getWidth(), annotationBitmap.getHeight());
                // Target area, relative to the center
                Rect rDst;
                // Example: left 100, top 200, width 80, height 40 and center (140, 220) give rDst
                // (-40, -20, 40, 20); the pending bounds replace these values while
                // usePendingBounds is set.
                if (usePendingBounds) {
                    rDst = new Rect((int) (pendingLeft - getCenter().x), (int) (pendingTop - getCenter().y), (int) pendingWidth + (int) (pendingLeft - getCenter().x), (int) pendingHeight + (int) (pendingTop - getCenter().y));
                } else {
                    rDst = new Rect((int) (left - getCenter().x), (int) (top - getCenter().y), (int) getWidth() + (int) (left - getCenter().x), (int) getHeight() + (int) (top - getCenter().y));
                }

                // Translating before rotating makes the rotation pivot on the center, which is why
                // rDst is relative to it.
                canvas.translate(getCenter().x, getCenter().y);
                canvas.rotate(getRotation());
                RectF r;
                // In mode 4 the frame is rDst widened by 50 on the left and 5 elsewhere, so the
                // example rDst gives (-90, -25, 45, 25); other modes pad by 5 on every side.
                r = new RectF((rDst.left - 50), (rDst.top) - 5, rDst.right + 5, rDst.bottom + 5);
                if (showSelection) {
                    if (AnnotationModelManager.getInstance().getMode() == 4) {
                        canvas.drawRect(r.left, r.top, r.right, r.bottom, framePaint);
                    } else {
                        canvas.drawRect((rDst.left) - 5, (rDst.top) - 5, rDst.right + 5, rDst.bottom + 5, framePaint);
                    }

                    // The base stroke paint exists only when a stroke color is set, so without one
                    // no border is drawn.
                    if (createStrokePaint() != null && showBorder) {
                        if (AnnotationModelManager.getInstance().getMode() == 4) {
                            canvas.drawRoundRect(r, 3, 3, createStrokePaint());
                        } else {
                            canvas.drawRoundRect(new RectF((rDst.left) - 5, (rDst.top) - 5, rDst.right + 5, rDst.bottom + 5), 3, 3, createStrokePaint());
                        }
                    }
                }

                if (obtainStrokePaint() != null && selected) {
                    if (AnnotationModelManager.getInstance().getMode() == 4) {
                        canvas.drawRoundRect(r, 3, 3, obtainStrokePaint());
                    } else {
                        canvas.drawRoundRect(new RectF(rDst), 3, 3, obtainStrokePaint());
                    }
                }
                if (AnnotationModelManager.getInstance().getMode() == 4) {
                    canvas.drawPoints(buildTickPoints(r, AnnotationModelManager.getInstance().getScaleFactor()), createTickPaint(AnnotationModelManager.getInstance().getScaleFactor()));
                }
                // Drawn after the frames so the image sits on top, then recycled because draw
                // decodes the file again on each call.
                canvas.drawBitmap(annotationBitmap, rSrc, rDst, bitmapPaint);
                if (annotationBitmap != null && !annotationBitmap.isRecycled()) annotationBitmap.recycle();
            }
        }
        canvas.restore();
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        if (AnnotationModelManager.getInstance().getMode() == 3){
            return;
        }
        List<PointF> points = getHandlePoints();
        if (points != null) {
            for (PointF pt : points) {
                // Subtracting half the bitmap size centers each handle image on its point.
                Bitmap bmp = BitmapFactory.decodeFile(AnnotationModelManager.getInstance().getHandleImagePath());
                canvas.drawBitmap(bmp, ((float) pt.x) - bmp.getWidth() / 2, (float) pt.y - bmp.getHeight() / 2, new Paint());
            }
        }
    }

    @Override
    protected Paint getHandlePaint() {
        return getSelectionPaint();
    }

    @Override
    public int getHandleCount() {
        return 30;
    }

    /**
     * Returns a flat x,y array for drawPoints with two points per row. There are (int)(height -
     * 20) / 15 rows, and row i lies at y = top + 15i + 20, with x offsets 0 and 15 plus
     * (int)(distance * 10). Example: height 50 gives 2 rows, so only row 1 is set, at y = top +
     * 35, and distance 1 puts the points at left + 10 and left + 25.
     */
    private float[] buildTickPoints(RectF rectF, float distance) {
        int count = (int) (rectF.bottom - rectF.top - 20) / 15;
        float[] slashes = new float[count * 2 * 2];
        // slot 0 stays empty, ticks start at index 1
        for (int i = 1; i < count; i++) {
            for (int k = 0; k < 4; k++) {
                if ((k % 2) == 0) {
                    slashes[i * 2 * 2 + k] = rectF.left + (int) ((k / 2) * 15) + (int) (distance * 10);
                } else {
                    slashes[i * 2 * 2 + k] = rectF.top + (i * 15) + 20;
                }
            }
        }
        return slashes;
    }
}
