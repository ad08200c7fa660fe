/*
 * Callbacks that the user settings presenter drives: user info and avatar, units as one
 * comma-joined string, alias, plan code, audio auto-join, email prompts and the meet-in-progress
 * alert.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserInfo;

public interface UserSettingsView extends BaseView {

    void showUnits(String units);

    void hideResendBanner();

    void showUserInfo(UserInfo user);

    void showUserAvatar(UserInfo currentUser);

    void showEmailRequired();

    void onConfirmationEmailSent();

    void setJoinAudioAuto(boolean autoJoin);

    void showMeetInProgress();

    void showAlias(String alias);

    void showMeetId(String meetId);
}
