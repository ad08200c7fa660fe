/*
 * Holds one BubbleTagData taken from the arguments in onCreate, shows its text in an input when
 * the view is made, and on Done writes the trimmed input back into it before returning it. The
 * bubble is set before any view exists, so onViewCreated and onClick can rely on it being
 * non-null.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Changes an audio bubble's caption. Done returns the bubble, changed, as the result under
 * "BubbleTagData"; Cancel goes back without a result.
 */
public class BubbleEditFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener {

    private BubbleTagData bubble;
    private EditText textInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or no "BubbleTagData" entry in them, an empty new bubble is used, so
        // Done still returns one.
        bubble = getArguments() != null ? (BubbleTagData) getArguments().getParcelable("BubbleTagData") : null;
        if (bubble == null) {
            bubble = new BubbleTagData();
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Audio_Bubble);
                actionbar.setLeftButtonText(R.string.Cancel);
                actionbar.setRightButtonText(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            // Going back sets no result, so the caller sees no changed bubble.
            NavigationUtils.goBack(getActivity());
        } else if (id == R.id.btn_right_text) {
            // Leading and trailing whitespace is dropped, so "  hello " is saved as "hello" and an
            // all-space entry becomes an empty caption.
            bubble.text = textInput.getText().toString().trim();
            Intent data = new Intent();
            data.putExtra("BubbleTagData", bubble);
            // RESULT_OK with the "BubbleTagData" extra is what the caller reads back.
            NavigationUtils.finishWithResult(getActivity(), Activity.RESULT_OK, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_bubble_edit, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textInput = (EditText) view.findViewById(R.id.et_bubble_text);
        // The input starts from the bubble's current caption, which is null for a newly made
        // bubble.
        textInput.setText(bubble.text);
    }
}
