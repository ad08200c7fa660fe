/*
 * Contract the settings screen uses to read the board's email, title and description and to delete
 * or unfollow it.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.PublicBoard;

interface SettingsPresenter extends Presenter<SettingsView, PublicBoard> {
    String getEmail();
    String getTitle();
    String getDescription();
    void deleteBinder();
    void unfollowBinder();
}
