/*
 * Connects the team data source to a ContactsView. initialize must come first: it registers on the
 * event bus and creates a GroupManager with this presenter as listener. attachView then shows
 * progress and loads all teams into setListItems. Created, updated and deleted teams are forwarded
 * as lists to the matching view callbacks, selection changes go out as bus events, and every
 * result is dropped once detachView has cleared the view.
 */
package com.belrazo.binder.team;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.GroupManager;
import com.belrazo.binder.account.InviteService;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.ui.contacts.ContactsView;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is the controller for team list.
 */
public class TeamPresenter implements TeamSelectionView, InviteService.Listener {

    private static final String TAG = "TeamPresenter";
    private InviteService interactor;
    private ContactsView view;

    /**
     * Paired with the register(this) in initialize.
     */
    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
        }

        EventBusHolder.getBus().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Code 104 carries a ListItem payload and only asks the view to refresh it.
        switch (event.getCode()) {
            case 104: {
                ListItem listItem = (ListItem) event.getPayload();
                if (view != null) {
                    // Update the item
                    view.showItemUpdated(listItem);
                }
            }
            break;
        }
    }

    @Override
    public void detachView() {
        // Every callback checks the view first, so data that arrives after this is discarded.
        view = null;
    }

    @Override
    public void initialize(Void data) {
        EventBusHolder.getBus().register(this);
        interactor = new GroupManager();
        interactor.setListener(this);
    }

    /**
     * Created teams go to showAddedContacts, which adds rows to the list.
     */
    @Override
    public void onTeamsCreated(Collection<Team> newTeams) {
        Log.i(TAG, "onTeamsCreated()");
        if (view != null) {
            List<BaseEntity> list = new ArrayList<>();
            list.addAll(newTeams);
            view.showAddedContacts(list);
        }
    }

    @Override
    public void onTeamsUpdated(Collection<Team> newTeams) {
        Log.i(TAG, "onTeamsUpdated()");
        if (view != null) {
            List<BaseEntity> list = new ArrayList<>();
            list.addAll(newTeams);
            view.showUpdatedContacts(list);
        }
    }

    /**
     * Deleted teams go to showDeletedContacts, which removes rows from the list.
     */
    @Override
    public void onTeamsDeleted(Collection<Team> newTeams) {
        Log.i(TAG, "onTeamsDeleted()");
        if (view != null) {
            List<BaseEntity> list = new ArrayList<>();
            list.addAll(newTeams);
            view.showDeletedContacts(list);
        }
    }

    @Override
    public void attachView(ContactsView view) {
        this.view = view;

        if (interactor == null) {
            // Fails fast when initialize was not called beforehand.
            throw new IllegalStateException("mInteractor must not be null");
        }
        // Load all the teams
        if (view != null) {
            view.showProgress();
        }
        interactor.retrieveTeams(new Callback<Collection<Team>>() {
            @Override
            public void onCompleted(Collection<Team> teams) {
                // Reads the current view field rather than the argument, so a view detached while
                // loading gets no items.
                if (TeamPresenter.this.view != null) {
                    TeamPresenter.this.view.hideProgress();
                    List<BaseEntity> list = new ArrayList<>();
                    list.addAll(teams);
                    TeamPresenter.this.view.setListItems(list);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // An error only hides the progress indicator; no message reaches the view.
                if (TeamPresenter.this.view != null) {
                    TeamPresenter.this.view.hideProgress();
                }
            }
        });
    }

    @Override
    public void selectItem(ListItem listItem) {
        // Selection is announced on the bus with code 102 and the item as payload; deselectItem
        // uses code 103.
        BusEvent busEvent = new BusEvent(listItem, 102);
        EventBusHolder.getBus().post(busEvent);
    }

    @Override
    public void deselectItem(ListItem listItem) {
        BusEvent busEvent = new BusEvent(listItem, 103);
        EventBusHolder.getBus().post(busEvent);
    }
}
