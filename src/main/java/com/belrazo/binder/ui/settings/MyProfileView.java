/*
 * Display hooks the profile presenter calls: the full user record, the joined units text and the
 * organization line.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.UserInfo;

public interface MyProfileView extends BaseView {
    void showUser(OrgUser user);

    void showUnits(String units);

    void showOrganization(UserInfo orgInfo);
}
