package com.belrazo.binder.base;

import android.view.ViewStub;

/**
 * Sets up the bottom bar of the hosting activity, inflated from its view stub.
 */
public abstract class BottomBarConfig {
    public abstract void applyTo(ViewStub viewStub);
}
