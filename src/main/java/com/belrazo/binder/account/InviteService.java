package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.SelectableEntity;

import java.util.Collection;
import java.util.List;

/**
 * The signed-in user's teams: the list (once, or kept up to date for the listener), creating a
 * team, and finding members among the teams.
 */
public interface InviteService {
    void cleanup();

    void fetchAllTeams(Callback<Collection<Team>> callback);

    void setListener(Listener listener);

    void retrieveTeams(Callback<Collection<Team>> callback);

    void createTeam(String name, Callback<Team> callback);

    UserInfo findMemberByPhone(String phoneNumber);

    UserInfo findMemberByName(String userName);

    void searchMembers(String textToSearch, Callback<List<SelectableEntity>> callback);

    interface Listener {
        void onTeamsCreated(Collection<Team> teams);

        void onTeamsUpdated(Collection<Team> teams);

        void onTeamsDeleted(Collection<Team> teams);
    }
}
