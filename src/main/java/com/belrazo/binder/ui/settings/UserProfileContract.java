package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.ui.vo.FileInfoVo;

/**
 * The contract interface between user profile view and presenter.
 */

public interface UserProfileContract extends Presenter<UserProfileView, Void> {
    /**
     * Save the user profile with the {@link FileInfoVo}
     *
     * @param fileInfoVo the user profile file info
     */
    void saveProfile(FileInfoVo fileInfoVo);

    /**
     * Upload the user avatar in three sizes
     *
     * @param small  the small picture
     * @param medium the medium picture
     * @param large  the large picture
     */
    void updateUserAvatar(String small, String medium, String large);

    /**
     * Clear the user's profile picture
     */
    void removeUserAvatar();

    /**
     * Indicate whether the user can edit his own profile
     *
     * @return {@code true} if the user can edit his own profile; {@code false} otherwise
     */
    boolean canEditProfile();
}
