/*
 * Lets the presenter show or hide the bulk-action button of a given pager page.
 */
package com.belrazo.binder.highlights;

import com.belrazo.binder.base.BaseView;

public interface HighlightsView extends BaseView {
    void updateRightButton(int fragmentIndex, boolean visible);
}
