/*
 * Callback told when something is shown and when it is hidden.
 */
package com.belrazo.binder.meet;

public interface VisibilityCallback {

    public void onShow();
    public void onHide();
}
