package com.belrazo.binder.ui.annotation.pageview.gesture;

import android.view.MotionEvent;

/**
 * Follows the touches on a page view and tells its listener when the gesture changes between one
 * finger and several.
 */
public class GestureHandler {

    public interface GestureHandlerListener {
        void onGestureHandlerChanged(GestureHandler gestureHandler);
    }

    private final GestureHandlerListener listener;
    private boolean multiTouch;

    public GestureHandler(GestureHandlerListener listener) {
        this.listener = listener;
    }

    public boolean isMultiTouch() {
        return multiTouch;
    }

    public void handleTouchEvent(MotionEvent event) {
        boolean multi = event.getPointerCount() > 1 && event.getActionMasked() != MotionEvent.ACTION_UP;
        if (multi != multiTouch) {
            multiTouch = multi;
            listener.onGestureHandlerChanged(this);
        }
    }
}
