/*
 * Builds the settings screen for one binder: its name and cover, its member and bot lists, the
 * duplicate and delete actions, and a table of options that subclasses supply. onCreate rebuilds
 * the binder entity from the "vo" argument, creates the list adapters and the presenter, and
 * initializes the presenter before any view exists. onViewCreated binds the views and then
 * attaches the presenter, which reports back through the show… callbacks. Member and bot cells
 * share one click listener that routes to a popup menu or a profile screen, and each menu action
 * ends in a presenter call. Permission checks cast the presenter to BinderPermissions, and
 * onDestroyView clears the presenter, so most methods first check it for null.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.botlist.BotMemberAdapter;
import com.belrazo.binder.botlist.MemberListAdapter;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.contact.ContactDetailFragment;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.FlagBits;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.feature.bot.BinderInviteFragment;
import com.belrazo.binder.team.details.TeamDetailsFragment;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.InputUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.NoteVo;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ListViewLayout;
import com.belrazo.binder.ui.widget.table.listener.CellClickListener;
import com.belrazo.binder.ui.widget.table.model.CellView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public abstract class BinderOptionsFragment extends BaseFragment3<BinderOptionsPresenter> implements BinderOptionsCallback,
        View.OnClickListener, ActionBarProvider, CellClickListener, BaseActivity.SystemBackStackListener {

    private static final String TAG = BinderOptionsFragment.class.getSimpleName();

    /**
     * Rebuilt in onCreate from the "vo" argument; it stays null when there are no arguments or
     * "vo" does not unwrap to a ChannelVo.
     */
    protected UserBoard binder;

    protected RelativeLayout binderNameLayout;
    protected TextView binderNameView;
    protected TextView binderDescView;
    protected BinderCoverContainer coverView;
    protected TextView membersCountView;
    protected TextView botCountView;

    protected LinearLayout duplicateBinderLayout;
    protected TextView duplicateBinderView;
    protected TextView deleteBinderView;

    protected LinearLayout membersLayout;
    protected MemberListAdapter memberAdapter;
    protected LinearLayout botsLayout;
    protected BotMemberAdapter botAdapter;
    protected View dividerView;

    protected ImageView arrowView;
    /**
     * Privilege flags from the presenter, loaded lazily by showMemberSection and reloaded by
     * refreshSettings; bit 5 decides whether the invite cell is added to the member list.
     */
    private FlagBits memberSummary;

    protected TextView ownerDelegateTipView;

    /**
     * Member cells and bot cells both use this listener; onItemClick tells them apart by the type
     * of holder stored in the view's tag.
     */
    private View.OnClickListener memberClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            onItemClick(view);
        }
    };

    /**
     * Starts as the binder's own category in onCreate and is replaced whenever showCategory
     * delivers a new one.
     */
    protected TeamCategory category = null;

    /**
     * Unwraps the same "vo" argument again on each call, so the presenter is initialized from the
     * VO and not from the entity built in onCreate.
     */
    private ChannelVo getBinderVO() {
        if (getArguments() == null)
            return null;
        return (ChannelVo) Parcels.unwrap(getArguments().getParcelable("vo"));
    }

    private SettingsAdapter optionsAdapter;
    protected ListViewLayout tableView;

    /**
     * Cleared by setInviteEnabled; while false, showManagerSection rebuilds the bot cells only if
     * the presenter supplies at least one bot.
     */
    private boolean showBots = true;
    private List<BoardUser> bots = new ArrayList<>();
    /**
     * Last member list from the presenter, kept so that refreshSettings can rebuild the section
     * without fetching it again.
     */
    private List<BoardUser> members = new ArrayList<>();

    /**
     * Appends the adapter's cell for the given position at the end of membersLayout. A position
     * outside 0..count-1 is ignored, so callers may ask for an index without checking it first.
     */
    private void addMemberView(int position) {
        if (memberAdapter == null)
            return;

        int count = memberAdapter.getCount();
        if (position < 0 || position >= count)
            return;

        View view = memberAdapter.getView(position, null, membersLayout);
        view.setOnClickListener(memberClickListener);
        membersLayout.addView(view, membersLayout.getChildCount());
    }

    /**
     * Returns false once onDestroyView has cleared the presenter.
     */
    private boolean canManageMembers() {
        return presenter != null && ((BinderPermissions) presenter).canManageMembers();
    }

    /**
     * inflate first {count} member view...
     *
     * @param count : how many member cells should be added
     */
    private void rebuildMemberViews(int count) {
        if (memberAdapter == null || membersLayout == null)
            return;

        membersLayout.removeAllViews();

        int maxCount = memberAdapter.getCount();

        // The selected position is the last cell inside the visible run, that is count - 1.
        memberAdapter.setSelectedPosition(count - 1);

        for (int i = 0; i < count; i++) {
            addMemberView(i);
        }

        // maxCount now holds the adapter's last index, and that final entry is appended as a tail
        // cell when the visible run stops short of it. With 10 adapter items and count 6, cells
        // 0–5 are added and then item 9. With showAllMembers, count equals the last index, so the
        // loop shows items 0 to count-1 and the tail check adds nothing.
        maxCount = maxCount - 1;
        if (count < maxCount)
            addMemberView(maxCount);
    }

    /**
     * Hands the edit screen a fresh snapshot of the current binder under the same "vo" key that
     * this fragment reads.
     */
    private void openBinderInfoEdit() {
        BinderInfoEditFragment fragment = new BinderInfoEditFragment();
        final Bundle args = new Bundle();
        ChannelVo vo = new ChannelVo();
        vo.applyEntity(binder);
        args.putParcelable("vo", Parcels.wrap(vo));
        NavigationUtils.showFragment(getActivity(), fragment, args, true, "binder_info_edit_fragment");
    }

    private void showAllMembers() {
        if (this.memberAdapter == null)
            return;

        if (membersLayout == null)
            return;

        // Passing the last index expands the list to every adapter item before the last one (see
        // rebuildMemberViews).
        int maxCount = memberAdapter.getCount() - 1;
        rebuildMemberViews(maxCount);
    }

    private void openMemberProfile(BoardUser member) {
        // Returns without opening anything when the presenter's isMember check is true for this
        // member, or when the profile page is turned off in resources.
        if (presenter != null && presenter.isMember(member))
            return;

        if (!BooleanResourceCache.getInstance().isEnabled(R.bool.enable_user_profile_page))
            return;

        final Bundle args = new Bundle();
        // Internal members open the read-only team details of their group; an internal member with
        // no group gets no screen at all. Everyone else opens the contact detail screen keyed by
        // name and id.
        if (member.isInternal()) {
            BaseEntity group = member.getGroup();
            if (group != null) {
                StringPair teamPair = new StringPair();
                teamPair.setPrimary(group.getObjectId());
                teamPair.setSecondary(group.getId());
                args.putParcelable("vo", Parcels.wrap(teamPair));
                args.putBoolean("read_only", true);
                NavigationUtils.startFragment(getActivity(),
                        ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                        TeamDetailsFragment.class.getName(),
                        args, "team_profile_fragment", false);
            }

        } else {
            StringPair pair = new StringPair();
            pair.setPrimary(member.getName());
            pair.setSecondary(member.getId());
            args.putParcelable("vo", Parcels.wrap(pair));
            args.putInt("invite_type", getInviteType());
            NavigationUtils.startFragment(getActivity(),
                    ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    ContactDetailFragment.class.getName(),
                    args);
        }
    }

    private void reinviteMember(BoardUser member) {
        if (presenter != null)
            presenter.reinviteMember(member);
    }

    /**
     * Subclasses choose this value; it is sent as "invite_type" to both the contact detail screen
     * and the member invite screen.
     */
    protected abstract int getInviteType();

    /**
     * Builds the argument bundle that onCreate expects: the binder wrapped as a ChannelVo under
     * "vo", plus a source marker of 1.
     */
    public static Bundle newArguments(UserBoard binder) {
        Bundle b = new Bundle();
        b.putInt("binder_option_src", 1);
        ChannelVo vo = new ChannelVo();
        vo.applyEntity(binder);
        b.putParcelable("vo", Parcels.wrap(vo));
        return b;
    }

    /**
     * Request code 130 comes back to onActivityResult, which passes the invitees to the presenter
     * with the flag set to true.
     */
    protected void openInviteFragment(View view) {
        if (presenter != null) {
            final Bundle args = new Bundle();
            NavigationUtils.startFragmentForResult(getActivity(), this,
                    130,
                    ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    BinderInviteFragment.class.getName(), args);
        }
    }

    protected void onItemClick(View view) {
        // Bot cells are checked first. The add-bot placeholder is matched by identity and opens
        // the bot invite screen, while a real bot goes through the same onMemberClick path as a
        // member.
        if (botsLayout != null && view.getTag() instanceof BotMemberAdapter.BotViewHolder) {
            BotMemberAdapter.BotViewHolder holder = (BotMemberAdapter.BotViewHolder)view.getTag();
            if (holder != null) {
                BoardUser member = holder.item;
                if (member == BotMemberAdapter.ADD_BOT_PLACEHOLDER) {
                    openInviteFragment(view);
                    return;
                }

                if (botAdapter != null && member != null) {
                    onMemberClick(view, member);
                    return;
                }
            }
        }

        if (membersLayout == null)
            return;

        // Any other cell is treated as a member cell; the invite and see-all entries are sentinel
        // objects matched by identity, not by their contents.
        MemberListAdapter.MemberViewHolder holder = (MemberListAdapter.MemberViewHolder) view.getTag();
        if (holder == null)
            return;

        BoardUser member = holder.member;

        if (member == MemberListAdapter.actionBarItem) {//invite button is clicked
            openInviteMembers(view);
        } else if (member == MemberListAdapter.seeAllItem) { //see all button is clicked
            showAllMembers();
        } else {
            if (memberAdapter != null && member != null) {
                onMemberClick(view, member);
            }
        }
    }

    /**
     * Rebinds member cells in place after permissions change. Child index i is used as the adapter
     * position, matching the order in which rebuildMemberViews adds cells, and the invite and
     * see-all sentinels are skipped.
     */
    protected void updateMemberCells() {
        if (membersLayout == null)
            return;

        if (memberAdapter != null) {
            memberAdapter.setDelegateMode(((BinderPermissions)presenter).canManageMembers());
            int childCount = membersLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = membersLayout.getChildAt(i);
                if (child != null) {
                    MemberListAdapter.MemberViewHolder holder = (MemberListAdapter.MemberViewHolder) child.getTag();
                    BoardUser member = holder.member;
                    if (member != MemberListAdapter.actionBarItem && member != MemberListAdapter.seeAllItem)
                        memberAdapter.bindView(child, getContext(), i);
                }
            }
        }
    }

    protected abstract SettingsAdapter createOptionsAdapter();

    /**
     * In this class the delete action only asks the presenter to refresh the members.
     */
    protected void deleteBinder() {
        if (presenter != null)
            presenter.refreshMembers();
    }

    public void copyBinder() {
        // The copy's name is the _s_Copy string formatted with the binder's current name.
        String message = getString(R.string._s_Copy, binder.getName());
        if (presenter != null && !TextUtils.isEmpty(message))
            presenter.duplicateBinder(message);
    }

    public String getBinderTitle() {
        return SessionUtils.getDisplayName(binder);
    }

    /**
     * The Close button finishes the activity only for users without high access; users with high
     * access stay on the screen.
     */
    protected void closeIfNotOwner() {
        if (!binder.isHighAccess())
            close();
    }

    @Override
    public void showDuplicated() {
        NavigationUtils.showToast(BinderSdkManager.getAppContext(), BinderSdkManager.getLocalizedString(R.string.Copy_Done));
    }

    @Override
    public void close() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void showBinderId(String email) {
        BinderEmailFragment fragment = new BinderEmailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("binder_email", email);
        NavigationUtils.showFragment(getActivity(), fragment, bundle, true);
    }

    @Override
    public void hideOwnerOptions() {
        Navigator.navigateToTimeline(getContext(), null);
    }

    @Override
    public void onBackStackChanged() {
        if (presenter != null) {
            presenter.hideEmptyState();
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean aChanged) {
        // The right-hand text button is labelled Close; onClick handles the btn_right_text id by
        // hiding the keyboard and calling closeIfNotOwner.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.reset();
                actionBarView.setRightButtonText(R.string.Close);
                actionBarView.setTitle(BinderSdkManager.getLocalizedString(R.string.Settings));
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 124 is the member invite screen and code 130 the bot invite screen. Both deliver an
        // InviteesVO under InviteesVO.TAG, and the boolean tells the presenter which screen the
        // invitees came from.
        switch (requestCode) {
            case 124:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Parcelable vo = data.getParcelableExtra(InviteesVO.TAG);
                    if (presenter != null)
                        presenter.addInvitees((InviteesVO) vo, false);
                }
                break;
            case 130:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Parcelable vo = data.getParcelableExtra(InviteesVO.TAG);
                    if (presenter != null)
                        presenter.addInvitees((InviteesVO) vo, true);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_right_text) {
            KeyboardUtils.hideKeyboard(BinderSdkManager.getInstance().getApplication(), view);
            closeIfNotOwner();
        } else if (id == R.id.tv_duplicate_binder) {
            // Duplicating needs high access; without it checkInvitePermission shows an alert and
            // nothing is copied.
            if (checkInvitePermission(getActivity())) {
                copyBinder();
            }
        } else if (id == R.id.tv_delete_binder) {
            deleteBinder();
        } else if (id == R.id.layout_binder_name) {
            // With no presenter the edit screen still opens; otherwise the user must pass the
            // canEditBinder check.
            if (presenter == null || ((BinderPermissions) presenter).canEditBinder())
                openBinderInfoEdit();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        String fragTag = fragment.getTag();
        // Handles only the removal dialog; the member is rebuilt from the NoteVo that
        // confirmRemoveMember stored under "entity", so only its id and name carry over.
        if ("remove_member_dlg".equals(fragTag)) {
            Bundle args = fragment.getArguments();
            if (args != null) {
                Parcelable parcelable = args.getParcelable("entity");
                Object obj = Parcels.unwrap(parcelable);
                if (obj instanceof NoteVo) {
                    NoteVo vo = (NoteVo) obj;
                    BoardUser member = vo.toEntity();
                    if (presenter != null)
                        presenter.removeMember(member);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            getArguments().getInt("binder_option_src", 0);

            Parcelable parcelable = getArguments().getParcelable("vo");
            Object obj = Parcels.unwrap(parcelable);
            if (obj instanceof ChannelVo) {
                ChannelVo vo = (ChannelVo) obj;
                binder = vo.toEntity();
                category = binder.getCategory();
            }
        }
        // The bot adapter made here lasts for the whole fragment, but onViewCreated replaces the
        // member adapter each time a view is built.
        memberAdapter = new MemberListAdapter(BinderSdkManager.getInstance().getApplication());
        botAdapter = new BotMemberAdapter(BinderSdkManager.getInstance().getApplication());

        // The presenter is created and initialized here but gets no view until onViewCreated
        // attaches it. If the view is destroyed and rebuilt without onCreate running again, the
        // presenter stays null and the attach and fetch are skipped.
        presenter = new BinderOptionsPresenterImpl();
        presenter.initialize(this.getBinderVO());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_binder_options, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the event bus before cleaning up the presenter. Clearing the presenter
        // makes the null checks in later callbacks and click handlers skip their work.
        EventBusHolder.getBus().unregister(this);
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binderNameLayout = (RelativeLayout) view.findViewById(R.id.layout_binder_name);
        binderNameLayout.setOnClickListener(this);

        binderNameView = (TextView) view.findViewById(R.id.tv_binder_name);
        binderDescView = (TextView) view.findViewById(R.id.tv_binder_des);

        coverView = (BinderCoverContainer) view.findViewById(R.id.binder_cover);

        membersCountView = (TextView) view.findViewById(R.id.tv_members_count);
        botCountView = (TextView) view.findViewById(R.id.tv_bot_count);

        duplicateBinderLayout = (LinearLayout)view.findViewById(R.id.tv_duplicate_binder_layout);
        duplicateBinderView = (TextView)view.findViewById(R.id.tv_duplicate_binder);
        duplicateBinderView.setOnClickListener(this);

        deleteBinderView = (TextView)view.findViewById(R.id.tv_delete_binder);
        deleteBinderView.setOnClickListener(this);

        arrowView = (ImageView)view.findViewById(R.id.iv_arrow);
        dividerView = (View)view.findViewById(R.id.divider_view);

        // A fresh member adapter per view, so a rebuilt view hierarchy starts with no old member
        // items.
        memberAdapter = new MemberListAdapter(BinderSdkManager.getInstance().getApplication());
        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        botsLayout = (LinearLayout) view.findViewById(R.id.layout_bots);

        tableView = (ListViewLayout) view.findViewById(R.id.tableView);
        tableView.setOnCellClickListener(this);
        ownerDelegateTipView = (TextView)view.findViewById(R.id.tv_owner_delegate_tip);
        // The owner-delegate tip starts hidden whenever the view is created.
        ownerDelegateTipView.setVisibility(View.GONE);

        // Attach must come before fetchBots so the presenter has a view to report to.
        if (presenter != null) {
            presenter.attachView(this);
            presenter.fetchBots();
        }
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void showDelegateOptions() {
        Log.i(TAG, "onInviteSentSuccess");
    }

    @Override
    public void showInviteDone() {
        NavigationUtils.showToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    @Override
    public void showBinderDetails() {
        // Asks the subclass for a new options adapter on each call. showCategory ignores updates
        // until this has run at least once.
        optionsAdapter = createOptionsAdapter();
        tableView.setAdapter(optionsAdapter);
        if (presenter != null) {
            boolean canEditBinder = ((BinderPermissions)(presenter)).canEditBinder();
            // The arrow next to the binder name is shown only to users who can edit the binder,
            // matching the check in onClick.
            arrowView.setVisibility(canEditBinder ? View.VISIBLE : View.GONE);
        }
    }

    private void confirmTransferOwnership(final BoardUser member) {
        // The owner change runs only after a positive answer; cancelling does nothing.
        MXAlertDialog.showConfirm(BinderSdkManager.getAppContext(), BinderSdkManager.getLocalizedString(R.string.Confirm),
                BinderSdkManager.getLocalizedString(R.string.You_will_lose_owner_privileges_after_transferring_ownership_Do_you_want_to_proceed),
                R.string.Transfer,
                R.string.Cancel,
                new MXAlertDialog.AlertListener() {
                    @Override
                    public void onPositive() {
                        if (presenter != null)
                            presenter.makeOwner(member);
                    }
                    @Override
                    public void onNegative() {

                    }
                });
    }

    private void makeViewer(BoardUser member) {
        if (presenter != null) {
            presenter.makeViewer(member);
        }
    }

    private void makeDelegate (BoardUser member) {
        if (presenter != null) {
            presenter.setOwnerDelegate(member, true);
        }
    }

    @Override
    public void showMemberSection(List<BoardUser> members, boolean canInvite) {
        if (this.memberAdapter == null) return;
        // Delegate mode follows the current canManageMembers result each time the section is
        // rebuilt.
        this.memberAdapter.setDelegateMode(((BinderPermissions)presenter).canManageMembers());
        this.members = members;
        this.memberAdapter.clear();
        KeyboardUtils.hideKeyboard(membersLayout);
        int count = 0;
        // Chooses the adapter's item mode: 0 for a one-on-one binder and 1 for any other binder,
        // including when binder is null.
        if (binder != null && binder.isOneOnOne()) {
            memberAdapter.onItemChanged(0);
            if (canInvite) {
                BooleanResourceCache.getInstance().isEnabled(R.bool.enable_invite_for_individual_chat);
            }
        } else {
            memberAdapter.onItemChanged(1);
        }

        if (members != null) {
            this.memberAdapter.setItems(members);

            count = members.size();

            // Privileges are read only once here; refreshSettings is what reloads them.
            if (memberSummary == null)
                memberSummary = presenter.getPrivileges();

            // the invite cell is shown in addition to the visible member cells
            int inviteItemCount = 0;
            if (memberSummary != null && memberSummary.isBit5()) {
                memberAdapter.add(MemberListAdapter.actionBarItem);
                inviteItemCount = 1;
            }

            // At most five member cells are shown at first, and a see-all sentinel is added beyond
            // that. With 8 members and bit 5 set, the adapter holds 10 items and
            // rebuildMemberViews(6) shows cells 0–5 plus the final item.
            if (count > 5) {
                count = 5;
                memberAdapter.add(MemberListAdapter.seeAllItem);
            }

            memberAdapter.sortMembers();

            rebuildMemberViews(inviteItemCount + count);

            if (this.membersCountView != null) {
                // The header shows the full member count even when only five cells are visible.
                this.membersCountView.setText(getString(R.string.Members_x, members.size()));
            }
        }
    }

    private void onMemberClick(View view, BoardUser member) {
        if (member == null) {
            return;
        }

        // A member who has admin access, or who is the current user, only opens a profile. For
        // anyone else, a high-access user gets the action menu unless the member is an owner
        // delegate and either canEditMembers holds or the access type is 200; otherwise the
        // profile opens. A member type of 100 never opens a profile from here.
        boolean isAdmin = this.binder != null?this.binder.isHighAccess():false;
        if (!member.isAdminAccess()
                && (!member.isMember() || !member.isMyself())) {
            if (isAdmin && (!member.isOwnerDelegate() || !((BinderPermissions)presenter).canEditMembers() && this.binder.getAccessType() != 200)) {
                showMemberMenu(view, member);
            } else {
                if (member.getMemberType() != 100)
                    openMemberProfile(member);

            }
        } else {
            if (member.getMemberType() != 100)
                openMemberProfile(member);
        }

    }

    private void showMemberMenu(View view, final BoardUser member) {
        final PopupMenu popup = new PopupMenu(getActivity(), view);
        buildMemberMenu(popup.getMenu(), member);

        // A menu whose only item is titled Profile skips the popup and opens the profile directly.
        // A team member's single item is titled Team_Profile, so that case still shows the popup.
        if (popup.getMenu().size() == 1
                && popup.getMenu().getItem(0).getTitle().equals(getString(R.string.Profile))) {
            openMemberProfile(member);
        } else {
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Menu item ids are the string resource ids assigned in buildMemberMenu, so
                    // matching on them ties each item to its action.
                    int itemId = item.getItemId();
                    if (itemId == R.string.Profile) {
                        openMemberProfile(member);
                    } else if (itemId == R.string.Make_Viewer) {
                        makeViewer(member);
                    } else if (itemId == R.string.Make_Editor) {
                        makeEditor(member);
                    } else if (itemId == R.string.Remove) {
                        confirmRemoveMember(member);
                    } else if (itemId == R.string.Reinvite) {
                        reinviteMember(member);
                    } else if (itemId == R.string.FR_Make_Delegate) {
                        makeDelegate(member);
                    } else if (itemId == R.string.Make_Owner) {
                        confirmTransferOwnership(member);
                    }

                    return false;
                }
            });
            popup.show();
        }
    }

    private void makeEditor(BoardUser member){
        if (presenter != null) {
            // An owner delegate is turned back into an editor by clearing the delegate flag when
            // members can be managed, not by the plain makeEditor call.
            if (member.isOwnerDelegate() && canManageMembers()) {
                presenter.setOwnerDelegate(member, false);
            } else {
                presenter.makeEditor(member);
            }
        }
    }

    @Override
    public void showError(int i, String s) {
        Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", i, s);
    }

    @Override
    public void refreshSettings() {
        if (presenter != null) {
            // Reloads the privileges and rebuilds the member section only when bit 5 is set; that
            // bit is passed as canInvite, so canInvite is always true here.
            memberSummary = presenter.getPrivileges();
            if (this.memberSummary != null && this.memberSummary.isBit5())
                showMemberSection(members, this.memberSummary.isBit5());
        }
    }

    private void buildMemberMenu(Menu menu, final BoardUser member) {

        if (member == null)
            return;

        // A member type of 100 gets only the Remove item.
        if (member.getMemberType() == 100) {
            menu.add(0, R.string.Remove, 0, R.string.Remove);
            return;
        }

        // The profile item always uses R.string.Profile as its id, even when its title is
        // Team_Profile.
        menu.add(0,
                R.string.Profile,
                0,
                member.getGroup() != null ? R.string.Team_Profile : R.string.Profile);

        boolean isPending = false;
        // Status 10 counts as a pending invitation and enables Reinvite below.
        if (member != null && member.getStatus() == 10) {
            isPending = true;
        }

        boolean isAdmin = presenter != null ? ((BinderPermissions) (presenter)).canEditBinder() : false;

        boolean isProvision = presenter != null ? ((BinderPermissions) (presenter)).canEditMembers() : false;

        // Role changes are offered only for binders that are not conversations, or for
        // conversations with more than two members.
        if (!this.binder.isConversation() || this.binder.getTotalMembers() > 2) {
            // Making someone owner requires canEditBinder, an accepted invitation, and the
            // member's org id matching the current session's org id, with both ids non-empty.
            if (!isPending && isAdmin && !InputUtils.isEmpty(member.getOrgId()) && !InputUtils.isEmpty(AppSession.getInstance().getOrgId())
                    && member.getOrgId().equals(AppSession.getInstance().getOrgId())) {
                menu.add(0, R.string.Make_Owner, 0, R.string.Make_Owner);
            }

            if (canManageMembers() && !member.isInternal() && !member.isOwnerDelegate() && isAdmin) {
                menu.add(0, R.string.FR_Make_Delegate, 0, R.string.FR_Make_Delegate);
            }

            if (member.isOwnerDelegate()) {
                if (isAdmin) {
                    menu.add(0, R.string.Make_Editor, 0, R.string.Make_Editor);
                    menu.add(0, R.string.Make_Viewer, 0, R.string.Make_Viewer);
                }
            } else {
                if (!member.isViewerAccess() && (isAdmin || isProvision)) {
                    menu.add(0, R.string.Make_Editor, 0, R.string.Make_Editor);
                }
                if (!member.isAdminAccess() && (isAdmin || isProvision)) {
                    menu.add(0, R.string.Make_Viewer, 0, R.string.Make_Viewer);
                }
            }
        }
        if (isPending) {
            menu.add(0, R.string.Reinvite, 0, R.string.Reinvite);
        }
        // Because && binds tighter than ||, Remove appears for every admin, and for provision
        // rights only when the member is not an owner delegate or members cannot be managed.
        if (isAdmin || isProvision && (!member.isOwnerDelegate() || !canManageMembers())) {
            menu.add(0, R.string.Remove, 0, R.string.Remove);
        }
    }

    private void confirmRemoveMember(BoardUser member) {
        if (member == null)
            return;

        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setMessage(BinderSdkManager.getFormattedString(R.string.Msg_remove_member, new Object[]{DisplayNames.getDisplayName(member)}));
        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeButton(R.string.NO, this);
        // A NoteVo is used as a plain StringPair holding the member's id and name. The dialog tag
        // "remove_member_dlg" is what onClickPositive matches on, and this fragment listens to
        // both buttons.
        StringPair result = new NoteVo();
        result.setSecondary(member.getId());
        result.setPrimary(member.getName());
        Bundle args = new Bundle();
        args.putParcelable("entity", Parcels.wrap(result));
        builder.setArguments(args);
        super.showDialog(builder.build(), "remove_member_dlg");
    }

    @Override
    public void setInviteEnabled(boolean visible) {
        // Hides the bot header and list only when invites are disabled and no bots are held;
        // enabling invites again does not make them visible here.
        this.showBots = visible;
        if (!visible && botsLayout != null) {
            if (bots.size() == 0) {
                botCountView.setVisibility(View.GONE);
                botsLayout.setVisibility(View.GONE);
            }
        }
    }

    /*
     * open invitation page as a membership to the binder
     */
    protected void openInviteMembers(View view) {
        // Opens only when the presenter allows inviting and isEditable() is false. The result
        // comes back as request 124, and "org_member_only" follows the binder's restricted flag.
        if (presenter != null && ((BinderPermissions) (presenter)).canInvite() && !presenter.isEditable()) {
            final Bundle args = new Bundle();
            args.putInt("invite_type", getInviteType());
            args.putBoolean("org_member_only", binder.isRestricted());
            NavigationUtils.startFragmentForResult(getActivity(), this,
                    124,
                    Navigator.getActivityClass(106),
                    (String) null,
                    args);

        }
    }

    public boolean checkInvitePermission(Context context) {
        // High access is the only rule; without it an alert names the binder and false is
        // returned.
        boolean isAdmin = binder.isHighAccess();
        if (!isAdmin) {
            String message = context.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, getBinderTitle());
            MXAlertDialog.show(context, message, null);
            return false;
        }

        return true;
    }

    /*
     * rebuild bot cells
     */
    @Override
    public void showManagerSection(List<BoardUser> bots, boolean canInvite) {
        this.bots = bots;
        // The bot list is kept even when nothing is redrawn. The section is rebuilt when bots are
        // enabled or at least one bot exists.
        if (this.showBots || bots.size() > 0) {
            if (this.botAdapter == null)
                return;

            this.botAdapter.clear();
            KeyboardUtils.hideKeyboard(this.botsLayout);
            this.botsLayout.removeAllViews();
            if (this.botCountView != null) {
                this.botCountView.setVisibility(bots.size() > 0 ? View.VISIBLE : View.GONE);
                this.botsLayout.setVisibility(View.VISIBLE);
                // The header is the Bots string followed by the count in parentheses, upper-cased.
                // The add placeholder does not count toward it.
                String title = String.format("%s (%d)", getString(R.string.Bots), bots.size());
                this.botCountView.setText(title.toUpperCase());
            }

            List addedBots = new ArrayList<>();
            // The add-bot placeholder goes first, and only for a binder that is not one-on-one,
            // where the user has high access and the owner's org id equals the session's org id.
            if (!binder.isOneOnOne()
                    && binder.isHighAccess()
                    && StringUtils.equals(binder.getOwner().getOrgId(), AppSession.getInstance().getOrgId())) {
                addedBots.add(BotMemberAdapter.ADD_BOT_PLACEHOLDER);
            }

            addedBots.addAll(bots);

            this.botAdapter.setItems(addedBots);

            // The divider shows only when there is no cell at all. For example, 2 bots plus the
            // placeholder gives 3 cells and hides the divider.
            if (addedBots.size() == 0) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
                for (int i = 0; i < addedBots.size(); ++i) {
                    View view = this.botAdapter.getView(i, null, this.botsLayout);
                    view.setOnClickListener(memberClickListener);
                    this.botsLayout.addView(view, this.botsLayout.getChildCount());
                }
            }
        }
    }

    /**
     * Callback when category change
     */
    @Override
    public void showCategory(TeamCategory category) {
        // Dropped until showBinderDetails has created the options adapter; after that the category
        // label is drawn in the branding's second color and the table is refreshed.
        if (optionsAdapter == null)
            return;

        this.category = category;

        String categoryDesc = SessionUtils.getLibraryTitle(category);
        int color = BrandingManager.getInstance().getBrandingColor2();
        optionsAdapter.setCategoryInfo(categoryDesc, color);
        if (this.tableView != null) {
            this.tableView.refresh();
        }
    }

    @Override
    public void onCellClick(View view, CellView cellView) {

    }
}
