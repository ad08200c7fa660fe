package com.belrazo.binder.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.LoginService;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.vo.ChannelVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * S5: a tapped notification (binder_id, feed_sequence) opens its binder at that feed through IntegrationActivity;
 * one about a binder that does not exist goes to the home screen instead.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationActivityTest {

    private boolean signedUp;

    private static Intent tap(String binderId) {
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), IntegrationActivity.class)
                .putExtra("binder_id", binderId).putExtra("feed_sequence", "3");
        IntegrationActivity activity = Robolectric.buildActivity(IntegrationActivity.class, notification).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void notificationOpensItsBinderAtTheFeed() {
        new LoginService().register2("noor" + System.nanoTime() + "@example.com", null, "Noor", "Haddad",
                "garden42", "UTC", new Callback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        signedUp = true;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
        CoreTestSupport.idle();
        assertTrue(signedUp);
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Garden plans").getData().getString("board_id");

        Intent binder = tap(binderId);
        assertEquals(BinderActivity.class.getName(), binder.getComponent().getClassName());
        ChannelVo channel = Parcels.unwrap(binder.getParcelableExtra("UserBinderVO"));
        assertEquals("Garden plans", channel.toEntity().getName());
        assertEquals(3L, binder.getLongExtra("feed_sequence", 0));

        assertEquals(MainActivity.class.getName(), tap("no-such-binder").getComponent().getClassName());
    }
}
