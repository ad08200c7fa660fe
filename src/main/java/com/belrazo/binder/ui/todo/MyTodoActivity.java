package com.belrazo.binder.ui.todo;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Activity to display MyTasks
 */
public class MyTodoActivity extends MXStackActivity {
    private MyTodosFragment todoFragment;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // savedInstanceState is non-null when there is fragment stack saved from the previous instance of this activity.
            todoFragment = new MyTodosFragment();
            // The tag lets the restore branch find this same fragment after the activity is
            // recreated.
            super.push(todoFragment, "tag_task_list");
        } else {
            todoFragment = (MyTodosFragment) super.findFragmentByTag("tag_task_list");
        }
    }

    @Override
    public void onBackPressed() {
        // A null fragment counts as not consuming the event, so the default back handling runs.
        if (! (todoFragment != null ? todoFragment.consumeBack() : false)) {
            super.onBackPressed();
        }
    }
}
