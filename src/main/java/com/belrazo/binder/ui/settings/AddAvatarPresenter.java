/*
 * Presenter contract for the avatar screen, taking the three avatar strings built from one cropped
 * bitmap.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.Presenter;

public interface AddAvatarPresenter extends Presenter<AddAvatarView, Void> {

    public void updateUserAvatar(String small, String medium, String large);
}
