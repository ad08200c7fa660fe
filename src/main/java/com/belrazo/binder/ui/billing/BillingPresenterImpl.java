/*
 * Drives the billing screen from the shared AppSession by fetching the plan package and deciding
 * which action button the view shows. Once initialize registers it as a session listener and
 * attachView stores the view, it fetches the plans, hands them to the view and marks the user's
 * current plan; onUpgradeCompleted repeats that fetch. Plan changes from the view are compared
 * with the session's plan code, org id and admin flag to choose an upgrade or a more-info button.
 * Callbacks check for a null view because detachView can clear it while a request is pending.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.KeyValueEntity;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONObject;

public class BillingPresenterImpl implements BillingPresenter, Session.Listener
{
    private final static String TAG = "c";

    /**
     * Set by attachView and nulled by detachView; it is the only path back to the screen.
     */
    private BillingView view;
    /**
     * Stored by initialize so cleanup can remove the same listener it added.
     */
    private Session sessionEvents;

    /**
     * Shows progress, requests the plan package, and on success lets the view build its plan table
     * before selecting and describing the current plan. Progress is hidden on success and on error
     * alike, as long as a view is attached.
     */
    private void fetchPlanPackage3() {
        view.showProgress();
        AppSession.getInstance().fetchPlanPackage(new Callback<JSONObject>() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                Log.i(TAG, "fetchPlanPackage(), response={}", jsonObject);

                if (view != null) {
                    view.hideProgress();
                    view.loadPlans(jsonObject);
                    String userPlanCode = AppSession.getInstance().getPlanCode();
                    // Only a user on belrazo-business-free gets an enabled plan picker; any other
                    // code, null included, disables it.
                    if ("belrazo-business-free".equals(userPlanCode)) {
                        view.setPackEnabled(true);
                    } else {
                        view.setPackEnabled(false);
                    }
                    // loadPlans runs first so planMap and the limit start date are in place before
                    // the radio and the plan text rely on them.
                    view.selectPlanRadio(userPlanCode);
                    view.showPlanDetails(userPlanCode);
                    // Resets the action button until onPlanChanged2 asks for it again.
                    view.hideUpgradeButton();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchPlanPackage(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void onUpgradeCompleted() {
        fetchPlanPackage3();
    }

    @Override
    public void cleanup() {
        // Needs initialize to have run first, since it removes the listener registered there.
        sessionEvents.removeListener(this);
        sessionEvents = null;
    }

    @Override
    public void onPlanChanged2(final String planCode) {
        Log.i(TAG, "onPlanChanged(), selected plan code: {}", planCode);

        String currentPlanCode = AppSession.getInstance().getPlanCode();
        Log.i(TAG, "createOrg(), current user plan code: {}", currentPlanCode);

        String orgId = AppSession.getInstance().getOrgId();
        // Two cases show a button; otherwise nothing is shown, and the fragment has already hidden
        // it. Picking business-free with no org id offers upgrade, which leads to creating an org.
        // Picking pro-monthly offers more info when the current plan is single, or when an org
        // admin is on business-free. Example: current single, picked pro-monthly gives more info;
        // picked business-free with an org id gives no button.
        if ("belrazo-business-free".equals(planCode) && StringUtils.isEmpty(orgId)) {
            if (view != null) {
                view.showUpgradeButton();
            }
        } else if ("belrazo-business-pro-monthly".equals(planCode) &&
                ("belrazo-business-single".equals(currentPlanCode) ||
                        (AppSession.getInstance().isOrgAdmin() && "belrazo-business-free".equals(currentPlanCode)))) {
            if (view != null) {
                view.showMoreInfoButton();
            }
        }
    }

    @Override
    public void sendBusinessProInfo3() {
        // Success opens the emailed confirmation dialog; an error goes to onBusinessProInfoError.
        AppSession.getInstance().sendBusinessProInfo(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "sendBusinessProInfo(), success");
                if (view != null) {
                    view.showPlanUpdateEmailedDialog();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(TAG, "sendBusinessProInfo(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                if (view != null) {
                    view.onBusinessProInfoError();
                }

            }
        });
    }

    @Override
    public void checkCreateOrgPrivilege() {
        // Answers through onCreateOrgCheck with the current user's email-verified flag rather than
        // returning it.
        if (view != null) {
            view.onCreateOrgCheck(AppSession.getInstance().getCurrentUser().isEmailVerified());
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void initialize(Void param) {
        // Registers with the session singleton so onUpgradeCompleted and the other
        // Session.Listener hooks reach this presenter.
        this.sessionEvents = AppSession.getInstance();
        sessionEvents.addListener(this);
    }

    @Override
    public void attachView(BillingView view) {
        this.view = view;
        fetchPlanPackage3();
    }

    /**
     * The remaining session events need no handling on this screen.
     */
    @Override
    public void onEmailVerified() {

    }

    @Override
    public void onTagUpdated(KeyValueEntity ret) {

    }

    @Override
    public void onLocalUserUpdated() {

    }

    @Override
    public void onMeetRoomUpdated(Board entity) {

    }

    @Override
    public void onOrgChanged() {

    }

    @Override
    public void onOrgUpToDate() {

    }

    @Override
    public void onUpgrading() {

    }
}
