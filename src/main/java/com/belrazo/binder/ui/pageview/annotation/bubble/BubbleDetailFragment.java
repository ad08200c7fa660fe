package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * An audio bubble this user may change: shown as BubbleViewFragment does, with Edit opening
 * BubbleEditFragment on the same bubble (which returns the changed bubble as this screen's result).
 */
public class BubbleDetailFragment extends BubbleViewFragment {

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Audio_Bubble);
                actionbar.setLeftButtonText(R.string.Close);
                actionbar.setRightButtonText(R.string.Edit);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            NavigationUtils.finishActivity(getActivity());
        } else if (id == R.id.btn_right_text) {
            NavigationUtils.showFragment(getActivity(), BubbleEditFragment.class,
                    getArguments() != null ? new Bundle(getArguments()) : null, true);
        }
    }
}
