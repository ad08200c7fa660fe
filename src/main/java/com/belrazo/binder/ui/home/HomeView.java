package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

/**
 * View contract the home presenter drives. Every method except isKnocking returns nothing, so
 * that is the only state the presenter can read back. Tab, binder, call and contact display are
 * all pushed one way.
 */
public interface HomeView extends BaseView {
    void showUpgradeProgress();

    void showHighlightsBadge(boolean show);

    void showDocumentUnavailable(String hint);

    void showInvalidToken();

    void showMeetKnock(Bundle bundle, List<Roster> rosters);

    void onIncomingCall(Call call);

    void onLoggedOut(Intent intent);

    void showNewVersion(String title, String message);

    void openBoardDocument(Board board, Document2 document);

    void showBinder(UserBoard roster);

    void showBinderWithState(UserBoard roster, Bundle state);

    void hideUpgradeProgress();

    void showCall(Call call);

    void showWaitingUsers(List<Roster> rosters);

    void showInvitation(UserBoard roster);

    void setBadgeCount(int count);

    void showCreateBinderConfirm(Bundle data);

    void showOpenBinderConfirm(Bundle data);

    void openPrivateChat(UserBoard board);

    void joinContactOrg(UserInfo userInfo);

    void showMyAvatar(UserInfo userInfo);

    void showAccountError(Bundle data);

    boolean isKnocking();

    void showAcceptBinderConfirm(Bundle data);

    void clearIntent();

    void showAddFileConfirm(Bundle data);
}
