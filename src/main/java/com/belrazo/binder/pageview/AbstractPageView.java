/*
 * A FrameLayout base for page views that routes touches and drives a laser-pointer overlay. While
 * the tool is LaserPointer, down and move events place a small pointer image and report its
 * position to the PageControl. For any other tool, each event goes to the pinch detector, then the
 * GestureHandler, then a GestureDetector whose confirmed single taps are posted on the aux event
 * bus. Modes are set on the shared AnnotationModelManager singleton, so they affect more than this
 * view. Most other public methods are empty or fixed-result defaults that subclasses override.
 */
package com.belrazo.binder.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.event.AuxEventBusHolder;
import com.belrazo.binder.event.Message2;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.AnnotationModelManager;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.gesture.GestureHandler;
import com.belrazo.core.R;
import com.belrazo.util.Log;

public abstract class AbstractPageView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, GestureHandler.GestureHandlerListener {

    /**
     * Set by postTapEvent from the last confirmed single tap, truncated to whole pixels in this
     * view's coordinates.
     */
    protected int lastTouchX, lastTouchY;
    protected BinderPage page;
    protected boolean scaleEnabled = true;
    protected boolean gestureEnabled = true;
    /**
     * Starts at 1 and is multiplied by every pinch step in onScale; nothing here resets or clamps
     * it.
     */
    protected float zoomScale = 1.0f;
    protected PageControl pageControl;
    protected AnnotationTool annotationTool;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureHandler gestureHandler;
    protected GestureDetector gestureDetector;
    private ImageView laserPointerView;
    /**
     * Created together with laserPointerView on its first showLaserPointer call and then reused.
     */
    private FrameLayout.LayoutParams laserPointerParams;
    /**
     * Half the pointer's pixel size, so the margins centre the image on the touch point.
     */
    private float pointerOffsetX;
    private float pointerOffsetY;

    public AbstractPageView(Context context) {
        super(context);
        initViews();
    }

    protected abstract int getLayoutRes();

    /**
     * Runs from the constructor, so a subclass's getLayoutRes executes before that subclass's own
     * fields are assigned and must not rely on them; returning 0 skips inflation.
     */
    private void initViews() {
        // Keeps isLongClickable true so GestureListener.onLongPress forwards to onLongPressEvent.
        super.setLongClickable(true);

        if (getLayoutRes() != 0) {
            LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        }

        scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
        gestureHandler = new GestureHandler(this);
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    /**
     * Sets the tool to None, reports the page id to the PageControl as the tapped element when a
     * page is bound, then hides the pointer.
     */
    public void resetAnnotationTool(boolean byUndo) {
        annotationTool = AnnotationTool.None;
        if (page != null) {
            notifyElementTapped(page.getId());
        }
        hideLaserPointer();
    }

    public void clearLaserPointer() {
        hideLaserPointer();
    }

    public void stopDrawing() {
        // Mode 0 is also what stopAnnotating and stopEditing set.
        AnnotationModelManager.getInstance().setMode(0);
    }

    public boolean isDrawingEnabled(){
        return false;
    }

    public void startDrawingOnly() {
        AnnotationModelManager.getInstance().setMode(1);
    }

    public AnnotationTool getAnnotationTool() {
        return annotationTool;
    }

    public void stopAnnotating() {
        AnnotationModelManager.getInstance().setMode(0);
    }

    public void stopEditing() {
        AnnotationModelManager.getInstance().setMode(0);
    }

    /**
     * The pointer is hidden with GONE, not removed, so showLaserPointer can reuse the same view;
     * before the first show this does nothing.
     */
    public void hideLaserPointer() {
        if (laserPointerView != null) {
            laserPointerView.setVisibility(View.GONE);
            laserPointerView.invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Example: two steps with factors 1.1 and then 0.9 give 1.0 × 1.1 × 0.9 = 0.99.
        zoomScale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector keep delivering onScale for this pinch.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onSizeChanged runs inside a layout pass, so the new layout is posted to run after that
        // pass ends.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // In laser-pointer mode every event is consumed and never reaches the detectors; only DOWN
        // and MOVE move the pointer, so it stays where the finger lifted.
        if (annotationTool == AnnotationTool.LaserPointer) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                showLaserPointer(ev.getX(), ev.getY());
                if (page != null) {
                    dispatchElementTap(page.getId(), ev.getX(), ev.getY());
                }
            }
            return true;
        }

        // The scale detector sees the event first, so dispatchGeneralGesture can check whether a
        // pinch is in progress.
        if (scaleEnabled) {
            scaleGestureDetector.onTouchEvent(ev);
        }
        if (gestureEnabled) {
            gestureHandler.handleTouchEvent(ev);
        }
        dispatchGeneralGesture(ev);
        // Returning true for every event, DOWN included, keeps the rest of each gesture coming to
        // this view.
        return true;
    }

    private void postTapEvent(MotionEvent event) {
        lastTouchX = (int) event.getX();
        lastTouchY = (int) event.getY();

        // Code 501 carries this view as sender and the tap event as data; lastTouchX and
        // lastTouchY are stored first so listeners can read them.
        final Message2 message = Message2.obtainWithData(this, 501, event);
        AuxEventBusHolder.getBus().post(message);
    }

    protected void onDoubleTapped() {

    }

    @Override
    public void onGestureHandlerChanged(GestureHandler gestureHandler) {
    }

    public void onDestroyed() {
    }

    public void onPageShown() {
    }

    public void setAnnotationTool(AnnotationTool tool) {
        annotationTool = tool;

        // Any other tool hides the pointer. Choosing the laser pointer shows it at the centre of
        // this view, in its own coordinates.
        if (annotationTool != AnnotationTool.LaserPointer) {
            hideLaserPointer();
        } else {
            showLaserPointer(this.getWidth() / 2, this.getHeight() / 2);
        }
    }

