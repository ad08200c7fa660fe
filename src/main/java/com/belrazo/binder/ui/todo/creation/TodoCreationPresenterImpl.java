/*
 * Drives the to-do input for one binder. initialize must run first: it subscribes an
 * item-operations helper to the binder's board and creates a loader. attachView then sets a loader
 * listener and loads the binder session. When the loader reports ready, it fetches members and
 * bots for suggestions, and each state change asks the view to update visibility. addTodo creates
 * an item through the helper and shows an error on failure.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ItemOperations;
import com.belrazo.binder.data.interactor.ItemOperationsImpl;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.util.Log;

import java.util.List;

public class TodoCreationPresenterImpl extends BasePresenter<TodoCreationView, UserBoard> implements TodoCreationPresenter {
    private static final String TAG = "TodoCreationPresenterImpl";

    private UserBoard binder;
    private BinderApi itemLoader;
    /**
     * Both are created in initialize through the factory methods below, then released and nulled
     * in cleanup.
     */
    private ItemOperations todoCreator;

    @Override
    public void cleanup() {
        super.cleanup();
        if (todoCreator != null) {
            todoCreator.cleanup();
            todoCreator = null;
        }
        if (itemLoader != null) {
            itemLoader.cleanup();
            itemLoader = null;
        }
    }

    /**
     * Package-private factories, so a subclass can supply different helpers.
     */
    ItemOperations createTodoCreator() {
        return new ItemOperationsImpl();
    }

    @Override
    public void initialize(UserBoard b) {
        this.binder = b;

        // Must run before addTodo or attachView, which use these helpers without a null check.
        todoCreator = createTodoCreator();
        Board board = new Board();
        board.setObjectId(binder.getBoardId());
        todoCreator.subscribeBoard(board, null);

        itemLoader = createItemLoader();
    }

    BinderApi createItemLoader() {
        return new BinderLoader();
    }

    @Override
    public void addTodo(String name, List<String> list) {
        Log.i(TAG, "addTodo called with: name = {}", name);

        // Success is only logged; an error reaches the view only while one is attached.
        todoCreator.createItem(name, null, list, new Callback<TodoItem3>() {
            @Override
            public void onCompleted(TodoItem3 response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
            }
            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                if (view != null) {
                    view.showError(message);
                }
            }
        });
    }

    @Override
    public void attachView(TodoCreationView v) {
        super.attachView(v);

        // Only onPagesLoaded and onStateChanged react; the other listener events are ignored.
        itemLoader.setListener(new BinderApi.BinderListener() {
            @Override
            public void onPagesLoaded(List<BoardUser> pages) {
                if (view != null) {
                    // A page load is reported to the view as a state change, which re-evaluates
                    // visibility.
                    view.onStateChanged();
                }
            }

            @Override
            public void onStateChanged(boolean isReady) {
                // The itemLoader check covers the case where cleanup has already nulled it before
                // this callback.
                if (isReady && itemLoader != null) {
                    // Members and bots are fetched independently; their errors are ignored,
                    // leaving the adapter unchanged.
                    itemLoader.loadPages(new Callback<List<BoardUser>>() {
                        @Override
                        public void onCompleted(List<BoardUser> response) {
                            if (view != null) {
                                view.showMemberSuggestions(response);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });

                    AppSession.getInstance().fetchBots(new Callback<List<Bot>>() {
                        @Override
                        public void onCompleted(List<Bot> response) {
                            if (view != null) {
                                view.showBotSuggestions(response);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });
                }

                // Runs on every state change, ready or not, so the input hides again once the
                // loader stops being ready.
                if (view != null) {
                    view.updateVisibility();
                }
            }

            @Override
            public void onBoardsLoaded(List<BoardUser> boards) {

            }

            @Override
            public void onSyncStarted() {

            }

            @Override
            public void onSyncFinished() {

            }

            @Override
            public void onItemAdded(BinderApi.ItemInfo itemInfo) {

            }

            @Override
            public void onPageUpdated(BoardUser page, long count) {

            }

            @Override
            public void onError2(int errorCode, String description) {

            }

            @Override
            public void onWarning(int warningCode, String description) {

            }

            @Override
            public void onPagesChanged(List<BoardUser> pages) {

            }

            @Override
            public void onReady() {

            }

            @Override
            public void onCompleted2() {

            }
        });

        // Loading starts only after the listener is set, so the first state change is not missed.
        itemLoader.loadSession(binder, null);
    }

    @Override
    public boolean canSend() {
        // False before initialize and after cleanup, when the loader is null.
        return itemLoader != null ? itemLoader.isReady() : false;
    }
}
