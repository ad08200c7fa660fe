/*
 * Told when a screen becomes shown or hidden.
 */
package com.belrazo.binder.ui.timeline.subscription;

public interface VisibilityListener {
    void setVisible(boolean isVisible);
}
