/*
 * First step of creating a category: the user types a name, and Next opens AddBindersFragment with
 * that name in its arguments under initial_topic. Cancel finishes the activity, and an empty name
 * keeps the user on this screen. The keyboard opens as soon as the view is created.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class CreateCategoryFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener {
    public static String createCategoryTag = "create_category_fragment";
    private EditText nameEditText;

    /**
     * Finishes the host activity; the Cancel button calls this.
     */
    public void hideKeyboard() {
        NavigationUtils.finishActivity(getActivity());
    }

    public void goToAddBinders() {
        String name = nameEditText.getText().toString();
        if (TextUtils.isEmpty(name)){
            return;
        }
        // The keyboard is hidden before the next fragment is shown, so it is closed when that
        // fragment appears.
        KeyboardUtils.hideKeyboard(getActivity(), nameEditText);
        AddBindersFragment addBindersFragment = new AddBindersFragment();
        Bundle args = new Bundle();
        args.putString("initial_topic", name);
        NavigationUtils.showFragment(getActivity(), addBindersFragment, args, true, "category_add_binders_fragment");
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean hasOnlyCustomView) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.create_category);
                actionBarView.setLeftButtonText(R.string.Cancel);
                actionBarView.setRightButtonText(R.string.Next);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Left is Cancel and right is Next, as set in getActionBarConfig.
        if (R.id.btn_left_text == id) {
            hideKeyboard();
        } else if (R.id.btn_right_text == id) {
            goToAddBinders();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_create_category, container, false);
        return mRootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEditText = (EditText) view.findViewById(R.id.et_topic);
        // Showing the keyboard again in a posted runnable makes that call run after the view has
        // been attached and laid out. The direct call at the end of this method may come too early
        // for that.
        nameEditText.post(new Runnable() {
            @Override
            public void run() {
                if (nameEditText != null) {
                    KeyboardUtils.showKeyboard(getActivity(), nameEditText);
                }
            }
        });

        TextView required = (TextView) view.findViewById(R.id.tv_required);
        // Builds the label as an opening parenthesis, the Required string and a closing
        // parenthesis.
        required.setText(String.format("%s%s%s", "(", getResources().getString(R.string.Required), ")"));
        KeyboardUtils.showKeyboard(getActivity(), nameEditText);
    }
}
