/*
 * Presenter contract for the create-organization screen, adding the call that creates the
 * organization and invites members.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.ui.vo.ListItem;

import java.util.List;

public interface CreateOrgPresenter extends Presenter<CreateOrgView, Void> {
	void createOrg(String orgName, List<ListItem<?>> invitees);
}
