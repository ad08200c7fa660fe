/*
 * Tests TimelinePresenter both directly and through the home screen it backs. The invitation test
 * attaches a stub TimelineView that copies each list it receives into shown and logs openings,
 * removals and errors into events, so assertions read what the presenter pushed. The other tests
 * create data with CoreTestSupport.send, open the home screen and read row texts. Where rows fill
 * asynchronously they wait with CoreTestSupport.await. The meet test also uses a second device so
 * the meets belong to another user.
 */
package com.belrazo.binder.ui.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;

import app.config.SdkService;
import app.config.sdk.protocol.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The timeline lists the user's binders and invitations from the core, and invitations are accepted (the binder
 * opens) or declined (its row goes); on the home screen its filter offers the user's categories and one lists its
 * binders, and a meet's row offers Join while the meet runs.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelinePresenterTest {

    /**
     * The latest list the presenter passed to setListItems; each call replaces it entirely.
     */
    private final List<UserBoard> shown = new ArrayList<>();
    /**
     * Ordered log of the view callbacks the tests check, as short strings such as "open Team plan"
     * or "removed 1".
     */
    private final List<String> events = new ArrayList<>();

    private final TimelineView view = new TimelineView() {
        @Override public void setListItems(List<UserBoard> list) { shown.clear(); shown.addAll(list); }
        @Override public void setBinders(List<UserBoard> users) { }
        @Override public void addBinders(List<UserBoard> items) { }
        @Override public void removeBinders(List<UserBoard> items) { events.add("removed " + items.size()); }
        @Override public void showBinder(UserBoard item) { events.add("open " + item.getName()); }
        @Override public void showSettings(UserBoard item) { }
        @Override public void confirmLeaveMessage(InviteesVO vo) { }
        @Override public void showCategories(List<TeamCategory> list) { }
        @Override public void showConnectionStatus(int status) { }
        @Override public void openSubscriptionList() { }
        @Override public void reloadData() { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { events.add("error " + error); }
    };

    /**
     * Sorts the names so the check does not depend on the presenter's order; a board whose status
     * is 10 gets " (invited)" appended, so Ben's invitation to Party reads "Party (invited)".
     */
    private static String names(List<UserBoard> boards) {
        List<String> names = new ArrayList<>();
        for (UserBoard b : boards) {
            names.add(b.getName() + (b.getStatus() == 10 ? " (invited)" : ""));
        }
        java.util.Collections.sort(names);
        return names.toString();
    }

    @Test
    public void filterOffersTheCategoriesAndListsOnesBinders() {
        CoreTestSupport.signUp("Eve", "timeline26");
        String alpha = CoreTestSupport.send("CREATE_BOARD", "name", "Alpha").getData().getString("board_id");
        CoreTestSupport.send("CREATE_BOARD", "name", "Gamma");
        String work = CoreTestSupport.send("CREATE_CATEGORY", "name", "Work").getData().getString("category_id");
        CoreTestSupport.send("ASSIGN_BOARD_TO_CATEGORY", "category_id", work,
                "userboard_id", UserBinderUtils.getUserBinder(alpha).getId());
        MainActivity home = CoreTestSupport.openHome();

        home.findViewById(R.id.binder_filter).performClick();
        CoreTestSupport.idle();
        assertTrue(home.findViewById(R.id.filter_layout).isShown());
        ListView filters = home.findViewById(R.id.filter_list);
        // Three fixed filters come before the user's categories, so one category, Work, gives 4
        // rows and sits at position 3.
        assertEquals(4, filters.getCount()); // All, Favorites, Unread, Work
        assertEquals("Work", ((TeamCategory) filters.getItemAtPosition(3)).getName());
        filters.performItemClick(null, 3, 3);
        final ListView rows = home.findViewById(android.R.id.list);
        // Rows reload asynchronously after the filter click, so await polls until Alpha (in Work)
        // shows and Gamma (in no category) does not.
        assertTrue(CoreTestSupport.await(() -> CoreTestSupport.texts(rows).contains("Alpha")
                && !CoreTestSupport.texts(rows).contains("Gamma")));
    }

    /**
     * Meet rows on the home screen: another user's running meet offers Join, an ended one nothing; Start on the
     * user's own meet room starts it and opens the meet screen (no knock about the user herself).
     */
    @Test
    public void meetRowOffersJoinWhileTheMeetRuns() {
        // A second device signed in as Ada starts the meets, so on Eve's home screen they are
        // another user's meets.
        SdkService ada = CoreTestSupport.otherDevice("Ada", "timeline26");
        CoreTestSupport.signUp("Eve", "timeline26");
        CoreTestSupport.send("CREATE_PERSONAL_ROOM", "topic", "Eve's room");
        String running = CoreTestSupport.send(ada, null, "START_MEET", "topic", "Standup").getData().getString("meet_key");
        String ended = CoreTestSupport.send(ada, null, "START_MEET", "topic", "Review").getData().getString("meet_key");
        // Eve joins and leaves each meet; Ada then ends only Review, which leaves Standup running.
        for (String key : new String[] {running, ended}) {
            CoreTestSupport.send("JOIN_MEET", "meet_key", key);
            CoreTestSupport.send("LEAVE_MEET", "meet_key", key);
        }
        CoreTestSupport.send(ada, null, "END_MEET", "meet_key", ended);
        ListView rows = CoreTestSupport.openHome().findViewById(android.R.id.list);
        assertTrue(CoreTestSupport.await(() -> CoreTestSupport.texts(rows).containsAll(Arrays.asList("Standup", "Review"))));
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> row = CoreTestSupport.texts(rows.getChildAt(i));
            if (row.contains("Standup") || row.contains("Review")) {
                // Join must appear on a meet row exactly when it is Standup, the running one, and
                // neither row may offer Start.
                assertEquals(row.toString(), row.contains("Standup"), row.contains("Join"));
                assertFalse(row.toString(), row.contains("Start"));
            }
        }
        // Advances the main looper by one second so the home screen's watch on the room runs
        // before Start is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // home watches the room
        // Drains every activity start queued so far, so the list gathered after the tap holds only
        // what Start caused.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        CoreTestSupport.tap((android.app.Activity) rows.getContext(), "Start");
        List<String> started = new ArrayList<>();
        // Collects every start after the tap; the equality check requires exactly one,
        // LiveMeetActivity, so any extra screen fails it.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(LiveMeetActivity.class.getName()), started);
        // Leaves the meet that the tap started and idles so the leave completes.
        MeetManager.getInstance().leaveMeetGracefully(null);
        CoreTestSupport.idle();
    }

    /** The user's own scheduled meet offers Start on the home screen, not an invitee's Decline and Accept. */
    @Test
    public void ownScheduledMeetRowOffersStart() {
        CoreTestSupport.signUp("Eve", "timeline26");
        // The start is one day ahead (86,400,000 ms) and the end 30 minutes after it (1,800,000
        // ms), so the meet is still scheduled when its row is read.
        long start = System.currentTimeMillis() + 86_400_000L;
        CoreTestSupport.send("SCHEDULE_MEET", "topic", "Weekly sync", "start", String.valueOf(start),
                "end", String.valueOf(start + 1_800_000L));
        ListView rows = CoreTestSupport.openHome().findViewById(android.R.id.list);
        assertTrue(CoreTestSupport.await(() -> CoreTestSupport.texts(rows).contains("Weekly sync")));
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> row = CoreTestSupport.texts(rows.getChildAt(i));
            if (row.contains("Weekly sync")) {
                assertTrue(row.toString(), row.contains("Start") && !row.contains("Decline") && !row.contains("Accept"));
            }
        }
    }

    @Test
    @Config(application = Application.class)
    public void listsBindersAndAcceptsInvitation() {
        // With a plain Application the core is started here by hand and stopped at the end of the
        // test.
        CoreTestSupport.start();
        // signUp returns Ann's address, which Ben uses to invite her to both of his binders; Ann
        // then logs back in and creates two binders of her own.
        String ann = CoreTestSupport.signUp("Ann", "timeline26");
        CoreTestSupport.send("LOGOUT");
        CoreTestSupport.signUp("Ben", "timeline26");
        Response team = CoreTestSupport.send("CREATE_BOARD", "name", "Team plan");
        CoreTestSupport.send("BOARD_INVITE", "board_id", team.getData().getString("board_id"), "email", ann);
        Response party = CoreTestSupport.send("CREATE_BOARD", "name", "Party");
        CoreTestSupport.send("BOARD_INVITE", "board_id", party.getData().getString("board_id"), "email", ann);
        CoreTestSupport.send("LOGOUT");
        CoreTestSupport.send("LOGIN", "type", "email", "email", ann, "password", "timeline26");
        CoreTestSupport.send("CREATE_BOARD", "name", "Alpha");
        CoreTestSupport.send("CREATE_BOARD", "name", "Beta");

        // Attaching the view and then idling is what delivers the first setListItems with Ann's
        // binders and invitations.
        TimelinePresenter presenter = new TimelinePresenter(null);
        presenter.initialize(null);
        presenter.attachView(view);
        CoreTestSupport.idle();
        // Ann sees her own two binders plus Ben's two invitations, marked by names().
        assertEquals("[Alpha, Beta, Party (invited), Team plan (invited)]", names(shown));

        // Iterates a copy because setListItems clears and refills shown, and the calls below may
        // trigger it during the loop.
        for (UserBoard b : new ArrayList<>(shown)) {
            if ("Team plan".equals(b.getName())) {
                presenter.acceptInvitation(b);
            } else if ("Party".equals(b.getName())) {
                presenter.rejectInvitation(b);
            }
        }
        CoreTestSupport.idle();
        // Accepting must open Team plan through showBinder, and declining Party must remove
        // exactly one row.
        assertTrue(events.toString(), events.contains("open Team plan"));
        assertTrue(events.toString(), events.contains("removed 1"));
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
