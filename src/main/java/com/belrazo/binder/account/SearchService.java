/*
 * Declares the four searches offered for users, boards, teams and contacts. Each takes a keyword
 * and answers asynchronously through a Callback. Boards also take a start index, a page size and a
 * flag. DefaultSearchService implements it.
 */
package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

public interface SearchService {

    /**
     * Search for users.
     */
    public void searchUsers(String paramString, Callback<List<OrderedItem>> callback);

    /**
     * Search for boards.
     */
    public void searchBoards(String paramString, int from, int size, boolean onlyMeaningful,
            final Callback<List<UserBoard>> callback);

    /**
     * Search for teams.
     */
    public void searchTeams(String paramString, Callback<List<Team>> callback);

    /**
     * Search for contacts.
     */
    public void searchContacts(String paramString, Callback<List<ContactUserInfo>> callback);
}
