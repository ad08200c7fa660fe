package com.belrazo.binder.ui.todo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.TodoController;

/**
 * Activity the container for TodoDetailsFragment.
 */
public class TodoDetailActivity extends BaseActivity implements View.OnClickListener,
        TodoController.TodoDetailActionListener {

    private ActionBarView actionBar;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            finish();
        }
    }

    @Override
    public void onClose() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_todo_detail);

        actionBar = (ActionBarView) findViewById(R.id.action_bar);
        actionBar.hideLeftButton();
        actionBar.showRightButton();
        actionBar.setRightButtonText(R.string.Close);
        actionBar.setOnClickListener(this);

        TodoDetailsFragment fragment = (TodoDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A fragment found in content_frame after recreation is reused, and this activity is not
        // set as its listener again.
        if (fragment == null) {
            Bundle extras = getIntent().getExtras();
            // Without extras no fragment is added and the title stays unset, leaving a screen with
            // only Close.
            if (extras == null) {
                return;
            }

            actionBar.setTitle(R.string.ToDo_Info);

            fragment = new TodoDetailsFragment();
            fragment.setTodoDetailActionListener(this);
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, extras, R.id.content_frame);
        }
    }

}
