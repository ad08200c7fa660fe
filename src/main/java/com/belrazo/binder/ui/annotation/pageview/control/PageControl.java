package com.belrazo.binder.ui.annotation.pageview.control;

/**
 * Receives what happens on a page view: a tapped element and the moves of the laser pointer.
 */
public interface PageControl {
    void onElementTapped(String elementId);

    void onLaserPointerMoved(String elementId, int x, int y);
}
