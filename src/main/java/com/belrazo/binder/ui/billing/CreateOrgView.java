/*
 * View contract for the create-organization screen: receive the member list and close.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.ui.vo.ListItem;

import java.util.List;

public interface CreateOrgView extends BaseView {
	void setListItems(List<ListItem<?>> listItems);

	void onClose();
}
