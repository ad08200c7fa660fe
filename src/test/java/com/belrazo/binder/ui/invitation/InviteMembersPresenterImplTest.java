/*
 * Drives InviteMembersPresenterImpl through an anonymous InviteMembersView that records the calls
 * the test checks as strings in shown. Team creation and invitation are chained: createTeam leads
 * to onTeamCreated, which stores the team and calls presenter.inviteMembers, which leads to
 * onInviteCompleted. The presenter must be initialized and attached before contacts are posted on
 * the bus. It is detached and cleaned up at the end.
 */
package com.belrazo.binder.ui.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Contacts picked on the invite screen (bus event 102) become a new team's members; an empty team name is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InviteMembersPresenterImplTest {

    /**
     * Ordered log of view calls, compared as the list's string form; it is cleared between phases
     * so each assertion sees only that phase's calls.
     */
    private final List<String> shown = new ArrayList<>();
    private Team created;
    /**
     * A field rather than a local so the anonymous view's onTeamCreated can reach it; it is
     * assigned before attachView, so it is set whenever the view is called back.
     */
    private InviteContract presenter;

    /**
     * Only the callbacks the assertions depend on record anything; the rest are left empty.
     */
    private final InviteMembersView view = new InviteMembersView() {
        @Override public void showInvitees(ArrayList<Object> objectList, InviteesVO inviteesVO) { }
        @Override public void setNextEnabled(boolean enabled) { shown.add("next " + enabled); }
        @Override public boolean isActive() { return true; }
        @Override public void onInviteeAdded(ListItem inviteeItem) { shown.add("added " + inviteeItem.getEmail3()); }
        // As InviteActivity does: the new team gets the picked members.
        @Override public void onTeamCreated(Team team) { created = team; presenter.inviteMembers(team); }
        @Override public void showTeamError(int errorCode) { shown.add("team error " + errorCode); }
        @Override public void onInviteCompleted() { shown.add("invited"); }
        @Override public void showInviteError(int errorCode) { shown.add("invite error " + errorCode); }
        @Override public void onInviteeRemoved(ListItem inviteeItem) { }
        @Override public void onClose() { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    /**
     * Title and subtitle are both the email address; onInviteeAdded logs the item's getEmail3.
     */
    private static ListItem contact(String email) {
        MemberInfo m = new MemberInfo();
        m.setTitle(email);
        m.setSubtitle(email);
        return ListItem.ofContact(m);
    }

    @Test
    public void pickedContactsJoinTheNewTeam() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Ines", "juniper2v");
        presenter = new InviteMembersPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(view);

        EventBusHolder.getBus().post(new BusEvent(contact("kai@example.com"), 102));
        // The same address is posted twice. The expected log has only one "added kai" entry, so
        // the duplicate is dropped without any view call.
        EventBusHolder.getBus().post(new BusEvent(contact("kai@example.com"), 102));
        EventBusHolder.getBus().post(new BusEvent(contact("lea@example.com"), 102));
        // Three posts give two added/next pairs: kai once, then lea, each followed by
        // setNextEnabled(true).
        assertEquals("[added kai@example.com, next true, added lea@example.com, next true]", shown.toString());
        // Two emails are collected, kai and lea; the duplicate was not kept.
        assertEquals(2, presenter.collectInvitees(true).getEmails().size());

        shown.clear();
        // An empty name must produce team error 0 and no onTeamCreated call.
        presenter.createTeam("");
        CoreTestSupport.idle();
        assertEquals("[team error 0]", shown.toString());

        shown.clear();
        presenter.createTeam("Design");
        CoreTestSupport.idle();
        assertNotNull(created);
        // Only "invited" appears, because onTeamCreated logs nothing itself and passes straight on
        // to inviteMembers.
        assertEquals("[invited]", shown.toString());
        List<TeamMember> members = created.getMembers();
        CoreTestSupport.idle();
        // As in the screen test, the size is read only after a further idle, so members added by
        // pending work are counted.
        assertEquals(3, members.size());

        // Detached before cleanup, in the reverse order of initialize and attachView.
        presenter.detachView();
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
