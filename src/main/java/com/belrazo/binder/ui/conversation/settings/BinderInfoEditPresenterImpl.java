/*
 * Backs the binder edit screen with a BinderApi interactor. initialize stores the entity, creates
 * the interactor, installs a listener that redraws the view through showBinder, and registers on
 * the event bus; attachView then opens the binder. Name and cover changes go to the interactor
 * and, on success, post a BusEvent carrying the binder and the new value, while failures go to the
 * view's showError. cleanup unregisters from the bus and drops the view and interactor.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.text.TextUtils;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.util.Log;

import java.util.List;

public class BinderInfoEditPresenterImpl extends BasePresenter<BinderInfoEditView, UserBoard>
        implements BinderInfoEditPresenter {

    private final static String TAG = "BinderInfoEditPresenterImpl";

    private BinderApi interactor;
    /**
     * Starts as an empty entity and is replaced in initialize; it is the subject of every BusEvent
     * posted here.
     */
    private UserBoard binder = new UserBoard();

    @Override
    public void cleanup() {
        view = null;
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        EventBusHolder.getBus().unregister(this);
    }

    @Override
    public void updateCover(final String path, String filePath) {
        if (!TextUtils.isEmpty(path)) {
            interactor.setBinderCover(path, filePath, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    BusEvent event = new BusEvent(binder, 165);
                    event.setData(path);
                    EventBusHolder.getBus().post(event);
                }

                @Override
                public void onError(int errorCode, String error) {
                    if (view != null) {
                        view.showError(errorCode, error);
                    }
                }
            });
        }
    }

    @Override
    public String getDescription() {
        if (interactor != null) {
            return interactor.getSession().getDescription();
        }
        return null;
    }

    @Override
    public void updateName(final String name) {
        // Rename errors are shown on the view. Only success posts code 136 with the new name.
        interactor.renameBinder(null, name, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                BusEvent event = new BusEvent(binder, 136);
                event.setData(name);
                EventBusHolder.getBus().post(event);
            }

            @Override
            public void onError(int errorCode, String error) {
                if (view != null) {
                    view.showError(errorCode, error);
                }
            }
        });
    }

    /**
     * Factory used by initialize to build the BinderApi, once per initialize call with a non-null
     * entity.
     */
    BinderApi createInteractor() {
        return new BinderLoader();
    }

    @Override
    public void initialize(UserBoard entity) {
        if (entity == null) {
            Log.w(TAG, "initialize(), no data");
            return;
        }
        binder = entity;
        interactor = createInteractor();
        // Only onStateChanged and onCompleted2 act, and both redraw the view with the stored
        // binder; the other callbacks are empty.
        interactor.setListener(new BinderApi.BinderListener() {
            @Override
            public void onSyncStarted() {

            }

            @Override
            public void onSyncFinished() {

            }

            @Override
            public void onReady() {

            }

            @Override
            public void onStateChanged(boolean syncing) {
                if (view != null) {
                    view.showBinder(binder);
                }
            }

            @Override
            public void onError2(int errCode, String errMsg) {

            }

            @Override
            public void onWarning(int warnCode, String warnMsg) {

            }

            @Override
            public void onCompleted2() {
                if (view != null) {
                    view.showBinder(binder);
                }
            }

            @Override
            public void onBoardsLoaded(List<BoardUser> boards) {

            }

            @Override
            public void onPagesLoaded(List<BoardUser> list) {

            }

            @Override
            public void onPagesChanged(List<BoardUser> list) {

            }

            @Override
            public void onItemAdded(BinderApi.ItemInfo item) {

            }

            @Override
            public void onPageUpdated(BoardUser binderPage, long revertRev) {

            }
        });

        // In the shown code, this registration is undone only by cleanup.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void updateDescription(String description) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // No callback is passed, so neither success nor failure reaches the view or the bus.
        interactor.setBinderDescription(description, null);
    }

    @Override
    public void attachView(BinderInfoEditView mvpView) {
        view = mvpView;
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        interactor.openBinder(binder, null);
    }
}
