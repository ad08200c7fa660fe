package com.belrazo.binder.ui.call.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ContactManager;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.vo.ContactDraft;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A call's state on its screen: the call button of a contact's row on the Contacts tab opens the call screen
 * (LiveMeetActivity with this CallFragment), shown while it rings; hanging up before anyone answers cancels the call:
 * the screen says so and closes two seconds later, the call's meet is over and the call is no longer current.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFragmentTest {

    @Test
    public void hangingUpBeforeAnswerCancels() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        String ada = CoreTestSupport.signUp("Ada", "orchid7k");
        CoreTestSupport.signUp("Omar", "orchid7k");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ContactManager contacts = new ContactManager();
        contacts.registerListener(SdkProvider.getInstance(), null);
        ContactDraft draft = new ContactDraft();
        draft.setEmail(ada);
        draft.setFirstName("Ada");
        contacts.createItem(draft, new Callback<ContactUserInfo>() {
            @Override public void onCompleted(ContactUserInfo c) { }
            @Override public void onError(int errorCode, String message) { }
        });
        CoreTestSupport.idle();

        // Ada's row on the Contacts tab of the home screen from the launcher: its call button
        MainActivity home = CoreTestSupport.openHome();
        ((ViewPager) home.findViewById(R.id.tabContent)).setCurrentItem(2);
        CoreTestSupport.idle();
        View row = CoreTestSupport.shown(home.getWindow().getDecorView(), "Ada Test");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.btn_call).performClick();
        CoreTestSupport.idle();
        LiveMeetActivity screen = CoreTestSupport.follow(LiveMeetActivity.class);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CallFragment);
        TextView status = screen.findViewById(R.id.tv_status);
        assertEquals(screen.getString(R.string.Calling_), status.getText().toString());
        assertTrue(status.isShown());

        View hangUp = screen.findViewById(R.id.btn_end_meet);
        assertTrue(hangUp.isShown());
        hangUp.performClick();
        CoreTestSupport.idle();
        assertEquals(screen.getString(R.string.UC_Call_canceled), status.getText().toString());
        assertFalse(MeetManager.isMeetInProgress());
        assertNull(CallSessionManager.getInstance().getCurrentCall());
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }
}
