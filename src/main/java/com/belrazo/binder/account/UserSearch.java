package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.model.entity.Team;

import java.util.Collection;
import java.util.List;

/**
 * The org directory: its public teams, its units and their members, and searches in them.
 */
public interface UserSearch {
    void cleanup();

    void retrieveTeams(Callback<Collection<Team>> callback);

    void setListener(Listener listener);

    void retrieveRootUnits(Callback<Collection<OrgUnit>> callback);

    void loadUnitItems(OrgUnit group, int start, int limit, Callback<List<OrderedItem>> callback);

    void searchFolderUnits(OrgUnit group, String keyword, Callback<List<OrgUnit>> callback);

    void search(OrgUnit group, String keyword, int start, int limit, Callback<List<OrderedItem>> callback);

    /**
     * The members of a unit matching a keyword, as search does.
     */
    default void searchUnitItems(OrgUnit group, String keyword, int start, int limit,
                                 Callback<List<OrderedItem>> callback) {
        search(group, keyword, start, limit, callback);
    }

    /**
     * Changes of the org's public teams.
     */
    interface Listener {
        void addContacts(Collection<Team> teams);

        void removeContacts(Collection<Team> teams);

        void refreshContacts(Collection<Team> teams);
    }
}
