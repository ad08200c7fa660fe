package com.belrazo.binder.ui.flow.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.logic.interactor.FlowInteractorImpl;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ReplyVo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** T2: a to-do's details screen (opened with the to-do, as My To-Dos does) shows it, its check box completes it and a comment typed there joins its activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TodoDetailsFragmentTest {

    @Test
    public void showsAndCompletesATodo() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Tom", "flowday2");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Errands").getData().getString("board_id");
        String todoId = CoreTestSupport.send("CREATE_TODO", "board_id", binderId, "name", "Buy stamps").getData().getString("todo_id");
        TodoItem3 todo = new TodoItem3();
        todo.setId(todoId);
        todo.setObjectId(binderId);
        TodoItem2 flow = new TodoItem2();
        flow.setId(todoId);
        flow.setObjectId(binderId);
        ReplyVo todoVo = new ReplyVo();
        todoVo.applyEntity(todo);
        Bundle args = new Bundle();
        args.putParcelable("BinderTodoVO", Parcels.wrap(todoVo));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, TodoDetailsFragment.class.getName())
                .putExtra(NavigationUtils.EXTRA_ARGS, args);
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();

        assertEquals("Buy stamps", ((TextView) activity.findViewById(R.id.tv_todo_name)).getText().toString());
        ((CheckBox) activity.findViewById(R.id.cb_todo_completed)).setChecked(true);
        CoreTestSupport.idle();
        TodoItem3 reloaded = new TodoItem3();
        reloaded.setId(todoId);
        reloaded.setObjectId(binderId);
        assertTrue(reloaded.isCompleted());

        ((EditText) activity.findViewById(R.id.et_flow_input)).setText("Post office closes at 5");
        activity.findViewById(R.id.btn_flow_send).performClick();
        CoreTestSupport.idle();
        FlowInteractorImpl activityOfTodo = new FlowInteractorImpl();
        activityOfTodo.init(flow, null, null, null, null);
        activityOfTodo.initialize(null);
        final List<String> comments = new ArrayList<>();
        activityOfTodo.loadFeeds(new Callback<List<Feed>>() {
            @Override
            public void onCompleted(List<Feed> feeds) {
                for (Feed feed : feeds) {
                    if (feed.getFeedType() == 102) {
                        comments.add(feed.getComment().getText());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        CoreTestSupport.idle();
        assertEquals("[Post office closes at 5]", comments.toString());
        CoreTestSupport.stop();
    }
}
