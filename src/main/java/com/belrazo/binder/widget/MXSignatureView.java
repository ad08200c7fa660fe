/*
 * Records freehand strokes as timed points and renders them into an offscreen bitmap as cubic
 * Bezier segments, thinner when the pen moves faster. A host feeds MotionEvents through touchDown,
 * touchMove and touchUp, which collect points in pendingPoints. Each addPoint tries to draw the
 * next four-point segment starting at segmentStart. touchUp pads the stroke to 3n+1 points and
 * moves it into allPoints. Changing the color or width, or drawing with no bitmap, replays
 * allPoints through the same addPoint path. getSignatureBitmap crops the bitmap to the padded
 * bounds of the finished strokes.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.widget.Bezier.TimedPoint;

import java.util.ArrayList;

public class MXSignatureView extends View {

    private int strokeColor = Color.BLUE;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    /**
     * Index in pendingPoints of the first control point of the next segment. It advances by 3
     * because consecutive cubic segments share their end point.
     */
    private int segmentStart = 0;
    /**
     * allPoints holds finished strokes and is the source for redraw and cropping; pendingPoints
     * holds only the stroke in progress.
     */
    private ArrayList<TimedPoint> allPoints = new ArrayList<>();
    private ArrayList<TimedPoint> pendingPoints = new ArrayList<>();
    private Paint paint;
    private float strokeWidth = 15f;
    /**
     * Field initializers run in order, so this is clampWidth(15) = 15. It then carries the width
     * at which the previous segment ended, so the next segment starts at the same thickness.
     */
    private float lastWidth = clampWidth(strokeWidth);
    /**
     * Seed value for the speed low-pass filter in drawPending.
     */
    private float lastSpeed = 3.0f;
    boolean dirty;

    /**
     * The paint is configured with width 15 before strokeWidth is changed to 5. From then on,
     * widths computed in drawPending use 5, while lastWidth keeps its initial 15.
     */
    public MXSignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        touchY = Float.NaN;
        touchX = Float.NaN;
        strokeWidth = 5f;
    }

    public MXSignatureView(Context context) {
        this(context, null);
    }

    public MXSignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Replays every stored point so strokes already drawn take the new value as well.
     */
    public void setStrokeColor(int newColor) {
        strokeColor = newColor;
        redraw();
    }

    public void setStrokeWidth(final float newWidth) {
        strokeWidth = newWidth;
        redraw();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Returns the internal list itself, so changes made by callers alter what redraw and
     * getSignatureBitmap use.
     */
    public ArrayList<TimedPoint> getAllPoints() {
        return allPoints;
    }

    /**
     * Expects points carrying end-of-line markers. Each marker moves the pending points into
     * allPoints and restarts the segment index, mirroring touchUp. Points after the last marker
     * stay pending. The two setters each redraw the existing strokes before the new points are
     * added.
     */
    public void replay(ArrayList<TimedPoint> pointList, int strokeColor, int strokeWidth) {
        setStrokeColor(strokeColor);
        setStrokeWidth(strokeWidth);
        for (TimedPoint point : pointList) {
            boolean endLine = point.isEndLine();
            addPoint(point);
            if (endLine) {
                allPoints.addAll(pendingPoints);
                pendingPoints.clear();
                segmentStart = 0;
            }
        }
    }

    /**
     * Before the first bitmap exists this returns early and leaves both point lists intact.
     * segmentStart is not reset here.
     */
    public void clear() {
        if (bitmapCanvas == null) {
            return;
        }
        allPoints.clear();
        pendingPoints.clear();
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        dirty = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the pixel memory. The next drawSegment creates a fresh bitmap, and onDraw
        // replays allPoints into it.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            bitmapCanvas = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Returns null when there is no bitmap, no finished stroke, or an empty bounding box.
     * Otherwise it returns a copy of that region of the view-sized bitmap.
     */
    public Bitmap getSignatureBitmap() {
        Bitmap rst = null;
        if (bitmap != null) {
            RectF validRect = getValidRect();
            if (validRect != null && !validRect.isEmpty()) {
                rst = Bitmap.createBitmap(bitmap, (int) validRect.left, (int) validRect.top, (int) validRect.width(), (int) validRect.height());
            }
        }
        return rst;
    }

    /**
     * Bounding box of every finished point, padded by 10 px and clamped to the view. For example,
     * points spanning (30,40) to (200,90) in a 300x150 view give the rectangle (20,30)-(210,100).
     */
    private RectF getValidRect() {
        RectF rect = null;
        if (allPoints.size() == 0) {
            rect = null;
        } else {
            float minx = getWidth();
            float maxx = 0.0f;
            float miny = getHeight();
            float maxy = 0.0f;
            for (TimedPoint pt : allPoints) {
                if (minx > pt.x) {
                    minx = pt.x;
                }
                if (maxx < pt.x) {
                    maxx = pt.x;
                }
                if (miny > pt.y) {
                    miny = pt.y;
                }
                if (maxy < pt.y) {
                    maxy = pt.y;
                }
            }
            minx = minx - 10;
            maxx = maxx + 10;
            miny = miny - 10;
            maxy = maxy + 10;
            if (minx < 0) {
                minx = 0;
            }
            if (maxx > getWidth()) {
                maxx = getWidth();
            }
            if (miny < 0) {
                miny = 0;
            }
            if (maxy > getHeight()) {
                maxy = getHeight();
            }
            rect = new RectF(minx, miny, maxx, maxy);
        }
        return rect;
    }

    /**
     * Copies the points first because clear empties allPoints, and the loop below rebuilds it as
     * each end marker is reached.
     */
    private void redraw() {
        ArrayList<TimedPoint> oldlist = new ArrayList<>();
        oldlist.addAll(allPoints);
        clear();
        // Needed because clear returns without touching the lists when no bitmap exists yet.
        allPoints.clear();
        for (TimedPoint point : oldlist) {

            boolean endLine = point.isEndLine();
            addPoint(point);
            if (endLine) {
                allPoints.addAll(pendingPoints);
                pendingPoints.clear();
                segmentStart = 0;
            }
        }
    }

    /**
     * While fewer than four points are available from segmentStart, this draws a curve whose
     * control points all sit on the first pending point, so a touch shows a dot right away. In
     * that branch no state is advanced.
     */
    private void drawPending() {

        if (pendingPoints.size() < 4 || (segmentStart + 4 > pendingPoints.size())) {
            if (pendingPoints.size() > 0) {
                TimedPoint pt1 = pendingPoints.get(0);
                TimedPoint pt2 = pendingPoints.get(0);

                Bezier curve = new Bezier(pt1, pt1, pt2, pt2);
                float width = clampWidth(strokeWidth / pt2.velocityFrom(pt1));
                drawSegment(curve, lastWidth, width);
                invalidate();
            }
            return;
        }
        TimedPoint pt1 = pendingPoints.get(segmentStart);
        TimedPoint pt2 = pendingPoints.get(segmentStart + 1);
        TimedPoint pt3 = pendingPoints.get(segmentStart + 2);
        TimedPoint pt4 = pendingPoints.get(segmentStart + 3);
        Bezier curve = new Bezier(pt1, pt2, pt3, pt4);
        curve.setColor(strokeColor);
        float speed = pt4.velocityFrom(pt1);
        // Low-pass filter on the speed
        speed = lastSpeed * 0.5f + speed * 0.5f;
        float width = clampWidth(strokeWidth / speed);
        drawSegment(curve, lastWidth, width);
        invalidate();
        lastWidth = width;
        lastSpeed = speed;
        // The next segment starts at this segment's last point.
        segmentStart += 3;
        dirty = false;
    }

    /**
     * Keeps widths in 1..20; for example 5 / 0.1 = 50 becomes 20.
     */
    private float clampWidth(float width) {
        if (width > 20) {
            width = 20f;
        }
        if (width < 1) {
            width = 1f;
        }
        return width;
    }

    private void drawSegment(Bezier segment, float startWidth, float endWidth) {
        // Before layout the view has no size, so segments are skipped. The bitmap is created once,
        // at the size current at that moment.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
        segment.draw(bitmapCanvas, paint, startWidth, endWidth);
    }

    /**
     * A point is appended only if both its position and its timestamp differ from the last pending
     * point. A repeat of either is dropped, but a draw is still attempted.
     */
    private void addPoint(TimedPoint point) {
        if (pendingPoints.size() > 0) {
            TimedPoint last = pendingPoints.get(pendingPoints.size() - 1);
            if ((last.x != point.x || last.y != point.y) && last.time != point.time) {
                pendingPoints.add(point);

            }
        } else {
            pendingPoints.add(point);
        }
        drawPending();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // If the bitmap was released while strokes remain, redraw rebuilds it. This frame draws
        // nothing, and the invalidate calls in drawPending schedule the next one.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else if (allPoints.size() > 0) {
            redraw();
        }
    }

    private float touchY;
    private float touchX;

    /**
     * Takes the sizes from the specs whatever their mode, so the view fills the space it is
     * offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    public boolean touchDown(MotionEvent event) {
        Log.d("MXSignatureView", "onTouchBegin totalPoints=" + pendingPoints.size());
        touchX = event.getX();
        touchY = event.getY();
        TimedPoint pt = new TimedPoint(touchX,
                touchY, event.getEventTime(), true, false);
        addPoint(pt);
        // Keeps parent containers from intercepting the gesture while a stroke is drawn.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    public boolean touchMove(MotionEvent event) {
        // Historical samples batched into this event are added oldest first, before the event's
        // current position.
        drawPending();
        for (int i = 0; i < event.getHistorySize(); i++) {
            TimedPoint pt = new TimedPoint(event.getHistoricalX(i),
                    event.getHistoricalY(i), event.getHistoricalEventTime(i),
                    false, false);
            addPoint(pt);
        }
        addPoint(new TimedPoint(event.getX(), event.getY(), event
                .getEventTime(), false, false));
        return true;

    }

    /**
     * Cubic segments need 3n+1 points. With 5 points, ((5 - 1) / 3) * 3 + 1 = 4 is too few, so the
     * target becomes 7 and 2 points are missing. With 7 points nothing is missing and the last
     * point gets the end marker. A lone tap needs 4 points, so 3 are added.
     */
    public boolean touchUp(MotionEvent event) {
        int totalPoints = pendingPoints.size();

        // Round up to a full set of cubic segments (3n + 1 points)
        int needPoints = ((totalPoints - 1) / 3) * 3 + 1;
        if (totalPoints > needPoints) {
            needPoints += 3;
        }
        if (totalPoints == 1) {
            needPoints = 4;
        }
        int missPoints = needPoints - pendingPoints.size();


        Log.d("MXSignatureView", "onTouchEnd totalPoints=" + totalPoints + " missPoints="
                + missPoints + " expectedPoints=" + needPoints);
        if (missPoints == 0) {
            pendingPoints.get(totalPoints - 1).markEndLine();
        } else {
            for (int i = 0; i < missPoints; i++) {
                boolean last = false;
                if (i == missPoints - 1) {
                    last = true;
                }
                // Each padding point is shifted diagonally by one more pixel and millisecond, so
                // addPoint's duplicate filter does not drop it. The last one is created with the
                // end flag set, matching what markEndLine does when no padding is needed.
                addPoint(new TimedPoint(event.getX() + i + 1, event.getY() + i + 1,
                        event.getEventTime() + i + 1, false, last));
            }
        }
        touchX = 0;
        touchY = 0;
        // Moves the stroke into allPoints so redraw, replay and cropping include it, and resets
        // segmentStart for the next stroke.
        allPoints.addAll(pendingPoints);
        pendingPoints.clear();
        segmentStart = 0;
        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }


}
