/*
 * Hosts the contacts tab as a stack of child fragments, plus a right pane (right_layout) on
 * tablets. Child lists report selections through the listener interfaces implemented here. Invite,
 * business, bot and team selections push a fragment onto the stack with showFragment, while
 * profile selections replace the right pane and copy that fragment's action-bar settings into
 * rightActionBar through configureActionBar. When a team or contact list reports its members, the
 * right pane is removed if the profile it shows matches one of them. The main action bar is hidden
 * whenever a ContactsContainerFragment is on top of the stack.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.feature.bot.BinderInviteFragment;
import com.belrazo.binder.contact.ReadOnlyContactProfileFragment;
import com.belrazo.binder.team.TeamListFragment;
import com.belrazo.binder.team.details.EntityDetailFragment;
import com.belrazo.binder.team.details.OwnProfileActionBar;
import com.belrazo.binder.team.details.TeamDetailsFragment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

public class ContactsTabFragment
        extends StackFragment implements ContactListFragment.ContactListListener,
        TeamListFragment.OnMembersLoadedListener,
        TeamDetailsFragment.ProfileListener,TeamListFragment.OnTeamProfileOpenListener,
        BizDirectoryFragment.ContactsListener {

    /**
     * The root list, found by the "contacts" tag after recreation or created fresh; the tab's
     * visibility hint is forwarded to it.
     */
    private ContactListFragment contactsFragment;
    private ActionBarView rightActionBar;
    /**
     * Bound to the looper of the thread that constructs the fragment; isAtRoot uses it to defer
     * removing the right pane.
     */
    private Handler handler = new Handler();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        rightActionBar = (ActionBarView) view.findViewById(R.id.right_action_bar);

        // restore contacts
        contactsFragment = (ContactListFragment) FragmentUtils.findFragment(getChildFragmentManager(), "contacts");
        // A new list is created only when no "contacts" child survived, such as on first creation.
        // After restoration the existing instance is reused, so it is not added twice. It starts
        // with a false visibility hint until the tab's own hint is forwarded.
        if (contactsFragment == null) {
            Session session = AppSession.getInstance();
            contactsFragment = (ContactListFragment) ContactsContainerFragment.newInstance(session.isOrgMember(), session.getOrgName());
            contactsFragment.setUserVisibleHint(false);
            showFragment(contactsFragment, "contacts");
        }
        // Listeners are plain fields and do not survive recreation, so on tablets they are
        // attached again to whichever children were restored.
        if (KeyboardUtils.isTablet(getContext())) {
            contactsFragment.setListener(this);

            TeamListFragment teamsFragment = (TeamListFragment) FragmentUtils.findFragment(getChildFragmentManager(), "teams");
            if (teamsFragment != null) {
                teamsFragment.setMembersListener(this);
                teamsFragment.setProfileOpenListener(this);
            }

            BizDirectoryFragment bizFragment = (BizDirectoryFragment) FragmentUtils.findFragment(getChildFragmentManager(), "biz");
            if (bizFragment != null) {
                bizFragment.setListener(this);
            }

            Fragment rightFragment = FragmentUtils.findFragment(getChildFragmentManager(), R.id.right_layout);
            if (rightFragment instanceof EntityDetailFragment) {
                ((EntityDetailFragment) rightFragment).setListener(this);
            } else if (rightFragment instanceof BizDirectoryFragment) {
                ((BizDirectoryFragment)rightFragment).setListener(this);
            }
        } else {
            // Without the tablet layout, any right-pane fragment restored from saved state is
            // removed.
            FragmentUtils.removeFragment(getChildFragmentManager(), R.id.right_layout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.stackView =  inflater.inflate(R.layout.fragment_tab_contacts, container, false);
        return stackView;
    }

    @Override
    public void onMemberSelected(Bundle bundle) {
        ReadOnlyContactProfileFragment fragment = (ReadOnlyContactProfileFragment)Fragment.instantiate(
                getContext(), ReadOnlyContactProfileFragment.class.getName(), bundle);
        // The bar is configured before the replacement, so it reflects the incoming profile.
        configureActionBar(fragment);
        replaceFragmentInContainer(fragment, "profile", R.id.right_layout);
    }

    @Override
    public void onInviteRequested(Bundle bundle) {
        InviteeContactsFragment fragment = (InviteeContactsFragment)Fragment.instantiate(
            getContext(), InviteeContactsFragment.class.getName(), bundle);
        // An invite request pushes a new screen onto the stack instead of using the right pane.
        showFragment(fragment, "mobile");

    }

    @Override
    public void openProfile(Bundle bundle) {
        OwnProfileActionBar fragment = (OwnProfileActionBar)Fragment.instantiate(
            getContext(), OwnProfileActionBar.class.getName(), bundle);
        configureActionBar(fragment);
        replaceFragmentInContainer(fragment, "profile", R.id.right_layout);
    }

    @Override
    public void onBusinessSelected(Bundle bundle) {
        BizDirectoryFragment fragment = (BizDirectoryFragment)Fragment.instantiate(
                getContext(), BizDirectoryFragment.class.getName(), bundle);
        fragment.setListener(this);
        showFragment(fragment, "biz");

    }

    @Override
    public void openMemberProfile(Bundle bundle) {
        ReadOnlyContactProfileFragment fragment = (ReadOnlyContactProfileFragment)Fragment.instantiate(
                getContext(), ReadOnlyContactProfileFragment.class.getName(), bundle);
        configureActionBar(fragment);
        replaceFragmentInContainer(fragment, "profile", R.id.right_layout);
    }

    @Override
    public void onMembersLoaded(List<BaseEntity> members) {
        if (members == null) {
            return;
        }
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.right_layout);
        if (currentFragment == null) {
            return;
        }
        Bundle arguments = currentFragment.getArguments();
        StringPair vo = arguments != null ? (StringPair) Parcels.unwrap(arguments.getParcelable("vo")) : null;
        for (BaseEntity entity : members) {
            if (entity != null && vo != null &&
                    TextUtils.equals(entity.getObjectId(), vo.getPrimary()) && TextUtils.equals(entity.getId(), vo.getSecondary())) {
                isAtRoot();
                break;
            }
        }
    }

    @Override
    public void onContactsChanged(List<BaseEntity> members) {
        if (members == null) {
            return;
        }

        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.right_layout);
        if (currentFragment == null) {
            return;
        }

        Bundle arguments = currentFragment.getArguments();
        StringPair vo = arguments != null ? (StringPair) Parcels.unwrap(arguments.getParcelable("vo")) : null;


        for (BaseEntity entity : members) {
            if (entity != null && vo != null &&
                    TextUtils.equals(entity.getObjectId(), vo.getPrimary()) && TextUtils.equals(entity.getId(), vo.getSecondary())) {
                isAtRoot();
                break;
            }
        }
    }

    // removes the right pane and clears its action bar
    private void isAtRoot() {
        // Posting runs the removal as a later message on the handler's looper, after the calling
        // child's callback has returned; the bar is then reset to empty.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentUtils.removeFragment(getChildFragmentManager(), R.id.right_layout);
                configureActionBar(null);
            }
        });
    }

    /**
     * Passing null clears the right bar's title and hides both buttons. Otherwise, a fragment that
     * is a View.OnClickListener receives the bar's clicks, and an ActionBarProvider supplies its
     * embedded configuration. A fragment that is neither leaves the previous settings in place.
     */
    private void configureActionBar(Fragment fragment) {
        if (fragment == null) {
            if (rightActionBar != null) {
                rightActionBar.setTitle("");
                rightActionBar.hideLeftButton();
                rightActionBar.hideRightButton();
            }
            return;
        }
        if (rightActionBar != null && fragment instanceof View.OnClickListener) {
            rightActionBar.setOnClickListener((View.OnClickListener) fragment);
        }
        if (fragment instanceof ActionBarProvider) {
            ActionBarConfig config = ((ActionBarProvider) fragment).getActionBarConfig(true);
            if (config != null) {
                if (rightActionBar != null) {
                    rightActionBar.setActionBarConfiguration(config);
                }
            }
        }
    }

    @Override
    public void openTeamProfile(Bundle bundle) {
        TeamDetailsFragment fragment = (EntityDetailFragment)Fragment.instantiate(
                getContext(), EntityDetailFragment.class.getName(), bundle);
        // Set so the detail pane can report profile requests back through openProfile and
        // openMemberProfile, which replace the right pane.
        fragment.setListener(this);
        configureActionBar(fragment);
        replaceFragmentInContainer(fragment, "profile", R.id.right_layout);
    }

    @Override
    public void onBotChatSelected(Bundle bundle) {
        BinderInviteFragment fragment = (BinderInviteFragment) Fragment.instantiate(getContext(),
                BinderInviteFragment.class.getName(), bundle);
        showFragment(fragment, "bots");
    }

    @Override
    public void onTeamsSelected(Bundle bundle) {
        TeamListFragment fragment = (TeamListFragment)Fragment.instantiate(
                getContext(), TeamListFragment.class.getName(), bundle);
        // The members listener is always set, but the profile-open listener is set only on
        // tablets, where profiles open in the right pane.
        fragment.setMembersListener((TeamListFragment.OnMembersLoadedListener) this);
        if (KeyboardUtils.isTablet(getContext())) {
            fragment.setProfileOpenListener((TeamListFragment.OnTeamProfileOpenListener) this);
        }
        showFragment(fragment, "teams");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // propagate changes to childs
        if (contactsFragment != null) {
            // Child fragments do not get the parent's hint on their own, so it is forwarded by
            // hand to the root list.
            contactsFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the main bar's visibility and the right bar's settings after resume, for
        // example after restoration. actionBar must already have been found in onViewCreated.
        Fragment fragment = FragmentUtils.findFragment(getChildFragmentManager(), R.id.right_layout);
        actionBar.setVisibility(
                hasTopFragmentOf(ContactsContainerFragment.class) ? View.GONE : View.VISIBLE);
        configureActionBar(fragment);
    }

    @Override
    public void onStackChanged() {
        super.onStackChanged();
        // Keeps the main bar's visibility in step with the stack: hidden when a
        // ContactsContainerFragment is on top.
        actionBar.setVisibility(
                hasTopFragmentOf(ContactsContainerFragment.class) ? View.GONE : View.VISIBLE);
    }
}
