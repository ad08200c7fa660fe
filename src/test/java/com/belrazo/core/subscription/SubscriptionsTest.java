package com.belrazo.core.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.account.IntegrationServiceImpl;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.timeline.subscription.SubscriptionsPresenter;
import com.belrazo.binder.ui.timeline.subscription.SubscriptionsView;
import com.belrazo.binder.ui.timeline.subscription.VisibilityListener;

import com.belrazo.binder.core.SdkProvider;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** H4: in an org with a phone system, unsubscribing takes an org binder off the subscriptions list, subscribing brings it back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionsTest {

    @Test
    public void unsubscribeAndSubscribeChangeTheList() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Ines", "subscribe2026");
        String orgId = CoreTestSupport.send("CREATE_GROUP", "name", "Acme").getData().getString("org_id");
        send("CREATE_PHONE_SYSTEM", orgId, "domain", "sip.example.com");
        String boardId = CoreTestSupport.send("CREATE_BOARD", "name", "News").getData().getString("board_id");
        CoreTestSupport.send("UPDATE_BOARD", "board_id", boardId, "is_org_public_board", "true");

        // a fresh manager, as SubscriptionRegistry makes one for the signed-in user
        SortedAppSubscriptions manager = new SortedAppSubscriptions(AppSession.getInstance(), new IntegrationServiceImpl());
        CoreTestSupport.idle();
        final List<List<Subscription>> shown = new ArrayList<>();
        new SubscriptionsPresenter(manager).attach(new SubscriptionsView() {
            @Override
            public void showSubscriptions(List<Subscription> subscriptions) {
                shown.add(subscriptions);
            }

            @Override
            public void attach(VisibilityListener presenter) {
                presenter.setVisible(true);
            }
        });
        Subscription news = last(shown).get(0);
        assertEquals("News", news.getName());

        manager.unsubscribe(news, null);
        CoreTestSupport.idle();
        assertEquals(0, last(shown).size());

        manager.subscribe(news, null);
        CoreTestSupport.idle();
        assertEquals(1, last(shown).size());
        CoreTestSupport.stop();
    }

    private static List<Subscription> last(List<List<Subscription>> shown) {
        return shown.get(shown.size() - 1);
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
