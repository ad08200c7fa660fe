package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.account.BinderService;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.DefaultBinderService;
import com.belrazo.binder.account.FeedManager;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.ReferenceFileList;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.flow.FlowPresenter;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

/**
 * The to-do details screen: the flow work of FlowPresenter on the to-do, plus copy or move it to
 * another binder (the binder picker answers with bus event 180) and delete it.
 */
public class TodoPresenter extends FlowPresenter<TodoView, TodoItem3> {
    private static final String TAG = "TodoPresenter";
    private static final int EVENT_BINDER_SELECTED = 180;

    private boolean moving;
    /** Set while this screen's binder picker is open: only then is event 180 this screen's answer. */
    private boolean transferring;
    private boolean fromTab;

    /**
     * The to-do to show. Its flow (comments, attachments, fields) is the to-do itself.
     */
    public void setTodoItem(TodoItem3 todo) {
        baseObject = todo;
        if (todo != null) {
            sourceTodo = new TodoItem2();
            sourceTodo.setId(todo.getId());
            sourceTodo.setObjectId(todo.getBinderId());
            // Opened with the to-do alone (no flow), initialize made no chat service: the to-do's
            // comments go through one on its binder, as initialize makes for a flow.
            if (chatService == null) {
                board = new Board();
                board.setObjectId(todo.getBinderId());
                chatService = new FeedManager();
                chatService.subscribeMessages(board, this);
            }
        }
    }

    /** Whether the screen was opened from the to-do tab of the binder. */
    public void setFromTag(boolean fromTab) {
        this.fromTab = fromTab;
    }

    @Override
    public void attachView(TodoView v) {
        super.attachView(v);
        if (view != null && baseObject != null) {
            view.onTodoUpdated(baseObject);
            view.setReminderDate(baseObject.getMyReminderTime());
        }
    }

    /** The to-do changed (a field set here): the header card shows it again. */
    @Override
    public void onFlowTodoUpdated() {
        super.onFlowTodoUpdated();
        if (view != null) {
            view.updateUI();
        }
    }

    public void transferTodo(boolean isMove) {
        moving = isMove;
        transferring = true;
        if (view != null) {
            view.openSelectBinder(isMove);
        }
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        if (!transferring || event.getCode() != EVENT_BINDER_SELECTED || !(event.getPayload() instanceof UserBoard)
                || baseObject == null) {
            return;
        }
        transferring = false;
        final boolean move = moving;
        final BinderService service = new DefaultBinderService();
        service.subscribePage(baseObject, null);
        showProgress();
        service.removeMember((UserBoard) event.getPayload(), new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                hideProgress();
                if (view == null) {
                    service.cleanup();
                    return;
                }
                if (move) {
                    view.onMoveSuccess();
                    deleteTodo(service);
                } else {
                    view.onForwardSuccess();
                    service.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "copy to-do: errorCode={}, message={}", errorCode, message);
                hideProgress();
                service.cleanup();
                if (view != null) {
                    view.onUploadError(errorCode, message);
                }
            }
        });
    }

    public void deleteTodo() {
        if (baseObject == null) {
            return;
        }
        BinderService service = new DefaultBinderService();
        service.subscribePage(baseObject, null);
        deleteTodo(service);
    }

    private void deleteTodo(final BinderService service) {
        service.deleteAll(new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                service.cleanup();
                if (view != null) {
                    view.closeView();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "delete to-do: errorCode={}, message={}", errorCode, message);
                service.cleanup();
                if (view != null) {
                    view.onUploadError(errorCode, message);
                }
            }
        });
    }

    public void deleteAttachment(TodoReference ref) {
        ReferenceFileList item = new ReferenceFileList();
        item.setId(ref.getId());
        item.setObjectId(ref.getObjectId());
        deleteAttachment(item);
    }
}
