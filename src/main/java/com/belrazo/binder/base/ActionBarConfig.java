package com.belrazo.binder.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Sets up the hosting activity's action bar for the fragment on top.
 */
public abstract class ActionBarConfig {
    public abstract void configure(ActionBarView actionBar);
}
