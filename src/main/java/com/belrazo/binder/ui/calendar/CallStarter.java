/*
 * Takes the first contact as the peer and stops early when there is none or when MeetManager
 * reports a failed precondition; only then is the permission request made, and the call is placed
 * only inside its grant callback. Both call paths share one ApiCallback: on success it stores the
 * session with CallSessionManager and opens the call screen with the peer under "call_peer_user",
 * and on error it logs and shows the call-failure notice. The sip flag of the params alone picks
 * the path.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.call.CallOptions;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.List;

import app.meet.call.CallSession;

/**
 * Starts a direct call with a binder's other member, once the microphone may be used: over the
 * PBX to the member's phone (sip), or as a meet call in the binder; the call screen then opens.
 */
public class CallStarter {
    private static final String TAG = "CallStarter";

    public static void start(final Activity activity, PermissionHelper<?> permissionHelper,
                             final CallOptions.Params params, List<ListItem> contacts) {
        // Only the first contact is called. A null or empty list, or a first entry without a user,
        // ends here with a warning, and any later contacts are ignored.
        if (contacts == null || contacts.isEmpty() || contacts.get(0).getUser() == null) {
            Log.w(TAG, "start: no one to call");
            return;
        }
        final UserInfo peer = contacts.get(0).getUser();
        // Any non-null result from the precondition check stops the start before permission is
        // even asked for.
        if (MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.AlertDialogListener) null) != null) {
            return;
        }
        // Only onGranted is overridden, so the call is placed solely after the grant for request
        // code 20190, the same code InstantMeetHelper uses.
        permissionHelper.requestPermissionByCode(activity, 20190, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int code) {
                ApiCallback<CallSession> callback = new ApiCallback<CallSession>() {
                    @Override
                    public void onCompleted(CallSession session) {
                        // The session is stored with CallSessionManager before the call screen is
                        // launched. The screen itself receives only the peer in the extras and a
                        // null Meet.
                        CallSessionManager.getInstance().setCall(session);
                        Bundle extras = new Bundle();
                        extras.putParcelable("call_peer_user", new UserImpl(peer));
                        ActivityLauncher.openCall(activity, (Meet) null, extras);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.w(TAG, "start: errorCode={}, message={}", errorCode, message);
                        NavigationUtils.showCallFailure(activity);
                    }
                };
                // With sip set, it is a PBX call to the peer's callable phone, and audio, video
                // and binder are not used. Otherwise those three params fill the MeetOptions for
                // an audio call.
                if (params.sip) {
                    app.calls.CallManager.getInstance().startPBXCall(new UserImpl(peer), peer.getCallablePhone(), callback);
                } else {
                    CallConfig.MeetOptions options = new CallConfig.MeetOptions();
                    options.audioOn = params.audio;
                    options.videoOn = params.video;
                    options.board = params.binder;
                    MeetManager.getInstance().startAudioCall(null, new UserImpl(peer), options, callback);
                }
            }
        });
    }
}
