/*
 * Drives the invite-members screen. onCreate reads the invite type and any preselected members
 * from the intent extras, inflates the avatar strip into the view stub, and creates a presenter
 * with this activity attached as its view. The presenter reports back through the
 * InviteMembersView callbacks, which update the avatar strip, the fragment's right button or
 * navigation. Avatar taps come back through onMemberClick. handleArguments dispatches on the
 * invite type read at creation, and most of its branches call one presenter action and then close
 * the activity.
 */
package com.belrazo.binder.ui.invitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.base.ArgumentsReceiver;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.timeline.review.ReviewFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.ReminderVo;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Activity of invite members.
 */
public class InviteActivity extends MXStackActivity implements InviteMembersView, InvitedMembersView.OnMemberClickListener, ArgumentsReceiver {

    /**
     * Created in onCreate and released in onDestroy. Every use except loadInitialData checks it
     * for null first.
     */
    private InviteContract presenter;

    private InvitedMembersView membersView;
    /**
     * Either newly pushed or found again by tag in initFragment. It can be null, so setNextEnabled
     * checks before using it.
     */
    private InviteMembersFragment inviteFragment;

    /**
     * Keeps 0 when there is no intent or no extras, and becomes 2 when extras exist without the
     * "invite_type" key. Both values fall to the default branch in handleArguments.
     */
    private int inviteType;

    // the invited members list
    private List invitedMembers = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ReminderVo reminderVo = null;

        Intent intent = getIntent();
        if (intent != null) {
            Bundle fragmentArgs = intent.getExtras();
            if (fragmentArgs != null) {
                inviteType = fragmentArgs.getInt("invite_type", 2);

                // A reminder passed under this key seeds the presenter with that board's members.
                Parcelable ipvo = fragmentArgs.getParcelable("invite_add_existing_members_by_binder_object_vo");
                reminderVo = Parcels.unwrap(ipvo);

                // Only invite type 15 reads a preselected member list. For every other type the
                // list stays null, so setInvitedMembers is never called.
                if(inviteType == 15){
                    Parcelable iMemberVO = fragmentArgs.getParcelable("extra_invited_members");
                    invitedMembers = Parcels.unwrap(iMemberVO);
                }
            }
        }

        // The layout must be set before inflate(). inflate() replaces the stub and returns the
        // inflated root, which is cast to InvitedMembersView.
        mViewStub.setLayoutResource(R.layout.invited_members_view);
        membersView = (InvitedMembersView) mViewStub.inflate();
        membersView.setOnMemberViewListener(this);

        presenter = new InviteMembersPresenterImpl();
        presenter.initialize(null);
        // The view is attached before addBoardMembers and setInvitedMembers run, so any callbacks
        // those calls make can reach this activity.
        presenter.attachView(this);
        if (reminderVo != null) {
            presenter.addBoardMembers(reminderVo.toEntity());
        }

        if(invitedMembers != null) {
            presenter.setInvitedMembers(invitedMembers);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //enable next button if already selected and invited members back to this page is in edit mode.
        if(inviteType == 15){
            // invitedMembers is assigned only in onCreate, so this tests the list from the extras,
            // not members added or removed later.
            if(invitedMembers != null && invitedMembers.size()>0) {
                setNextEnabled(true);
            }
        }
    }

    @Override
    protected void initFragment(Bundle bundle) {
        // A null bundle means a fresh start, so the fragment is built with the extras plus
        // organisation details. On recreation it is looked up under the same tag used for push
        // instead of creating a second one.
        if (bundle == null) {
            Bundle fragmentArgs = null;
            Intent intent = getIntent();
            if (intent != null) {
                fragmentArgs = intent.getExtras();
            }
            if (fragmentArgs == null) {
                fragmentArgs = new Bundle();
            }
            Session session = AppSession.getInstance();
            // Organisation details are written into the intent's extras (a copy), or into a new
            // bundle when there are none, which the fragment then receives.
            fragmentArgs.putBoolean("is_org_member", session.isOrgMember());
            fragmentArgs.putString("org_name", session.getOrgName());
            inviteFragment = (InviteMembersFragment) Fragment.instantiate(this, InviteMembersFragment.class.getName(), fragmentArgs);
            push(inviteFragment, "invite_fragment");
        } else {
            inviteFragment = (InviteMembersFragment) findFragmentByTag("invite_fragment");
        }
    }

    @Override
    public void onMemberClick(ListItem item) {
        if (presenter != null) {
            presenter.removeInvitee(item);
        }
    }

