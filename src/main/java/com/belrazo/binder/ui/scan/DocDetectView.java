/*
 * Draws a detected document outline as a closed four-sided line loop, with an optional companion
 * TextView for a status message. Callers pass the quadrangle, colour and text to show, which turns
 * the corners into line segments and requests a redraw. hide removes both the view and the text.
 * The stroke width is fixed in dp at construction.
 */
package com.belrazo.binder.ui.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 *  The view to draw the detected doc border.
 */
public class DocDetectView extends View {
    /**
     * Stroke width in dp. init converts it to pixels, so 3 dp at density 2.0 gives 6 px.
     */
    private static final int BORDER_WIDTH = 3;

    private Paint mPaint;
    private float mDensity;
    private int mColor;
    private float[] mPoints;
    private TextView mTextView;

    public DocDetectView(Context context) {
        super(context);
        init();
    }

    public DocDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DocDetectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DocDetectView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private float dp2px(float paramFloat) {
        return paramFloat * this.mDensity;
    }

    private void init() {
        mDensity = getResources().getDisplayMetrics().density;

        // mColor holds a colour resource id, which onDraw resolves to an actual colour.
        mColor = R.color.color_white;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp2px(BORDER_WIDTH));
    }

    /**
     * Builds the segment array for Canvas.drawLines. Each corner i contributes four floats, its
     * own x and y and the next corner's x and y, so four corners fill all 16 slots. The modulo
     * wraps the last corner to the first: i = 3 draws from corner 3 back to corner 0, which closes
     * the shape. A null quadrangle clears the points so onDraw draws nothing, and the array is
     * reused between calls.
     */
    private void mapPoints(Point[] quadrangle) {
        if (quadrangle == null) {
            mPoints = null;
            return;
        }
        if (mPoints == null) {
            mPoints = new float[16];
        }
        for (int i = 0; i < quadrangle.length; i++) {
            mPoints[i * 4] = quadrangle[i].x;
            mPoints[i * 4 + 1] = quadrangle[i].y;
            mPoints[i * 4 + 2] = quadrangle[(i + 1) % 4].x;
            mPoints[i * 4 + 3] = quadrangle[(i + 1) % 4].y;
        }
    }

    void hide() {
        setVisibility(GONE);
        mTextView.setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
        if (mPoints != null) {
            mPaint.setColor(getResources().getColor(this.mColor));
            paramCanvas.drawLines(this.mPoints, this.mPaint);
        }
    }

    void setTextView(TextView textView) {
        this.mTextView = textView;
    }

    /**
     * The color argument is stored as-is and later resolved through getResources().getColor in
     * onDraw, so it is used as a resource id.
     */
    void show(Point[] quadrangle, int color, String text) {
        setVisibility(VISIBLE);
        mapPoints(quadrangle);
        this.mColor = color;
        if (mTextView != null) {
            mTextView.setVisibility(VISIBLE);
            mTextView.setText(text);
        }
        invalidate();
    }
}
