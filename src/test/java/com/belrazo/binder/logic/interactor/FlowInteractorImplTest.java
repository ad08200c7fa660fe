package com.belrazo.binder.logic.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A to-do's details work (complete, due date, comments) on the core, and a blank comment is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowInteractorImplTest {

    private final List<String> results = new ArrayList<>();

    /**
     * On failure the label gets the code appended, so a rejection with 400 is recorded as "blank
     * 400".
     */
    private Callback<Void> record(final String name) {
        return new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                results.add(name);
            }

            @Override
            public void onError(int errorCode, String message) {
                results.add(name + " " + errorCode);
            }
        };
    }

    @Test
    public void completesDatesAndCommentsATodo() {
        CoreTestSupport.start();
        CoreTestSupport.signUp("Tom", "flowday1");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Errands").getData().getString("board_id");
        String todoId = CoreTestSupport.send("CREATE_TODO", "board_id", binderId, "name", "Buy stamps").getData().getString("todo_id");
        // Only the to-do's id and its binder's id are set. That is enough for the interactor to
        // address it.
        TodoItem2 todo = new TodoItem2();
        todo.setId(todoId);
        todo.setObjectId(binderId);

        FlowInteractorImpl flow = new FlowInteractorImpl();
        flow.init(todo, null, null, null, null);
        flow.initialize(record("ready"));
        flow.completeTodo(true, record("completed"));
        flow.setDueDate(1767225600000L, record("due"));
        // A comment holding only a space must be refused with 400 while the three other calls
        // succeed.
        flow.sendCommentText(null, " ", null, null, record("blank"));
        // A single idle follows all four calls, so the results list shows the order in which their
        // callbacks ran.
        CoreTestSupport.idle();
        assertEquals("[ready, completed, due, blank 400]", results.toString());

        // A new object with the same ids reads the to-do's state back, checking that the changes
        // reached it and are not only held by the interactor.
        TodoItem2 reloaded = new TodoItem2();
        reloaded.setId(todoId);
        reloaded.setObjectId(binderId);
        assertTrue(reloaded.isCompleted());
        // The due time must come back exactly as it was set, in milliseconds.
        assertEquals(1767225600000L, reloaded.getDueTime());

        final List<Feed> activity = new ArrayList<>();
        flow.loadFeeds(new Callback<List<Feed>>() {
            @Override
            public void onCompleted(List<Feed> feeds) {
                activity.addAll(feeds);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        CoreTestSupport.idle();
        // Two feed entries are expected after the completion and the due-date change.
        assertEquals(2, activity.size());
        flow.cleanup();
        CoreTestSupport.stop();
    }
}
