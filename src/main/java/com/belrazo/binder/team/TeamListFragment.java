/*
 * Lists the user's teams below an add-team header and a search box, with a TeamPresenter supplying
 * the data. The presenter is created and initialized in onCreate, attached at the end of
 * onViewCreated once the adapter exists, and detached in onDestroyView. Attaching loads all teams
 * into setListItems; later created, updated or deleted teams arrive through the other view
 * callbacks. A non-zero invite_type argument turns on select mode, where taps toggle a checkbox
 * and report the choice through the presenter; otherwise a tap opens the team's details.
 */
package com.belrazo.binder.team;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.ArgumentsReceiver;
import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.team.details.TeamDetailsFragment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.contacts.ContactsView;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import org.parceler.Parcels;

/**
 * This class is the fragment to display the list of teams.
 */
public class TeamListFragment extends BaseSupportFragment implements ContactsView,
        View.OnClickListener, AdapterView.OnItemClickListener, ActionBarProvider, TeamListAdapter.TeamItemListener {

    /**
     * Created in onCreate, which must run before attachView, because attachView throws when
     * initialize has not set up the interactor.
     */
    private TeamSelectionView presenter;
    /**
     * Called after each deletion batch with the deleted list exactly as it arrived.
     */
    private OnMembersLoadedListener membersListener;
    /**
     * When set, it takes the place of the default navigation to TeamDetailsFragment.
     */
    private OnTeamProfileOpenListener profileOpenListener;
    private TeamListAdapter adapter;
    private View addTeamHeaderView;
    /**
     * Read once in onCreate; zero means browse mode, and any other value means select mode, with a
     * narrower set of teams for some values.
     */
    private int inviteType;

    public interface OnTeamProfileOpenListener {
        void openTeamProfile(Bundle vo);
    }

    public interface OnMembersLoadedListener {
        void onMembersLoaded(List<BaseEntity> members);
    }

    private int getInviteType() {
        // Missing arguments and a missing key both give 0, which means browse mode.
        if (getArguments() == null) {
            return 0;
        }
        return getArguments().getInt("invite_type", 0);
    }

    private boolean isSelectMode() {
        return inviteType != 0;
    }

    private void openTeamProfile(Team team) {
        // The details screen gets the object id and the id in a Parceler-wrapped pair under "vo",
        // plus the owner flag, the name and the caller's start_direct_message flag, which is false
        // when there are no arguments.
        StringPair teamPair = new StringPair();
        teamPair.setPrimary(team.getObjectId());
        teamPair.setSecondary(team.getId());
        Bundle bundle = new Bundle();
        bundle.putParcelable("vo", Parcels.wrap(teamPair));
        bundle.putBoolean("is_team_owner", team.isOwner());
        bundle.putString("team_name", team.getName());
        bundle.putBoolean("start_direct_message",
                getArguments() != null && getArguments().getBoolean("start_direct_message"));

        if (profileOpenListener != null) {
            profileOpenListener.openTeamProfile(bundle);
        } else {
            NavigationUtils.startFragment(getActivity(),
                    ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    TeamDetailsFragment.class.getName(), bundle, "team_profile_fragment", false);
        }
    }

    private void toggleTeamSelection(ListItem<?> listItem) {
        // The flag is flipped before it is read, so a row that just became checked is selected and
        // one that just became unchecked is deselected.
        updateSelectionState(listItem);
        if (presenter != null) {
            if (listItem.isHeader()) {
                presenter.selectItem(listItem);
            } else {
                presenter.deselectItem(listItem);
            }
        }
    }

    private void updateSelectionState(ListItem<?> listItem) {
        if (adapter != null && listItem != null) {
            // The header flag serves as the checked state that bindView shows on the checkbox.
            listItem.setHeader(!listItem.isHeader());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCallProgress() {
        ProgressHelper.show(getActivity(), BinderSdkManager.getLocalizedString(R.string.Connecting));
    }

    @Override
    public void onCallFailed() {
    }

    @Override
    public void showAudioCall(UserInfo cInfo) {
    }

    @Override
    public void onContactCreated(ContactUserInfo user) {
    }

    @Override
    public void onInviteSent() {
        ActivityLauncher.openMeeting(getContext(), null);
    }

    @Override
    public void showCreateError(int errStringId) {
    }

    @Override
    public void setListItems(List<BaseEntity> items) {
        if (items != null) {
            // Change notifications pause while rows are added in bulk; a sort and a single notify
            // follow the loop.
            adapter.setNotifyOnChange(false);
            isSelectMode();
            for (BaseEntity team : items) {
                boolean add = true;
                // For invite types 3, 5, 7 and 8, only Team entities with a non-zero type are
                // kept; every other invite type adds every entity.
                switch (inviteType) {
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                        if (!(team instanceof Team) || ((Team) team).getType() == 0) {
                            add = false;
                            break;
                        }
                }

                if (add) {
                    // Entities with no list form are skipped, and the adapter's add drops
                    // duplicates.
                    ListItem<BaseEntity> listItem = ListItem.fromEntity(team);
                    if (listItem == null) {
                        continue;
                    }

                    adapter.add(listItem);
                }
            }

            adapter.sortItems();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showBots(List<OrderedItem> contactGroups) {
    }

    @Override
    public void showFilteredContacts(List<BaseEntity> users) {
    }

    @Override
    public void showDeletedContacts(List<BaseEntity> users) {
        // Removal is skipped for a null or empty list or a null adapter, yet the members listener
        // is still called with whatever list arrived.
        if (users != null && !users.isEmpty() && adapter != null) {
            adapter.setNotifyOnChange(false);
            for (BaseEntity user : users) {
                adapter.removeMember(user);
            }
            adapter.notifyDataSetChanged();
        }

        if (membersListener != null) {
            membersListener.onMembersLoaded(users);
        }
    }

    @Override
    public void showAddedContacts(List<BaseEntity> users) {
        if (users != null && !users.isEmpty() && adapter != null) {
            adapter.setNotifyOnChange(false);
            for (BaseEntity user : users) {
                ListItem<BaseEntity> listItem = ListItem.fromEntity(user);
                if (listItem == null) {
                    continue;
                }
                adapter.add(listItem);
            }

            adapter.sortItems();
            // New rows go into the adapter's list, so an active search is applied again to keep
            // the visible rows in line with the query.
            if (!TextUtils.isEmpty(adapter.getFilterText())) {
                adapter.applyFilter();
            }
            adapter.notifyDataSetChanged();

            // Scrolls toward the first new team: with 10 rows and the team at index 3 it scrolls
            // to position 4, and at index 9, the last row, it scrolls to 9.
            BaseEntity user = users.get(0);
            int index = adapter.indexOfMember(user);
            if (index != -1) {
                if ((index + 1) < adapter.getCount()) {
                    getListView().smoothScrollToPosition(index+1);
                } else {
                    getListView().smoothScrollToPosition(index);
                }
            }
        }
    }

    @Override
    public void showItemUpdated(ListItem listItem) {
        // Bus-driven item updates cause a redraw only in select mode, where the checkbox state can
        // change.
        if (inviteType != 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setItemSelected(boolean selected, ListItem<?> listItem) {
    }

    @Override
    public void showBusinessRow(boolean selected, String group) {
    }

    @Override
    public void showUpdatedContacts(List<BaseEntity> users) {
        if (users != null && !users.isEmpty() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMeetStarting() {
        ProgressHelper.show(getActivity(), BinderSdkManager.getLocalizedString(R.string.Starting));
    }

    @Override
    public ActionBarConfig getActionBarConfig(final boolean showCancel) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Teams);
                actionBar.setLeftButtonText(R.string.Back);
                // The right button stays only in select mode, where it passes this fragment's
                // arguments to the host.
                if (!isSelectMode()) {
                    actionBar.hideRightButton();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_team:
                CreateTeamFragment.startCreateTeam(getActivity());
                break;
            case R.id.btn_left_text:
                onBackPressedAction();
                break;

            case R.id.btn_right_text:
                // Hide the keyboard
                Context context = BinderSdkManager.getAppContext();
                KeyboardUtils.hideKeyboard(context, v);

                // Only hosts that implement ArgumentsReceiver get the arguments; for any other
                // host the press just hides the keyboard.
                if (getActivity() instanceof ArgumentsReceiver) {
                    ((ArgumentsReceiver) getActivity()).handleArguments(getArguments());
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The invite type is read before the views exist, because onViewCreated and the action bar
        // depend on the mode.
        this.inviteType = getInviteType();
        presenter = new TeamPresenter();
        // Registers the presenter on the event bus and creates its group manager, which attachView
        // later needs.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_list, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            ViewInjector.unbind(adapter);
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Once detached, the presenter drops results that arrive after the views are gone.
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hide the keyboard
        KeyboardUtils.hideKeyboard(getActivity(), view);

        if (adapter == null) {
            return;
        }

        // Reads through the list view's own adapter, so positions account for the header; the
        // header's entry is not a ListItem and is ignored.
        final Object obj = parent.getAdapter().getItem(position);
        if (!(obj instanceof ListItem)) {
            return;
        }

        ListItem<?> listItem = (ListItem<?>) obj;
        if (isSelectMode()) {
            toggleTeamSelection(listItem);
        } else {
            openTeamProfile((Team)listItem.getItem());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Header clicks go to this fragment's onClick, whose add_team case opens team creation.
        addTeamHeaderView = getActivity().getLayoutInflater().inflate(R.layout.row_add_team, null);
        addTeamHeaderView.setOnClickListener(this);
        getListView().addHeaderView(addTeamHeaderView);

        adapter = new TeamListAdapter(getActivity());
        adapter.setItemListener(this);
        // Select mode is set before any row binds, so each row shows the checkbox or the accessory
        // correctly.
        adapter.setSelectable(isSelectMode());
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);

        final ClearableEditText queryTxtView = (ClearableEditText) view.findViewById(R.id.search_query);
        //The on search event listener
        queryTxtView.setOnEventListener(new ClearableEditText.OnSearchEventListener() {

            @Override
            public void onSearchCleared() {
            }

            @Override
            public void onSearchTextChanged(String query) {
                if (StringUtils.isEmpty(query)) {
                    // show the add team header
                    if (getListView().getHeaderViewsCount() == 0) {
                        getListView().addHeaderView(addTeamHeaderView);
                    }
                } else {
                    // hide the add team header
                    getListView().removeHeaderView(addTeamHeaderView);
                }

                if (adapter != null) {
                    // Stores the query, then runs filtering again; an empty query brings back the
                    // full snapshot.
                    adapter.setFilterText(query);
                    adapter.applyFilter();
                }

            }
        });
        if (presenter != null) {
            // Attached last, after the adapter exists, because attaching at once starts loading
            // teams that setListItems adds to the adapter.
            presenter.attachView(this);
        }
    }

    protected void onBackPressedAction() {
        Fragment parent = getParentFragment();
        // Inside a StackFragment it pops one level; otherwise it finishes the host activity.
        // TeamListRootFragment overrides this.
        if (parent instanceof StackFragment) {
            StackFragment stack = (StackFragment) parent;
            stack.popBackStack();
        } else {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    public void setMembersListener(OnMembersLoadedListener listener) {
        this.membersListener = listener;
    }

    public void setProfileOpenListener(OnTeamProfileOpenListener listener) {
        this.profileOpenListener = listener;
    }
}
