/*
 * Builds an array of ViewGroups from a given Context.
 */
package com.belrazo.binder.n.contract;

import android.content.Context;
import android.view.ViewGroup;

public interface ViewGroupProvider {

    ViewGroup[] createViews(Context context);
}
