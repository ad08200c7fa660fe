/*
 * Drives PasswordPolicyPresenter against the test core through a stub view that records each
 * callback as a string in one shared list, so a single comparison checks both the outcomes and
 * their order. The presenter is initialized and attached before it loads rules, and each request
 * is followed by idle so its callback lands before the next one.
 */
package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.ui.vo.LabelCountItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Change password shows the server's rule, refuses a wrong current password, then changes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordPolicyPresenterTest {

    /**
     * Callbacks in arrival order; its toString gives the bracketed form that the final assertion
     * compares.
     */
    private final List<String> shown = new ArrayList<>();

    /**
     * Progress and showError record nothing, so they never change the expected list.
     */
    private final ChangePasswordView view = new ChangePasswordView() {
        @Override public void onSuccess() { shown.add("changed"); }
        @Override public void onError(int errorCode, String message) { shown.add("error " + errorCode); }
        @Override public void showPasswordRules(List<LabelCountItem> rules) { shown.add(rules.size() + " rules"); }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    @Test
    public void wrongCurrentPasswordIsRefused() {
        CoreTestSupport.start();
        CoreTestSupport.signUp("Ed", "lantern3k");
        PasswordPolicyPresenter presenter = new PasswordPolicyPresenter();
        presenter.initialize(null);
        presenter.attachView(view);
        presenter.loadPasswordRules();
        CoreTestSupport.idle();
        // "lantern4k" is not the signed-up "lantern3k", so this records "error 400"; the retry
        // with the right one records "changed".
        presenter.changePassword("lantern4k", "compass8m");
        CoreTestSupport.idle();
        presenter.changePassword("lantern3k", "compass8m");
        CoreTestSupport.idle();
        assertEquals("[3 rules, error 400, changed]", shown.toString());
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
