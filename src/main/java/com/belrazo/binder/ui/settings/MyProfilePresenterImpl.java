/*
 * Feeds the profile screen from the AppSession singleton that initialize stores. attachView pushes
 * the current user, registers for session events and pushes the joined units, while detachView and
 * cleanup unregister. A local-user update re-sends the whole user, and org-up-to-date or
 * upgrade-completed events refresh the organization line; the other events are ignored.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.account.KeyValueEntity;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.UserInfo;
import org.apache.commons.lang3.StringUtils;

public class MyProfilePresenterImpl implements MyProfilePresenter, Session.Listener {
    private Session interactor;
    private MyProfileView view;

    /**
     * Needs initialize first; interactor is dereferenced without a check.
     */
    private void updateUnits() {
        UserInfo info = interactor.getCurrentUser();
        if (info != null) {
            if (view != null) {
                // Units are joined with a comma and a space; for example, units A and B give "A,
                // B".
                view.showUnits(StringUtils.join(info.getAllUnits(), ", "));
            }
        }
    }

    private void updateOrganization() {
        if (view != null) {
            // Reads the singleton directly, which is the same source initialize assigns to
            // interactor.
            UserInfo orgInfo = AppSession.getInstance().getCurrentUser();
            view.showOrganization(orgInfo);
        }
    }

    @Override
    public void onOrgUpToDate() {
        updateOrganization();
    }

    @Override
    public void onUpgrading() {

    }

    @Override
    public void onUpgradeCompleted() {
        updateOrganization();
    }

    /* Session.Listener implementation */
    @Override
    public void onOrgChanged() {

    }

    @Override
    public void onTagUpdated(KeyValueEntity kvEntity) {

    }

    @Override
    public void onMeetRoomUpdated(Board meetRoom) {

    }

    @Override
    public void onLocalUserUpdated() {
        // Re-sends the current user, so showUser redraws every field, including the org line.
        if (view != null) {
            view.showUser(interactor.getCurrentUser());
        }
    }

    @Override
    public void onEmailVerified() {

    }

    @Override
    public void cleanup() {
        // The guard makes cleanup harmless before initialize or when it is called twice.
        if (this.interactor != null) {
            this.interactor.removeListener(this);
        }
        this.interactor = null;
    }

    @Override
    public void initialize(Void aVoid) {
        this.interactor = AppSession.getInstance();
    }

    @Override
    public void detachView() {
        this.view = null;
        if (this.interactor != null) {
            this.interactor.removeListener(this);
        }
    }

    @Override
    public void attachView(MyProfileView view) {
        // Needs a non-null view and a prior initialize. The view is stored before updateUnits,
        // which only calls a non-null view. The first showUser runs before the listener is added,
        // so session events only refresh what is already shown.
        this.view = view;
        //show user info
        view.showUser(interactor.getCurrentUser());
        interactor.addListener(this);
        updateUnits();
    }
}
