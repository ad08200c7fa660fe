package com.belrazo.binder.ui.flow.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.data.interactor.ItemOperationsImpl;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Copy to and Move of a to-do's details screen, with the binder the picker answers (bus event 180). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TodoPresenterTest {

    /**
     * The list is never cleared, so the checks after the move also see the calls made during the
     * copy.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Subscribes to the binder, loads its to-dos and collects their names in the order delivered,
     * then cleans up; if loading fails, the list comes back empty.
     */
    private List<String> todos(String binderId) {
        Board board = new Board();
        board.setObjectId(binderId);
        ItemOperationsImpl items = new ItemOperationsImpl();
        items.subscribeBoard(board, null);
        final List<String> names = new ArrayList<>();
        items.loadItems(new Callback<List<TodoItem>>() {
            @Override
            public void onCompleted(List<TodoItem> data) {
                for (TodoItem todo : data) {
                    names.add(todo.getName());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        CoreTestSupport.idle();
        items.cleanup();
        return names;
    }

    @Test
    public void copiesAndMovesATodoToThePickedBinder() {
        CoreTestSupport.start();
        CoreTestSupport.signUp("Tom", "flowday3");
        String from = CoreTestSupport.send("CREATE_BOARD", "name", "Errands").getData().getString("board_id");
        // The second binder's user-board id is read from "id", not "board_id", because UserBoard
        // is built from that id.
        String userBoardId = CoreTestSupport.send("CREATE_BOARD", "name", "Weekend").getData().getString("id");
        UserBoard target = new UserBoard(SdkProvider.getSdkService().getSdkVersion(), userBoardId);
        String todoId = CoreTestSupport.send("CREATE_TODO", "board_id", from, "name", "Buy stamps").getData().getString("todo_id");
        TodoItem3 todo = new TodoItem3();
        todo.setId(todoId);
        todo.setObjectId(from);

        TodoPresenter presenter = new TodoPresenter();
        // initialize is given null; the to-do is supplied on the next line with setTodoItem
        // instead.
        presenter.initialize(null);
        presenter.setTodoItem(todo);
        presenter.attachView((TodoView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TodoView.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    // An InvocationHandler that returns null for a method returning primitive
                    // boolean would throw NullPointerException, so false is returned for those
                    // methods.
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        CoreTestSupport.idle();

        presenter.transferTodo(false);
        // The picked binder reaches the presenter as a bus event with code 180 that carries the
        // target.
        EventBusHolder.getBus().post(new BusEvent(target, 180));
        CoreTestSupport.idle();
        assertTrue(calls.contains("openSelectBinder"));
        assertTrue(calls.contains("onForwardSuccess"));
        // A copy puts "Buy stamps" in the target binder and, as the next check shows, leaves it in
        // the source.
        assertEquals("[Buy stamps]", todos(target.getBoardId()).toString());
        assertEquals("[Buy stamps]", todos(from).toString());

        presenter.transferTodo(true);
        EventBusHolder.getBus().post(new BusEvent(target, 180));
        CoreTestSupport.idle();
        assertTrue(calls.contains("onMoveSuccess"));
        assertTrue(calls.contains("closeView"));
        // The target now holds two entries, the earlier copy and the moved to-do, while the source
        // holds none.
        assertEquals("[Buy stamps, Buy stamps]", todos(target.getBoardId()).toString());
        assertEquals("[]", todos(from).toString());
        // The presenter is cleaned up before the core stops.
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
