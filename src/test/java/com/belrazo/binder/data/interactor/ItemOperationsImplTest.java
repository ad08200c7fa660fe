package com.belrazo.binder.data.interactor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.data.account.TodoRepositoryImpl;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem3;

import app.config.sdk.protocol.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** T1/T3: a binder's to-dos are created (a blank title is refused) and listed; the user's own list spans binders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemOperationsImplTest {

    private final List<String> results = new ArrayList<>();

    private <T> Callback<T> record(final String what) {
        return new Callback<T>() {
            @Override
            public void onCompleted(T data) {
                results.add(what + " ok");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                results.add(what + " " + errorCode);
            }
        };
    }

    @Before
    public void signUp() {
        CoreTestSupport.start();
        CoreTestSupport.signUp("Tess", "garden42");
    }

    @After
    public void stop() {
        CoreTestSupport.stop();
    }

    private Board newBinder(String name) {
        final String[] id = new String[1];
        Request req = new Request("CREATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("name", name);
        SdkProvider.getSdk().requestAsync(req, (response, tag) -> id[0] = response.getData().getString("board_id"));
        CoreTestSupport.idle();
        Board board = new Board();
        board.setObjectId(id[0]);
        return board;
    }

    private static List<String> names(List<TodoItem> todos) {
        List<String> names = new ArrayList<>();
        for (TodoItem todo : todos) {
            names.add(todo.getName());
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void createsListsAndRefusesABlankTitle() {
        ItemOperationsImpl todos = new ItemOperationsImpl();
        todos.subscribeBoard(newBinder("Garden"), null);
        todos.createItem("Buy seeds", null, null, this.<TodoItem3>record("seeds"));
        todos.createItem("Water roses", "before noon", null, this.<TodoItem3>record("roses"));
        todos.createItem("  ", null, null, this.<TodoItem3>record("blank"));
        CoreTestSupport.idle();
        assertEquals("[seeds ok, roses ok, blank 400]", results.toString());

        final List<TodoItem> listed = new ArrayList<>();
        todos.loadItems(new Callback<List<TodoItem>>() {
            @Override
            public void onCompleted(List<TodoItem> data) {
                listed.addAll(data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        CoreTestSupport.idle();
        assertEquals("[Buy seeds, Water roses]", names(listed).toString());

        ItemOperationsImpl other = new ItemOperationsImpl();
        other.subscribeBoard(newBinder("Kitchen"), null);
        other.createItem("Fix tap", null, null, this.<TodoItem3>record("tap"));
        CoreTestSupport.idle();
        final List<TodoItem> mine = new ArrayList<>();
        TodoRepositoryImpl repository = new TodoRepositoryImpl();
        repository.initialize();
        repository.loadCreatedByMe(new Callback<List<TodoItem>>() {
            @Override
            public void onCompleted(List<TodoItem> data) {
                mine.addAll(data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        CoreTestSupport.idle();
        assertEquals("[Buy seeds, Fix tap, Water roses]", names(mine).toString());
    }
}
