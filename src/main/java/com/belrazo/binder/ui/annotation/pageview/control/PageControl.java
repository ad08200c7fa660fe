package com.belrazo.binder.ui.annotation.pageview.control;

/**
 * Receives what happens on a page view: a tapped element and the moves of the laser pointer.
 */
public interface PageControl {
    void onElementTapped(String elementId);

    void onLaserPointerMoved(String elementId, int x, int y);

    /** Whether the page viewer should watch the binder activities about its page for this control. */
    default boolean isObservingItems() {
        return false;
    }

    /** Binder activities about the page were added or changed. */
    default void onPageItemsChanged() {
    }
}