    public void onElementChanged(String elementId) {
    }

    public void onElementAdded(String elementId) {
    }

    public void onClear() {

    }

    public void onUndo() {

    }

    public void onAnnotationBounds(int left, int top, int right, int bottom, int borderWidth) {

    }

    public void onElementRemoved(String elementId) {
    }

    public String getCurrentElementId() {
        return null;
    }

    protected void dispatchGeneralGesture(MotionEvent ev) {
        // While a pinch is in progress, events are withheld from the GestureDetector, so
        // two-finger scaling produces no taps, long presses or scrolls.
        if (!scaleGestureDetector.isInProgress()) {
            Log.d("dev", "detectGeneralGesture: " + ev);
            gestureDetector.onTouchEvent(ev);
        }
    }

    protected void onLongPressEvent(MotionEvent ev) {
    }

    public void setPageControl(final PageControl pl) {
        pageControl = pl;
    }

    private void notifyElementTapped(String elementId) {
        if (pageControl != null) {
            pageControl.onElementTapped(elementId);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            onDoubleTapped();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent ev) {
            // True unless a subclass changed it after initViews.
            if (isLongClickable()) {
                onLongPressEvent(ev);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            postTapEvent(event);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are consumed with no action taken.
            return true;
        }
    }

    public void onPageExit() {

    }

    public void onDeselectAll() {

    }

    public boolean isElementSelected() {
        return false;
    }

    public boolean isAnnotationActive() {
        return false;
    }

    public void onResumeView() {

    }

    public void onFocusGained() {

    }

    public void onFocusLost() {

    }

    public void onPageDeselected() {

    }

    public void onCompleted(Callback<Void> callback) {

    }

    public void restoreState(Bundle savedInstanceState) {

    }

    public void setValidatingPassword(BinderFile password) {

    }

    public void onPauseView() {

    }

    public void onFileUpdated(Document2 file) {

    }

    public void onPageUpdated(BinderPage page, int type, long syncLevel) {

    }

    public void onPageRefresh() {

    }

    /** The page as it shows now, drawn into a bitmap of the view's size. */
    public Bitmap getPageBitmap() {
        // The caller owns the returned bitmap. ARGB_8888 uses 4 bytes per pixel, so a 1080 × 1920
        // view needs about 8.3 MB. A view with zero width or height, for example before layout,
        // makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    public void setBubbleTag(BubbleTagData bubbleTag) {
    }

    public void setPrimary(boolean primary){

    }

    public void setStrokeWidth(final float strokeWidth) {

    }

    public void setColor(final int color) {

    }

    public void setTouchMode(final boolean annotating) {
        // Mode 4 when annotating is true, otherwise mode 2, set on the shared manager.
        if (annotating) {
            AnnotationModelManager.getInstance().setMode(4);
        } else {
            AnnotationModelManager.getInstance().setMode(2);
        }
    }

    private void showLaserPointer(float x, float y) {
        final float DETECTABLE_PIXEL_SIZE_DP = 15;
        // The size scales 15 dp by screen density; at density 3.0 that is 45 px.
        int size = (int) (DETECTABLE_PIXEL_SIZE_DP * getResources().getDisplayMetrics().density);
        // The ImageView is created and added only on the first call; later calls only move it.
        if (laserPointerView == null) {
            laserPointerView = new ImageView(getContext());
            laserPointerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            laserPointerView.setImageResource(R.drawable.annotation_laserpointer);
            laserPointerParams = new FrameLayout.LayoutParams(size, size);
            // Integer division happens before the float conversion: 45 / 2 gives 22, so a touch at
            // x = 100 puts the left margin at 78.
            pointerOffsetX = size / 2;
            pointerOffsetY = size / 2;
            laserPointerParams.leftMargin = (int) (x - pointerOffsetX);
            laserPointerParams.topMargin = (int) (x - pointerOffsetY);
            addView(laserPointerView, laserPointerParams);
        }
        laserPointerView.setVisibility(View.VISIBLE);
        ((FrameLayout.LayoutParams) (laserPointerView.getLayoutParams())).leftMargin = (int) (x - pointerOffsetX);
        ((FrameLayout.LayoutParams) (laserPointerView.getLayoutParams())).topMargin = (int) (y - pointerOffsetY);
        // Passing the same params object back through setLayoutParams requests a layout, which
        // makes the changed margins take effect.
        laserPointerView.setLayoutParams(laserPointerView.getLayoutParams());
        // Raises the pointer above any child views added after it.
        laserPointerView.bringToFront();
        laserPointerView.invalidate();
    }

    /**
     * The coordinates pass through applyPointerOffset with reserve true before placement; with the
     * base no-op they are used unchanged.
     */
    public void moveLaserPointer(float x, float y) {
        float[] points = new float[]{x, y};
        applyPointerOffset(points, true);

        showLaserPointer(points[0], points[1]);
    }

    public void setTextTagData(TextTagData textTagData) {

    }

    public void setUserVisibleHint(boolean isUserVisible) {
    }

    public void setPositionCommentEnable(boolean enable) {
    }

    /**
     * The touch coordinates pass through applyPointerOffset with reserve false, are truncated to
     * int, and are reported only when a PageControl is set.
     */
    private void dispatchElementTap(String elementId, float x, float y) {
        float[] points = new float[]{x, y};
        applyPointerOffset(points, false);

        if (pageControl != null) {
            pageControl.onLaserPointerMoved(elementId, (int) points[0], (int) points[1]);
        }
    }

    /**
     * A hook that may rewrite points[0] and points[1] in place; callers read the same array
     * afterwards.
     */
    protected void applyPointerOffset(float[] points, boolean reserve) {
    }

}
