/*
 * Walks from the Contacts tab to a contact's profile, opens a chat with the contact, then starts a
 * call. The contact's account is prepared on another device with a phone number, and the signed-in
 * user adds it by email. Started intents are read from the activity shadows and passed to the home
 * screen by hand through newIntent, because the test runner doesn't launch them itself. Media
 * playback and audio and camera permissions are prepared up front for the call screen.
 */
package com.belrazo.binder.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * From the Contacts tab: a contact's profile shows its email and phone; Message starts the chat with it; after
 * that chat is left, Meet calls the contact (the call screen rings back).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactProfilePresenterImplTest {

    @Test
    public void profileMessageAndMeet() {
        // The shadow MediaPlayer needs media info for any data source it is given; this provider
        // returns empty info for every source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Granting both permissions in advance lets the call screen start without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        // The phone number is set on the contact's own account, so the profile shows it after the
        // contact is added.
        CoreTestSupport.send(CoreTestSupport.otherDevice("ada.lind@example.org"), null, "UPDATE_ME",
                "phone_number", "+15550100");
        CoreTestSupport.signUp("Omar", "juniper2v");
        CoreTestSupport.send("ADD_CONTACT", "email", "ada.lind@example.org");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        CoreTestSupport.idle();
        CoreTestSupport.tap(home.get(), "Contacts");
        CoreTestSupport.tap(home.get(), "Ada Lind");
        MXStackActivity profile = CoreTestSupport.follow(MXStackActivity.class);
        assertTrue(CoreTestSupport.texts(profile.getWindow().getDecorView())
                .containsAll(Arrays.asList("ada.lind@example.org", "+15550100")));

        CoreTestSupport.tap(profile, "Message");
        // Message starts an intent from the profile; the home screen handles it and starts
        // another, and that second one is the chat.
        home.newIntent(shadowOf(profile).getNextStartedActivity());
        CoreTestSupport.idle();
        home.newIntent(shadowOf(home.get()).getNextStartedActivity());
        CoreTestSupport.idle();
        Intent chat = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(BinderActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen runs through its whole lifecycle and is destroyed, which leaves the chat
        // before Meet is tried.
        Robolectric.buildActivity(BinderActivity.class, chat).setup().pause().stop().destroy();
        CoreTestSupport.idle();

        // The same profile instance is still used for Meet.
        CoreTestSupport.tap(profile, "Meet");
        LiveMeetActivity call = CoreTestSupport.follow(LiveMeetActivity.class);
        assertTrue(CoreTestSupport.texts(call.getWindow().getDecorView())
                .containsAll(Arrays.asList("Ada Lind", "Calling…")));
        // Ends the call and lets its teardown run, so the meeting doesn't carry over into later
        // tests.
        MeetManager.getInstance().leaveMeetGracefully(null);
        CoreTestSupport.idle();
    }
}
