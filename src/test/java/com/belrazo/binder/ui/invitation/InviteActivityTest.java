/*
 * Signs up a user and opens InviteActivity with invite_type 13 and team_name "Sales". The intent's
 * component comes from Navigator.getActivityClass(106). Two contacts are posted on the event bus
 * with code 102, the right-hand title button is clicked, and the looper is idled. The test then
 * checks that the activity finishes and that the current user has exactly one team, named "Sales",
 * with three members.
 */
package com.belrazo.binder.ui.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** On the screen, opened as the create-team step opens it (invite_type 13 with the team name): Create makes the team with the picked contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InviteActivityTest {

    /**
     * Builds a contact list item whose title and subtitle are both the email address.
     */
    private static ListItem contact(String email) {
        MemberInfo m = new MemberInfo();
        m.setTitle(email);
        m.setSubtitle(email);
        return ListItem.ofContact(m);
    }

    @Test
    public void createTeamWithPickedContacts() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Tove", "marble6qq");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Navigator.getActivityClass(106))
                .putExtra("invite_type", 13).putExtra("team_name", "Sales");
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        CoreTestSupport.idle();

        // Posted only after setup and an idle, so the screen is fully created when the code 102
        // events arrive; each event carries one picked contact.
        EventBusHolder.getBus().post(new BusEvent(contact("ana@example.com"), 102));
        EventBusHolder.getBus().post(new BusEvent(contact("bo@example.com"), 102));
        // The right-hand title button is the Create action; idling afterwards lets the team
        // creation and the invitation finish before the checks.
        activity.findViewById(R.id.btn_right_text).performClick();
        CoreTestSupport.idle();

        assertTrue(activity.isFinishing());
        List<Team> teams = AppSession.getInstance().getCurrentUser().getTeams();
        assertEquals(1, teams.size());
        assertEquals("Sales", teams.get(0).getName());
        // The member list is taken before a further idle and its size is checked after it, so the
        // count includes members filled in by work still pending at that point.
        List<TeamMember> members = teams.get(0).getMembers();
        CoreTestSupport.idle();
        assertEquals(3, members.size());
        // Ends the session that startApp began.
        CoreTestSupport.stop();
    }
}
