/*
 * Shows the to-do list from MyTodosFragment inside its own layout, with a custom action bar whose
 * left text button pops the back stack.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.binder.ui.todo.MyTodosFragment;
import com.belrazo.sdk.R;

public class EmbedTaskListFragment extends MyTodosFragment {
    private void goBack() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left_text) {
            goBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_embed_task_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setBackgroundResource(R.color.middlegray);

        //for ActionBar menu
        ViewStub actionBarStub = (ViewStub) view.findViewById(R.id.stub_actionbar);
        // The action bar comes from a ViewStub inflated here, before the superclass's
        // onViewCreated runs, and its title is set to the to-do label.
        View rootView = actionBarStub.inflate();
        View cancelBtn = rootView.findViewById(R.id.btn_left_text);
        cancelBtn.setOnClickListener(this);

        TextView title = (TextView) rootView.findViewById(R.id.tv_title);
        title.setText(R.string.My_To_Dos);

        super.onViewCreated(view, savedInstanceState);
    }
}
