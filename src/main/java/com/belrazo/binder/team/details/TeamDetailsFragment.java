/*
 * Shows a team's member list with a search filter, an overflow menu and per-member context
 * actions, and forwards every team operation to a TeamDetailsPresenter. onCreate builds the
 * presenter from the "vo" argument. onViewCreated wires the list and attaches the view, and
 * onDestroyView and onDestroy detach it and clean it up. The presenter reports back through the
 * TeamMembersView callbacks, which refill the adapter, update the action bar and header, show
 * dialogs or close the screen. Confirmation dialogs use this fragment as their button listener,
 * and onClickPositive tells them apart by fragment tag. readOnly and isTeamOwner decide which
 * actions are offered.
 */
package com.belrazo.binder.team.details;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment.DialogBuilder;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.contacts.StartChatFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;

import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.parceler.Parcels;

public class TeamDetailsFragment extends BaseSupportFragment implements TeamMembersView, ActionBarProvider,
        OnItemClickListener, TextWatcher, OnClickListener, ContactListAdapter.OnCallClickListener {

    /**
     * Argument key, also reused as the saved-state key so readOnly survives re-creation.
     */
    private static final String READ_ONLY = "read_only";
    private static final String TEAM_NAME = "team_name";
    private static final String IS_TEAMOWNER = "is_team_owner";

    /**
     * String resource ids used twice: as menu item ids, which the click handlers compare against,
     * and as the titles of those items.
     */
    private static final int MENU_SET_TEAM_OWNER = R.string.Set_As_Team_Owner;
    private static final int MENU_REMOVE = R.string.Remove;
    private static final int MENU_CHANGE_NAME = R.string.Change_Team_Name;
    private static final int MENU_DELETE_TEAM = R.string.Delete_this_team;
    private static final int MENU_LEAVE_TEAM = R.string.Leave_this_team;
    private static final String LEAVE_TEAM_CONFIRM_DIALOG = "leave_team_confirm_dialog";

    private static final String DELETE_TEAM_CONFIRM_DIALOG = "delete_team_confirm_dialog";
    private static final String START_CHAT_FRAGMENT = "start_chat_fragment";

    private static final String CHANGE_NAME_DIALOG_FRAGMENT_TAG = "change_name_dialog";

    /**
     * When true, no context menu, no add-member header and no overflow button are offered.
     */
    protected boolean readOnly;
    /**
     * Set only once the host applies the config from getActionBarConfig. Until then showBinder
     * does nothing.
     */
    protected ActionBarView actionBar;

    /**
     * Optional host hook. When set, it replaces the default profile navigation in
     * openMemberProfile.
     */
    private ProfileListener listener;

    /**
     * Used for the action bar title, the leave-team message and the rename field's initial text.
     * showRenamedTeam updates it.
     */
    private String teamName;
    /**
     * Chooses between owner menus (rename, delete, member actions) and the member menu (leave). It
     * is cleared by onOwnershipTransferred.
     */
    private boolean isTeamOwner;

    private ContactListAdapter adapter;
    private EditText searchEditText;
    /**
     * Null until showAddMemberHeader creates it and again after onOwnershipTransferred.
     * afterTextChanged checks it before touching the header.
     */
    private View addMemberHeader;

    /**
     * Created in onCreate. Every call is null-guarded, so actions become no-ops if it is missing.
     */
    private TeamDetailsPresenter presenter;

    /**
     * Dispatches by view id: the left action bar text goes back, either right button opens the
     * overflow menu, and the add-member row starts the invite flow.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            onClose();
        } else if (id == R.id.btn_right_text || id == R.id.btn_right_image) {
            showOverflowMenu(v);
        } else if (id == R.id.add_team_member) {
            startAddMember();
        }
    }

    /**
     * Builds the overflow popup from addTeamMenuItems and routes its choices to the rename, delete
     * or leave flows.
     */
    private void showOverflowMenu(View anchorview) {
        PopupMenu menu = new PopupMenu(getActivity(), anchorview);
        addTeamMenuItems(menu.getMenu());
        if (KeyboardUtils.isRtlLayout(getActivity())) {
            // In RTL layouts the popup's internal helper is reached through reflection (private
            // field "mPopup", method setGravity(int)) to anchor it to the right. Any reflective
            // failure is only printed, and the menu still shows with default gravity.
            try {
                Field popup = PopupMenu.class.getDeclaredField("mPopup");
                popup.setAccessible(true);
                Object menuPopupHelper = popup.get(menu);
                Class<?>[] classes = new Class[] { int.class };
                Method setGravityMethod = menuPopupHelper.getClass().getDeclaredMethod("setGravity", classes);
                setGravityMethod.invoke(menuPopupHelper, Gravity.RIGHT);
            } catch (NoSuchElementException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            } catch (NoSuchFieldException ex) {
                ex.printStackTrace();
            } catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            } catch (InvocationTargetException ex) {
                ex.printStackTrace();
            }
        }

        // Item ids are the MENU_* string resources, so comparing against the constants identifies
        // the choice.
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == MENU_CHANGE_NAME) {
                    //change
                    showChangeNameDialog();
                } else if (MENU_DELETE_TEAM == id) {
                    //delete team
                    deleteTeam();
                } else if (MENU_LEAVE_TEAM == id) {
                    //leave team
                    showLeaveTeamDialog();
                }
                return false;
            }
        });
        menu.show();
    }

    /**
     * The dialog is non-cancelable, so it closes only through Rename or Cancel. getView supplies
     * its edit field, and onClickPositive reads it by the same tag.
     */
    private void showChangeNameDialog() {
        DialogBuilder builder = new DialogBuilder(this.getActivity());
        builder.setCancelable(false);
        builder.setViewProvider(this);

        builder.setTitle(R.string.Change_Team_Name);
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.build(), CHANGE_NAME_DIALOG_FRAGMENT_TAG);
    }

    /**
     * This only asks the presenter. The confirmation dialog is shown by showDeleteConfirm, and its Delete
     * button leads to confirmDeleteTeam.
     */
    private void deleteTeam() {
        if (presenter != null) {
            presenter.deleteTeam();
        }
    }

    /**
     * Shown only when a team name is known. The message is the leave-team string, a colon, the
     * name and a question mark. Only the Leave button has a listener, so Cancel just dismisses.
     */
    private void showLeaveTeamDialog() {
        if (!TextUtils.isEmpty(teamName)) {
            String message = getString(MENU_LEAVE_TEAM) + ":" + teamName + "?";
            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.Leave, this);
            builder.setNegativeButton(R.string.Cancel);
            showDialog(builder.build(), LEAVE_TEAM_CONFIRM_DIALOG);
        }
    }

    /**
     * Absent arguments or a missing key both give false, as in the other argument readers.
     */
    private boolean getReadOnlyArgument() {
        boolean read_only = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            read_only = bundle.getBoolean(READ_ONLY, false);
        }
        return read_only;
    }

    private String getTeamNameArgument() {
        String teamname = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            teamname = bundle.getString(TEAM_NAME);
        }
        return teamname;
    }

    /**
     * Callee-selection mode. setListItems then keeps only members that have a phone number.
     */
    private boolean shouldSelectCallee() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("select_callee", false);
    }

    /**
     * Direct-message mode. Tapping a member starts a chat instead of opening the profile.
     */
    private boolean shouldStartDirectMessage() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("start_direct_message", false);
    }

    private boolean isTeamOwnerArgument() {
        boolean isTeamOwner = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            isTeamOwner = bundle.getBoolean(IS_TEAMOWNER, false);
        }
        return isTeamOwner;
    }

    /**
     * Opens the invite screen through Navigator with the invite type set in the bundle.
     */
    private void startAddMember() {
        Bundle bundle = new Bundle();
        bundle.putInt("invite_type", 14);
        NavigationUtils.startFragment(getActivity(), Navigator.getActivityClass(106), null, bundle, true);
    }

    private void onClose() {
        NavigationUtils.goBack(this.getActivity());
    }

    /**
     * Group 9 is the group used when onCreateContextMenu adds the member items, so other context
     * menus are passed through untouched. The call always falls through to the superclass result.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 9) {
            int id = item.getItemId();
            if (id == MENU_SET_TEAM_OWNER) {
                setSelectedAsOwner(item);
            } else if (id == MENU_REMOVE) {
                removeSelectedMember(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Owner status and name are re-read from the arguments on every create. Later changes from
        // onOwnershipTransferred or showRenamedTeam are not saved.
        isTeamOwner = isTeamOwnerArgument();
        teamName = getTeamNameArgument();
        // The view is not attached here. That happens in onViewCreated once the adapter exists.
        presenter = new TeamMembersPresenter();
        StringPair vo = Parcels.unwrap(getArguments().getParcelable("vo"));
        presenter.initialize(vo);
        // A saved value wins over the argument, so a value changed after creation is kept across
        // re-creation.
        if (savedInstanceState == null) {
            readOnly = getReadOnlyArgument();
        } else {
            readOnly = savedInstanceState.getBoolean(READ_ONLY, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        return layoutinflater.inflate(R.layout.fragment_team_details, viewgroup, false);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    /**
     * Positions count header rows, so the item is read from the list's own adapter. The add-member
     * header fails the TeamMember check and is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterview, View v, int i, long l) {
        KeyboardUtils.hideKeyboard(getActivity(), v);
        if (adapter == null) {
            return;
        }
        Object obj = adapterview.getAdapter().getItem(i);
        if ((obj instanceof TeamMember)) {
            TeamMember member = (TeamMember) obj;
            if (member == null)
                return;
            if (shouldStartDirectMessage()) {
                startChat(member);
            } else {
                openMemberProfile(member);
            }
        }
    }

    /**
     * Team data is reloaded each time the screen returns to the foreground, for example after
     * inviting members.
     */
    @Override
    public void onResume() {
        if (presenter != null) {
            presenter.refreshTeamData();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        outstate.putBoolean(READ_ONLY, readOnly);
        super.onSaveInstanceState(outstate);
    }

    /**
     * Each keystroke re-filters the adapter. afterTextChanged then shows or hides the add-member
     * header.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            adapter.setFilterText(s.toString());
            adapter.applyFilter();
        }
    }

    /**
     * Order matters: the adapter and listeners are set up before attachView, so presenter
     * callbacks such as setListItems find the list ready.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchEditText = (EditText) view.findViewById(R.id.search_query);
        searchEditText.addTextChangedListener(this);
        adapter = new ContactListAdapter(getActivity(), this);
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
        getListView().setOnCreateContextMenuListener(contextMenuListener);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Attached on every view creation and detached in onDestroyView, so the presenter never
        // holds a destroyed view.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * Builds the long-press menu. Only owners of an editable team get it, and only for members
     * other than themselves and the current owner.
     */
    OnCreateContextMenuListener contextMenuListener = new OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
            if (readOnly) {
                return;
            }
            if (isTeamOwner) {
                AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
                TeamMember member = (TeamMember) getListView().getItemAtPosition(info.position);
                // the Add Team Members header row has no member (as in onItemClick)
                if (member != null && !member.isMyself() && !member.isOwner()) {
                    menu.add(9, MENU_SET_TEAM_OWNER, 0, getString(MENU_SET_TEAM_OWNER));
                    menu.add(9, MENU_REMOVE, 0, getString(MENU_REMOVE));
                }
            }
        }
    };

    /**
     * Owners get rename and delete. Everyone else gets only leave. The title argument is the same
     * resource id as the item id.
     */
    private void addTeamMenuItems(Menu menu) {
        if (isTeamOwner) {
            //owner add change name menu
            menu.add(0, MENU_CHANGE_NAME, 0, MENU_CHANGE_NAME);
            //owner add delete team menu
            menu.add(0, MENU_DELETE_TEAM, 0, MENU_DELETE_TEAM);
        } else {
            //member can leave team
            menu.add(0, MENU_LEAVE_TEAM, 0, MENU_LEAVE_TEAM);
        }
    }

    public void setListener(ProfileListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the user's own row. The chat screen receives the member's object id as primary and
     * id as secondary in a StringPair.
     */
    private void startChat(TeamMember member) {
        if (member == null || member.isMyself()) {
            return;
        }
        Bundle bundle = new Bundle();
        StringPair vo = new StringPair();
        vo.setPrimary(member.getObjectId());
        vo.setSecondary(member.getId());

        bundle.putParcelable("vo", Parcels.wrap(vo));
        NavigationUtils.showFragment(getActivity(), StartChatFragment.class, bundle, false, START_CHAT_FRAGMENT);
    }

    /**
     * Passes the same object id and id pair as startChat. The profile opens through the listener
     * when a host set one, otherwise as a ProfileFragment in a stacked activity.
     */
    private void openMemberProfile(TeamMember member) {
        if (member == null) {
            return;
        }
        Bundle bundle = new Bundle();
        StringPair vo = new StringPair();
        vo.setPrimary(member.getObjectId());
        vo.setSecondary(member.getId());
        bundle.putParcelable("vo", Parcels.wrap(vo));
        if (this.listener != null) {
            this.listener.openProfile(bundle);
        } else {
            NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), ProfileFragment.class.getName(), bundle, "member_profile_fragment");
        }
    }

    /**
     * Resolves the member through the position in the context menu info, which counts header rows
     * in the same way the menu builder did.
     */
    private void setSelectedAsOwner(MenuItem item) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        TeamMember member = (TeamMember) getListView().getItemAtPosition(info.position);
        setMemberAsOwner(member);
    }

    private void setMemberAsOwner(TeamMember member) {
        if (presenter != null) {
            presenter.setMemberAsOwner(member);
        }
    }

    private void removeSelectedMember(MenuItem item) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        TeamMember member = (TeamMember) getListView().getItemAtPosition(info.position);
        removeMemberFromTeam(member);
    }

    private void removeMemberFromTeam(TeamMember member) {
        if (presenter != null) {
            presenter.removeMember(member);
        }
    }

    /**
     * Only stores the bar. Its title and buttons are set later in showBinder, once team data is
     * known.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean showBack) {

        return new ActionBarConfig() {
            @Override
            public void configure(final ActionBarView actionBar) {
                TeamDetailsFragment.this.actionBar = actionBar;
            }
        };
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * The add-member header is shown only while the search box is empty and removed while a query
     * is typed. Nothing happens until showAddMemberHeader has created the header.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (addMemberHeader != null && TextUtils.isEmpty(s.toString())) {
            // The header count check avoids adding the same header twice when text is cleared
            // repeatedly.
            if (getListView().getHeaderViewsCount() == 0) {
                getListView().addHeaderView(addMemberHeader);
            }
        } else if (addMemberHeader != null) {
            getListView().removeHeaderView(addMemberHeader);
        }
    }

    /**
     * Storing the new name first makes showBinder title the bar with it, because showBinder
     * prefers teamName.
     */
    @Override
    public void showRenamedTeam(Team team) {
        this.teamName = team.getName();
        showBinder(team);
    }

    @Override
    public void showTeamNotEmpty() {
        DialogBuilder builder = new DialogBuilder(this.getActivity());
        builder.setMessage(R.string.Team_has_other_members);
        builder.setPositiveButton(R.string.OK);
        showDialog(builder.build(), "team_not_empty_dialog");
    }

    /**
     * Supplies the rename dialog's body: an edit field filled with the current name and fully
     * selected, so typing replaces it. Other dialogs get the default view.
     */
    @Override
    public View getView(AlertDialogFragment dialog) {
        if (CHANGE_NAME_DIALOG_FRAGMENT_TAG.equals(dialog.getTag())) {
            EditText view = (EditText) BinderSdkManager.getLayoutInflater().inflate(R.layout.dialog_custom_view_edittext, null);

            if (!TextUtils.isEmpty(teamName)) {
                view.setText(teamName);
                view.selectAll();
            }
            return view;
        }
        return super.getView(dialog);
    }

    /**
     * Notifications are turned off while the batch is changed, then fired once. With an active
     * query the filter is re-applied so new members are filtered too.
     */
    @Override
    public void addMembers(List<TeamMember> items) {
        if (items != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            // the added members join the listed ones (setItems replaces them)
            adapter.addAll(items);
            adapter.sortItems();
            if (!TextUtils.isEmpty(adapter.getFilterText())) {
                adapter.applyFilter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Re-sorts the adapter's current items and refreshes, re-applying the active filter if there
     * is one.
     */
    @Override
    public void updateMembers(List<TeamMember> items) {
        if (items != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.sortItems();
            if (!TextUtils.isEmpty(adapter.getFilterText())) {
                adapter.applyFilter();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Members are removed one by one with notifications off, then the list is sorted and refreshed
     * once.
     */
    @Override
    public void removeMembers(List<TeamMember> items) {
        if (items != null && adapter != null) {
            adapter.setNotifyOnChange(false);
            for (TeamMember member : items) {
                adapter.remove(member);
            }
            adapter.sortItems();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Title falls back to the team's own name when no name came from arguments or rename. The
     * overflow image button appears only for an editable team of type 10 that is not public.
     */
    @Override
    public void showBinder(Team team) {
        if (actionBar != null) {
            String binderName = teamName;
            if (StringUtils.isEmpty(binderName)) {
                binderName = team.getName();
            }
            this.actionBar.setTitle(binderName);
            this.actionBar.setLeftButtonText(R.string.Back);
            if (!readOnly && team.getType() == 10) {
                if (team.isPublicTeam()) {
                    actionBar.hideRightButton();
                } else {
                    actionBar.setRightImageButton(R.drawable.file_action);
                }
            } else {
                actionBar.hideRightButton();
            }
        }
    }

    /**
     * The header is added only for owners of a private team in editable mode. Clicks on it go to
     * onClick.
     */
    @Override
    public void showAddMemberHeader(Team team) {
        if (!readOnly && isTeamOwner && !team.isPublicTeam()) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            addMemberHeader = inflater.inflate(R.layout.row_add_team_member, null);
            addMemberHeader.setOnClickListener(this);
            getListView().addHeaderView(addMemberHeader);
        }
    }

    /**
     * Reached after deleteTeam when the presenter asks for confirmation. The Delete button leads
     * to confirmDeleteTeam through onClickPositive.
     */
    @Override
    public void showDeleteConfirm(Team team) {
        DialogBuilder builder = new DialogBuilder(getActivity());
        String dialogTitle = getString(R.string.Delete_this_team) + ":" + team.getName() + "?";
        builder.setMessage(dialogTitle);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        showDialog(builder.build(), DELETE_TEAM_CONFIRM_DIALOG);
    }

    /**
     * Replaces the whole list. For example, in callee mode a member with only a work phone is kept
     * and a member with no phone, work or extension number is dropped.
     */
    @Override
    public void setListItems(List<TeamMember> items) {
        if (items != null) {
            adapter.clear();
            adapter.setNotifyOnChange(false);
            if (shouldSelectCallee()) {
                List<TeamMember> calleeList = new ArrayList<TeamMember>();
                for (TeamMember member : items) {
                    if ((!TextUtils.isEmpty(member.getPhoneNumber())) || (!TextUtils.isEmpty(member.getWorkPhoneNumber())) || (!TextUtils.isEmpty(member.getExtensionPhoneNumber()))) {
                        calleeList.add(member);
                    }
                }
                adapter.setItems(calleeList);
            } else {
                adapter.setItems(items);
            }
            adapter.sortItems();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by a host that wants to open member profiles itself. It receives the bundle
     * holding the wrapped StringPair.
     */
    public static interface ProfileListener {
        public void openProfile(Bundle bundle);
    }

    @Override
    public void showRenameError(int errorCode) {

    }

    /**
     * Shows a generic failure dialog with an OK button and no tag.
     */
    @Override
    public void showDeleteError(int errorCode) {
        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setMessage(R.string.Failure);
        builder.setPositiveButton(R.string.OK);
        showDialog(builder.build(), null);
    }

    @Override
    public void showLeaveError(int errorCode) {

    }

    /**
     * The two progress methods differ only in the localized text shown.
     */
    @Override
    public void showMeetProgress() {
        ProgressHelper.show(getActivity(), BinderSdkManager.getLocalizedString(R.string.Connecting));
    }

    @Override
    public void showMeetLoading() {
        ProgressHelper.show(getActivity(), BinderSdkManager.getLocalizedString(R.string.Starting));
    }

    @Override
    public void onMeetStarted() {
        ActivityLauncher.openMeeting(getContext(), null);
    }

    @Override
    public void showMeetError() {
        NavigationUtils.showCallFailure(getContext());
    }

    @Override
    public void showCallScreen(UserInfo contact) {
        Bundle bundle = new Bundle();
        UserImpl user = new UserImpl(contact);
        bundle.putParcelable("call_peer_user", user);

        ActivityLauncher.openCall(getContext(), (Meet) null, bundle);
    }

    /**
     * Returns early when the meet manager reports a blocking precondition or the fragment is
     * detached. The call itself is placed through the presenter only after the permission request
     * succeeds.
     */
    @Override
    public void onCallClick(TeamMember contact) {
        if (MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.AlertDialogListener) null) != null) {
            return;
        }

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        permissionHelper.requestPermissionByCode(activity, 20190, new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted(int requestCode) {
                if (presenter != null) {
                    presenter.callMember(contact);
                }
            }
        });
    }

    /**
     * Dropping owner status removes the add-member header and nulls it, so later text changes
     * cannot re-add it. Menus built afterwards show member options only.
     */
    @Override
    public void onOwnershipTransferred() {
        isTeamOwner = false;
        if (addMemberHeader != null) {
            getListView().removeHeaderView(addMemberHeader);
            addMemberHeader = null;
        }
    }

    /**
     * Leaving or deleting the team closes this screen, since its team is no longer usable.
     */
    @Override
    public void onBinderLeft() {
        onClose();
    }

    @Override
    public void onBinderDeleted() {
        onClose();
    }

    /**
     * Buttons from all three confirmation dialogs arrive here and are told apart by the tag passed
     * to showDialog.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if (CHANGE_NAME_DIALOG_FRAGMENT_TAG.equals(tag)) {
            View view = dialog.getContentView();
            EditText edit = (EditText) view.findViewById(R.id.edit_text);
            String newName = edit.getText().toString();
            // A whitespace-only name is ignored, and other names are trimmed, so "  Sales " is
            // sent as "Sales".
            if (!TextUtils.isEmpty(newName) && !TextUtils.isEmpty(newName.trim()) && presenter != null) {
                presenter.renameTeam(newName.trim());
            }
        } else if (DELETE_TEAM_CONFIRM_DIALOG.equals(tag)) {
            if (presenter != null) {
                presenter.confirmDeleteTeam();
            }
        } else if (LEAVE_TEAM_CONFIRM_DIALOG.equals(tag)) {
            if (presenter != null) {
                presenter.leaveTeam();
            }
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        if (CHANGE_NAME_DIALOG_FRAGMENT_TAG.equals(dialog.getTag())) {
            // The keyboard is hidden after a 150 ms delay rather than at once, relative to the
            // search field's window.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(getContext(), searchEditText);
                }
            }, 150);
        }
    }

}
