package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.calendar.MeetListFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.meetsdk.ChatMessage;

import app.config.SdkService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * "Meet now" on the Meet tab (home screen from the launcher) opens the in-meet screen (LiveMeetActivity), its
 * panel showing the meet's topic; the voice button joins
 * the audio and then mutes the user; the participants pane lists the user; with another participant in, the chat
 * button opens the chat panel, a message sent there reaches the meet's chat, and the other's shows under their
 * name; the screen closes when the meet ends.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetActivityTest {

    @Test
    public void meetNowMuteParticipantsAndChat() {
        CoreTestSupport.signUp("Mia", "orchid7k");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);

        // the Meet tab of the home screen from the launcher
        MainActivity home = CoreTestSupport.openHome();
        ((ViewPager) home.findViewById(R.id.tabContent)).setCurrentItem(3);
        CoreTestSupport.idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeetListFragment) f.getView().findViewById(R.id.btn_right_image).performClick();
        }
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_meet_now).performClick();
        CoreTestSupport.idle();
        LiveMeetActivity meet = Robolectric.buildActivity(LiveMeetActivity.class, nextStarted(app, LiveMeetActivity.class))
                .setup().get();
        CoreTestSupport.idle();
        assertTrue(meet.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof LiveMeetActivity.MeetFragment);
        assertNull("no request failed on entry", ShadowToast.getTextOfLatestToast());
        assertTrue(CoreTestSupport.shown(meet.findViewById(R.id.flipper), "Mia Test's Meet") != null);

        meet.findViewById(R.id.btn_voice).performClick();
        CoreTestSupport.idle();
        Roster me = MeetManager.getInstance().getMyRoster();
        assertTrue(me.isVoipJoined());
        assertFalse(me.isVoipMuted());
        meet.findViewById(R.id.btn_voice).performClick();
        CoreTestSupport.idle();
        assertTrue(MeetManager.getInstance().getMyRoster().isVoipMuted());

        meet.findViewById(R.id.btn_more).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (meet.getString(R.string.Participants).equals(options.getItemAtPosition(i))) {
                options.performItemClick(options.getChildAt(i), i, options.getItemIdAtPosition(i));
            }
        }
        MXStackActivity pane = Robolectric.buildActivity(MXStackActivity.class, nextStarted(app, MXStackActivity.class))
                .setup().get();
        CoreTestSupport.idle();
        ListView participants = pane.findViewById(R.id.lv_participants);
        assertEquals(1, participants.getAdapter().getCount());
        TextView name = participants.getAdapter().getView(0, null, participants).findViewById(R.id.tv_participant_name);
        assertTrue(name.getText().toString(), name.getText().toString().startsWith("Mia Test"));

        // Ada joins; the chat button opens the chat panel, whose send button shows once a message is typed
        SdkService ada = CoreTestSupport.otherDevice("ada" + System.nanoTime() + "@example.com");
        String meetBinder = CoreTestSupport.send(ada, null, "JOIN_MEET", "meet_key",
                MeetManager.getInstance().getSessionId()).getData().getString("board_id");
        meet.findViewById(R.id.btn_livechat).performClick();
        EditText field = meet.findViewById(R.id.et_comments);
        assertTrue(field.isShown());
        field.setText("Hello all");
        assertTrue(meet.findViewById(R.id.btn_send).isShown());
        meet.findViewById(R.id.btn_send).performClick();
        CoreTestSupport.idle();
        List<ChatMessage> chat = MeetManager.getInstance().getChatProvider().getMessages();
        assertEquals("Hello all", ((Comment) chat.get(chat.size() - 1)).getText());
        // another participant's message is labelled with its sender
        CoreTestSupport.send(ada, meetBinder, "CREATE_COMMENT", "text", "Hi Mia");
        ListView chatList = meet.findViewById(R.id.livechat_container).findViewById(android.R.id.list);
        assertEquals(2, chatList.getAdapter().getCount());
        TextView sender = chatList.getAdapter().getView(1, null, chatList).findViewById(R.id.tv_actor_name);
        assertTrue(sender.getText().toString(), sender.getText().toString().startsWith("Ada Lind - "));
        ada.cleanup();
        // the host ends the meet (End, confirmed): the meet is over and its screen closes
        meet.findViewById(R.id.btn_end_meet).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        assertFalse(MeetManager.isMeetInProgress());
        assertTrue(meet.isFinishing());
    }

    private static Intent nextStarted(Application app, Class<?> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || !activity.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }
}
