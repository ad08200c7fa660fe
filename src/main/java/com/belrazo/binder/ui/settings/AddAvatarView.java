/*
 * Lets the avatar presenter hand a newly set avatar path back to the screen.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.BaseView;

public interface AddAvatarView extends BaseView {
    public void showAvatar(String path);
}
