package com.belrazo.binder.ui.flow.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ReplyVo;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * A to-do's details screen (opened with the to-do, as My To-Dos does) shows it, a comment typed there shows in its
 * activity at once, the member picked from the assignee row is its assignee, and its check box completes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TodoDetailsFragmentTest {

    @Test
    public void showsAndCompletesATodo() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Tom", "flowday2");
        // The binder's id comes from the "board_id" field of the reply; the to-do is created in
        // that binder on the next line.
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Errands").getData().getString("board_id");
        String todoId = CoreTestSupport.send("CREATE_TODO", "board_id", binderId, "name", "Buy stamps").getData().getString("todo_id");
        MXStackActivity activity = openTodo(binderId, todoId).get();

        assertEquals("Buy stamps", ((TextView) activity.findViewById(R.id.tv_todo_name)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_flow_input)).setText("Post office closes at 5");
        activity.findViewById(R.id.btn_flow_send).performClick();
        CoreTestSupport.idle();
        // The search covers the whole decor view, so the comment counts as shown wherever the
        // activity list puts it.
        assertTrue(find(activity.getWindow().getDecorView(), "Post office closes at 5") != null);

        // the assignee row opens the picker; the member picked is the to-do's assignee
        activity.findViewById(R.id.tv_todo_assignee).performClick();
        // The assignee row starts the picker through an intent; building an MXStackActivity from
        // that same intent runs the picker the way the app would.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        MXStackActivity picker = Robolectric.buildActivity(MXStackActivity.class, asked).setup().get();
        CoreTestSupport.idle();
        ((ListView) find(picker.getWindow().getDecorView(), null)).performItemClick(null, 1, 1);
        // The picker's result code and intent are handed back to the details screen as the result
        // for the intent it started.
        shadowOf(activity).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        CoreTestSupport.idle();
        assertEquals("Tom Test", ((TextView) activity.findViewById(R.id.tv_todo_assignee)).getText().toString());

        ((CheckBox) activity.findViewById(R.id.cb_todo_completed)).setChecked(true);
        CoreTestSupport.idle();
        TodoItem3 reloaded = new TodoItem3();
        reloaded.setId(todoId);
        reloaded.setObjectId(binderId);
        assertTrue(reloaded.isCompleted());
        CoreTestSupport.stop();
    }

    /** The More menu of an editable to-do offers Move to, which opens the binder picker without the current binder. */
    @Test
    public void moreMenuMovesATodo() {
        // openNewTodo signs up, creates the binder and the to-do, and returns the controller, so
        // the test can later run the pause, stop and destroy steps itself.
        ActivityController<MXStackActivity> screen = openNewTodo();
        MXStackActivity activity = screen.get();

        activity.findViewById(R.id.btn_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem move = null;
        // Every menu item is checked by title; if more than one were titled "Move to", the last
        // one would be kept.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if ("Move to".equals(menu.getMenu().getItem(i).getTitle().toString())) {
                move = menu.getMenu().getItem(i);
            }
        }
        assertNotNull(move);
        // The shadow's click listener is called directly with the found item, because the popup is
        // not clicked through views.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(move);
        Bundle picker = shadowOf(activity).getNextStartedActivity().getBundleExtra(NavigationUtils.EXTRA_ARGS);
        // The default passed is true, so the check fails both when the flag is true and when the
        // key is missing.
        assertFalse(picker.getBoolean("show_current_binder", true));
        screen.pause().stop().destroy();
        CoreTestSupport.stop();
    }

    /** The user's own comment, long-pressed in the details, offers Edit, and the edited text replaces it. */
    @Test
    public void ownCommentCanBeEdited() {
        ActivityController<MXStackActivity> screen = openNewTodo();
        MXStackActivity activity = screen.get();
        ((EditText) activity.findViewById(R.id.et_flow_input)).setText("Post office closes at 5");
        activity.findViewById(R.id.btn_flow_send).performClick();
        CoreTestSupport.idle();

        find(activity.getWindow().getDecorView(), "Post office closes at 5").performLongClick();
        CoreTestSupport.idle();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The position of "Edit" among the dialog's texts is used as the list position, which
        // assumes the dialog shows only its item texts, in list order.
        int edit = CoreTestSupport.texts(menu).indexOf("Edit");
        assertTrue(edit >= 0);
        ListView items = (ListView) find(menu, null);
        // The position is passed as both the position and the id, as the list's click listener
        // expects.
        items.performItemClick(items.getChildAt(edit), edit, edit);
        CoreTestSupport.idle();
        ((EditText) activity.findViewById(R.id.et_msg_input)).setText("Post office closes at 6");
        activity.findViewById(R.id.tv_save).performClick();
        CoreTestSupport.idle();
        // All texts under the recycler view are joined into one string, so a match on the edited
        // text anywhere in the list passes.
        assertTrue(CoreTestSupport.texts(activity.findViewById(R.id.recyclerView)).toString().contains("Post office closes at 6"));
        screen.pause().stop().destroy();
        CoreTestSupport.stop();
    }

    /** Tom's new to-do "Buy stamps" in his binder "Errands", its details screen open. */
    private static ActivityController<MXStackActivity> openNewTodo() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Tom", "flowday2");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Errands").getData().getString("board_id");
        return openTodo(binderId,
                CoreTestSupport.send("CREATE_TODO", "board_id", binderId, "name", "Buy stamps").getData().getString("todo_id"));
    }

    /** The to-do's details screen, opened with the to-do alone (as My To-Dos does). */
    private static ActivityController<MXStackActivity> openTodo(String binderId, String todoId) {
        TodoItem3 todo = new TodoItem3();
        todo.setId(todoId);
        todo.setObjectId(binderId);
        ReplyVo todoVo = new ReplyVo();
        // The ReplyVo carries only the ids set on the to-do, so the screen has to load the rest,
        // as it does when opened from My To-Dos.
        todoVo.applyEntity(todo);
        Bundle args = new Bundle();
        // Parcels.wrap turns the plain ReplyVo into a Parcelable under the key the fragment reads.
        args.putParcelable("BinderTodoVO", Parcels.wrap(todoVo));
        // MXStackActivity hosts whichever fragment class EXTRA_FRAGMENT names and hands it the
        // EXTRA_ARGS bundle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, TodoDetailsFragment.class.getName())
                .putExtra(NavigationUtils.EXTRA_ARGS, args);
        // setup moves the activity through create, start and resume, and the idle that follows
        // lets the fragment finish loading.
        ActivityController<MXStackActivity> screen = Robolectric.buildActivity(MXStackActivity.class, intent).setup();
        CoreTestSupport.idle();
        return screen;
    }

    /** The first view under v that is a list (text null) or shows the text. */
    private static View find(View v, String text) {
        // A null text matches the first ListView; otherwise only a TextView, EditText included,
        // whose text equals the given one exactly.
        if (text == null ? v instanceof ListView : v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The loop runs only for view groups and stops at the first match, so the search is
        // pre-order and depth-first, and null means no view matched.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
