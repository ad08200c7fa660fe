/*
 * As a Presenter over UserSettingsView, implementations get that view through attachView. The
 * screen reads alias, room and URL strings plus a password-change flag from it, and asks it to
 * change account data.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.Presenter;

/**
 * Settings-screen calls (meet room, alias, email, logout), plus the Presenter lifecycle over
 * UserSettingsView.
 */
public interface ProfileEditView extends Presenter<UserSettingsView, Void> {
    public void updateUserAlias(String alias);

    public String getPersonalUrl();

    public void createPersonalRoom(String name);

    public String getOrgUserAlias();

    public String getOrgAlias();

    public String getMeetRoomUrl();

    public String getMeetRoomDomain();

    public void logout();

    public void resendEmailConfirmation();

    public boolean canChangePassword();

    public void updateUserEmail(String email);
}
