/*
 * Converts a PageState to a string key, and a key back to a PageState.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.vo.PageState;

public interface ViewObjectConverter {
    String toKey(PageState pageState);
    PageState toViewObject(String key);
}
