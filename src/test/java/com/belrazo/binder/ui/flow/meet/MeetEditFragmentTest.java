/*
 * Checks that removing an invitee from a scheduled meet leaves only the host among the members the
 * view is shown. Two users sign up, a meet is created, and the first user is invited to it. A
 * BinderOptionsPresenter is then attached to a proxy view that records every member list passed to
 * updateMembers. The list before and after addAttendees is called with the invitee is read from
 * the last recorded update.
 */
package com.belrazo.binder.ui.flow.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.account.BinderOperationsImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The host takes an invitee out of the meet's participants (a rename through Edit Meet: MeetScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetEditFragmentTest {

    private UserBoard scheduleMeet() {
        // A one-element array lets the anonymous callback store its result, because it may only
        // capture effectively final locals.
        final UserBoard[] meet = new UserBoard[1];
        // The meet starts one hour from now (3,600,000 ms) and lasts half an hour (start +
        // 1,800,000 ms).
        long start = System.currentTimeMillis() + 3600_000L;
        new BinderOperationsImpl().createBinder("Review", start, start + 1800_000L, null, "Plan", false, null,
                new Callback<UserBoard>() {
                    @Override
                    public void onCompleted(UserBoard result) {
                        meet[0] = result;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
        // Idling runs the pending work so onCompleted fills meet[0] before it is read; onError is
        // empty, so a failed creation returns null.
        CoreTestSupport.idle();
        return meet[0];
    }

    @Test
    public void removeParticipant() {
        CoreTestSupport.startApp();
        String guest = CoreTestSupport.signUp("Bo", "orchid7k");
        CoreTestSupport.signUp("Ada", "orchid7k");
        UserBoard meet = scheduleMeet();
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList(guest));
        new BinderOperationsImpl().inviteMembers(meet, null, invitees, null);
        CoreTestSupport.idle();

        // The presenter may push several lists, so each is kept and only the last one counts as
        // what is shown.
        final List<List<BoardUser>> shown = new ArrayList<>();
        BinderOptionsPresenter presenter = new BinderOptionsPresenter();
        presenter.initialize(meet);
        // The dynamic proxy answers every view method with null, which suits void methods; only
        // updateMembers calls are recorded.
        presenter.attachView((MeetParticipantsView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MeetParticipantsView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateMembers")) {
                        shown.add((List<BoardUser>) args[0]);
                    }
                    return null;
                }));
        CoreTestSupport.idle();
        List<BoardUser> members = shown.get(shown.size() - 1);
        assertEquals(2, members.size());
        // With two members, whichever one is not isMyself is the invitee, so its position in the
        // list does not matter.
        BoardUser invitee = members.get(0).isMyself() ? members.get(1) : members.get(0);
        presenter.addAttendees(Collections.singletonList(invitee));
        CoreTestSupport.idle();
        // Re-reads the latest update after idling: the invitee is gone, and the one member left is
        // the current user.
        members = shown.get(shown.size() - 1);
        assertEquals(1, members.size());
        assertTrue(members.get(0).isMyself());
        // The presenter is cleaned up before the core stops, so nothing it holds outlives the
        // test.
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
