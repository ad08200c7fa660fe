package com.belrazo.binder.flow.todo;

import com.belrazo.binder.core.BinderHandle;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.data.account.TodoRepository;
import com.belrazo.binder.data.account.TodoRepositoryImpl;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the todo list; loads the todos and passes the results to the attached view.
 */
public class TodoListPresenterImpl extends BasePresenter<TodoListView, String> implements TodoListPresenter {

    private static final String TAG = "TodoListPresenterImpl";

    /**
     * Created by initWithFilter and set to null by cleanup; fetchTodos does nothing while it is
     * null.
     */
    TodoRepository dataSource;

    private Map<String, UserBoard> binderCache = new HashMap<>();
    /**
     * The single live binder loader used by a toggle; it is replaced on each toggle and released
     * through cancelRequest.
     */
    private BinderApi request;

    private List<TodoItem> dismissedTodos = new ArrayList<>();

    /**
     * Any value other than "type_assign_to_me", including null, selects the created-by-me query in
     * fetchTodos.
     */
    private String filterType = "type_assign_to_me";

    public TodoListPresenterImpl() {
    }

    @Override
    public void initWithFilter(String type) {
        dataSource = createDataSource();
        filterType = type;
    }

    @Override
    public void cleanup() {
        dataSource = null;
        cancelRequest();
    }

    TodoRepository createDataSource() {
        return new TodoRepositoryImpl();
    }

    @Override
    public void loadTodos() {
        // clear the binder cache
        binderCache.clear();
        showProgress();
        fetchTodos(new Callback<List<TodoItem>>() {
            @Override
            public void onCompleted(List<TodoItem> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                // filter the deleted todo
                List<TodoItem> items = new ArrayList<>();
                for (TodoItem item : response) {
                    if (dismissedTodos == null || !dismissedTodos.contains(item)) {
                        items.add(item);
                    }
                }
                // hide the progress
                hideProgress();
                // show todos in the ui
                if (view != null) {
                    view.showTodos(items);
                    view.hideRefreshing();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                // hide the progress
                hideProgress();
                // show the error in the ui
                if (view != null) {
                    view.showError(message);
                }
            }
        });
    }

    @Override
    public void cancelRequest() {
        if (request != null) {
            request.cleanup();
            request = null;
        }
    }

    @Override
    public void onTodoClicked(final TodoItem todo) {
        // get the "Binder"
        new BinderRepositoryImpl().queryBinder(todo.getDescription(), new Callback<UserBoard>() {

            @Override
            public void onCompleted(UserBoard board) {
                if (board != null) {
                    if (view != null) {
                        view.showFlowDetail(board, todo);
                    }
                } else {
                    // binder not found, mark todo deleted
                    markTodoDeleted(todo);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "getMemberById onError(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.showError(message);
                }
            }
        });

    }

    /**
     * Fetch todos
     */
    private void fetchTodos(final Callback<List<TodoItem>> callback) {
        // Only the exact string "type_assign_to_me" selects the assigned-to-me query. With no data
        // source no request is made and the callback is not invoked.
        if (dataSource != null) {
            if ("type_assign_to_me".equals(filterType)) {
                dataSource.loadAssignToMe(new Callback<List<TodoItem>>() {
                    @Override
                    public void onCompleted(List<TodoItem> response) {
                        Log.i(TAG, "onCompleted called with: response = {}", response);
                        if (callback != null) callback.onCompleted(response);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                        if (callback != null) callback.onError(errorCode, message);
                    }
                });
            } else {
                dataSource.loadCreatedByMe(new Callback<List<TodoItem>>() {
                    @Override
                    public void onCompleted(List<TodoItem> response) {
                        Log.i(TAG, "onCompleted called with: response = {}", response);
                        if (callback != null) callback.onCompleted(response);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                        if (callback != null) callback.onError(errorCode, message);
                    }
                });
            }

        }
    }

    @Override
    public void onTodoToggled(final TodoItem3 todo) {
        // The binder must be loaded first because fetchTodoBySequence reuses the same loader; if
        // that step fails, nothing further happens here.
        fetchBinderForTodo(todo, new Callback<String>() {
            @Override
            public void onCompleted(String response) {
                fetchTodoBySequence(todo);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    @Override
    public void attachView(TodoListView view) {
        super.attachView(view);
        // dataSource must already exist, so initWithFilter has to be called before attaching;
        // every attach starts a new load.
        dataSource.initialize();
        loadTodos();
    }

    private void fetchBinderForTodo(final TodoItem todo, final Callback callback) {

        // Progress is hidden by whichever listener or metadata callback ends the wait; cancelling
        // first keeps at most one loader in request.
        showProgress();

        // clean request
        cancelRequest();

        final String binderId = todo.getDescription();
        request = new BinderLoader();
        request.setListener(new BinderApi.BinderListener() {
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
            public void onPageUpdated(BoardUser page, long newPageMinSequence) {

            }

            @Override
            public void onStateChanged(boolean isActive) {
                // An active state change and onReady each hand the binder id to the callback
                // whenever they fire.
                if (isActive) {
                    if (callback != null) callback.onCompleted(binderId);
                    hideProgress();
                }
            }

            @Override
            public void onReady() {
                if (callback != null) callback.onCompleted(binderId);
                hideProgress();
            }

            @Override
            public void onError2(int errorCode, String message) {
                // Errors and warnings release the loader and hide progress without calling the
                // callback, so the toggle stops here.
                request.cleanup();
                hideProgress();
            }

            @Override
            public void onWarning(int errorCode, String message) {
                request.cleanup();
                hideProgress();
            }

            @Override
            public void onCompleted2() {
            }

            @Override
            public void onBoardsLoaded(List<BoardUser> boards) {

            }

            @Override
            public void onPagesLoaded(List<BoardUser> pages) {

            }

            @Override
            public void onPagesChanged(List<BoardUser> pages) {

            }

        });

        // get the meta data
        request.fetchBinderMeta(binderId, new Callback<BinderHandle>() {

            @Override
            public void onCompleted(BinderHandle handle) {
            }

            @Override
            public void onError(int errorCode, String message) {
                // binder meta not available, mark todo deleted
                markTodoDeleted(todo);
                hideProgress();

            }
        });
    }

    private void fetchTodoBySequence(final TodoItem3 todo) {
        // fetch data from backend
        if (request != null) {
            // Works only while the loader from fetchBinderForTodo is still held; after
            // cancelRequest it is null and nothing is fetched.
            request.fetchSession("todo", todo.getSequence(), new Callback<BaseEntity>() {
                @Override
                public void onCompleted(BaseEntity response) {
                    // process response
                    if (response != null && response instanceof TodoItem3) {
                        // This local shadows the parameter. A deleted result marks the fetched
                        // item as dismissed, while the not-found branch marks the original row's
                        // item.
                        TodoItem3 todo = (TodoItem3) response;
                        if (todo.isDeleted()) {
                            markTodoDeleted(todo);
                        } else if (view != null) {
                            view.showTodoDetail(todo);
                        }
                    } else {
                        // not found, mark todo deleted
                        markTodoDeleted(todo);
                    }
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchEntityBySequence onError(), errorCode={}, message={}", errorCode, message);
                    // A fetch error hides progress and releases the loader without telling the
                    // view.
                    hideProgress();
                    cancelRequest();

                }
            });
        }
    }

    private void markTodoDeleted(TodoItem todo) {
        if (view != null) {
            view.showItemDeleted();
        }
        // This record is what keeps the item out of the next load, which the fragment starts when
        // the user dismisses the deleted-item alert.
        dismissedTodos.add(todo);
        // cancel request
        cancelRequest();
    }
}
