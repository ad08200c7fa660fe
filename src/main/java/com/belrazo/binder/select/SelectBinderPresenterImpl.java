/*
 * Presenter for the binder picker. It fetches and creates binders through a MemberService and
 * reports the results to the attached SelectBinderView. initialize must come first: it registers
 * on the event bus and builds the repository, which attachView then uses to show progress and
 * fetch. performAction posts a BusEvent for the chosen binder, carrying the fragment arguments.
 * cleanup releases the repository and unregisters from the bus.
 */
package com.belrazo.binder.select;

import android.os.Bundle;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.util.Log;

import java.util.Collection;

public class SelectBinderPresenterImpl extends BasePresenter <SelectBinderView,Void> implements SelectBinderPresenter{
    private static final String TAG = "SelectBinderPresenterImpl";
   private MemberService binderRepository;

    @Override
    public void createBinder(String name) {
        // Progress is shown through the presenter and hidden on both outcomes. Success passes the
        // new binder to onBinderCreated and failure passes the error to showError.
        showProgress();
        binderRepository.createBinder(name, new Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                view.onBinderCreated(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                view.showError(errorCode, message);
            }
        });
    }

    @Override
    public void retrieveBinders() {
        // Both outcomes hide progress. A failure is only logged, so the current list stays as it
        // is.
        binderRepository.retrieveBinders(true, new Callback<Collection<UserBoard>>() {
            @Override
            public void onCompleted(Collection<UserBoard> response) {
                view.hideProgress();
                view.showBinders(response);

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Error when retrieveBinders: errorCode = {}, message = {}", errorCode, message);
                view.hideProgress();
            }
        });
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (binderRepository != null) {
            binderRepository.cleanup();
            binderRepository = null;
        }

        EventBusHolder.getBus().unregister(this);
    }

    MemberService createModel() {
        // Supplies the repository that initialize stores. Overriding it changes which
        // MemberService is used.
        return new BinderRepositoryImpl();
    }

    @Override
    public void initialize(Void iface) {
        // Registers on the bus here and unregisters in cleanup.
        EventBusHolder.getBus().register(this);
        binderRepository = createModel();
    }

    @Override
    public void attachView(SelectBinderView view) {
        super.attachView(view);
        this.view.showProgress();
        retrieveBinders();
    }

    @Override
    public void performAction(UserBoard binder, Bundle args) {
        if (binder == null) {
            Log.w(TAG, "onBoardSelected: invalid binder!");
            return;
        }

        // The action id comes from the "action_id" argument, and Bundle.getInt gives 0 when that
        // key is absent. args must be non-null here.
        BusEvent event = new BusEvent(binder, args.getInt("action_id"));
        event.setData(args);

        EventBusHolder.getBus().post(event);
    }
}
