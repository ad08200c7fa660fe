package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserInfo;

/**
 * The user profile view interface, the view must implement this interface.
 */
public interface UserProfileView extends BaseView {
    /**
     * Show the user avatar with the {@link UserInfo}
     *
     * @param userInfo the user info
     */
    void showUserAvatar(UserInfo userInfo);

    /**
     * Show the user info with the {@link UserInfo}
     *
     * @param userInfo the user info
     */
    void showUserInfo(UserInfo userInfo);

    /**
     * Close the user profile page
     */
    void onClose();
}
