/*
 * Gathers the signed-in user's to-dos by walking each binder that retrieveBinders returns.
 * initialize creates the BinderRepositoryImpl that both loads go through, so it has to run first.
 * Each load then builds, for every binder, a Board holding just that binder's id, and joins that
 * board's assign-to-me or created-by-me to-dos into one list for the callback.
 */
package com.belrazo.binder.data.account;

import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads each of the user's binders' "assign to me" and "created by me" to-do lists.
 */
public class TodoRepositoryImpl implements TodoRepository {

    private BinderRepositoryImpl binders;

    @Override
    public void initialize() {
        binders = new BinderRepositoryImpl();
    }

    @Override
    public void loadAssignToMe(Callback<List<TodoItem>> callback) {
        load(true, callback);
    }

    @Override
    public void loadCreatedByMe(Callback<List<TodoItem>> callback) {
        load(false, callback);
    }

    /**
     * assignedToMe picks which of each board's two lists is read, and the results are joined in
     * the order the collection yields the binders: two binders with 2 and 3 to-dos give one list
     * of 5. A null collection gives an empty list rather than an error.
     */
    private void load(final boolean assignedToMe, final Callback<List<TodoItem>> callback) {
        binders.retrieveBinders(true, new Callback<Collection<UserBoard>>() {
            @Override
            public void onCompleted(Collection<UserBoard> userBoards) {
                List<TodoItem> todos = new ArrayList<>();
                if (userBoards != null) {
                    for (UserBoard userBoard : userBoards) {
                        Board board = new Board();
                        board.setObjectId(userBoard.getBoardId());
                        todos.addAll(assignedToMe ? board.getAssignToMeTodos() : board.getCreatedByMeTodos());
                    }
                }
                if (callback != null) {
                    callback.onCompleted(todos);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }
}
