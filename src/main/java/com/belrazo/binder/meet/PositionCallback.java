/*
 * Callback receiving a position change as x and y offsets.
 */
package com.belrazo.binder.meet;

public interface PositionCallback {
    public void onPositionChanged(int dx, int dy);
}
