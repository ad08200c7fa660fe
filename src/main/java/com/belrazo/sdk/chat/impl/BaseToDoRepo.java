package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.domain.interactor.BinderOptionsPresenter;
import com.belrazo.binder.account.BinderService;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

public class BaseToDoRepo {
    private static final String TAG = MyTodoRepoImpl.class.getSimpleName();
    private BinderApi binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
    protected BinderOptionsPresenter binderFlowInteractor = InteractorFactory.getInstance().makeBinderFlowInteractor();

    static String getTag() {
        return TAG;
    }

    /**
     * Releases and nulls both interactors, so a second call does nothing, and any operation run
     * afterwards finds these fields null.
     */
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (binderFlowInteractor != null) {
            binderFlowInteractor.cleanup();
            binderFlowInteractor = null;
        }
    }


    public void completeTodo(Todo todo, boolean isComplete, ApiCallback<Void> apiCallback) {
        Log.i(TAG, "completeTodo() called with: isCompleted = {}, apiCallback = {}", isComplete, apiCallback);
        BinderService todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();

        final TodoItem absTodoItem = ((TodoImpl) todo).getAbsTodo();
        UserBinderUtils.loadBinder(binderInteractor, todo.getChat().getId(), new ApiCallback<Board>() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(getTag(), "completeTodo: onError() called with: errorCode = {}, errorMsg = {}", errorCode, message);
                // The raw code is mapped to an SDK code and the message is rebuilt from that code,
                // so the message string received here is only logged and never passed on.
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Board binder) {
                Callback<Void> innerCallback = new Callback<Void>() {

                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(getTag(), "completeTodo success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String s) {
                        Log.e(getTag(), "completeTodo: onError() called with: errorCode = {}, message = {}", errorCode, s);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        apiCallback.onError(sdkErrorCode, sdkErrorMessage);
                    }
                };
                if (absTodoItem instanceof TodoItem3) {
                    // setNotifications names no item, so the item is bound first through
                    // subscribePage, and isComplete is passed through unchanged.
                    todoProfileInteractor.subscribePage((TodoItem3) absTodoItem, null);
                    todoProfileInteractor.setNotifications(isComplete, innerCallback);
                } else {
                    TodoItem2 flowTodoItem = (TodoItem2) absTodoItem;
                    // Passing only the item, with nulls for the other arguments, binds it before
                    // setCompleted, which does not name the item.
                    binderFlowInteractor.updateFlowTodo(flowTodoItem, null, null, null, null);
                    binderFlowInteractor.setCompleted(isComplete, innerCallback);
                }
            }
        });
    }


    public void deleteTodo(Todo todo, ApiCallback<Void> apiCallback) {
        Log.i(TAG, "deleteTodo() called with apiCallback = {}", apiCallback);
        BinderService todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();

        final TodoItem absTodoItem = ((TodoImpl) todo).getAbsTodo();
        UserBinderUtils.loadBinder(binderInteractor, todo.getChat().getId(), new ApiCallback<Board>() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(getTag(), "deleteTodo: onError() called with: errorCode = {}, errorMsg = {}", errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Board binder) {
                Callback<Void> innerCallback = new Callback<Void>() {

                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(getTag(), "deleteTodo success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String s) {
                        Log.e(getTag(), "deleteTodo: onError() called with: errorCode = {}, message = {}", errorCode, s);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        apiCallback.onError(sdkErrorCode, sdkErrorMessage);
                    }
                };
                if (absTodoItem instanceof TodoItem3) {
                    todoProfileInteractor.subscribePage((TodoItem3) absTodoItem, null);
                    // As in completeTodo, subscribePage binds the item first because deleteAll
                    // takes only the callback.
                    todoProfileInteractor.deleteAll(innerCallback);
                } else {
                    if (binderInteractor != null) {
                        binderInteractor.updateEntry((TodoItem2) absTodoItem, innerCallback);
                    }
                }
            }
        });

    }

    public void flagTodo(Todo todo, boolean isFlagged, ApiCallback<Void> apiCallback) {
        Log.i(TAG, "flagTodo() called with: isFlagged = {}, apiCallback = {}", isFlagged, apiCallback);
        BinderService todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();

        final TodoItem absTodoItem = ((TodoImpl) todo).getAbsTodo();
        UserBinderUtils.loadBinder(binderInteractor, todo.getChat().getId(), new ApiCallback<Board>() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(getTag(), "flagTodo: loadBinder onError() called with: errorCode = {}, errorMsg = {}", errorCode, message);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Board binder) {
                Callback<Void> innerCallback = new Callback<Void>() {

                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(getTag(), "flagTodo: success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String s) {
                        Log.e(getTag(), "flagTodo: marFlagged onError() called with: errorCode = {}, message = {}", errorCode, s);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        apiCallback.onError(sdkErrorCode, sdkErrorMessage);
                    }
                };

                if (absTodoItem instanceof TodoItem3) {
                    todoProfileInteractor.subscribePage((TodoItem3) absTodoItem, null);
                    todoProfileInteractor.setArchived(isFlagged, innerCallback);
                } else {
                    TodoItem2 flowTodoItem = (TodoItem2) absTodoItem;
                    binderFlowInteractor.updateFlowTodo(flowTodoItem, null, null, null, null);
                    // Unlike setCompleted, setFlagged is also given the item's name and board id
                    // directly, after the same updateFlowTodo binding step.
                    binderFlowInteractor.setFlagged(flowTodoItem.getName(), null, flowTodoItem.getBoardId(), isFlagged, innerCallback);
                }
            }
        });
    }

    /**
     * Package-private access to the shared binder interactor; it returns null once cleanup has
     * run.
     */
    BinderApi getBinderInteractor() {
        return binderInteractor;
    }

}
