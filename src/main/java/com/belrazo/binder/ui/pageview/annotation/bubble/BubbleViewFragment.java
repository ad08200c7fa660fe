/*
 * Shows the caption of one audio bubble on a read-only screen whose action bar has only a Close
 * button, and Close finishes the hosting activity. onCreate reads the bubble from the arguments
 * and falls back to an empty BubbleTagData, so onViewCreated can set the caption without a null
 * check on the bubble.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * An audio bubble of a shared page, read-only: its caption. The bubble comes in the arguments under
 * "BubbleTagData".
 */
public class BubbleViewFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener {

    protected BubbleTagData bubble;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParcelable is only reached when arguments exist; a missing key also yields null,
        // which the next check replaces.
        bubble = getArguments() != null ? (BubbleTagData) getArguments().getParcelable("BubbleTagData") : null;
        if (bubble == null) {
            // An empty bubble keeps onViewCreated from dereferencing null; the caption is then
            // whatever BubbleTagData's no-argument constructor leaves in text.
            bubble = new BubbleTagData();
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Audio_Bubble);
                actionbar.hideLeftButton();
                actionbar.setRightButtonText(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the right text button (Close) is handled, because the config above hides the left
        // button.
        if (v.getId() == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_bubble_view, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_bubble_text)).setText(bubble.text);
    }
}
