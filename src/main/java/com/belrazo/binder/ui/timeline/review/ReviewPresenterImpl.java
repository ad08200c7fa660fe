/*
 * Drives the review screen. initialize registers on the event bus, keeps the InviteesVO and
 * creates the MemberService validator. attachView then requests similar binders and subscribes to
 * categories, and pushes the results to the ReviewView. validateInvitees runs the external-member
 * check on demand and forwards its result. cleanup releases the validator and unregisters from the
 * bus, so initialize must come before attachView, and cleanup ends use.
 */
package com.belrazo.binder.ui.timeline.review;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.CategoryManager;
import com.belrazo.binder.account.ChatApi;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.util.Log;

import java.util.List;

public class ReviewPresenterImpl extends BasePresenter<ReviewView, InviteesVO>
        implements ReviewPresenter {
    private static final String TAG = "ReviewPresenterImpl";

    /**
     * Null before initialize and after cleanup.
     */
    private MemberService validator;
    private InviteesVO invitees;

    @Override
    public void validateInvitees() {
        // Progress is shown before the asynchronous check and hidden only in the callback, while a
        // view is attached.
        if (view != null) {
            view.showProgress();
        }

        if (validator != null) {
            validator.checkIfExistExternalMembers(invitees, new MemberService.InviteCallback() {
                @Override
                public void onInviteResult(boolean force, InviteesVO invitees) {
                    // If the view detached before the callback, the result is dropped.
                    if (ReviewPresenterImpl.this.view != null) {
                        ReviewPresenterImpl.this.view.hideProgress();
                        ReviewPresenterImpl.this.view.onInviteesValidated(force, invitees);
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (validator != null) {
            validator.cleanup();
            validator = null;
        }
        // Balances the register call in initialize.
        EventBusHolder.getBus().unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Only events with code 130 are handled. Their payload is cast to TeamCategory and shown
        // when both it and the view are present.
        if (event.getCode() == 130) {
            final TeamCategory category = (TeamCategory) event.getPayload();
            if (view != null && category != null) {
                view.showCategory(category);
            }
        }
    }

    /**
     * Each call builds a new BinderRepositoryImpl, and initialize calls it once.
     */
    MemberService createValidator() {
        return new BinderRepositoryImpl();
    }

    ChatApi createCategoryLoader() {
        return new CategoryManager();
    }

    @Override
    public void initialize(InviteesVO invitees) {
        EventBusHolder.getBus().register(this);
        this.invitees = invitees;
        this.validator = createValidator();
    }

    @Override
    public void attachView(ReviewView view) {
        super.attachView(view);
        // The progress indicator covers the similar-binders request, and both of its callbacks
        // hide it.
        showProgress();
        // Requires initialize to have run first, otherwise validator is null.
        validator.retrieveSimilarBinders(invitees, new Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> response) {
                Log.i(TAG,
                        "retrieveSimilarBinders - onCompleted called with: response = {}",
                        response);
                hideProgress();
                if (ReviewPresenterImpl.this.view != null) {
                    ReviewPresenterImpl.this.view.showSimilarBinders(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(
                        TAG,
                        "retrieveSimilarBinders - onError called with: errorCode = {}, message = {}",
                        errorCode,
                        errorMessage);
                hideProgress();
                // The error message goes to the view through the base presenter's showError.
                showError(errorMessage);
            }
        });

        // A new loader is made on each attach, and its listener is cleared before subscribing.
        ChatApi categoryLoader = createCategoryLoader();
        categoryLoader.setListener(null);
        categoryLoader.subscribeCategories(new Callback<List<TeamCategory>>() {
            @Override
            public void onCompleted(List<TeamCategory> response) {
                // The first default category in the list is shown and the loop stops. When there
                // is none, no category is pushed, and errors are only logged.
                for (TeamCategory category : response) {
                    if (category.isDefaultCategory()) {
                        if (ReviewPresenterImpl.this.view != null) {
                            ReviewPresenterImpl.this.view.showCategory(category);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode,
                        errorMessage);
            }
        });
    }
}
