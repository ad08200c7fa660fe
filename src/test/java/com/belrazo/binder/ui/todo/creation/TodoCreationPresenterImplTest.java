package com.belrazo.binder.ui.todo.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.account.ItemOperations;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.data.interactor.ItemOperationsImpl;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.UserBoard;

import app.config.sdk.protocol.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The to-do bar of a binder becomes ready, adds a to-do that the binder's to-do list hears at once, and shows the server's refusal of a blank one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TodoCreationPresenterImplTest {

    /**
     * Log of stub view callbacks in the order they were made.
     */
    private final List<String> events = new ArrayList<>();

    private final TodoCreationView bar = new TodoCreationView() {
        @Override public void showBotSuggestions(List<Bot> response) { }
        @Override public void showMemberSuggestions(List<BoardUser> response) { events.add("members " + response.size()); }
        @Override public void onStateChanged() { }
        @Override public void updateVisibility() { events.add("ready"); }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { events.add("error"); }
    };

    @Test
    public void addsATodoAndShowsTheRefusalOfABlankOne() {
        CoreTestSupport.start();
        CoreTestSupport.signUp("Tom", "tododay1");
        // A one-element array lets the lambda store the board id; it stays null until idling
        // delivers the reply.
        final String[] id = new String[1];
        Request req = new Request("CREATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("name", "Errands");
        SdkProvider.getSdk().requestAsync(req, (response, tag) -> id[0] = response.getData().getString("board_id"));
        CoreTestSupport.idle();
        // Only the board id is set on this UserBoard, and that is all initialize is given here.
        UserBoard binder = new UserBoard();
        binder.setBoardId(id[0]);

        TodoCreationPresenterImpl presenter = new TodoCreationPresenterImpl();
        presenter.initialize(binder);
        presenter.attachView(bar);
        CoreTestSupport.idle();
        // After attaching and idling, the presenter must accept input and must have asked the view
        // to update its visibility.
        assertTrue(presenter.canSend());
        assertTrue(events.contains("ready"));

        // the binder's to-do list (its own subscription) hears the new one
        Board board = new Board();
        // A Board with the same object id as the new binder; the subscription is made before
        // addTodo so the add event is heard.
        board.setObjectId(id[0]);
        ItemOperationsImpl todos = new ItemOperationsImpl();
        final List<String> names = new ArrayList<>();
        todos.subscribeBoard(board, new ItemOperations.ItemListener() {
            @Override
            public void onItemsAdded(List<TodoItem> items) {
                for (TodoItem todo : items) {
                    names.add(todo.getName());
                }
            }

            @Override public void onItemsChanged(List<TodoItem> items) { }
            @Override public void onItemsRemoved(List<TodoItem> items) { }
        });
        presenter.addTodo("Buy stamps", null);
        // A single space is sent as a to-do; the refusal reaches the view as showError, and names
        // must still hold only Buy stamps.
        presenter.addTodo(" ", null);
        CoreTestSupport.idle();
        assertTrue(events.contains("error"));
        assertEquals("[Buy stamps]", names.toString());
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
