/*
 * Opens WebClipFragment inside MXStackActivity the way NavigationUtils packs a fragment start: the
 * fragment class name plus an args bundle holding the binder id. Add is tapped once with an empty
 * address and once with a URL. The binder's file list is then read from the core with a
 * RETRIEVE_LIST request. files() waits by idling and returns the reply its lambda captured.
 */
package com.belrazo.binder.ui.webclip;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;

import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import com.belrazo.binder.core.SdkProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;

/** Add menu, web clip: a typed web address goes into the binder as a link file; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebClipTest {

    @Test
    public void webAddressBecomesLinkFile() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Ada", "clips2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Reading").getData().getString("board_id");
        Bundle args = new Bundle();
        args.putString(WebClipFragment.ARG_BINDER_ID, binderId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra(NavigationUtils.EXTRA_FRAGMENT, WebClipFragment.class.getName());
        intent.putExtra(NavigationUtils.EXTRA_ARGS, args);
        // The activity is built directly from this intent rather than from a started one, so the
        // fragment gets the new binder's id.
        Activity screen = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();

        screen.findViewById(R.id.btn_web_clip_add).performClick();
        // Add with an empty field must leave the screen open and set an error on the URL field.
        assertTrue(!screen.isFinishing() && ((EditText) screen.findViewById(R.id.et_web_clip_url)).getError() != null);
        ((EditText) screen.findViewById(R.id.et_web_clip_url)).setText("https://example.com/garden");
        screen.findViewById(R.id.btn_web_clip_add).performClick();
        CoreTestSupport.idle();
        // With a URL entered, the screen must finish once the queued work settles.
        assertTrue(screen.isFinishing());
        // the binder's file list (ids) now holds one file
        assertTrue(files(binderId).toString().matches("(?s).*\"data\":\\[\"[^\"]+\"\\].*"));
        CoreTestSupport.stop();
    }

    private static Response files(String binderId) {
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.addParam("property", "files");
        // The lambda stores the reply here; it stays null if idling does not deliver it.
        Response[] reply = new Response[1];
        SdkProvider.getSdk().requestAsync(req, (response, tag) -> reply[0] = response);
        CoreTestSupport.idle();
        return reply[0];
    }
}
