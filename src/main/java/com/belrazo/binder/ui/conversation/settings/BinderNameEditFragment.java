/*
 * Single-field editor for a binder's name, opened by BinderInfoEditFragment with the current name
 * in the "binder_name" argument. The field is prefilled in onViewCreated. A click on
 * btn_right_text saves a non-empty name by calling updateName on the target fragment, hides the
 * keyboard and goes back; btn_left_text only goes back.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class BinderNameEditFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {

    private EditText nameEditor;

    /**
     * Returns "" rather than null when no name is stored; it expects arguments to be set.
     */
    private String getInitialName() {
        Bundle data = super.getArguments();
        String initialName = data.getString("binder_name", "");
        if (initialName == null) {
            initialName = "";
        }
        return initialName;
    }

    /**
     * An empty field is ignored and the screen stays open. Otherwise the target is cast without a
     * check, so it must be the BinderInfoEditFragment set by renameConversation; the keyboard is
     * hidden before leaving.
     */
    private void saveName() {

        String name = nameEditor.getText().toString();

        if (TextUtils.isEmpty(name)) {
            return;
        }

        BinderInfoEditFragment binderEditor = (BinderInfoEditFragment) getTargetFragment();
        binderEditor.updateName(name);
        KeyboardUtils.hideKeyboard(getActivity(), nameEditor);
        onClose();
    }

    protected void onClose() {
        final FragmentActivity activity = getActivity();
        NavigationUtils.goBack(activity);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean landscape) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setLeftButtonText(R.string.Back);
                actionBar.setRightButtonText(R.string.Done);
                actionBar.setTitle(getString(R.string.Topic));
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            saveName();
        } else if (R.id.btn_left_text == id) {
            onClose();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_binder_name_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The field is refilled from the arguments each time the view is created.
        nameEditor = view.findViewById(R.id.et_name);
        nameEditor.setText(getInitialName());
    }
}