    @Override
    public void showInvitees(ArrayList<Object> invitees, InviteesVO inviteesVO) {
        // ArrayList<Object> is not Parcelable, so Parceler wraps it. InviteesVO goes in directly,
        // which the putParcelable signature requires. ReviewFragment then opens in a stack-type
        // activity.
        Bundle args = new Bundle();
        args.putParcelable("invitees", Parcels.wrap(invitees));
        args.putParcelable("invitee_vo", inviteesVO);
        NavigationUtils.startFragment(this, ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), ReviewFragment.class, args);
    }

    @Override
    public void onInviteeAdded(ListItem item) {
        if (membersView != null) {
            membersView.addMember(item);
        }
    }

    @Override
    public void onInviteeRemoved(ListItem item) {
        if (membersView != null) {
            membersView.removeMember(item);
        }
    }

    @Override
    public void showInviteError(int code) {
    }

    @Override
    public void onInviteCompleted() {
        NavigationUtils.finishActivity(this);
    }

    @Override
    public void onTeamCreated(Team team) {
        // Continues team creation (invite type 13) by inviting the current members into the team
        // that was reported as created.
        if (presenter != null) {
            presenter.inviteMembers(team);
        }
    }

    @Override
    public void showTeamError(int code) {
        // The error code is ignored, and every failure shows the same toast.
        NavigationUtils.showToast(this, getString(R.string.Created_team_failed));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClose() {
        NavigationUtils.finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // The presenter is detached and cleaned up before the superclass tears the activity
            // down.
            presenter.detachView();
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        if (inviteFragment != null) {
            inviteFragment.updateRightButton(enabled);
        }
    }

    @Override
    public boolean isActive() {
        // isShown() is true only if the strip and all its ancestors are visible and attached to a
        // window, so a hidden strip makes the activity report itself inactive.
        if (membersView != null) {
            return membersView.isShown();
        }
        return false;
    }

    private void finishWithInvitees() {
        // Without a presenter the activity still finishes with RESULT_OK, but the data intent is
        // null, so the caller receives no InviteesVO.
        Intent data = null;
        if (presenter != null) {
            data = new Intent();
            InviteesVO inviteesVO = presenter.collectInvitees(true);
            data.putExtra(InviteesVO.TAG, inviteesVO);
        }

        NavigationUtils.finishWithResult(this, Activity.RESULT_OK, data);
    }

    @Override
    public void handleArguments(Bundle bundle) {
        // The branch comes from the invite type stored in onCreate, not from the bundle argument.
        // The bundle is read only for type 13. Types 1 and 13 leave the activity open, types 4 and
        // 10 finish it with a result, and unlisted types do nothing.
        switch (inviteType) {
            case 1:
                presenter.loadInitialData();
                break;
            case 4:
            case 10:
                finishWithInvitees();
                break;
            case 5:
                onPresenterNext();
                break;
            case 7:
                onPresenterAdd();
                break;
            case 8:
                onPresenterConfirm();
                break;
            case 9:
                // Type 9 saves the activity's own intent extras, not the bundle passed to
                // handleArguments.
                onPresenterSave(getIntent().getExtras());
                break;
            case 13:
                //The new team name will be set in args 'team_name'
                if (presenter != null) {
                    String team_name = null;
                    // With no bundle, createTeam receives a null team name.
                    if (bundle != null)
                        team_name = bundle.getString("team_name");
                    presenter.createTeam(team_name);
                }
                break;
            case 14:
                onPresenterRetry();
                break;
            case 15:
                onPresenterRefresh();
                break;
            case 16:
                onPresenterSkip();
                break;
            case 18:
                onPresenterDismiss();
                break;
            case 20:
                onPresenterCancel();
                break;
            default:
                break;
        }
    }

    private void onPresenterCancel() {
        if (presenter != null)
            presenter.onCancel();
        closeActivity();
    }

    private void onPresenterSkip() {
        if (presenter != null)
            presenter.onSkip();
        closeActivity();
    }

    private void onPresenterConfirm() {
        if (presenter != null)
            presenter.onConfirm();
        closeActivity();
    }

    private void onPresenterRetry() {
        if (presenter != null)
            presenter.onRetry();
        closeActivity();
    }

    private void onPresenterDismiss() {
        if (presenter != null)
            presenter.onDismiss();
        closeActivity();
    }

    /**
     * Closing goes through onClose, so every presenter-action branch finishes the activity the
     * same way as a close request.
     */
    public void closeActivity() {
        onClose();
    }

    private void onPresenterAdd() {
        if (presenter != null)
            presenter.onAddMembers();
        closeActivity();
    }

    private void onPresenterRefresh() {
        if (presenter != null)
            presenter.onRefresh();
        closeActivity();
    }

    private void onPresenterNext() {
        if (presenter != null)
            presenter.onNext();
        closeActivity();
    }

    private void onPresenterSave(Bundle bundle) {
        if (presenter != null) {
            presenter.saveState(bundle);
        }
        closeActivity();
    }
}
