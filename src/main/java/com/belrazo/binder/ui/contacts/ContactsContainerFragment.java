/*
 * A contacts list fragment that shows its header and opens the team list, business directory and
 * invite screens as new fragments. Each of those screens runs in the activity class returned for
 * the stack type, and gets the arguments the caller supplies.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.team.TeamListRootFragment;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.util.NavigationUtils;

public class ContactsContainerFragment extends ContactListFragment {

    /**
     * The arguments carry the org membership flag under is_org_member and the display name under
     * org_name, and always set intent_boolean_lazyLoad to true.
     */
    public static Fragment newInstance(boolean isOrgMember, String orgDisplayName) {
        Fragment fragment = new ContactsContainerFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("is_org_member", isOrgMember);
        arguments.putString("org_name", orgDisplayName);
        arguments.putBoolean("intent_boolean_lazyLoad", true);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // The header is made visible after the superclass has built the view.
        setHeaderVisibility(true);
    }

    @Override
    protected void openTeamList(Bundle arguments) {
        // All three open methods hand the target fragment's class name and the caller's arguments
        // to NavigationUtils, with null as the last argument.
        NavigationUtils.startFragment(getActivity(),
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                TeamListRootFragment.class.getName(),
                arguments,
                null);
    }

    @Override
    protected void openBusinessDirectory(Bundle arguments) {
        NavigationUtils.startFragment(getActivity(),
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                ContactsActionBarFragment.class.getName(),
                arguments,
                null);
    }

    @Override
    protected void openInviteContacts(Bundle arguments) {
        NavigationUtils.startFragment(getActivity(),
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                InviteeContactsFragment.class.getName(),
                arguments,
                null);
    }
}
