/*
 * Calls EmailVerificationPresenterImpl.sendFeedback directly for a signed-up user, with a view
 * that records onFeedbackSent as "sent" and onError as "error" followed by its code. Only the
 * single "sent" entry is accepted after idle, so any error callback fails the test.
 */
package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Contact support / feedback send USER_SEND_FEEDBACK through EmailVerificationPresenterImpl. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackPresenterTest {

    private final List<String> shown = new ArrayList<>();

    @Test
    public void feedbackIsSent() {
        CoreTestSupport.start();
        CoreTestSupport.signUp("Fay", "orchard2p");
        EmailVerificationPresenterImpl presenter = new EmailVerificationPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(new EmailVerificationView() {
            @Override public void onFeedbackSent() { shown.add("sent"); }
            @Override public void onError(int errorCode, String errorMsg) { shown.add("error " + errorCode); }
            @Override public void showProgress() { }
            @Override public void hideProgress() { }
            @Override public void showError(String error) { }
        });
        // Sends a fixed first string with a short message; idle below waits for the reply before
        // shown is checked.
        presenter.sendFeedback("Individual-ANDROID-Question", "How do I add a page?");
        CoreTestSupport.idle();
        // Progress and showError record nothing, so exactly one success callback and no onError
        // call are expected.
        assertEquals("[sent]", shown.toString());
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
