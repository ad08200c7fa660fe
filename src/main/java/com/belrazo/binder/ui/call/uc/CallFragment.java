/*
 * Drives the in-call screen for one call. onCreate takes the Call from the fragment arguments or,
 * failing that, from the session CallManager holds, and builds a MeetControllerImpl around that
 * session. State changes arrive in handleCallState, which sets the status text, sometimes ends the
 * call through the controller, starts or stops ringback, toggles the keypad and finishes the
 * screen on terminal states. onResume seeds connectStartTime and posts a delayed handler message,
 * and onMeetConnected redraws the elapsed time and posts that message again one second later.
 * Keypad input goes to the controller as DTMF.
 */
package com.belrazo.binder.ui.call.uc;

import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.meet.MeetControllerImpl;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.sdk2.meet.model.CallType;
import com.belrazo.util.Log;

import java.util.List;

import app.meet.call.CallSession;
import app.meet.call2.CallMeetSession;

public class CallFragment extends AbsMeetFragment {
    private static final String TAG6 = CallFragment.class.getSimpleName();
    /**
     * Set once in onCreate and may stay null when neither the arguments nor the session supply a
     * call; handleCallState treats a null call like a UC call.
     */
    private Call call;

    /**
     * Returns null when the fragment was created without arguments, so onCreate falls back to the
     * session's call.
     */
    private Call getCallFromArguments() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getParcelable("call_item");
    }

    private String getPeerNumberFromArguments() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("call_peer_number");
    }

    // True when there is no call object yet or the call is a UC call
    private boolean isUcCallOrNone() {
        return call == null || call.isUcCall();
    }

    /**
     * Finishes the host activity only when MeetManager reports no active call; while a call is
     * still active the screen stays.
     */
    protected void resetState() {
        if (!MeetManager.getInstance().hasActiveCall()) {
            finishActivity();
        }
    }

    @Override
    protected void handleCallState(CallState state) {
        Log.i(TAG6, "updateCallState: state={}", state);
        // A null state skips the status-text switch but still reaches the ringback and keypad
        // updates below, which treat it as neither ringing nor connected.
        if (state != null) {
            if (statusText != null) {
                statusText.setVisibility(View.VISIBLE);
            }
            // Status text for DECLINED, CANCELED, NO_ANSWER and RINGING is written only for UC
            // calls or when no call is known; FAILED and ENDED text is written for every call
            // type.
            switch (state) {
                case INITIALIZED:
                    break;
                case DECLINED:
                    if (statusText != null && isUcCallOrNone()) {
                        statusText.setText(R.string.Call_busy);
                    }
                    // Only a known UC call is ended through the controller on decline; with no
                    // call object the text is set but endCall is not issued.
                    if (call != null && call.isUcCall() &&
                            meetController != null) {
                        meetController.endCall();
                    }
                    // Each terminal branch calls finishWithDelay(0, 2000L), except a failed UC
                    // call, which waits for the alert below.
                    finishWithDelay(0, 2000L);
                    break;
                case CANCELED:
                    if (statusText != null && isUcCallOrNone()) {
                        statusText.setText(R.string.UC_Call_canceled);
                    }
                    finishWithDelay(0, 2000L);
                    break;
                case NO_ANSWER:
                    if (statusText != null && isUcCallOrNone()) {
                        statusText.setText(R.string.No_Response);
                    }
                    finishWithDelay(0, 2000L);
                    break;
                case RINGING:
                    if (statusText != null && isUcCallOrNone()) {
                        statusText.setText(R.string.Ringing);
                    }
                    break;
                case FAILED:
                    if (statusText != null) {
                        statusText.setText(R.string.Call_failed);
                    }
                    // For UC calls, or when no call is known, the screen stays until the alert is
                    // dismissed, and then finishWithDelay gets 0 instead of 2000L; other call
                    // types use 2000L.
                    if (isUcCallOrNone()) {
                        MXAlertDialog.show(BinderSdkManager.getAppContext(),
                                BinderSdkManager.getLocalizedString(
                                        R.string.Unable_to_make_the_call_Please_try_again_later), new MXAlertDialog.AlertDialogListener() {
                                    @Override
                                    public void onAlertDismissed() {
                                        finishWithDelay(0, 0);
                                    }
                                });
                    } else {
                        finishWithDelay(0, 2000L);
                    }
                    break;
                case ENDED:
                    if (statusText != null) {
                        statusText.setText(R.string.UC_Call_ended);
                    }
                    // A phone call that ends while audioActive is false is also ended through the
                    // controller; with audio active, or for other call types, only the text
                    // changes.
                    if (call != null && CallType.PHONE == call.getCallType()) {
                        if (!audioActive) {
                            if (meetController != null) {
                                meetController.endCall();
                            }
                        }
                    }
                    finishWithDelay(0, 2000L);
                    break;
                // States not handled here, CONNECTED among them, go to AbsMeetFragment's handling.
                default:
                    super.handleCallState(state);
            }
        }

        // Ringback runs only while the state is RINGING, and any other update, including a null
        // state, stops it; a known call that is not UC never touches ringback here.
        if (isUcCallOrNone()) {
            if (state == CallState.RINGING) {
                startRingback();
            } else {
                stopRingback();
            }
        }

        // The keypad is shown and enabled only in CONNECTED; every other state, null included,
        // hides and disables it.
        boolean enabled = state == CallState.CONNECTED;
        if (call != null) {
            boolean isUcCall = call.getCallType() == CallType.UC;
        }

        if (keypadButton != null) {
            keypadButton.setVisibility(state == CallState.CONNECTED ? View.VISIBLE : View.GONE);
            keypadButton.setEnabled(enabled);
        }
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {

    }

    protected void onSpeakerChanged() {

    }

    @Override
    protected void onMeetConnected() {
        // Returning here also skips posting the next message, so the one-second refresh stops
        // while there is no call.
        if (call == null) {
            Log.w(TAG6, "updateCallDuration: no call object");
            return;
        }

        // Elapsed time shows only when connectStartTime is positive and the call is CONNECTED; for
        // example, a start 75,000 ms ago gives 75 seconds, formatted as 01:15, and the status text
        // is hidden. Otherwise the duration is hidden and the status text shown.
        if (connectStartTime > 0 && call.getState() == CallState.CONNECTED) {
            if (durationText != null) {
                long callduration = (System.currentTimeMillis() - connectStartTime) / 1000L;
                durationText.setText(DateUtils.formatElapsedTime(callduration));
                durationText.setVisibility(View.VISIBLE);
            }

            if (statusText != null) {
                statusText.setVisibility(View.GONE);
            }
        } else {
            if (durationText != null) {
                durationText.setVisibility(View.GONE);
            }

            if (statusText != null) {
                statusText.setVisibility(View.VISIBLE);
            }
        }

        if (uiHandler != null) {
            // schedule the next duration refresh in one second
            Message m = uiHandler.obtainMessage(1004,
                    1004, 0);
            uiHandler.sendMessageDelayed(m, 1000L);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an initialized SDK the host activity is finished and setup stops, leaving call
        // and meetController unset by this method; if the activity is already finishing the
        // condition is false and setup continues.
        if (!BinderSdkManager.isInitialized() &&
                !getActivity().isFinishing()) {
            getActivity().finish();
            return;
        }

        call = getCallFromArguments();
        getPeerNumberFromArguments();
        Log.i(TAG6, "onCreate: mCall={}", call);

        // Returns whatever CallManager last received through setSession; it is null before any
        // call is accepted and after onCallEnded clears it.
        CallSession callSession = CallManager.getInstance().getSession();
        // Arguments win; the session's call is used only when the arguments carry none and the
        // session is a CallMeetSession.
        if (call == null && callSession instanceof CallMeetSession) {
            call = ((CallMeetSession)callSession).getCall();
        }

        // The controller is built even when callSession is null, and attach is given null; setView
        // follows in onViewCreated.
        meetController = new MeetControllerImpl(callSession);
        meetController.attach(null);
    }

    @Override
    public void onResume() {
        // When returning to a connected call, connectStartTime is reset from the call's start time
        // and a message is posted to resume the one-second refresh, all before super.onResume
        // runs.
        if (uiHandler != null && call != null && call.getState() == CallState.CONNECTED) {
            connectStartTime = call.getStartTime();
            Message m = uiHandler.obtainMessage(1004, 1004, 0);
            uiHandler.sendMessageDelayed(m, 1000L);
        }

        super.onResume();
    }

    @Override
    public void onKeypadInput(String dtmf) {
        // DTMF is dropped when no controller exists, for example after onCreate stopped early for
        // an uninitialized SDK.
        if (meetController != null) {
            meetController.sendDtmf(dtmf);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<Participant> participants = MeetManager.getInstance().getParticipants();
        // && binds tighter than ||, so the meet control is shown when there are more than two
        // participants or when there is no active call; otherwise the one-to-one call view may be
        // added.
        if (participants != null && participants.size() > 2 ||
                !MeetManager.getInstance().hasActiveCall()) {
            showMeetControl();
        } else if (FragmentUtils.findFragment(getRetainedChildFragmentManager(),
                R.id.meet_control_container) == null) {
            addCallView();
            keypadButton.setVisibility(View.VISIBLE);
            keypadButton.setEnabled(true);
        }
        // Connects this fragment to the controller as its view once the UI exists.
        if (meetController != null) {
            meetController.setView(this);
        }
    }
}
