/*
 * Checks that a local broadcast with the missed-call action becomes exactly one posted
 * notification whose body text is the broadcast's content_text extra. The test sends the
 * broadcast, drains the main looper so the receiver runs, then reads what Robolectric's shadow
 * NotificationManager recorded.
 */
package com.belrazo.binder.n.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belrazo.binder.ui.app.IntentActions;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The missed-call broadcast the call manager sends becomes one notification with its text. */
@RunWith(RobolectricTestRunner.class)
public class MissedCallNotificationTest {

    @Test
    public void missedCallBecomesNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager delivers on the main looper, so nothing is received until the idle
        // call below.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(IntentActions.ACTION_MISS_CALL).putExtra("content_text", "Missed call from Ann"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification is expected, so a second one from the same broadcast would fail
        // here.
        assertEquals(1, shown.size());
        assertEquals("Missed call from Ann", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
