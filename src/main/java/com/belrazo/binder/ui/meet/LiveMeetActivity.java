package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;

/**
 * The in-meet screen's host (ActivityLauncher type 18, opened by ActivityLauncher.openMeeting).
 * While a call is current it shows the call screen: the meet-based 1:1 call of CallSessionManager,
 * else the UC call of ui.call.uc.CallManager; otherwise the running meet's screen. The intent's
 * extras are the fragment's arguments. The fragment is retained, so a recreated screen keeps it.
 */
public class LiveMeetActivity extends BaseActivity {
    private static final String TAG_MEET = "live_meet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing() || savedInstanceState != null) {
            return;
        }
        Fragment fragment;
        if (CallSessionManager.getInstance().getCurrentCall() != null) {
            fragment = new com.belrazo.binder.ui.call.session.CallFragment();
        } else if (CallManager.getInstance().getSession() != null) {
            fragment = new com.belrazo.binder.ui.call.uc.CallFragment();
        } else {
            fragment = new MeetFragment();
        }
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, TAG_MEET).commit();
    }

    /**
     * The running meet's screen (MeetManager's meet) through MeetControllerImpl; it closes when the
     * meet is over (ended or left). The call screens close themselves on the call's end state.
     */
    public static class MeetFragment extends AbsMeetFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (!BinderSdkManager.isInitialized()) return;
            meetController = new MeetControllerImpl(null);
            meetController.init(null);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // the meet's controls (topic, ID, participants, audio), as a call's screen shows them with no call on
            showMeetControl();
            if (meetController != null) meetController.attachView(this);
        }

        @Override
        public void onMeetEnded() {
            super.onMeetEnded();
            finishActivity();
        }
    }
}
