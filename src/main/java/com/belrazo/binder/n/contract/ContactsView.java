/*
 * Marks a contacts-list view; adds nothing to BaseView2.
 */
package com.belrazo.binder.n.contract;

import com.belrazo.binder.base.BaseView2;

public interface ContactsView extends BaseView2 {
}
