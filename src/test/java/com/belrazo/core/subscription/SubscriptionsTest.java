package com.belrazo.core.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.webapp.WebAppActivity;

import com.belrazo.binder.core.SdkProvider;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the launcher: in an org with a phone system, the timeline's Subscriptions row opens the list of
 * the org's public binders; on its settings screen Unsubscribe takes one off the list and Subscribe brings it back;
 * a subscription on the list opens its web app.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    @Test
    public void timelineRowOpensTheSubscriptionsAndTheirWebApps() throws Exception {
        // a test before this one in the JVM may have cleaned up the SDK, which drops the registry's listener that
        // starts a new manager for each signed-in user: start from none, as a fresh app does
        java.lang.reflect.Field manager = SubscriptionRegistry.class.getDeclaredField("subscriptionManager");
        manager.setAccessible(true);
        manager.set(SubscriptionRegistry.getInstance(), null);
        CoreTestSupport.signUp("Ines", "subscribe2026");
        String orgId = CoreTestSupport.send("CREATE_GROUP", "name", "Acme").getData().getString("org_id");
        send("CREATE_PHONE_SYSTEM", orgId, "domain", "sip.example.com");
        String boardId = null;
        for (String name : new String[] {"News", "Events"}) {
            boardId = CoreTestSupport.send("CREATE_BOARD", "name", name).getData().getString("board_id");
            CoreTestSupport.send("UPDATE_BOARD", "board_id", boardId, "is_org_public_board", "true");
        }
        MainActivity home = CoreTestSupport.openHome();
        ListView timeline = home.findViewById(android.R.id.list);
        assertTrue(CoreTestSupport.await(() -> CoreTestSupport.texts(timeline).contains("Subscriptions")));
        // each row without a cover of its own shows the default cover, not the grey thumb of a cover that fails to load
        assertCoverShown((View) CoreTestSupport.shown(timeline, "Subscriptions").getParent());
        CoreTestSupport.tap(home, "Subscriptions");
        ListView list = home.findViewById(R.id.subscription_list);
        assertTrue(CoreTestSupport.texts(list).containsAll(Arrays.asList("News", "Events")));
        assertCoverShown(list.getChildAt(0));

        ((View) list.getParent()).findViewById(R.id.btn_right_image).performClick(); // the list's "+"
        MXStackActivity settings = CoreTestSupport.follow(MXStackActivity.class);
        assertCoverShown(((RecyclerView) settings.findViewById(R.id.subscription_list)).getChildAt(0));
        subscribeButton(settings, "News").performClick();
        CoreTestSupport.idle();
        assertEquals(Arrays.asList("Events"), names(list));
        subscribeButton(settings, "News").performClick();
        CoreTestSupport.idle();
        assertEquals(2, names(list).size());

        int events = names(list).indexOf("Events");
        list.performItemClick(list.getChildAt(events), events, events);
        WebAppActivity webApp = CoreTestSupport.follow(WebAppActivity.class);
        Intent started = webApp.getIntent();
        assertEquals("Events", started.getStringExtra("title"));
        assertTrue(started.getStringExtra("url").endsWith("/webapp/#/subscription/" + boardId));
    }

    private static void assertCoverShown(View row) {
        ImageView cover = row.findViewById(R.id.iv_thumbnail);
        assertTrue(CoreTestSupport.await(() -> !(cover.getDrawable() instanceof GradientDrawable)));
    }

    /** The Subscribe/Unsubscribe button on the settings screen's row of the binder. */
    private static View subscribeButton(MXStackActivity settings, String name) {
        RecyclerView rows = settings.findViewById(R.id.subscription_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (CoreTestSupport.texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i).findViewById(R.id.btn_subscribe);
            }
        }
        throw new AssertionError("no row " + name + " in " + CoreTestSupport.texts(rows));
    }

    private static java.util.List<String> names(ListView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Subscription) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void send(String type, String objectId, String name, String value) {
        Request req = new Request(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.addParam(name, value);
        Response[] reply = new Response[1];
        SdkProvider.getSdk().requestAsync(req, (response, tag) -> reply[0] = response);
        CoreTestSupport.idle();
        assertTrue(reply[0].isSuccess());
    }
}
