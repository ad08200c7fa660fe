package com.belrazo.binder.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A part that makes its own view inside a host fragment and lets go of what it holds when done.
 */
public interface BaseView2 {
    View createView(Fragment fragment, LayoutInflater inflater);

    void release();
}
