/*
 * Presenter contract for the active annotation tools, initialized with an Android Context, that
 * returns the current tool list.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.ui.pageview.toolbar.tools.AnnotationTool;

import java.util.List;

public interface ActiveToolsPresenter extends Presenter<ActiveToolsView, Context> {
    List<AnnotationTool> getActiveTools();
}
