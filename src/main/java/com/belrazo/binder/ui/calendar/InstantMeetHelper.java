/*
 * After MeetManager's precondition check passes and the permission is granted, it sets the media
 * state, shows a progress indicator and starts a meet session. The session callback hides the
 * progress on either outcome, then opens the meeting screen with options.extras on success or
 * shows an alert on failure. Only after that does it forward the result to the caller's callback,
 * which may be null. Nothing at all happens if the precondition check returns non-null.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.permission.PermissionHelper;

/**
 * "Meet Now": once the microphone is granted (request 20190), starts a meet titled with the
 * user's name, with the media chosen, and opens the meet screen.
 */
public class InstantMeetHelper {

    public static void start(final Activity activity, PermissionHelper<?> permissionHelper,
                             final CallConfig.MeetOptions options, final MeetManager.SessionCallback callback) {
        if (MeetManager.getInstance().checkMeetPreconditions(null) != null) {
            return;
        }
        permissionHelper.requestPermissionByCode(activity, 20190, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int code) {
                // Audio starts enabled only when audioOn is true and muted is false. For example,
                // audioOn true with muted true starts with audio off. Video follows videoOn
                // directly.
                MeetManager.getInstance().setMediaEnabled(options.audioOn && !options.muted, options.videoOn);
                // The topic is the localized _Meet string formatted with the current user's name.
                String topic = BinderSdkManager.getFormattedString(R.string._Meet,
                        AppSession.getInstance().getCurrentUser().getName());
                // It is shown before the start request, and both outcomes of the session callback
                // hide it, so it is never left up after a result.
                ProgressHelper.show(activity);
                MeetManager.getInstance().startMeetSession(topic, null, null, options.videoOn, new MeetManager.SessionCallback() {
                    @Override
                    public void onStarted(String sessionKey) {
                        ProgressHelper.hide();
                        ActivityLauncher.openMeeting(activity, options.extras);
                        if (callback != null) {
                            callback.onStarted(sessionKey);
                        }
                    }

                    @Override
                    public void onStartFailed(int errorCode, String message) {
                        ProgressHelper.hide();
                        MXAlertDialog.show(activity, BinderSdkManager.getLocalizedString(R.string.Msg_Unable_Start_Meet), null);
                        if (callback != null) {
                            callback.onStartFailed(errorCode, message);
                        }
                    }
                });
            }
        });
    }
}
