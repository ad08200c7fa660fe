package com.belrazo.binder.ui.call.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ContactManager;
import com.belrazo.binder.contact.ContactProfileFragment;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.vo.ContactDraft;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.StringPair;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * M5, a call's state on its screen: Call on a contact's profile opens the call screen (LiveMeetActivity with this
 * CallFragment) while it rings; hanging up before anyone answers cancels the call: the screen says so and closes
 * two seconds later, the call's meet is over and the call is no longer current.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallFragmentTest {

    @Test
    public void hangingUpBeforeAnswerCancels() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        CoreTestSupport.startApp();
        String ada = CoreTestSupport.signUp("Ada", "orchid7k");
        CoreTestSupport.signUp("Omar", "orchid7k");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final ContactUserInfo[] contact = new ContactUserInfo[1];
        ContactManager contacts = new ContactManager();
        contacts.registerListener(SdkProvider.getInstance(), null);
        ContactDraft draft = new ContactDraft();
        draft.setEmail(ada);
        draft.setFirstName("Ada");
        contacts.createItem(draft, new Callback<ContactUserInfo>() {
            @Override public void onCompleted(ContactUserInfo c) { contact[0] = c; }
            @Override public void onError(int errorCode, String message) { }
        });
        CoreTestSupport.idle();

        StringPair vo = new StringPair();
        vo.setPrimary(contact[0].getObjectId());
        vo.setSecondary(contact[0].getId());
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(vo));
        MXStackActivity profile = Robolectric.buildActivity(MXStackActivity.class, new Intent(app, MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, ContactProfileFragment.class.getName())
                .putExtra(NavigationUtils.EXTRA_ARGS, args)).setup().get();
        CoreTestSupport.idle();
        profile.findViewById(R.id.btn_call).performClick();
        CoreTestSupport.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null && (started.getComponent() == null
                || !LiveMeetActivity.class.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(app).getNextStartedActivity();
        }
        LiveMeetActivity screen = Robolectric.buildActivity(LiveMeetActivity.class, started).setup().get();
        CoreTestSupport.idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CallFragment);
        TextView status = screen.findViewById(R.id.tv_status);
        assertEquals(screen.getString(R.string.Calling_), status.getText().toString());

        screen.findViewById(R.id.dialpad_floating_action_button).performClick();
        CoreTestSupport.idle();
        assertEquals(screen.getString(R.string.UC_Call_canceled), status.getText().toString());
        assertFalse(MeetManager.isMeetInProgress());
        assertNull(CallSessionManager.getInstance().getCurrentCall());
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        CoreTestSupport.stop();
    }
}
