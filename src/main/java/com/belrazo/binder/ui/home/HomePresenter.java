/*
 * Declares the actions the home screen's presenter exposes, typed on HomeView with Void as
 * Presenter's second type argument; every method returns void and no behavior is defined here.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

public interface HomePresenter extends Presenter<HomeView, Void> {
    void onReady();

    void showEmptyState();

    /**
     * Takes a list, so several waiting users can be denied in one call.
     */
    void denyWaitingUsers(List<Roster> binders);

    void declineInvitation(UserBoard binder);

    void startPersonalMeet(String msg);

    void checkForUpdate(String msg);

    void startPrivateChat(Intent intent);

    /**
     * Takes the same actor, board and entry ids as openBinder, importFiles and
     * joinBinderAndImportFiles, plus a url.
     */
    void startPrivateChatWithFiles(Intent intent, String actorId, String boardId, String entryId,
                                String url);

    void openBinder(UserBoard binder, String actorId, String boardId, String entryId);

    void acceptInvitation(UserBoard binder);

    void openBinderByUrl(String action, Bundle bundle);

    void logout(Intent intent);

    void joinBinderAndImportFiles(String action, UserBoard binder, String actorId, String boardId,
                           String entryId);

    void createBinder(Bundle savedInstanceState);

    void importFiles(String action, UserBoard binder, String actorId, String boardId,
                         String entryId);
}
