package com.belrazo.binder.team;

import com.belrazo.binder.ui.util.NavigationUtils;

/**
 * This class is the team list fragment that goes back on the back action.
 */
public class TeamListRootFragment extends TeamListFragment {

    @Override
    protected void onBackPressedAction() {
        NavigationUtils.goBack(getActivity());
    }
}
