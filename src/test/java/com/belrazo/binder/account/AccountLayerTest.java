/*
 * Drives LoginService, FeedManager, ChatFileCreator and FileRepositoryImpl against the SDK service
 * started in startCore, and checks what their callbacks report. Requests answer asynchronously and
 * only complete once idle() drains the main looper, so each call is followed by idle() before its
 * outcome is read. keep() clears the shared result and errorCode fields and returns a Callback
 * that fills them, so every assertion reads whatever the latest callback wrote. signUp registers a
 * fresh user under a unique email, and newBinder creates a binder through a raw CREATE_BOARD
 * request.
 */
package com.belrazo.binder.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.config.AppConfig;
import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.DbPassKeyChain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The account layer's requests on the core stand-in: signing in with its error codes, a binder's
 * feed after posting to it, a file created then renamed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountLayerTest {

    /**
     * Set again before each test in startCore.
     */
    private SdkService sdk;
    /**
     * Last value given to onCompleted, or "done" when that value was null; keep() resets it to
     * null.
     */
    private Object result;
    /**
     * Last code given to onError; keep() resets it to 0, so a code left over from an earlier call
     * can't satisfy a later assertion.
     */
    private int errorCode;

    /**
     * Both fields are reset when the callback is created, not when it fires. A call that never
     * answers therefore leaves result null and errorCode 0, and the following assertion fails
     * instead of passing on an older value.
     */
    private <T> Callback<T> keep() {
        result = null;
        errorCode = 0;
        return new Callback<T>() {
            @Override
            public void onCompleted(T data) {
                // Operations with no payload complete with null, so the string "done" marks their
                // success; the tests compare against it.
                result = data == null ? "done" : data;
            }

            @Override
            public void onError(int code, String message) {
                errorCode = code;
            }
        };
    }

    @Before
    public void startCore() {
        sdk = SdkProvider.getSdkService();
        AppConfig config = new AppConfig();
        config.appName = "binder.data";
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        sdk.setKeyChainStore(new DbPassKeyChain(RuntimeEnvironment.getApplication()));
        sdk.init(RuntimeEnvironment.getApplication(), config);
        // Running the looper here lets any work that init posted finish before the test body
        // starts.
        idle();
    }

    private static void idle() {
        // Runs every task already due on the paused main looper, which is where the SDK callbacks
        // arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String signUp(String first) {
        // The nanoTime suffix gives each call a different address, so several sign-ups in one run
        // don't collide.
        String email = first.toLowerCase() + System.nanoTime() + "@example.com";
        new LoginService().register(email, null, first, "Lee", "garden42", "UTC", keep());
        idle();
        // Asserting here stops the test at once if registration failed, before later steps depend
        // on the new user.
        assertEquals("done", result);
        return email;
    }

    /** A binder of the signed-in user, as Board (object id = binder id). */
    private Board newBinder(String name) {
        Request req = new Request("CREATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.put("name", name);
        final String[] userBoardId = new String[1];
        // The lambda can only capture effectively final locals, so it stores the id in a
        // one-element array; the slot is filled only once idle() runs the callback.
        sdk.requestAsync(req, (response, tag) -> userBoardId[0] = response.getData().getString("id"));
        idle();
        Board board = new Board();
        // The response id belongs to a UserBoard. Building a UserBoard from the SDK version and
        // that id, then taking getBoardId, gives the binder id that Board needs as its object id.
        board.setObjectId(new UserBoard(sdk.getSdkVersion(), userBoardId[0]).getBoardId());
        return board;
    }

    @Test
    public void logInAnswersWithTheServersErrorCodes() {
        String email = signUp("Ann");
        LoginService login = new LoginService();
        // A registered address with a wrong password must fail with 401.
        login.loginWithEmail(email, "wrong-one", keep());
        idle();
        assertEquals(401, errorCode);

        // An address that was never registered must fail with 404.
        login.loginWithEmail("nobody" + System.nanoTime() + "@example.com", "garden42", keep());
        idle();
        assertEquals(404, errorCode);

        // A string that isn't an email address must fail with code 1234, checked exactly as given.
        login.loginWithEmail("not-an-email", "garden42", keep());
        idle();
        assertEquals(1234, errorCode);

        // Only the correct password completes, and afterwards the service reports ready.
        login.loginWithEmail(email, "garden42", keep());
        idle();
        assertEquals("done", result);
        assertTrue(login.isReady());
    }

    @Test
    public void postedMessagesAreInTheBindersFeed() {
        signUp("Bea");
        FeedManager feeds = new FeedManager();
        // Subscribing ties the manager to the new binder, so the sendText calls that follow post
        // into it.
        feeds.subscribeMessages(newBinder("Garden plans"), null);
        feeds.sendText("Seeds are in", null, null, keep());
        idle();
        feeds.sendText("Water on Friday", null, null, keep());
        idle();
        // keep() reset result before the second send, so this checks that second send alone.
        assertEquals("done", result);

        // The explicit type argument makes the callback's type match what loadAllChats expects;
        // the result is cast back when read below.
        feeds.loadAllChats(this.<Collection<Feed>>keep());
        idle();
        List<String> texts = new ArrayList<>();
        for (Feed feed : (Collection<Feed>) result) {
            // Only entries with feed type 102 are collected, so entries of other types in the feed
            // don't change the expected count of 2.
            if (feed.getFeedType() == 102) {
                texts.add(feed.getComment().getText());
                // The actor name joins the first and last names given at sign-up.
                assertEquals("Bea Lee", feed.getActorInfo().getName());
            }
        }
        assertEquals(2, texts.size());
        assertTrue(texts.contains("Seeds are in"));
        assertTrue(texts.contains("Water on Friday"));
    }

    @Test
    public void aCreatedFileCanBeRenamed() {
        signUp("Cid");
        Board binder = newBinder("Plans");
        ChatFileCreator creator = new ChatFileCreator();
        creator.setBinder(binder);
        creator.createUrlFile(null, "https://example.com/plan", "Plan", false, null, this.<Document2>keep());
        idle();
        // createUrlFile completes with the new Document2, whose id identifies the file for the
        // rename.
        Document2 document = (Document2) result;
        assertNotNull(document);

        BinderFile file = new BinderFile();
        // The rename needs both the document id and the owning binder's object id.
        file.setId(document.getId());
        file.setObjectId(binder.getObjectId());
        FileRepositoryImpl files = new FileRepositoryImpl();
        // Binds the repository to the binder; the other two listeners are not needed here.
        files.setListeners(binder, null, null);
        files.renameFile(file, "Plan v2", keep());
        idle();
        assertEquals("done", result);
        // The rename writes the new name into the same BinderFile object it was given.
        assertEquals("Plan v2", file.getName());

        // An empty name is rejected by a synchronous IllegalArgumentException, and the file keeps
        // its previous name.
        try {
            files.renameFile(file, "", keep());
            fail("an empty name is refused");
        } catch (IllegalArgumentException expected) {
            assertEquals("Plan v2", file.getName());
        }
    }
}
