/*
 * Checks, on one ordered log, what a call-logs presenter and a dialpad presenter report for a
 * signed-in user who has no phone account. Ada's number is saved under her account, then Pia signs
 * up and adds her as a contact. The presenter is attached to a stub view and the dialpad to a stub
 * listener, and both append to the shared list as their callbacks fire.
 */
package com.belrazo.binder.ui.call.uc.logs;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.call.uc.dialpad.CallListener;
import com.belrazo.binder.ui.call.uc.dialpad.DialpadPresenterImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.Call;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Digits typed on the dialpad suggest the contact whose number holds them; a user without a
 * phone (SIP) account sees that on the call-log tab, and dialing a number opens the call settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallLogsPresenterTest {

    /**
     * Entries follow the order in which the callbacks ran. The test compares the whole list's
     * text, so any extra entry, such as "logs 0" or "calling 5551234", fails it.
     */
    private final List<String> shown = new ArrayList<>();

    private final CallLogsView view = new CallLogsView() {
        @Override public void showNoSipConfiguration() { shown.add("no sip"); }
        @Override public void showPBXConnectionFailed() { shown.add("pbx failed"); }
        @Override public void showCallLogs(List<Call> callLogs) { shown.add("logs " + callLogs.size()); }
        @Override public void showCallWithUser(User contact) { }
        @Override public void showCallWithNumber(String number) { }
        @Override public void removeCallLogs(List<Call> calls) { }
        @Override public void updateCallLogs(List<Call> calls) { }
        @Override public void addCallLogs(List<Call> calls) { }
        @Override public void showNoCallLogsOffline() { }
        @Override public void showNoCallLogs() { }
        @Override public void setVoiceMailConfigured(boolean configured) { }
        @Override public void setNewVoiceMailCount(int count) { }
        @Override public void showCallFailed() { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    @Test
    public void noPhoneAccount() {
        CoreTestSupport.startApp();
        String ada = CoreTestSupport.signUp("Ada", "juniper2v");
        // Ada's number is set before she logs out. The dialpad search later matches its last
        // digits, "0134" in "+1 555 0134".
        CoreTestSupport.send("UPDATE_ME", "phone_number", "+1 555 0134");
        CoreTestSupport.send("LOGOUT");
        CoreTestSupport.signUp("Pia", "juniper2v");
        CoreTestSupport.send("ADD_CONTACT", "email", ada);
        CallLogsPresenter presenter = new CallLogsPresenter();
        presenter.initialize(null);
        presenter.attachView(view);
        presenter.retryConnection();
        // Idling here lets the presenter's pending work finish, so its "no sip" is recorded before
        // anything the dialpad adds.
        CoreTestSupport.idle();

        DialpadPresenterImpl dialpad = new DialpadPresenterImpl();
        dialpad.init(null);
        dialpad.attach(new CallListener() {
            @Override public void startCall(UserInfo user, String number) { shown.add("calling " + number); }
            @Override public void openCallSettings() { shown.add("call settings"); }
        });
        // Each match adds its first name and phone number. The expected list leaves room for
        // exactly one match, Ada.
        dialpad.search("0134", new com.belrazo.binder.account.Callback<List<com.belrazo.binder.model.vo.SelectableEntity>>() {
            @Override public void onCompleted(List<com.belrazo.binder.model.vo.SelectableEntity> found) {
                for (com.belrazo.binder.model.vo.SelectableEntity e : found) shown.add(e.getFirstName() + " " + e.getPhoneNumber());
            }
            @Override public void onError(int errorCode, String message) { }
        });
        // Without a phone account the dial reaches openCallSettings, not startCall, as the last
        // expected entry shows.
        dialpad.dial("5551234", null);
        CoreTestSupport.idle();
        // ArrayList's toString joins the entries with ", " inside brackets, so exactly three
        // entries in this order are expected.
        assertEquals("[no sip, Ada +1 555 0134, call settings]", shown.toString());

        dialpad.cleanup();
        presenter.detachView();
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
