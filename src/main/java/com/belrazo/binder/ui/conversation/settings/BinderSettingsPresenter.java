/*
 * Presenter for the settings screen of a public board. initialize stores the board, registers on
 * the event bus and hooks a listener onto a BinderLoader; attachView then asks the loader to open
 * the board, and the listener's callbacks redraw the view through showBinder. Delete and unfollow
 * go through a BinderRepositoryImpl and, on success, close the view and post a bus event carrying
 * the board. Cover changes arrive as bus events and are forwarded to showCover. Calls run in the
 * order initialize, attachView, then cleanup, which drops both interactors and the view.
 */
package com.belrazo.binder.ui.conversation.settings;


import com.squareup.otto.Subscribe;
import com.belrazo.binder.core.BinderHandle;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.util.Log;

import java.util.List;

final class BinderSettingsPresenter extends BasePresenter<SettingsView, PublicBoard> implements SettingsPresenter {

    private final static String TAG = "BinderSettingsPresenter";

    /**
     * Set by initialize; null when the fragment got no usable arguments, in which case attachView
     * opens nothing.
     */
    private PublicBoard binder;
    /**
     * Opens the board and reports its state to binderListener; null after cleanup.
     */
    private BinderApi binderInteractor;
    /**
     * Performs delete and decline on the board; null after cleanup, which makes deleteBinder and
     * unfollowBinder throw.
     */
    private MemberService binderActionInteractor;

    BinderSettingsPresenter() {
        binderInteractor = new BinderLoader();
        binderActionInteractor = new BinderRepositoryImpl();
        AppSession.getInstance();
    }

    @Override
    public void cleanup() {
        // Each interactor is cleaned up and then nulled, so a second cleanup call does nothing and
        // the getters below return null instead of using a released loader.
        super.cleanup();
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (binderActionInteractor != null) {
            binderActionInteractor.cleanup();
            binderActionInteractor = null;
        }

        if (view != null) {
            view = null;
        }
    }

    @Override
    public String getEmail() {
        String email = null;
        if (binderInteractor != null) {
            email = binderInteractor.getBinderId();
        }
        return email;
    }

    @Override
    public String getTitle() {
        return SessionUtils.getDisplayName(binder);
    }

    @Override
    public String getDescription() {
        String des = null;
        if (binderInteractor != null && binderInteractor.getSession() != null ) {
            des = binderInteractor.getSession().getDescription();
        }
        return des;
    }

    @Override
    public void deleteBinder() {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        view.showProgress();
        if (binderActionInteractor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        binderActionInteractor.deleteBinder(binder, new Callback<java.lang.Void>() {
            @Override
            public void onCompleted(java.lang.Void aVoid) {
                if (null != view) {
                    view.hideProgress();
                    view.close();
                }
                // Posted even if the view was detached in the meantime, so other subscribers still
                // hear about the board; code 132 is shared with unfollowBinder.
                BusEvent event = new BusEvent(binder, 132);
                EventBusHolder.getBus().post(event);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "Error when delete binder with error code: " + errorCode + ", message: " + errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void unfollowBinder() {
        // Same preconditions and result handling as deleteBinder, but goes through declineBinder.
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        view.showProgress();
        if (binderActionInteractor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        binderActionInteractor.declineBinder(binder, new Callback<java.lang.Void>() {
            @Override
            public void onCompleted(java.lang.Void aVoid) {
                if (null != view) {
                    view.hideProgress();
                    view.close();
                }
                BusEvent event = new BusEvent(binder, 132);
                EventBusHolder.getBus().post(event);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "Error when unfollow binder with error code: " + errorCode + ", message: " + errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void attachView(SettingsView view) {
        super.attachView(view);
        this.view = view;
        if (binder != null) {
            binderInteractor.openBinder(binder, new Callback<BinderHandle>() {
                @Override
                public void onCompleted(BinderHandle handle) {
                    Log.d(TAG, "load binder complete " + handle);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.d(TAG, "load binder error " + errorCode);
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        if (event.getCode() == 165) {
            UserBoard updated = (UserBoard) event.getPayload();
            if (updated != null && SessionUtils.isSameEntity(updated, binder)) {
                Log.d(TAG, "cover updated success");
                String cover = (String) event.getData();
                if (this.view != null) {
                    this.view.showCover(cover);
                }
            }
        }
    }

    @Override
    public void initialize(PublicBoard binder) {
        this.binder = binder;
        EventBusHolder.getBus().register(this);
        binderInteractor.setListener(binderListener);
    }

    /**
     * Only the state, sync-start, completion and ready callbacks redraw the view; page, board,
     * item and error callbacks do nothing, and warnings and sync finish only log.
     */
    private BinderApi.BinderListener binderListener = new BinderApi.BinderListener() {

        @Override
        public void onPagesLoaded(List<BoardUser> pages) {

        }

        @Override
        public void onPagesChanged(List<BoardUser> pages) {

        }

        @Override
        public void onItemAdded(BinderApi.ItemInfo item) {

        }

        @Override
        public void onPageUpdated(BoardUser page, long version) {

        }

        @Override
        public void onBoardsLoaded(List<BoardUser> boards) {

        }

        @Override
        public void onStateChanged(boolean isReady) {
            Log.d(TAG, "onBinderLoadSuccess");
            view.showBinder(binder);
        }

        @Override
        public void onWarning(int status, String error) {
            Log.i(TAG, "onBinderLoadFailed");
        }

        @Override
        public void onSyncStarted() {
            Log.d(TAG, "onBinderThumbnailUpdated");
            view.showBinder(binder);
        }

        @Override
        public void onCompleted2() {
            Log.d(TAG, "onBinderUpdated");
            view.showBinder(binder);
        }

        @Override
        public void onReady() {
            Log.d(TAG, "onBinderUpToDate");
            view.showBinder(binder);
        }

        @Override
        public void onError2(int errorCode, String errorMsg) {

        }

        @Override
        public void onSyncFinished() {
            Log.d(TAG, "onBinderDeleted");
        }
    };
}
