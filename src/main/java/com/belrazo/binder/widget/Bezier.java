package com.belrazo.binder.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One cubic segment of a signature stroke (MXSignatureView), drawn as dots whose width moves from
 * the start width to the end width along the curve.
 */
public class Bezier {
    private final TimedPoint startPoint;
    private final TimedPoint control1;
    private final TimedPoint control2;
    private final TimedPoint endPoint;
    private Integer color;

    public Bezier(TimedPoint startPoint, TimedPoint control1, TimedPoint control2, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.endPoint = endPoint;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Without a color of its own the segment takes the paint's. */
    public void draw(Canvas canvas, Paint paint, float startWidth, float endWidth) {
        float originalWidth = paint.getStrokeWidth();
        int originalColor = paint.getColor();
        if (color != null) {
            paint.setColor(color);
        }
        int steps = Math.max(1, (int) Math.ceil(length()));
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            paint.setStrokeWidth(startWidth + (endWidth - startWidth) * t);
            canvas.drawPoint(point(t, startPoint.x, control1.x, control2.x, endPoint.x),
                    point(t, startPoint.y, control1.y, control2.y, endPoint.y), paint);
        }
        paint.setStrokeWidth(originalWidth);
        paint.setColor(originalColor);
    }

    /** The curve's length, measured over ten straight pieces. */
    private float length() {
        float length = 0;
        float px = startPoint.x;
        float py = startPoint.y;
        for (int i = 1; i <= 10; i++) {
            float t = i / 10f;
            float x = point(t, startPoint.x, control1.x, control2.x, endPoint.x);
            float y = point(t, startPoint.y, control1.y, control2.y, endPoint.y);
            length += (float) Math.hypot(x - px, y - py);
            px = x;
            py = y;
        }
        return length;
    }

    private static float point(float t, float start, float c1, float c2, float end) {
        float u = 1 - t;
        return start * u * u * u + 3 * c1 * u * u * t + 3 * c2 * u * t * t + end * t * t * t;
    }

    /**
     * A touch point of a stroke, with when it was made and whether it ends its line (a line's start
     * needs no mark to be drawn).
     */
    public static class TimedPoint {
        public final float x;
        public final float y;
        public final long time;
        private boolean endLine;

        public TimedPoint(float x, float y, long time, boolean startLine, boolean endLine) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.endLine = endLine;
        }

        public boolean isEndLine() {
            return endLine;
        }

        public void markEndLine() {
            endLine = true;
        }

        /** Pixels per millisecond from the earlier point; 0 for points made at the same time. */
        public float velocityFrom(TimedPoint start) {
            long elapsed = time - start.time;
            if (elapsed <= 0) {
                return 0;
            }
            return (float) Math.hypot(x - start.x, y - start.y) / elapsed;
        }
    }
}
