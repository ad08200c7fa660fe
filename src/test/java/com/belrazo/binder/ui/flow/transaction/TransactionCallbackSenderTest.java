/*
 * Tests TransactionCallbackSender against a local HttpServer that stands on an ephemeral port.
 * submit registers a handler that records each POST body and answers with fixed JSON. It then
 * builds a sender with a proxy TransactionFlowView that logs each call and polls until two view
 * calls have arrived. The end-to-end test creates a binder, file and two-step transaction for the
 * user, opens its row from the chat, and presses step buttons. After each press, press waits for
 * the server to record the post and then advances the main looper past the button's animation.
 */
package com.belrazo.binder.ui.flow.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.chat.model.TransactionData;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A transaction's row in the binder's chat shows its title and opens its details screen, which shows its steps and
 * its attachment count; the step button pressed there submits the step and is posted to the transaction's callback
 * URL, whose answer reaches the screen, which then offers the user's next step.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionCallbackSenderTest {

    /**
     * Lists that are safe to use across threads, because the server's handler thread and the
     * sender's reporting thread write to them while the test thread polls and reads.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<String> posted = new CopyOnWriteArrayList<>();

    private String submit(HttpServer server, String answer) throws Exception {
        // createContext throws IllegalArgumentException for a path that is already registered,
        // which is why submit removes "/cb" before returning.
        server.createContext("/cb", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                posted.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // The content length is the UTF-8 byte count, not the character count, so
            // sendResponseHeaders gets the exact body size.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        TransactionFlowView screen = (TransactionFlowView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TransactionFlowView.class}, (proxy, method, args) -> {
                    // A call with one argument is logged with it, for example "onSubmitError Step
                    // closed"; calls with no argument or several are logged by name alone.
                    calls.add(method.getName() + (args != null && args.length == 1 ? " " + args[0] : ""));
                    return null;
                });
        // The port is read from the server, which was bound to port 0 so the system picked a free
        // one.
        String url = "http://localhost:" + server.getAddress().getPort() + "/cb";
        // Building the sender is enough to start the post; 7L and "approve" must come back in the
        // body as transaction_id "7" and button_id "approve".
        new TransactionCallbackSender(new TransactionData(7L, "step-1", "approve", "{\"ok\":1}", url, 10L), screen);
        // Polls at most 100 times at 50 ms, about 5 seconds, until two calls have arrived, for
        // example "[hideProgress, onSubmitFailure]"; the last one is the outcome.
        for (int i = 0; i < 100 && calls.size() < 2; i++) {
            Thread.sleep(50);
        }
        server.removeContext("/cb");
        return calls.get(calls.size() - 1);
    }

    @Test
    public void postsTheButtonAndReportsTheAnswer() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.start();
        try {
            assertEquals("onSubmitSuccess", submit(server, "{\"code\":\"RESPONSE_SUCCESS\"}"));
            assertTrue(posted.get(0).contains("\"transaction_id\":\"7\""));
            assertTrue(posted.get(0).contains("\"button_id\":\"approve\""));
            // Clearing the log makes the second submit's wait for two calls count only its own
            // calls.
            calls.clear();
            assertEquals("onSubmitError Step closed",
                    submit(server, "{\"code\":\"RESPONSE_ERROR\",\"error\":{\"message\":\"Step closed\"}}"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aPostThatFindsNoServerEndsTheProgressAndReportsTheFailure() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.start();
        server.stop(0); // nothing listens on its port any more
        // The empty answer is never served, because the stopped server takes no connection; only
        // the failure path is exercised.
        assertEquals("onSubmitFailure", submit(server, ""));
        // The exact list shows that the progress is hidden before the failure is reported, and
        // that nothing else is called.
        assertEquals("[hideProgress, onSubmitFailure]", calls.toString());
    }

    @Test
    public void detailsShowTheStepsAndAButtonSubmitsTheStep() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/cb", exchange -> {
            String button;
            try (InputStream in = exchange.getRequestBody()) {
                button = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            byte[] body = "{\"code\":\"RESPONSE_SUCCESS\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            // The body is recorded only after the response is written, so a wait on posted ends
            // once the answer is already on its way.
            posted.add(button); // (the integration has answered at once)
        });
        server.start();
        try {
            CoreTestSupport.signUp("Vera", "approve42");
            String me = AppSession.getInstance().getCurrentUser().getUserId();
            String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Purchases").getData().getString("board_id");
            String fileId = CoreTestSupport.send("CREATE_FILE", "board_id", binderId, "name", "quote.pdf").getData().getString("file_id");
            String actions = "[{\"id\":\"ok\",\"text\":\"Approve\"},{\"id\":\"no\",\"text\":\"Decline\"}]";
            // Both steps are assigned to the current user, each with Approve ("ok") and Decline
            // ("no"), and the transaction references the one file created.
            String transactionId = CoreTestSupport.send("CREATE_TRANSACTION", "board_id", binderId, "title", "New laptop",
                    "callback_url", "http://localhost:" + server.getAddress().getPort() + "/cb", "step_timeout", "20000",
                    "references", "[\"" + fileId + "\"]",
                    "steps", "[{\"assignee\":\"" + me + "\",\"order_number\":1,\"actions\":" + actions + "},"
                            + "{\"assignee\":\"" + me + "\",\"order_number\":2,\"actions\":" + actions + "}]")
                    .getData().getString("transaction_id");
            // the transaction's row in the chat shows its title and opens its details
            Robolectric.buildActivity(SplashActivity.class).setup();
            CoreTestSupport.tap(CoreTestSupport.follow(MainActivity.class), "Purchases");
            BinderActivity chat = CoreTestSupport.follow(BinderActivity.class);
            ListView rows = chat.findViewById(R.id.lv_chat_content_list);
            int at = 0;
            // Scans the chat rows from the top to the first one whose feed type is 1220; that row
            // is rendered and checked for the transaction's title.
            while (((DecoratedFeed) rows.getItemAtPosition(at)).getFeed().getFeedType() != 1220) {
                at++;
            }
            View row = rows.getAdapter().getView(at, null, rows);
            assertTrue(((TextView) row.findViewById(R.id.tv_text)).getText().toString().endsWith("New laptop"));
            row.findViewById(R.id.btn_action).performClick();
            MXStackActivity activity = CoreTestSupport.follow(MXStackActivity.class);
            assertTrue(activity.findViewById(R.id.step_container).isShown());
            // Both steps start as Waiting; the next checks expect one file attachment and the
            // first step's button labeled Approve.
            assertEquals("[Waiting, Waiting]", stepStates(activity).toString());
            assertEquals("1", ((TextView) activity.findViewById(R.id.tv_transaction_attachment_count)).getText().toString());
            assertEquals("Approve", ((TextView) activity.findViewById(R.id.btn_action_1)).getText().toString());

            press(activity, R.id.btn_action_1);
            assertTrue(posted.get(0).contains("\"button_id\":\"ok\""));
            Task transaction = new Task();
            transaction.setId(transactionId);
            transaction.setObjectId(binderId);
            // The stored transaction, read through a new Task built from its ids, logs "ok" as the
            // first step's clicked button.
            assertEquals("ok", transaction.getSteps().get(0).getActionLogs().get(0).getClickButtonId());
            assertEquals("[Completed, Waiting]", stepStates(activity).toString());
            // step 2 is the user's too: its buttons are back, and Decline submits it
            press(activity, R.id.btn_action_2);
            // The second post must carry step 2's own id right before button_id "no", in that
            // order within the JSON.
            assertTrue(posted.get(1).contains("\"step_id\":\"" + transaction.getSteps().get(1).getId() + "\",\"button_id\":\"no\""));
            assertEquals("[Completed, Completed]", stepStates(activity).toString());
            CoreTestSupport.stop();
        } finally {
            server.stop(0);
        }
    }

    /** Presses a shown step button; the integration's answer arrives during the button's 500 ms animation. */
    private void press(MXStackActivity activity, int button) throws Exception {
        int before = posted.size();
        // Pressing is only valid while the button is shown and the processing view is hidden, so
        // this is checked first.
        assertTrue(activity.findViewById(button).isShown() && !activity.findViewById(R.id.processingView).isShown());
        activity.findViewById(button).performClick();
        // Waits at most 100 × 50 ms for the server to record one more post than before the click.
        for (int i = 0; i < 100 && posted.size() == before; i++) {
            Thread.sleep(50);
        }
        // The extra 200 ms lets the answer come back, and then 600 ms of main-looper time covers
        // the 500 ms animation.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static List<String> stepStates(MXStackActivity activity) {
        ViewGroup rows = activity.findViewById(R.id.step_container);
        List<String> states = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Reads each step row's tv_status text in the order the rows appear, giving for
            // example "[Completed, Waiting]".
            states.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_status)).getText().toString());
        }
        return states;
    }
}
