/*
 * Forwards the three avatar strings to the session's profile-picture update, then tells the
 * attached view to show the large one.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Session;

/**
 * The interactor is AppSession's instance from initialize. After cleanup it is null, and
 * updateUserAvatar throws.
 */
public class AddAvatarPresenterImpl implements AddAvatarPresenter {

    private AddAvatarView view;

    private Session interactor;


    /* (non-Javadoc)
     * @see com.belrazo.binder.base.Presenter#cleanup()
     */
    @Override
    public void cleanup() {
        this.interactor = null;
    }

    /* (non-Javadoc)
     * @see com.belrazo.binder.base.Presenter#initialize(java.lang.Object)
     */
    @Override
    public void initialize(Void arg) {
        this.interactor = AppSession.getInstance();
    }

    @Override
    public void detachView() {
        // After detach, updateUserAvatar still updates the session but skips showAvatar.
        this.view = null;
    }

    @Override
    public void attachView(AddAvatarView view) {
        this.view = view;
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
    }

    @Override
    public void updateUserAvatar(String small, String medium, String large) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        // The callback argument is null, so no result is observed. The view is updated right after
        // this call returns, whatever the outcome of the update.
        interactor.updateUserProfilePicture(small, medium, large, null);
        if (view != null) {
            view.showAvatar(large);
        }
    }
}
