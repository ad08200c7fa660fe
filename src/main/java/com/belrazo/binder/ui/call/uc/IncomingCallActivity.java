/*
 * Shows the full-screen ringing UI for one incoming call. It reads the Call from the intent, shows
 * the caller name and avatar, loops a ringtone while resumed, and wires a
 * DefaultRingingCallPresenter to itself. Accepting joins the call through the app.calls service,
 * hands the session to CallManager and opens the meeting screen. Rejecting goes through the
 * presenter. The screen closes when the join returns, when the call is already terminated at
 * onStart, or when the presenter reports a connecting, connected or ending state.
 */
package com.belrazo.binder.ui.call.uc;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import android.support.v7.app.AppCompatActivity;

import mehdi.sakout.fancybuttons.FancyButton;

import app.meet.call.CallSession;

public class IncomingCallActivity extends AppCompatActivity implements View.OnClickListener, RingingCallView {

    private static final String TAG = IncomingCallActivity.class.getSimpleName();
    private RoundedImageView avatarView;
    private Call call;
    private FancyButton acceptButton;
    private FancyButton rejectButton;
    private RingingCallPresenter presenter;
    private TextView declineView;
    private TextView statusView;
    private TextView callerNameView;
    /**
     * Created in onCreate, started in onResume, paused in onPause and released in onDestroy, so it
     * plays only while the screen is in front.
     */
    private MediaPlayer ringtonePlayer;

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The notification id is the call id cast to int, so it matches only a notification posted
     * under that same truncated id.
     */
    private void cancelIncomingNotification() {
        if (call != null) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel((int) call.getId());
        }
    }

    private void acceptCall() {
        // Any non-null result from checkMeetPreconditions stops the accept, leaving the screen
        // open and the ringtone playing.
        if (MeetManager.getInstance().checkMeetPreconditions(null) !=
                null) {
            return;
        }

        app.calls.CallManager.getInstance().joinCall(call, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession session) {
                // Handing the session to CallManager makes CallManager its listener and lets
                // CallFragment.onCreate pick it up; this happens before openMeeting.
                CallManager.getInstance().setSession(session);
                ActivityLauncher.openMeeting(IncomingCallActivity.this, null);
                IncomingCallActivity.super.finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // On a failed join the screen just closes without showing an error.
                IncomingCallActivity.super.finish();
            }
        });
    }

    /**
     * The presenter's success path only logs, so the screen closes once an UPDATE event brings a
     * closing state; on an error the presenter calls dismiss.
     */
    private void rejectCall() {
        if (presenter != null) {
            presenter.rejectCall();
        }
    }

    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void dismiss() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // The second floating button accepts and the first rejects.
        if (v.getId() == R.id.dialpad_floating_action_button2) {
            acceptCall();
        } else if (v.getId() == R.id.dialpad_floating_action_button) {
            rejectCall();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // These flags let the ringing screen appear over the lock screen and turn the display on.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams
                .FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Touches outside the window do not finish it.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_call_ringing);

        // Null when the intent carries no call, which createIntent allows; then the name, avatar
        // and notification steps are skipped and the presenter gets a null call that matches no
        // UPDATE event.
        call = getIntent().getParcelableExtra("call_item");
        // Kept in CallManager until onDestroy stores null.
        CallManager.getInstance().setLastRingCall(call);

        cancelIncomingNotification();

        ringtonePlayer = MediaPlayer.create(this, R.raw.meetcalling);
        ringtonePlayer.setLooping(true);

        callerNameView = (TextView)findViewById(R.id.tv_caller_name);
        statusView = (TextView)findViewById(R.id.tv_status);
        rejectButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button);
        rejectButton.setOnClickListener(this);

        acceptButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button2);
        acceptButton.setOnClickListener(this);

        avatarView = (RoundedImageView)findViewById(R.id.iv_avatar);

        declineView = (TextView)findViewById(R.id.tv_decline);

        if (call != null) {
            String displayName = call.getDisplayName();
            if (!TextUtils.isEmpty(displayName)) {
                callerNameView.setText(displayName);
            } else {
                callerNameView.setText(R.string.Unknown);
            }

            // The default avatar stays if loading the URL fails.
            avatarView.setImageResource(R.drawable.user_default_avatar);
            call.loadAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String avatarUrl) {
                    Log.i(TAG, "fetchPeerAvatar: completed");
                    ImageLoader.load(avatarView, avatarUrl);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.w(TAG, "fetchPeerAvatar: errorCode={}, errorMsg={}", errorCode, errorMessage);
                }
            });
        }

        // initialize registers the presenter with EventBus before attachView, so an UPDATE
        // arriving in between is dropped while the view is still null.
        presenter = new DefaultRingingCallPresenter();
        presenter.initialize(call);
        presenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        // The view is detached before cleanup unregisters the presenter from EventBus.
        CallManager.getInstance().setLastRingCall(null);
        if (presenter != null) {
            presenter.detachView();
            presenter.cleanup();
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearKeepScreenOn();
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        keepScreenOn();
        if (ringtonePlayer != null && !ringtonePlayer.isPlaying()) {
            ringtonePlayer.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (call != null) {
            CallState status = call.getState();
            Log.i(TAG, "onStart: state={}", status);
            // A call that ended before the screen started closes it right away.
            if (status != null && status.isTerminated()) {
                super.finish();
            }
        }
    }

    /**
     * The target class comes from ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_CALL), so it need not be this
     * class. NEW_TASK is required when the context is not an Activity.
     */
    public static Intent createIntent(Context context, Call call) {
        Class<?> targetActivityClass = ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_CALL);
        Intent intent = new Intent(context, targetActivityClass);
        if (call != null) {
            intent.putExtra("call_item", call);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCallStateChanged(CallState status) {
        Log.i(TAG, "onCallStateChanged: status={}", status);
        // Closes for the two connection states as well as each ending state listed; RINGING and
        // any state not listed leave it open.
        if (status == CallState.ENDED || status == CallState.FAILED ||
                status == CallState.CONNECTED || status == CallState.CONNECTING ||
                status == CallState.DECLINED || status == CallState.NO_ANSWER || status == CallState.CANCELED) {
            super.finish();
        }
    }
}
