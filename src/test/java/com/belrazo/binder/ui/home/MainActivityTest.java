package com.belrazo.binder.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.timeline.review.ReviewFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ChannelVo;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The review step's "create" (no category picked) reaches the home screen (CREATE_BINDER with the topic and the
 * invitees): the binder is made with that name and the invitee in the default category, and it opens; a direct
 * message with the invitee then makes one conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void reviewedBinderIsCreatedWithItsInviteeAndOpens() {
        String bo = CoreTestSupport.signUp("Bo", "garden42");
        CoreTestSupport.send("LOGOUT");
        CoreTestSupport.signUp("Cy", "garden42");
        CoreTestSupport.idle();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        CoreTestSupport.idle();
        shadowOf(home.get()).getNextStartedActivity();

        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList(bo));
        // the review step as the invite step opens it; Create with no category picked (the default one)
        Bundle args = new Bundle();
        args.putParcelable("invitees", Parcels.wrap(new ArrayList<>()));
        args.putParcelable("invitee_vo", invitees);
        args.putString("initial_topic", "Trip planning");
        MXStackActivity review = Robolectric.buildActivity(MXStackActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MXStackActivity.class).putExtra(NavigationUtils.EXTRA_FRAGMENT, ReviewFragment.class.getName())
                .putExtra(NavigationUtils.EXTRA_ARGS, args)).setup().get();
        CoreTestSupport.idle();
        review.findViewById(R.id.btn_right_text).performClick();
        home.newIntent(shadowOf(review).getNextStartedActivity());
        CoreTestSupport.idle();

        // it opens through the home screen's own OPEN_BINDER intent (Navigator.navigateToUserBinder)
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("com.belrazo.action.OPEN_BINDER", open.getAction());
        home.newIntent(open);
        CoreTestSupport.idle();
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(BinderActivity.class.getName(), opened.getComponent().getClassName());
        UserBoard binder = ((ChannelVo) Parcels.unwrap(opened.getParcelableExtra("UserBinderVO"))).toEntity();
        assertEquals("Trip planning", binder.getName());
        CoreTestSupport.idle();
        assertEquals(2, binder.getBinder().getMembers().size());
        assertTrue(binder.getCategory().isDefaultCategory());

        // a direct message with Bo makes one conversation
        int binders = CoreTestSupport.send("RETRIEVE_TIMELINE_V1").getData().getList("boards").size();
        InviteesVO bo2 = new InviteesVO();
        bo2.setEmails(new ArrayList<>(Collections.singletonList(bo)));
        home.newIntent(MainActivity.createPrivateChatIntent(home.get(), bo2, 0L, true));
        CoreTestSupport.idle();
        assertEquals(binders + 1, CoreTestSupport.send("RETRIEVE_TIMELINE_V1").getData().getList("boards").size());
    }

    /** The review step's topic editor, open when the device turns, comes back with the topic and sets it. */
    @Test
    public void topicEditorOfTheReviewStepSurvivesARotation() {
        CoreTestSupport.signUp("Di", "garden42");
        Bundle args = new Bundle();
        args.putParcelable("invitees", Parcels.wrap(new ArrayList<>()));
        args.putParcelable("invitee_vo", new InviteesVO());
        args.putString("initial_topic", "Trip planning");
        ActivityController<MXStackActivity> review = Robolectric.buildActivity(MXStackActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MXStackActivity.class).putExtra(NavigationUtils.EXTRA_FRAGMENT, ReviewFragment.class.getName())
                .putExtra(NavigationUtils.EXTRA_ARGS, args)).setup();
        CoreTestSupport.idle();
        review.get().findViewById(R.id.row_topic).performClick();
        CoreTestSupport.idle();
        review.recreate();
        CoreTestSupport.idle();
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(CoreTestSupport.texts(editor.getWindow().getDecorView()).contains("Trip planning"));
        ((android.widget.EditText) editor.findViewById(R.id.editText)).setText("Road trip");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Done
        CoreTestSupport.idle();
        assertTrue(CoreTestSupport.texts(review.get().findViewById(R.id.row_topic)).contains("Road trip"));
    }

    /**
     * Someone knocking on the user's personal room is told on the home screen, with the knocker's name; Decline
     * (the owner is not in the room) turns them away, so the next knock names only the new one.
     */
    @Test
    public void knockOnThePersonalRoomShowsOnTheHomeScreen() {
        CoreTestSupport.signUp("Ben", "garden42");
        String room = CoreTestSupport.send("CREATE_PERSONAL_ROOM").getData().getString("meet_key");
        CoreTestSupport.openHome();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // home watches the room
        CoreTestSupport.send(CoreTestSupport.otherDevice("ada.knocks@example.org"), null, "JOIN_MEET",
                "meet_key", room);
        CoreTestSupport.follow(MXAlertDialog.class);
        assertTrue(CoreTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Ada Lind is waiting for you in your Meet Room"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Decline
        CoreTestSupport.idle();
        CoreTestSupport.send(CoreTestSupport.otherDevice("Lena", "garden42"), null, "JOIN_MEET", "meet_key", room);
        CoreTestSupport.follow(MXAlertDialog.class);
        assertTrue(CoreTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Lena Test is waiting for you in your Meet Room"));
    }
}
