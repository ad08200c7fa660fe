/*
 * Runs contact, team and user searches for a keyword and hands results to the attached
 * ContactSearchView. search starts up to three asynchronous lookups on a DefaultSearchService,
 * tagging them with a generation number so only replies for the newest search reach the view.
 * initialize must run before search, since it creates the service and registers on the bus for
 * LabelHolder events, which trigger searches; cleanup unregisters. The last keyword survives
 * detachView, and attachView reruns it for a new view.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.event.LabelHolder;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.DefaultSearchService;
import com.belrazo.binder.account.SearchService;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchPresenterImpl implements ContactSearchPresenter {

    private ContactSearchView view;

    private SearchService contactRepository;
    private String keyword;
    /**
     * Bumped by each search, and a callback whose captured value differs belongs to an older
     * query; searching "an" then "ann" gives 1 and 2, so late replies tagged 1 are dropped.
     */
    private int searchGeneration;

    @Override
    public void cleanup() {
        EventBusHolder.getBus().unregister(this);
    }

    public void search(String keyword) {
        // Old rows are cleared before new queries start, because the view's show methods append
        // rather than replace.
        if (view != null) {
            view.clearItems();
        }
        this.keyword = keyword;
        final int generation = ++searchGeneration;
        contactRepository.searchContacts(keyword, new Callback<List<ContactUserInfo>>() {
            @Override
            public void onCompleted(List<ContactUserInfo> results) {
                if (view != null && generation == searchGeneration) {
                    view.showMembers(results, keyword);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }

        });

        contactRepository.searchTeams(keyword, new Callback<List<Team>>() {
            @Override
            public void onCompleted(List<Team> results) {
                if (view != null && generation == searchGeneration) {
                    view.showTeams(results, keyword);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }

        });

        Session mxSession = AppSession.getInstance();
        // User search runs only when a session exists and allows it, and only this search drives
        // the progress indicator.
        boolean shouldSearchUsers = mxSession != null && mxSession.canSearchUsers();
        if (shouldSearchUsers) {
            if (view != null) {
                view.showProgress();
            }
            contactRepository.searchUsers(this.keyword, new Callback<List<OrderedItem>>() {
                @Override
                public void onCompleted(List<OrderedItem> results) {
                    if (view != null && generation == searchGeneration) {
                        view.hideProgress();
                        view.showContacts(results);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // An error hides the progress for the current search; errors from contact and
                    // team searches are ignored.
                    if (view != null && generation == searchGeneration) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(LabelHolder obj) {
        search(obj.getName());
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void initialize(Void obj) {
        this.contactRepository = new DefaultSearchService();
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void inviteContact(String email, String mxid) {
        // Prefers email: a non-empty email gives an email-only invitee, otherwise the id becomes
        // the sole user id, and the emails list is set either way, possibly empty.
        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<String>();
        if (!org.apache.commons.lang3.StringUtils.isEmpty(email)) {
            emails.add(email);
        }
        invitees.setEmails(emails);
        if (emails.isEmpty()) {
            List<String> userIds = new ArrayList<String>();
            userIds.add(mxid);
            invitees.setUserIds(userIds);
        }
        if (view != null) {
            view.showInvitees(invitees);
        }
    }

    @Override
    public void attachView(ContactSearchView view) {
        this.view = view;

        // An empty or null keyword means nothing has been searched yet, so no search is rerun.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(keyword)) {
            search(keyword);
        }
    }
}
