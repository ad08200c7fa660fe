/*
 * Hosts the call-log list as a stack child fragment and, on tablets, opens read-only contact
 * profiles in a right-hand pane that has its own action bar. The list fragment is created once
 * under the tag "call_logs" and found again by that tag after recreation, and visibility hints are
 * forwarded to it so it can load lazily. On phones the right pane is emptied and this fragment
 * does not register as the list's listener.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.contact.ReadOnlyContactProfileFragment;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class CallLogsTabFragment extends StackFragment implements CallLogFragment.CallLogListener {
    private CallLogFragment callLogsFragment;
    private ActionBarView rightActionBar;

    public CallLogsTabFragment() {
        new Handler();
    }

    /**
     * A null fragment clears the title and both buttons; otherwise the click listener is wired
     * when the fragment can take clicks, and its action-bar config is applied when it provides
     * one.
     */
    private void configureActionBar(Fragment fragment) {
        if (fragment == null) {
            if (rightActionBar != null) {
                rightActionBar.setTitle("");
                rightActionBar.hideLeftButton();
                rightActionBar.hideRightButton();
            }
        } else {
            if (rightActionBar != null && fragment instanceof View.OnClickListener) {
                rightActionBar.setOnClickListener((View.OnClickListener) fragment);
            }
            if (fragment instanceof ActionBarProvider) {
                ActionBarConfig config = ((ActionBarProvider) fragment).getActionBarConfig(true);
                // A null config leaves the right action bar as it was.
                if (config != null) {
                    if (rightActionBar != null) {
                        rightActionBar.setActionBarConfiguration(config);
                    }
                }
            }
        }
    }

    @Override
    public void openProfile(Bundle args) {
        // The action bar is configured before the profile replaces whatever occupies right_layout
        // under the tag "profile".
        ReadOnlyContactProfileFragment fragment = (ReadOnlyContactProfileFragment) Fragment.instantiate(getContext(),
                ReadOnlyContactProfileFragment.class.getName(), args);
        configureActionBar(fragment);
        super.replaceFragmentInContainer(fragment, "profile", R.id.right_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        stackView = inflater.inflate(R.layout.fragment_tab_contacts, container, false);

        return stackView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the action bar from whatever fragment is in the right pane on each resume,
        // clearing it when the pane is empty.
        configureActionBar(FragmentUtils.findFragment(getChildFragmentManager(),
                R.id.right_layout));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        // The inherited action bar is hidden; this layout uses the right action bar instead.
        actionBar.setVisibility(View.GONE);

        rightActionBar = (ActionBarView) view.findViewById(R.id.right_action_bar);
        callLogsFragment =
                (CallLogFragment) FragmentUtils.findFragment(getChildFragmentManager(), "call_logs");
        if (callLogsFragment == null) {
            Bundle bundle = new Bundle();
            // Starts lazy with this tab's current visibility. Later changes are passed on from
            // this tab's setUserVisibleHint.
            bundle.putBoolean("intent_boolean_lazyLoad", true);
            callLogsFragment = new CallLogFragment();
            callLogsFragment.setArguments(bundle);
            callLogsFragment.setUserVisibleHint(getUserVisibleHint());
            super.showFragment(callLogsFragment, "call_logs");
        }
        if (KeyboardUtils.isTablet(getContext())) {
            callLogsFragment.setListener(this);
        } else {
            // On phones any fragment left in the right pane is removed and no listener is set.
            FragmentUtils.removeFragment(getChildFragmentManager(), R.id.right_layout);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onViewCreated the child is null, so earlier hints reach it only through
        // getUserVisibleHint at creation.
        if (callLogsFragment != null) {
            callLogsFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
