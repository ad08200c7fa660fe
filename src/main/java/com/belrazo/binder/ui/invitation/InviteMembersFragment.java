/*
 * Runs the invite screen. In onCreate it reads an invite type from its arguments, defaulting to 2,
 * and registers with the event bus. When the view exists it takes the action bar from a hosting
 * MXStackActivity and puts a child contact fragment into R.id.content: ContactsActionBarFragment
 * when the org_member_only argument is set, ContactListFragment otherwise. The invite type sets
 * the first action bar state, through the ActionBarConfig handed out here, and the right-button
 * label that updateRightButton later switches. The left button goes to the child fragment or
 * finishes the activity; the right button passes this fragment's arguments to an ArgumentsReceiver
 * activity.
 */
package com.belrazo.binder.ui.invitation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.ArgumentsReceiver;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.ContactListFragment;
import com.belrazo.binder.ui.contacts.ContactsActionBarFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class InviteMembersFragment extends BaseFragment2 implements ActionBarProvider,
                                                                    View.OnClickListener{
    /**
     * Set only when the host is an MXStackActivity and null otherwise. updateRightButton uses it,
     * and it is handed to a ContactsActionBarFragment child.
     */
    private ActionBarView actionBar;
    /**
     * The child fragment in R.id.content, either found again in the child fragment manager or
     * newly added in onViewCreated.
     */
    private Fragment contentFragment;
    /**
     * Cached in onCreate so both switches read one value instead of parsing the arguments each
     * time.
     */
    private int inviteType;
    /**
     * Returns 2 both when there are no arguments and when the "invite_type" key is absent.
     */
    private int getInviteType() {
        if (getArguments() == null) {
            return 2;
        } else {
            return getArguments().getInt("invite_type", 2);
        }
    }

    /**
     * Bundle.getBoolean gives false for a missing key, so an argument bundle without the flag
     * behaves like having no arguments at all.
     */
    private boolean isOrgMemberOnly() {
        Bundle args = super.getArguments();
        if (args == null)
            return false;

        return args.getBoolean("org_member_only");
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean root) {
        // Work is deferred to configureActionBar, which reads inviteType when configure runs, so
        // the config only shows the right type once onCreate has set the field.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                configureActionBar(actionBarView);
            }
        };
    }

    /**
     * Expects actionBar to have been found in onViewCreated. Types with no case here, such as 1, 3
     * or 13, leave the button as it is. For type 2 the initial label from configureActionBar is
     * Next, but updateRightButton(true) changes it to Create and updateRightButton(false) hides
     * it.
     */
    public void updateRightButton(boolean isEnabled) {
        switch(inviteType) {
            case 2:
                if (isEnabled) {
                    actionBar.setRightButtonText(R.string.Create);
                } else {
                    actionBar.hideRightButton();
                }

                break;
            case 4:
            case 10:
            case 11:
            case 14:
            case 16:
            case 18:
            case 20:
                if (isEnabled) {
                    actionBar.setRightButtonText(R.string.Invite);
                } else {
                    actionBar.hideRightButton();
                }

                break;
            // This group has the same result as the one above: Invite when enabled, hidden
            // otherwise.
            case 5:
            case 7:
            case 8:
            case 15:
                if (isEnabled) {
                    actionBar.setRightButtonText(R.string.Invite);
                } else {
                    actionBar.hideRightButton();
                }

                break;
            case 9:
                if (isEnabled) {
                    actionBar.setRightButtonText(R.string.Send);
                } else {
                    actionBar.hideRightButton();
                }

                break;
            // As the last case it needs no break. Type 12 shows Next when enabled.
            case 12:
                if (isEnabled) {
                    actionBar.setRightButtonText(R.string.Next);
                } else {
                    actionBar.hideRightButton();
                }
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // In org-member-only mode the child fragment handles the left button, so it can step back
        // within itself. Otherwise the activity finishes with result code 0 and no data.
        if(id == R.id.btn_left_text) {
            if (isOrgMemberOnly()) {
                if (contentFragment instanceof ContactsActionBarFragment) {
                    ((ContactsActionBarFragment) contentFragment).onLeftButtonClick();
                }
            } else {
                NavigationUtils.finishWithResult(getActivity(), 0, null);
            }
        } else if (id == R.id.btn_right_text) {
            // Hide the keyboard first.
            KeyboardUtils.hideKeyboard(BinderSdkManager.getAppContext(), view);
            // If the host does not implement ArgumentsReceiver, the right button only hides the
            // keyboard.
            if (getActivity() instanceof ArgumentsReceiver) {
                ((ArgumentsReceiver)getActivity()).handleArguments(getArguments());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before any view or action bar work, because both switches depend on it.
        inviteType = getInviteType();
        // Paired with the unregister in onDestroy, so bus registration lasts for the fragment's
        // whole life and not only while its view exists.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the base class's mRootView field as well as being returned.
        mRootView = inflater.inflate(R.layout.fragment_invite_members, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHolder.getBus().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = this.getActivity();
        if (activity instanceof MXStackActivity) {
            actionBar = ((MXStackActivity) activity).getActionBarView();
        }
        // Looking for an existing child first avoids adding a second copy after the child fragment
        // manager has restored one on recreation.
        this.contentFragment = FragmentUtils.findFragment(this.getChildFragmentManager(), R.id.content);
        if (this.contentFragment == null) {
            if (isOrgMemberOnly()) {
                this.contentFragment = new ContactsActionBarFragment();
            } else {
                this.contentFragment = new ContactListFragment();
            }

            // The child receives this fragment's own argument bundle, including invite_type and
            // org_member_only.
            FragmentUtils.addFragment(this.getChildFragmentManager(), this.contentFragment, this.getArguments(), R.id.content);
        }

        // Runs for both restored and new children, so a restored ContactsActionBarFragment also
        // gets the current action bar, which may be null.
        if (this.contentFragment instanceof ContactsActionBarFragment) {
            ContactsActionBarFragment contactsFragment = (ContactsActionBarFragment)this.contentFragment;
            contactsFragment.setActionBar(this.actionBar);
        }
    }

    private void configureActionBar(ActionBarView actionBarView) {
        // A null view is skipped. Types 1 and 2 get Cancel, Invite and Next. Type 3 sets no left
        // text and uses an orange Start button. Types with no case, such as 6 or 11, change
        // nothing.
        if(actionBarView != null) {
            switch (inviteType) {
                case 1:
                case 2:
                    actionBarView.setLeftButtonText(R.string.Cancel);
                    actionBarView.setTitle(R.string.Invite);
                    actionBarView.setRightButtonText(R.string.Next);
                    break;
                case 3:
                    actionBarView.setTitle(R.string.Invite_to_Meet);
                    actionBarView.setRightButtonTextColor(BinderSdkManager.getColor(R.color.mxOrange));
                    actionBarView.setRightButtonText(R.string.Start);
                    break;
                case 4:
                    actionBarView.setLeftButtonText(R.string.Cancel);
                    actionBarView.setTitle(R.string.Invite_to_Binder);
                    break;
                case 5:
                    actionBarView.setLeftButtonText(R.string.Cancel);
                    actionBarView.setTitle(R.string.Invite_to_Meet);
                    break;
                case 7:
                case 20:
                    actionBarView.setLeftButtonText(R.string.Cancel);
                    actionBarView.setTitle(R.string.Invite_to_Meet);
                    break;
                case 8:
                    actionBarView.setLeftButtonText(R.string.Cancel);
                    actionBarView.setTitle(R.string.Invite_to_Meet);
                    break;
                case 9:
                    actionBarView.setLeftButtonText(R.string.Cancel);
                    actionBarView.setTitle(R.string.Email_Link);
                    break;
                case 10:
                    actionBarView.setLeftButtonText(R.string.Cancel);
                    actionBarView.setTitle(R.string.Invite_to_Chat);
                    break;
                case 12:
                case 14:
                    actionBarView.setLeftButtonText(R.string.Back);
                    actionBarView.setTitle(R.string.Invite);
                    break;
                case 13:
                    actionBarView.setLeftButtonText(R.string.Back);
                    actionBarView.setTitle(R.string.Invite);
                    actionBarView.setRightButtonText(R.string.Create);
                    break;
                case 15:
                    actionBarView.setLeftButtonText(R.string.Cancel);
                    actionBarView.setTitle(R.string.Invite);
                    break;
                case 16:
                case 18:
                    actionBarView.setLeftButtonText(R.string.Cancel);
                    actionBarView.setTitle(R.string.Invite_to_Meet);
                    break;
            }

        }
    }
}
