/*
 * Accepts or declines the organization invitation with the given id.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.Presenter;

public interface JoinBusinessOrgPresenter extends Presenter<JoinBusinessOrgView, Void> {
    void joinOrg(String orgId);

    void declineOrg(String orgId);
}
