/*
 * Lists global contact, team and user search results and acts on taps. A
 * ContactSearchPresenterImpl created in onCreate runs the queries and calls back through the
 * ContactSearchView methods, which append rows to a SearchResultAdapter, update its optional
 * counter and post the new total on the event bus. The presenter is attached in onViewCreated
 * after the adapter exists, detached in onDestroyView and cleaned up in onDestroy. A tap opens a
 * profile or starts an invite depending on the class of the row's value, and the invite returns
 * through showInvitees to open a private chat.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.contact.ContactProfileFragment;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.n.search.SearchResultBaseFragment;
import com.belrazo.binder.team.details.TeamDetailsFragment;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.SearchResultItem;
import com.belrazo.binder.ui.vo.StringPair;

import java.util.List;

import org.parceler.Parcels;

/**
 * Every row added here is typed ItemContact, so the kind of entity is told apart only by the class
 * of the row's value.
 */
public class ContactSearchFragment extends SearchResultBaseFragment implements ContactSearchView {
    private ContactSearchPresenter presenter;

    /**
     * Created anew in each onViewCreated and null before the first view exists, which clearItems
     * guards against.
     */
    private SearchResultAdapter adapter;

    /**
     * Opens team details in a stacked activity, passing the team's object id and id as a parcelled
     * StringPair under "vo", plus its owner flag and name.
     */
    private void openTeamProfile(Team team) {
        StringPair properties = new StringPair();
        properties.setPrimary(team.getObjectId());
        properties.setSecondary(team.getId());
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(properties));
        args.putBoolean("is_team_owner", team.isOwner());
        args.putString("team_name", team.getName());
        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), TeamDetailsFragment.class.getName(), args, "team_profile_fragment", false);
    }

    /**
     * Appends each contact not already held by a row, compared with equals against row values, so
     * a repeated result yields one row.
     */
    private void addContactItems(List<ContactUserInfo> contactList) {
        List<SearchResultItem> items = adapter.getItems();
        for (ContactUserInfo c : contactList) {
            boolean found = false;
            for (SearchResultItem item : items) {
                if (c.equals(item.value)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                int id = adapter.nextId();
                int s = adapter.getSectionIndex();
                // Rows are numbered within the adapter's current section; for example, a section
                // already holding 3 items gives the new row sequence 4.
                int seq = adapter.getSection().getItemCount() + 1;
                SearchResultItem item = new SearchResultItem(id, c.getName(), true, false, s, seq, false);
                item.value = c;
                item.type = SearchResultItem.ItemType.ItemContact;
                items.add(item);
            }
        }
        // The counter is optional and gets the total only when present, while the bus event always
        // carries that same total.
        if (adapter.getCounter() != null) {
            adapter.getCounter().setCount(items.size());
        }
        BusEvent event = new BusEvent(155);
        event.setData(items.size());
        EventBusHolder.getBus().post(event);
        adapter.refresh();
    }

    /**
     * Works like addContactItems, but teams are appended without checking for rows that already
     * hold them.
     */
    private void addTeamItems(List<Team> teamList) {
        List<SearchResultItem> items = adapter.getItems();
        for (Team c : teamList) {
            int id = adapter.nextId();
            int s = adapter.getSectionIndex();
            int seq = adapter.getSection().getItemCount() + 1;
            SearchResultItem item = new SearchResultItem(id, c.getName(), true, false, s, seq, false);
            item.value = c;
            item.type = SearchResultItem.ItemType.ItemContact;
            items.add(item);
        }
        if (adapter.getCounter() != null) {
            adapter.getCounter().setCount(items.size());
        }
        BusEvent event = new BusEvent(155);
        event.setData(items.size());
        EventBusHolder.getBus().post(event);
        adapter.refresh();
    }

    @Override
    public void showContacts(List<OrderedItem> userList) {
        List<SearchResultItem> items = adapter.getItems();
        for (OrderedItem ui : userList) {
            // The signed-in user is left out of user results.
            if (ui != null && ui.isMyself()) {
                continue;
            }

            boolean found = false;
            for (SearchResultItem item : items) {
                if (ui.equals(item.value)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                int id = adapter.nextId();
                int s = adapter.getSectionIndex();
                int seq = adapter.getSection().getItemCount() + 1;
                SearchResultItem item = new SearchResultItem(id, ui.getName(), true, false, s, seq, false);
                item.value = ui;
                item.type = SearchResultItem.ItemType.ItemContact;
                items.add(item);
            }
        }
        if (adapter.getCounter() != null) {
            adapter.getCounter().setCount(items.size());
        }
        BusEvent event = new BusEvent(155);
        event.setData(items.size());
        EventBusHolder.getBus().post(event);
        adapter.refresh();
    }

    /**
     * The keyword argument is not used; teams and members go straight to the list.
     */
    @Override
    public void showTeams(List<Team> teamList, String keyword) {
        addTeamItems(teamList);
    }

    @Override
    public void showMembers(List<ContactUserInfo> contactList, String keyword) {
        addContactItems(contactList);
    }

    /**
     * Reached after a tap on a user result, through the presenter's inviteContact.
     */
    @Override
    public void showInvitees(InviteesVO invitees) {
        Navigator.navigateToNewPrivateChat(getActivity(), invitees);
    }

    /**
     * The presenter takes no argument; its initialize also registers it on the event bus, so
     * searches can start before a view is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ContactSearchPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
        }

        super.onDestroy();
    }

    /**
     * Detaching here makes later presenter callbacks skip this fragment's view.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new SearchResultAdapter(getActivity());
        getResultListView().setAdapter(adapter);

        // Attached after the adapter is set, because attachView may rerun the last search at once,
        // which clears and fills the adapter.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void clearItems() {
        if (adapter != null) {
            adapter.clearAll();
        }
    }

    /**
     * Does nothing for a null contact; otherwise it opens the contact profile with ids packed as
     * in openTeamProfile.
     */
    private void openContactProfile(ContactUserInfo contactUser) {
        if (contactUser != null) {
            Bundle args = new Bundle();
            StringPair properties = new StringPair();
            properties.setPrimary(contactUser.getObjectId());
            properties.setSecondary(contactUser.getId());
            args.putParcelable("vo", Parcels.wrap(properties));
            args.putBoolean("show_right_btn_as_normal", true);
            NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), ContactProfileFragment.class.getName(), args, "member_profile_fragment");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        SearchResultItem item = adapter.getItem(position);
        // Only ItemContact rows react; within them a contact opens its profile, a team opens team
        // details, and an ordered user item asks the presenter to invite by email or id.
        switch (item.type) {
            case ItemContact:
                if (item.value instanceof ContactUserInfo) {
                    openContactProfile((ContactUserInfo) item.value);
                } else if (item.value instanceof Team) {
                    openTeamProfile((Team) item.value);
                } else if (item.value instanceof OrderedItem) {
                    OrderedItem ui = (OrderedItem) item.value;
                    if (presenter != null) {
                        presenter.inviteContact(ui.getEmail(), ui.getId());
                    }
                }
                break;
        }
    }
}
