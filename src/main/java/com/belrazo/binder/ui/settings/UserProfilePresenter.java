package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.ui.vo.FileInfoVo;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * The user profile presenter, used to interact with {@link Session}.
 */
public class UserProfilePresenter implements UserProfileContract {
    private static final String TAG = "UserProfilePresenter";

    private UserProfileView view;
    private Session interactor;


    /**
     * Stops with only a warning when StringUtils.equals(email, thumbUrl) is false and thumbUrl is empty.
     * Otherwise it updates info, then the email and job title only when their StringUtils.isEmpty checks are
     * false. All calls pass null callbacks, and the view closes without waiting.
     */
    @Override
    public void saveProfile(FileInfoVo profileInfoVo) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        final String email = interactor.getCurrentUser().getEmail();

        if (!StringUtils.equals(email, profileInfoVo.getThumbUrl())
                && TextUtils.isEmpty(profileInfoVo.getThumbUrl())) {
            Log.w(TAG, "<email> must not be null!");
            return;
        }

        interactor.updateUserInfo(profileInfoVo.getUserId(),
                profileInfoVo.getName(), profileInfoVo.getUrl(), null);

        if (!StringUtils.equals(email, profileInfoVo.getThumbUrl())) {
            interactor.updateUserEmail(profileInfoVo.getThumbUrl(), null);
        }

        final String jobTitle = interactor.getCurrentUser().getJobTitle();
        if (!StringUtils.equals(jobTitle, profileInfoVo.getSize())) {
            interactor.updateJobTitle(profileInfoVo.getSize(), null);
        }

        if (view != null) {
            view.onClose();
        }
    }

    /**
     * The small, medium and large pictures go to updateUserProfilePicture with no callback. The
     * avatar is redrawn at once, not after the call finishes.
     */
    @Override
    public void updateUserAvatar(String small, String medium, String large) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        interactor.updateUserProfilePicture(small, medium, large, null);
        if (view != null) {
            view.showUserAvatar(interactor.getCurrentUser());
        }
    }

    /**
     * Needs interactor set. The avatar is redrawn only after the clear completes, and errors go to
     * the view.
     */
    @Override
    public void removeUserAvatar() {
        interactor.clearUserProfilePicture(new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.showUserAvatar(interactor.getCurrentUser());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "removeUserAvatar: onError() called with: errorCode = {}, message = {}",
                        errorCode, errorMsg);
                if (view != null) {
                    view.showError(errorMsg);
                }
            }
        });
    }

    @Override
    public boolean canEditProfile() {
        if (interactor != null) {
            return interactor.canEditProfile();
        } else {
            return false;
        }
    }

    @Override
    public void initialize(Void result) {
        this.interactor = AppSession.getInstance();
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * The view is stored before the checks, so it stays set even when the interactor check throws.
     * Call initialize first.
     */
    @Override
    public void attachView(UserProfileView baseView) {
        this.view = baseView;

        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        view.showUserInfo(interactor.getCurrentUser());
    }
}
