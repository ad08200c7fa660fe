/*
 * A call screen built on AbsMeetFragment that follows the current CallSession held by
 * CallSessionManager. onCreate takes the meet and peer from that session, falling back to the
 * "call_peer_user" argument, and creates a CallPresenter that onViewCreated attaches to this view.
 * handleCallState maps terminal call states to a status text and a finish, and starts or stops the
 * ringback tone for the host. onMeetConnected shows the elapsed call time and posts its next
 * refresh on uiHandler, while onResume restores connectStartTime from MeetManager's expire time
 * before posting the first refresh. onViewCreated shows the full meet controls or adds the call
 * view, depending on the participant count and whether a call is active.
 */
package com.belrazo.binder.ui.call.session;

import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;

import app.meet.call.CallSession;

import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.meet.CallPresenter;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.List;

public class CallFragment extends AbsMeetFragment {
    private static final String TAG5 = CallFragment.class.getSimpleName();

    private Meet meet;

    /**
     * Null when the fragment has no arguments or no "call_peer_user" entry.
     */
    private User getPeerUser() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getParcelable("call_peer_user");
    }

    // True while the current call is connecting or connected.
    private boolean toggleChat() {
        boolean showChat = false;
        CallSession currentCall = CallSessionManager.getInstance().getCurrentCall();
        if (currentCall != null
                && (currentCall.getCallState() == CallState.CONNECTED
                        || currentCall.getCallState() == CallState.CONNECTING)) {
            showChat = true;
        }

        return showChat;
    }

    /**
     * Leaves the screen open while MeetManager still has an active call.
     */
    protected void resetState() {
        if (!MeetManager.getInstance().hasActiveCall()) {
            super.finishActivity();
        }
    }

    @Override
    public void showMeetControl() {
        super.showMeetControl();
        // Once the full meet controls show, the outgoing ringback tone is no longer wanted.
        stopRingback();
    }

    @Override
    protected void handleCallState(CallState callState) {
        Log.i(TAG5, "updateCallState: state={}", callState);
        // State updates that arrive after detachment, or before the call view exists, are dropped.
        if (getActivity() == null || !isCallViewAttached()) return;

        boolean isHost = false;

        // Only the meet's host, meaning this device's user, gets the failure dialog and the
        // ringback handling below.
        if (meet != null) {
            User host = meet.getHost();
            if (host != null && host.isMyself()) isHost = true;
        }

        if (callState != null) {
            // Any known state makes the status line visible, before the switch sets its text.
            if (statusText != null) {
                statusText.setVisibility(View.VISIBLE);
            }
            switch (callState) {
                case INITIALIZED:
                    break;
                case ENDED:
                    // Clearing the start time and the stored expire time keeps a later onResume,
                    // which reads connectStartTime back from getExpireTime, from showing this ended
                    // call's duration.
                    connectStartTime = 0;
                    MeetManager.getInstance().setExpireTime(0);
                    if (statusText != null) {
                        statusText.setText(R.string.UC_Call_ended);
                    }
                    finishWithDelay(0, 2000);
                    break;
                case FAILED:
                    if (statusText != null) {
                        statusText.setText(R.string.Call_failed);
                    }
                    // The host must dismiss a dialog before the screen finishes, and the return
                    // skips the ringback step below; other users finish as on ended or canceled
                    // calls.
                    if (isHost) {
                        MXAlertDialog.show(
                                BinderSdkManager.getAppContext(),
                                BinderSdkManager.getLocalizedString(
                                        R.string.Unable_to_make_the_call_Please_try_again_later),
                                new MXAlertDialog.AlertDialogListener() {
                                    @Override
                                    public void onAlertDismissed() {
                                        finishWithDelay(0, 0);
                                    }
                                });
                        return;
                    }
                    finishWithDelay(0, 2000);
                    break;
                case CANCELED:
                    if (statusText != null) statusText.setText(R.string.UC_Call_canceled);
                    finishWithDelay(0, 2000);
                    break;
                case NO_ANSWER:
                    if (statusText != null) statusText.setText(R.string.No_Response);
                    finishWithDelay(0, 2000);
                    break;
                // States not handled here, including CONNECTING and CONNECTED, fall through to the
                // base fragment.
                default:
                    super.handleCallState(callState);
                    break;
            }
        }

        // For the host, no state yet means the call is still ringing out, so "Calling" shows with
        // ringback, and reaching CONNECTING or CONNECTED stops it.
        boolean isMeetConnected =
                (callState == CallState.CONNECTED || callState == CallState.CONNECTING);
        if (isHost) {
            if (callState == null) {
                statusText.setText(R.string.Calling_);
                startRingback();
            }
            if (isMeetConnected) {
                stopRingback();
            }
        }
    }

    /**
     * Shows the elapsed call time and posts the next refresh. For example, a connectStartTime 75,000
     * ms in the past gives 75 seconds, shown as "01:15".
     */
    @Override
    protected void onMeetConnected() {

        // With the call view attached, the duration replaces the status line; otherwise the
        // duration goes to meetTimeText, if present.
        if (isCallViewAttached()) {
            {
                // Both a start time and a connecting or connected call are needed, so a time
                // cleared to 0 on ENDED hides the duration.
                if (connectStartTime > 0 && toggleChat()) {
                    durationText.setText(
                            DateUtils.formatElapsedTime(
                                    (System.currentTimeMillis() - connectStartTime) / 1000));
                    durationText.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                } else {
                    durationText.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (meetTimeText != null) {
                if (connectStartTime > 0 && toggleChat()) {
                    meetTimeText.setText(
                            DateUtils.formatElapsedTime(
                                    (System.currentTimeMillis() - connectStartTime) / 1000));
                    meetTimeText.setVisibility(View.VISIBLE);
                } else {
                    meetTimeText.setVisibility(View.GONE);
                }
            }
        }

        // Schedule the next duration refresh in one second.
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage(1004, 1004, 0);
            uiHandler.sendMessageDelayed(msg, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized SDK, no meet, peer or presenter is set up.
        if (!BinderSdkManager.isInitialized()) return;

        CallSession session = CallSessionManager.getInstance().getCurrentCall();

        if (session != null) {
            meet = session.getMeet();
            currentUser = session.getPeer();
            // The session's own peer takes priority, and the fragment argument is used only when
            // it is null.
            if (currentUser == null) currentUser = getPeerUser();
        }
        // The presenter is created even when there is no current session and gets the possibly
        // null session.
        meetController = new CallPresenter(session);
        meetController.init(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The timer restarts only when a meet is known, and starts from the time MeetManager
        // stored.
        if (uiHandler != null && meet != null) {
            connectStartTime = MeetManager.getInstance().getExpireTime();
            Message msg = uiHandler.obtainMessage(1004, 1004, 0);
            uiHandler.sendMessageDelayed(msg, 1000);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Participant> participants = MeetManager.getInstance().getParticipants();
        // True only above two participants, as in a group meet rather than a one-to-one call.
        final boolean meetHasParticipants = participants != null && participants.size() > 2;
        // The full meet controls show for group meets, and also once no call is active.
        if (meetHasParticipants || !MeetManager.getInstance().hasActiveCall()) {
            super.showMeetControl();
        } else {
            // The call view is added only when the control container is empty, so re-creating the
            // view does not add a second one.
            if (FragmentUtils.findFragment(
                            getRetainedChildFragmentManager(), R.id.meet_control_container)
                    == null) {
                addCallView();
            }
        }
        // The presenter attaches only after the view and its controls exist.
        if (meetController != null) meetController.attachView(this);
    }
}
