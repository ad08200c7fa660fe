/*
 * Starts or resumes a call for a UserBoard meet. startOrJoinCall takes one of three paths: back to
 * the meet screen when this meet is already current, a direct audio join for UC meets, or the meet
 * join screen for any other meet. The audio join shows a progress indicator, runs asynchronously
 * through MeetManager, and on success registers the call session and opens the call screen. The
 * returned boolean only tells whether the attempt was refused up front.
 */
package com.belrazo.binder.call;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import app.meet.call.CallSession;

public class AudioCallStarter {
    private final static String TAG = "AudioCallStarter";
    private final Context context;
    /**
     * May be null, in which case startOrJoinCall does nothing and returns true.
     */
    private final UserBoard meetEntity;

    public AudioCallStarter(Context context, UserBoard meetEntity) {
        this.context = context;
        this.meetEntity = meetEntity;
    }

    /**
     * Returns false only for a UC meet refused because of a phone call or another meet in
     * progress; true does not mean the join succeeded, since that result arrives later through the
     * callback.
     */
    public boolean startOrJoinCall() {
        if (meetEntity != null) {
            // If this meet is already the current one, its screen is brought back so the
            // running session shows; no new join starts.
            if (MeetManager.isCurrentMeet(meetEntity.getMeetSessionKey())) {
                NavigationUtils.returnToMeet();
            } else if (meetEntity.isUCMeet()) {
                // Both checks run before the progress indicator is shown, so a refusal leaves
                // nothing to hide.
                if (KeyboardUtils.isInPhoneCall(BinderSdkManager.getAppContext())) {
                    Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
                    MXAlertDialog.show(BinderSdkManager.getAppContext(), BinderSdkManager.getLocalizedString(R.string.Unable_to_access_microphone), null);
                    return false;
                } else if (MeetManager.isMeetInProgress()) {
                    MXAlertDialog.show(BinderSdkManager.getAppContext(), BinderSdkManager.getLocalizedString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress), null);
                    return false;
                }

                ProgressHelper.show(context);
                Meet meet = new MeetImpl(meetEntity);
                MeetManager.getInstance().joinAudioCall(meet, new ApiCallback<CallSession>() {
                    @Override
                    public void onCompleted(CallSession callSession) {
                        Log.i(TAG, "joinAudioCall: completed");
                        ProgressHelper.hide();

                        // The session is handed to CallSessionManager before the call screen is
                        // opened.
                        CallSessionManager.getInstance().setCall(callSession);

                        Bundle args = new Bundle();
                        // The meet owner is passed to the call screen as the call peer.
                        args.putParcelable("call_peer_user", new UserImpl(meetEntity.getOwner()));
                        ActivityLauncher.openCall(context, meet, args);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                        ProgressHelper.hide();
                    }
                });
            } else {
                Bundle data = new Bundle();
                // The meet id field is prefilled with the session key and locked against editing.
                data.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
                data.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENABLE, false);
                data.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, meetEntity.getMeetSessionKey());
                NavigationUtils.startFragment(context, ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), MeetJoinFragment.class.getName(), data, MeetJoinFragment.TAG);
            }
        }
        return true;
    }
}
