/*
 * Callback receiving a new on or off state.
 */
package com.belrazo.binder.ui.pageview;

public interface ToggleListener {
    public void onToggled(boolean on);
}
