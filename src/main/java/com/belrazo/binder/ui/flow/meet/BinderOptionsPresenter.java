/*
 * Keeps a meet's member list on screen and changes it through two services made in initialize: a
 * BinderLoader that loads members and deletes pages, and a BinderOperations that sends invites.
 * initialize must run before attachView, because every path first checks those services and
 * quietly returns while they are null. Each load, delete or invite ends in a callback that updates
 * the view only while one is attached. Invites arrive as Otto bus events, so the presenter stays
 * registered on the bus from initialize until cleanup.
 */
package com.belrazo.binder.ui.flow.meet;

import android.text.TextUtils;

import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.BinderOperations;
import com.belrazo.binder.account.BinderOperationsImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The participants of a meet (its binder's members): lists them, takes out the ones the host
 * removes and invites the people picked on the invite screen (bus code 105).
 */
public class BinderOptionsPresenter implements MeetParticipantsPresenter {
    private static final String TAG = "BinderOptionsPresenter";

    /**
     * Null while detached; every callback checks it, so results that arrive after detachView are
     * dropped.
     */
    private MeetParticipantsView view;
    private UserBoard meet;
    private BinderLoader memberLoader;
    private BinderOperations meetService;

    @Override
    public void initialize(UserBoard meet) {
        this.meet = meet;
        memberLoader = new BinderLoader(meet);
        meetService = new BinderOperationsImpl();
        // Registering lets Otto deliver BusEvent to onSubscribeEvent; cleanup unregisters it.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void attachView(MeetParticipantsView view) {
        this.view = view;
        // Attaching always starts a fresh member load, so a view that comes back sees the current
        // list.
        loadMembers();
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Called with the participants taken out of the list: each leaves the meet's binder.
     */
    @Override
    public void addAttendees(List<BoardUser> userList) {
        if (memberLoader == null || userList == null) {
            return;
        }
        // Each user gets its own deletePage call and callback, so removing three users reloads the
        // members three times, once as each call finishes.
        for (BoardUser user : userList) {
            memberLoader.deletePage(user, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    loadMembers();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.w(TAG, "removeMember: errorCode={}, message={}", errorCode, message);
                    // A failed delete still reloads, so the list is redrawn from a fresh load
                    // rather than left as the screen changed it.
                    loadMembers();
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Only event code 105 is handled here; before initialize or after cleanup meetService is
        // null and the event is ignored.
        if (event.getCode() != 105 || meetService == null) {
            return;
        }
        // Unchecked cast: the payload is taken to be the list of picked invitees.
        final List<ListItem<?>> invitees = (List<ListItem<?>>) event.getPayload();
        if (invitees == null || invitees.isEmpty()) {
            return;
        }
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        // Each item goes to one list at most, checked in order: a Team gives its team id, else a
        // non-empty getEmail3 value goes to emails, else a non-empty getTeamId2 value goes to
        // userIds. An item with none of these is sent nowhere. For example, a team, a contact with
        // an email and one with only getTeamId2 give one entry each in teamIds, emails and
        // userIds.
        for (ListItem<?> item : invitees) {
            if (item.getItem() instanceof Team) {
                teamIds.add(((Team) item.getItem()).getTeamId());
            } else if (!TextUtils.isEmpty(item.getEmail3())) {
                emails.add(item.getEmail3());
            } else if (!TextUtils.isEmpty(item.getTeamId2())) {
                userIds.add(item.getTeamId2());
            }
        }
        InviteesVO vo = new InviteesVO();
        vo.setEmails(emails);
        vo.setUserIds(userIds);
        vo.setTeamIds(teamIds);
        meetService.inviteMembers(meet, null, vo, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    // The view gets the whole picked list, including any item that went into none
                    // of the three lists.
                    view.addItems(invitees);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed invite is only logged; the view is not told.
                Log.w(TAG, "inviteMembers: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Shared by attachView and every delete callback; it returns silently once cleanup has nulled
     * the loader.
     */
    private void loadMembers() {
        if (memberLoader == null) {
            return;
        }
        memberLoader.loadPages(new Callback<List<BoardUser>>() {
            @Override
            public void onCompleted(List<BoardUser> members) {
                if (view != null) {
                    view.updateMembers(members);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "loadMembers: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void cleanup() {
        // Each service is cleaned and nulled so that later member loads and bus events see null
        // and return early.
        if (memberLoader != null) {
            memberLoader.cleanup();
            memberLoader = null;
        }
        if (meetService != null) {
            meetService.cleanup();
            meetService = null;
        }
        // Balances the register in initialize; after this no bus events arrive.
        EventBusHolder.getBus().unregister(this);
    }
}
