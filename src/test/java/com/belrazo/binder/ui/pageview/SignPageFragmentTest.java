/*
 * Sets up a signature request as one account and checks it as the other. A second account creates
 * a binder, invites the first, adds contract.pdf, names the first account as signee and signs out.
 * The first account signs back in and walks the screens from SplashActivity to the binder's Files
 * tab, where the file shows under the sign heading. Opening it shows one page, and tapping that
 * page posts a bus event with code 169 and closes the page screen. Declining then hands the reason
 * screen's result back to the binder screen, which opens the result page.
 */
package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.squareup.otto.Subscribe;

import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A file another member sends the user to sign shows on the user's Files tab as a sign file waiting for them;
 * tapping it opens its pages (a tapped page goes out as event 169 and the screen closes); declining it with a
 * reason declines it in the core and the result page says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SignPageFragmentTest {

    /**
     * Events posted on the bus while this test object is registered; only the first one is
     * checked.
     */
    private final List<BusEvent> events = new ArrayList<>();

    /**
     * Otto calls this for every BusEvent posted while the test is registered, so the page click's
     * event lands in the list.
     */
    @Subscribe
    public void onEvent(BusEvent event) {
        events.add(event);
    }

    /**
     * Sends a request with a binder as object and an optional file as item. params must come in
     * name, value pairs: an odd count throws ArrayIndexOutOfBoundsException when it reaches the
     * last name.
     */
    private static Response send(String type, String binder, String item, String... params) {
        Request req = new Request(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder);
        req.setItemId(item);
        for (int i = 0; i < params.length; i += 2) {
            req.addParam(params[i], params[i + 1]);
        }
        // The reply is read only after idling, and reply[0] stays null if no answer arrived in
        // that time.
        Response[] reply = new Response[1];
        SdkProvider.getSdk().requestAsync(req, (response, tag) -> reply[0] = response);
        CoreTestSupport.idle();
        return reply[0];
    }

    @Test
    public void signFileOnTheFilesTab() {
        // The first account's address is kept for the invite, the signee entry and the later
        // log-in.
        String ann = CoreTestSupport.signUp("Ann", "sign2026");
        CoreTestSupport.send("LOGOUT");
        CoreTestSupport.signUp("Ben", "sign2026");
        String binder = CoreTestSupport.send("CREATE_BOARD", "name", "Deals").getData().getString("board_id");
        CoreTestSupport.send("BOARD_INVITE", "board_id", binder, "emails", "[\"" + ann + "\"]", "invite_directly", "true");
        String file = send("CREATE_FILE", binder, null, "name", "contract.pdf").getData().getString("file_id");
        send("CREATE_SIGNATURE_SIGNEE", binder, file, "email", ann);
        send("UPDATE_BOARD_SIGNATURE", binder, file);
        CoreTestSupport.send("LOGOUT");
        CoreTestSupport.send("LOGIN", "type", "email", "email", ann, "password", "sign2026");

        Robolectric.buildActivity(SplashActivity.class).setup();
        CoreTestSupport.tap(CoreTestSupport.follow(MainActivity.class), "Deals");
        BinderActivity binderScreen = CoreTestSupport.follow(BinderActivity.class);
        CoreTestSupport.tap(binderScreen, "Files");
        assertNotNull(CoreTestSupport.shown(binderScreen.getWindow().getDecorView(), binderScreen.getString(R.string.files_sign)));

        CoreTestSupport.tap(binderScreen, "contract.pdf");
        MXStackActivity pages = CoreTestSupport.follow(MXStackActivity.class);
        RecyclerView grid = (RecyclerView) pages.findViewById(R.id.recycler_pages);
        assertEquals(1, grid.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) would be null without these two calls.
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        // The test is registered only around the click, so events from other steps do not enter
        // the list.
        EventBusHolder.getBus().register(this);
        grid.getChildAt(0).performClick();
        EventBusHolder.getBus().unregister(this);
        assertEquals(169, events.get(0).getCode());
        assertTrue(pages.isFinishing());

        View row = CoreTestSupport.shown(binderScreen.getWindow().getDecorView(), "contract.pdf");
        // Walks up from the file name's text view to the first ancestor that holds the close
        // button, which is the file's row.
        while (row.findViewById(R.id.image_close) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.image_close).performClick();
        CoreTestSupport.idle();
        MXStackActivity reason = CoreTestSupport.follow(MXStackActivity.class);
        ((EditText) reason.findViewById(R.id.et_decline_reason)).setText("Wrong amount");
        reason.findViewById(R.id.btn_decline).performClick();
        // Robolectric does not deliver activity results on its own. The request the binder screen
        // started and the reason screen's result intent are handed back with RESULT_OK, which
        // leads to the result page.
        ShadowActivity binderShadow = shadowOf(binderScreen);
        binderShadow.receiveResult(binderShadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(reason).getResultIntent());
        CoreTestSupport.idle();
        MXStackActivity result = CoreTestSupport.follow(MXStackActivity.class);
        assertNotNull(CoreTestSupport.shown(result.getWindow().getDecorView(),
                result.getString(R.string.You_declined_to_sign_this_document)));
    }
}
