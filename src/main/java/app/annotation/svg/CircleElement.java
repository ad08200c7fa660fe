/*
 * Represents a circle by its center and radius and renders it through an Android Path. move shifts
 * the center and calls rebuildPath, which hands the path to setPath so the base class refreshes
 * its cached bounds; draw fills first and then strokes on top.
 */
package app.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;

public class CircleElement extends SvgElement {
    private float centerX;
    private float centerY;
    private float radius;

    @Override
    public AnnotationTool getType() {
        return AnnotationTool.None;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.svgCircle;
    }

    public float getCentX() {
        return centerX;
    }

    public float getCentY() {
        return centerY;
    }

    public float getRadius() {
        return radius;
    }


    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);
        // Throws ClassCastException when other is not a CircleElement; the base call copies the
        // shared fields first.
        CircleElement src = (CircleElement) other;
        this.centerX = src.centerX;
        this.centerY = src.centerY;
        this.radius = src.radius;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void rebuildPath() {
        // Reuses the existing Path after rewinding it rather than allocating a new one on every
        // move.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        path.addCircle(getCentX(), getCentY(), getRadius(), Path.Direction.CW);
        // setPath also refreshes the cached bounds; because path is non-null here, getBounds does
        // not call back into rebuildPath.
        setPath(path);
    }

    @Override
    public void move(float dx, float dy) {
        this.centerX += dx;
        this.centerY += dy;
        rebuildPath();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isVisible()) {
            return;
        }
        if (path == null) {
            rebuildPath();
        }
        if (path != null) {
            Paint fillPaint = createFillPaint();
            if (fillPaint != null) {
                canvas.drawPath(path, fillPaint);
            }
            Paint strokePaint = createStrokePaint();
            if (strokePaint != null) {
                canvas.drawPath(path, strokePaint);
            }
        }
    }

    /**
     * The center and radius setters do not rebuild the path, so call refresh or rebuildPath before
     * drawing or measuring.
     */
    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
