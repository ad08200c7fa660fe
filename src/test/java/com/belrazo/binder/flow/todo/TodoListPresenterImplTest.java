/*
 * Checks the to-do lists. It makes to-dos in two binders, some assigned to the user, and checks
 * the presenter's "assigned to me" and "created by me" filters. Next, it opens My To Dos from the
 * launcher's search screen. There it ticks one to-do and checks that the to-do moves to the last
 * row, checked. Tapping another must open it in its binder. myTodos walks from the splash screen
 * to that list and stores the home screen and search activity it passes, which the first test then
 * uses. The second test reaches My To Dos from the home screen's Mentions page instead.
 */
package com.belrazo.binder.flow.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.data.interactor.ItemOperationsImpl;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.search.global.GlobalSearchActivity;
import com.belrazo.binder.ui.splash.SplashActivity;

import app.config.sdk.protocol.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * "assigned to me" lists only the to-dos that mention the user, "created by me" all the user made, across binders;
 * My To Dos (from the launcher: Search, My To Dos) lists both, each once, and one ticked there stays, done, last; one
 * tapped there opens in its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoListPresenterImplTest {

    /**
     * Sorted on each showTodos call, so the assertions compare names without regard to the
     * presenter's order.
     */
    private final List<String> shown = new ArrayList<>();
    /**
     * Set by each myTodos call. The test later delivers the search screen's started intent to this
     * controller with newIntent.
     */
    private ActivityController<MainActivity> homeScreen;
    private Activity search;

    private final TodoListView view = new TodoListView() {
        @Override
        public void showTodos(List<TodoItem> todos) {
            shown.clear();
            for (TodoItem todo : todos) {
                shown.add(todo.getName());
            }
            Collections.sort(shown);
        }

        @Override public void hideRefreshing() { }
        @Override public void showFlowDetail(UserBoard binder, TodoItem todo) { }
        @Override public void showTodoDetail(TodoItem3 todo) { }
        @Override public void showItemDeleted() { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    /**
     * Creates a binder named name and returns an ItemOperationsImpl subscribed to it, so
     * createItem adds to-dos in that binder.
     */
    private ItemOperationsImpl todosOf(String name) {
        final String[] id = new String[1];
        Request req = new Request("CREATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("name", name);
        // The board id comes back through the callback, hence the one-element array.
        SdkProvider.getSdk().requestAsync(req, (response, tag) -> id[0] = response.getData().getString("board_id"));
        CoreTestSupport.idle();
        Board board = new Board();
        board.setObjectId(id[0]);
        ItemOperationsImpl todos = new ItemOperationsImpl();
        todos.subscribeBoard(board, null);
        return todos;
    }

    @Test
    public void myTodosSpanBinders() {
        CoreTestSupport.signUp("Ada", "mytodos1");
        List<String> me = Collections.singletonList(AppSession.getInstance().getCurrentUser().getUserId());
        ItemOperationsImpl home = todosOf("Home");
        // The third argument lists the assignees. "Someday" has none, so only the created-by-me
        // filter should include it.
        home.createItem("Pay rent", null, me, null);
        home.createItem("Someday", null, null, null);
        // A second binder, so each filter is shown to gather to-dos from more than one binder.
        todosOf("Work").createItem("Send report", null, me, null);
        CoreTestSupport.idle();

        TodoListPresenterImpl presenter = new TodoListPresenterImpl();
        presenter.initWithFilter("type_assign_to_me");
        presenter.attachView(view);
        CoreTestSupport.idle();
        assertEquals("[Pay rent, Send report]", shown.toString());
        presenter.cleanup();

        TodoListPresenterImpl created = new TodoListPresenterImpl();
        created.initWithFilter("type_create_by_me");
        created.attachView(view);
        CoreTestSupport.idle();
        // All three to-dos were made by the user, so this list includes "Someday", which the
        // assigned filter left out.
        assertEquals("[Pay rent, Send report, Someday]", shown.toString());
        created.cleanup();

        // My To Dos lists each once: those assigned to the user and those the user made
        RecyclerView rows = myTodos();
        // Three rows, although "Pay rent" and "Send report" match both filters, so neither is
        // listed twice.
        assertEquals(3, rows.getAdapter().getItemCount());
        // The row is found by its text, and its checkbox is looked up on the text view's parent.
        CheckBox payRent = (CheckBox) ((View) CoreTestSupport.shown(rows, "Pay rent").getParent())
                .findViewById(R.id.chk_todo_completed);
        payRent.performClick();
        CoreTestSupport.idle();
        // The list is opened again from the launcher so that it is rebuilt after the tick.
        rows = myTodos();
        assertEquals(3, rows.getAdapter().getItemCount());
        // Position 2 is the last of the three rows.
        View last = rows.getLayoutManager().findViewByPosition(2);
        assertTrue(CoreTestSupport.texts(last).contains("Pay rent"));
        assertTrue(((CheckBox) last.findViewById(R.id.chk_todo_completed)).isChecked());

        // a to-do tapped there opens in its binder: the home screen hears the searched binder and opens the to-do
        CoreTestSupport.tap(search, "Send report");
        // The intent the search screen started is delivered to the existing home screen, which
        // then opens the binder and the to-do.
        homeScreen.newIntent(shadowOf(search).getNextStartedActivity());
        CoreTestSupport.follow(BinderActivity.class);
        assertTrue(CoreTestSupport.texts(CoreTestSupport.follow(MXStackActivity.class).getWindow().getDecorView())
                .contains("Send report"));
        CoreTestSupport.stop();
    }

    /** Highlights, My To Dos: a to-do tapped there opens its details (not "This item has been deleted."). */
    @Test
    public void todoTappedOnHighlightsOpensItsDetails() {
        CoreTestSupport.signUp("Ada", "mytodos2");
        List<String> me = Collections.singletonList(AppSession.getInstance().getCurrentUser().getUserId());
        todosOf("Home").createItem("Pay rent", null, me, null);
        CoreTestSupport.idle();
        MainActivity home = CoreTestSupport.openHome();
        ((ViewPager) home.findViewById(R.id.tabContent)).setCurrentItem(1);
        CoreTestSupport.idle();
        CoreTestSupport.tap(home, "Mentions");
        CoreTestSupport.tap(home, "My To Dos");
        CoreTestSupport.tap(home, "Pay rent");
        // The to-do's details must show its name. Per the test's description, "This item has been
        // deleted." must not appear instead.
        assertTrue(CoreTestSupport.texts(CoreTestSupport.follow(MXStackActivity.class).getWindow().getDecorView())
                .contains("Pay rent"));
        CoreTestSupport.stop();
    }

    /** The launcher's home screen, Search, My To Dos: its rows. */
    private RecyclerView myTodos() {
        // Each call starts a new splash and home screen and replaces homeScreen and search.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        CoreTestSupport.idle();
        // The home screen is built from the intent the splash screen started, as if the app had
        // been launched.
        homeScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        CoreTestSupport.idle();
        homeScreen.get().findViewById(R.id.global_search_button).performClick();
        search = CoreTestSupport.follow(GlobalSearchActivity.class);
        CoreTestSupport.tap(search, "My To Dos");
        return search.findViewById(R.id.rv_todo_list);
    }
}
