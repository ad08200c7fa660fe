/*
 * View side of the active-tools presenter, receiving the current list of active annotation tools.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.ui.pageview.toolbar.tools.AnnotationTool;

import java.util.List;

public interface ActiveToolsView extends BaseView {
    void setActiveTools(List<AnnotationTool> toolList);
}
