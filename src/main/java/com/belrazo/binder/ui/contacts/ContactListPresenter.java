/*
 * Drives a contact directory screen as a stack of page states, where the bottom page is the root
 * list and the top page is the one the view shows. Call onStart before attachView, because
 * attachView rebuilds the root through the model and every load or search returns early while the
 * model is null. Opening a unit pushes a page, and starting a search pushes one page flagged as
 * loading (a search page) or reuses the one already on top. Asynchronous model callbacks sort and
 * wrap their results, append them to a page, and ask the view to redraw the top page. Member lists
 * arrive 200 at a time from an offset, and a generation counter drops search results that come in
 * after a newer query has started.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.R;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.OrgTeamManager;
import com.belrazo.binder.account.UserSearch;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.vo.ContactListState;
import com.belrazo.binder.ui.vo.ListItem;
import app.meet.call.CallSession;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class ContactListPresenter implements ContactsPresenter, UserSearch.Listener {
    private static final String TAG = "ContactListPresenter";

    private ContactListView view;

    private UserSearch model;

    /**
     * Index 0 is always the root page, which team additions and removals write to; peek() is the
     * page on screen, and a page whose isLoading() is true is a search page.
     */
    private Stack<ContactListState> pageInfoStack = new Stack<>();

    /** The directory is its own picker screen (members can be selected), not a tab page. */
    private boolean standalone;
    /**
     * Bumped by each searchContacts call; search callbacks capture it and discard their results
     * when it has since changed.
     */
    private int searchGeneration;
    /*
     * Orders units by order number, then by display name
     */
    private Comparator<? super OrgUnit> userComparator = new Comparator<OrgUnit>() {
        @Override
        public int compare(OrgUnit lhs, OrgUnit rhs) {
            float lhsOrderNumber = lhs.getOrderNumber();
            float rhsOrderNumber = rhs.getOrderNumber();
            if (lhsOrderNumber < rhsOrderNumber) {
                return -1;
            } else if (lhsOrderNumber > rhsOrderNumber) {
                return 1;
            } else {
                boolean lhsBeginsWithLetter = DisplayNames.startsWithLetter(lhs.getName());
                boolean rhsBeginsWithLetter = DisplayNames.startsWithLetter(rhs.getName());
                if (lhsBeginsWithLetter && !rhsBeginsWithLetter) {
                    return -1;
                }
                if (!lhsBeginsWithLetter && rhsBeginsWithLetter) {
                    return 1;
                }
                String lName = DisplayNames.toSortKey(lhs.getName());
                String rName = DisplayNames.toSortKey(rhs.getName());
                lName = lName == null ? "" : lName;
                rName = rName == null ? "" : rName;
                return lName.compareToIgnoreCase(rName);
            }
        }
    };

    /**
     * Same name rule as the unit comparator but with no order number, so teams sort by the letter
     * test and then by case-insensitive sort key.
     */
    private Comparator<? super Team> contactComparator = new Comparator<Team>() {
        @Override
        public int compare(Team lhs, Team rhs) {
            boolean lhsBeginsWithLetter = DisplayNames.startsWithLetter(lhs.getName());
            boolean rhsBeginsWithLetter = DisplayNames.startsWithLetter(rhs.getName());

            if (lhsBeginsWithLetter && !rhsBeginsWithLetter) {
                return -1;
            }
            if (!lhsBeginsWithLetter && rhsBeginsWithLetter) {
                return 1;
            }
            String lName = DisplayNames.toSortKey(lhs.getName());
            String rName = DisplayNames.toSortKey(rhs.getName());
            lName = lName == null ? "" : lName;
            rName = rName == null ? "" : rName;
            return lName.compareToIgnoreCase(rName);
        }
    };

    @Override
    public void onStart(Void context) {
        EventBusHolder.getBus().register(this);
        model = new OrgTeamManager();
    }

    @Override
    public void attachView(ContactListView v) {
        view = v;
        loadRoot();
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        if (model != null) {
            model.cleanup();
            model = null;
        }
        EventBusHolder.getBus().unregister(this);
    }

    @Override
    public void onBack() {
        if (pageInfoStack != null) {
            if (!pageInfoStack.isEmpty() && pageInfoStack.size() == 1) {
                if (view != null) {
                    view.close();
                }
            } else if (!pageInfoStack.isEmpty() && pageInfoStack.size() == 2
                    && pageInfoStack.peek().isLoading()) {
                if (view != null) {
                    view.close();
                }
            } else {
                popPage(true);
            }
        } else {
            Log.e(TAG, "onBack(), mPageInfoStack is null");
        }
    }

    @Override
    public void onItemAction(ListItem item) {
        if (view == null || item == null) {
            return;
        }
        if(item.getItem() instanceof UserInfo == false){
            return;
        }
        if (MeetPermissions.isVoIPAllowed()) {
            if (view != null) {
                view.onCallStarting();
            }
            MeetManager.getInstance().startAudioCall(null,
                    new UserImpl((UserInfo)item.getItem()),
                    null, new ApiCallback<CallSession>() {
                        @Override
                        public void onCompleted(CallSession result) {
                            // The session is handed to CallSessionManager before the view is told
                            // to show the meet with the user.
                            CallSessionManager.getInstance().setCall(result);
                            if (view != null) {
                                view.showMeetWith((UserInfo) item.getItem());
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (view != null) {
                                view.onMeetFailed();
                                view.hideProgress();
                            }
                        }
                    });
            return;
        }
        if (view != null) {
            view.showMeetStarting();
        }
        String sessionTitle = BinderSdkManager.getFormattedString(R.string._Meet,
                new Object[]{AppSession.getInstance().getCurrentUser().getName()});
        MeetManager.getInstance().startMeetSession(sessionTitle, null,
                new MeetManager.SessionCallback() {
                    @Override
                    public void onStarted(String s) {
                        InviteesVO invitees = new InviteesVO();
                        List<String> emails = new ArrayList<String>();
                        // The invite goes to email3 when it is non-empty; only when there is no
                        // email is the item's user id used instead.
                        if (item.getEmail3() != null && !item.getEmail3().isEmpty()) {
                            emails.add(item.getEmail3());
                        }
                        invitees.setEmails(emails);
                        if(emails.isEmpty())
                        {
                            List<String> ids = new ArrayList<String>();
                            ids.add(item.getUser().getUserId());
                            invitees.setUserIds(ids);
                        }
                        MeetManager.getInstance().inviteInvitees(invitees, null, null);
                        if (view != null) {
                            view.onInviteSent();
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onStartFailed(int i, String s) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
    }

    @Override
    public void loadSection(ListItem item, boolean selectable) {
        pageInfoStack.push(new ContactListState());
        OrgUnit team = (OrgUnit) item.getItem();
        pageInfoStack.peek().setEntity(team);
        showFolderItems(team.loadChildren());
        loadItems(team, pageInfoStack.peek().getCount(), selectable);
        pageInfoStack.peek().setTitle(team.getName());
    }

    @Override
    public void loadMoreSearch(String query, boolean selectable) {
        List<ListItem> items = pageInfoStack.peek().getItems();
        // The next offset is the sequence of the last item on the top page, so that page must be
        // non-empty and end in an OrderedItem; for example, a last sequence of 199 makes the
        // request start at 199.
        long sequence = ((OrderedItem) items.get(items.size() - 1).getItem()).getSequence();

        pageInfoStack.peek().setCount((int) sequence);
        // On a search page the given query is paged further; on any other page the plain member
        // list of the page's unit is continued.
        if (pageInfoStack.peek().isLoading()) {
            searchItems(pageInfoStack.peek().getEntity(), pageInfoStack.peek().getCount(), query, selectable);
        } else {
            loadItems(pageInfoStack.peek().getEntity(), pageInfoStack.peek().getCount(), selectable);
        }
    }

    @Override
    public void searchContacts(String query, boolean selectable) {
        if (model == null) {
            return;
        }
        boolean push = !pageInfoStack.peek().isLoading();
        OrgUnit team = pageInfoStack.peek().getEntity();
        if (push) {
            pageInfoStack.push(new ContactListState());
            pageInfoStack.peek().setExpanded(false);
            pageInfoStack.peek().setLoading(true);
            pageInfoStack.peek().setEntity(team);
        } else {
            pageInfoStack.peek().clearItems();
        }
        pageInfoStack.peek().setQuery(query);
        // Incremented after the page is prepared and before both requests, so both requests
        // capture this query's generation.
        ++searchGeneration;

        OrgUnit searchTeam = pageInfoStack.peek().getEntity();
        {
            searchFolders(searchTeam, query);
        }
        searchItems(searchTeam, pageInfoStack.peek().getCount(), query, selectable);

        if (push) {
            // Only a newly pushed page gets a title, the unit name or "" for the root, where the
            // unit is null.
            pageInfoStack.peek().setTitle((searchTeam != null) ? searchTeam.getName() : "");
        }
    }

    @Override
    public void onContactSelected(ListItem item) {
        // Selection and deselection are only broadcast on the bus, with codes 102 and 103; this
        // presenter keeps no selection state.
        BusEvent event = new BusEvent(item, 102);
        EventBusHolder.getBus().post(event);
    }

    @Override
    public void onContactDeselected(ListItem item) {
        BusEvent event = new BusEvent(item, 103);
        EventBusHolder.getBus().post(event);
    }

    @Override
    public void addContacts(Collection<Team> selectedGroups) {
        if (pageInfoStack == null || pageInfoStack.isEmpty()) {
            return;
        }

        List<ListItem> items = new ArrayList<ListItem>();
        for (Team g : selectedGroups) {
            if (g == null) {
                continue;
            }
            ListItem item = ListItem.ofGroup(g);
            items.add(item);
        }
        pageInfoStack.get(0).addItems(items);

        if (view != null && isAtRoot()) {
            view.showPage(pageInfoStack.peek(), pageInfoStack.size() == 1);
        }
    }

    @Override
    public void removeContacts(Collection<Team> selectedGroups) {
        if (pageInfoStack == null || pageInfoStack.isEmpty()) {
            return;
        }
        List<ListItem> items = pageInfoStack.get(0).getItems();
        for (Team g : selectedGroups) {
            if (g == null) {
                continue;
            }
            for (ListItem item : items) {
                Object entity = item.getItem();
                if (!(entity instanceof Team)) {
                    continue;
                }
                Team team = (Team) entity;
                if (g == team) {
                    items.remove(item);
                    // Breaking right after the removal stops the for-each loop from advancing its
                    // iterator over the changed list, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }

        if (view != null && isAtRoot()) {
            view.showPage(pageInfoStack.peek(), pageInfoStack.size() == 1);
            List<BaseEntity> selectedInThisLevel = new ArrayList<BaseEntity>();
            selectedInThisLevel.addAll(selectedGroups);
            view.removeItems(selectedInThisLevel);
        }
    }

    @Override
    public void refreshContacts(Collection<Team> removedGroups) {
        if (pageInfoStack == null || pageInfoStack.isEmpty()) {
            return;
        }

        if (view != null && isAtRoot()) {
            view.showPage(pageInfoStack.peek(), pageInfoStack.size() == 1);
        }
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public boolean isStandalone() {
        return standalone;
    }

    @Override
    public void setLoading(boolean isLoading) {
    }

    @Override
    public void onSearchCleared() {
        if (pageInfoStack != null && pageInfoStack.peek().isLoading()) {
            popPage(false);
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Only code 104 events are handled; their payload must be a ListItem, which is passed to
        // the view to update.
        if (event.getCode() == 104) {
            ListItem item = (ListItem) event.getPayload();
            if (null != view) {
                view.updateItem(item);
            }
        }
    }

    private void loadRoot() {
        if (model == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        //first time setup
        pageInfoStack.clear();
        pageInfoStack.push(new ContactListState());
        final ContactListState rootPage = pageInfoStack.peek();
        // Root units and teams append to the root page; root members (null unit) append to the
        // page that is on top when their callback runs.
        model.retrieveRootUnits(new Callback<Collection<OrgUnit>>() {
            @Override
            public void onCompleted(Collection<OrgUnit> collection) {
                // The callback collection is copied into an ArrayList because showFolderItems
                // sorts its list in place.
                List<OrgUnit> items = new ArrayList<OrgUnit>(collection);
                showFolderItems(items, rootPage);
            }

            @Override
            public void onError(int i, String s) {
            }
        });
        model.retrieveTeams(new Callback<Collection<Team>>() {
            @Override
            public void onCompleted(Collection<Team> collection) {
                List<Team> teams = new ArrayList<Team>(collection);
                showContacts(teams);
            }

            @Override
            public void onError(int i, String s) {
            }
        });
        // The listener is set before the root member request so model notifications reach this
        // presenter.
        model.setListener(this);
        // selectable is true at the root, so the current user is not filtered out of the root
        // members.
        loadItems(null, pageInfoStack.peek().getCount(), true);
    }

    /**
     * Sorts the teams, wraps them as group items, appends them to the root page, and redraws
     * whichever page is on top.
     */
    private void showContacts(List<Team> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // items are flagged while they are being sorted
        for (Team item : items) {
            item.setSelected(true);
        }
        //do sort
        Collections.sort(items, contactComparator);
        for (Team item : items) {
            item.setSelected(false);
        }
        List<ListItem> all = new ArrayList<ListItem>();
        for (Team item : items) {
            if (item == null) {
                continue;
            }
            ListItem contact = ListItem.ofGroup(item);
            all.add(contact);
        }
        // Teams are appended after whatever the root page already holds.
        pageInfoStack.get(0).addItems(all);
        if (view != null) {
            view.hideProgress();
            boolean isRootLevel = pageInfoStack.size() == 1;
            view.showPage(pageInfoStack.peek(), isRootLevel);
        }
    }

    private void showFolderItems(List<OrgUnit> items) {
        showFolderItems(items, pageInfoStack.peek());
    }

    /**
     * Units are sorted by userComparator, wrapped as binder items, and appended to the given page;
     * the top page is then redrawn, which may differ from that page.
     */
    private void showFolderItems(List<OrgUnit> items, ContactListState page) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // items are flagged while they are being sorted
        for (OrgUnit item : items) {
            item.setSelected(true);
        }
        //do sort
        Collections.sort(items, userComparator);
        for (OrgUnit item : items) {
            item.setSelected(false);
        }
        List<ListItem> all = new ArrayList<ListItem>();
        for (OrgUnit item : items) {
            if (item == null) {
                continue;
            }
            ListItem binder = ListItem.ofBinder(item);
            all.add(binder);
        }
        page.addItems(all);
        if (view != null) {
            view.hideProgress();
            boolean isRootLevel = pageInfoStack.size() == 1;
            view.showPage(pageInfoStack.peek(), isRootLevel);
        }
    }

    private void showMembers(List<OrderedItem> items, boolean selectable) {
        // A null list leaves the page and view untouched, while an empty list still marks the page
        // as not expanded and redraws it.
        if (items == null) {
            return;
        }

        boolean expanded = false;
        if (items != null && !items.isEmpty()) {
            List<ListItem> all = new ArrayList<ListItem>();
            for (OrderedItem item : items) {
                if (item == null) {
                    continue;
                }
                //filter out myself
                if (!selectable && item.isMyself()) {
                    continue;
                }

                ListItem task = ListItem.ofTask(item);
                all.add(task);
            }
            pageInfoStack.peek().addItems(all);
            // A full page of 200 items (counted before filtering) means more may follow, so the
            // page is marked expanded.
            expanded = items.size() >= 200;

            // Only a first page (count 0) with fewer than 200 items is selectable; for example,
            // 150 items at offset 0 is selectable, and 200 items is not.
            if (pageInfoStack.peek().getCount() == 0 && items.size() < 200) {
                pageInfoStack.peek().setSelectable(true);
            } else {
                pageInfoStack.peek().setSelectable(false);
            }
        }
        pageInfoStack.peek().setExpanded(expanded);

        if (view != null) {
            view.hideProgress();
            boolean isRootLevel = pageInfoStack != null && pageInfoStack.size() == 1;
            view.showPage(pageInfoStack.peek(), isRootLevel);
        }
    }

    private void popPage(boolean removeNext) {
        if (pageInfoStack == null || pageInfoStack.isEmpty()) {
            return;
        }

        // With removeNext set, a search page and the page under it are both removed, so two pops
        // happen here.
        if (pageInfoStack.peek().isLoading() && removeNext) {
            pageInfoStack.pop();
        }
        pageInfoStack.pop();
        if (view != null) {
            view.showPage(pageInfoStack.peek(), pageInfoStack.size() == 1);
        }
    }

    private boolean isAtRoot() {
        return pageInfoStack != null && pageInfoStack.size() == 1;
    }

    private void loadItems(OrgUnit orgUnit, final int offset,
                           final boolean selectable) {
        if (model == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        // Up to 200 members from the offset; a null orgUnit asks for root members. An error only
        // hides progress and leaves the page as it was.
        model.loadUnitItems(orgUnit, offset, 200, new Callback<List<OrderedItem>>() {
            @Override
            public void onCompleted(List<OrderedItem> items) {
                showMembers(items, selectable);
            }

            @Override
            public void onError(int i, String s) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    private void searchItems(OrgUnit orgUnit, final int offset, String query,
                             final boolean selectable) {
        if (model == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        // Search results are paged like plain loads, 200 per request from the given offset.
        // Results that come after a newer query are dropped.
        final int generation = searchGeneration;
        model.searchUnitItems(orgUnit, query, offset, 200, new Callback<List<OrderedItem>>() {
            @Override
            public void onCompleted(List<OrderedItem> items) {
                // The error path has no generation check, so a stale failure can still hide
                // progress.
                if (generation == searchGeneration) {
                    showMembers(items, selectable);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    private void searchFolders(OrgUnit searchTeam, String query) {
        if (model == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        final int generation = searchGeneration;
        // Unit search takes no offset; matching units are added to whatever page is on top when
        // the callback runs.
        model.searchFolderUnits(searchTeam, query, new Callback<List<OrgUnit>>() {
            @Override
            public void onCompleted(List<OrgUnit> orgUnits) {
                if (generation == searchGeneration) {
                    showFolderItems(orgUnits);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }
}
