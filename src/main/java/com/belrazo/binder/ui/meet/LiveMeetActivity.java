package com.belrazo.binder.ui.meet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;

/**
 * The in-meet screen's host (ActivityLauncher type 18, opened by ActivityLauncher.openMeeting).
 * While a call is current it shows the call screen: the meet-based 1:1 call of CallSessionManager,
 * else the UC call of ui.call.uc.CallManager; otherwise the running meet's screen. The intent's
 * extras are the fragment's arguments. The fragment is retained, so a recreated screen keeps it.
 * The screen closes when its meet is over (the fragment's quitMeet sends ACTION_QUIT_MEET).
 */
public class LiveMeetActivity extends BaseActivity {
    private static final String TAG_MEET = "live_meet";

    private final BroadcastReceiver quitMeetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(quitMeetReceiver,
                new IntentFilter(IntentActions.ACTION_QUIT_MEET));
        if (savedInstanceState != null) {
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

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(quitMeetReceiver);
        super.onDestroy();
    }

    /**
     * The running meet's screen (MeetManager's meet) through MeetControllerImpl.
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
            if (meetController != null) meetController.attachView(this);
        }
    }
}
