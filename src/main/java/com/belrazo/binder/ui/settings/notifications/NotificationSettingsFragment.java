/*
 * Shows notification settings. The root view flips between two pages depending on whether the
 * system allows this app's notifications, and the settings page holds switches for binder, meet
 * and email notifications. Each switch starts from the current user's stored values and writes
 * changes back through AppSession when clicked. A row with id line_go_settings opens the system
 * app details screen, and onResume re-checks the system state each time the fragment comes back to
 * the front.
 */
package com.belrazo.binder.ui.settings.notifications;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

public class NotificationSettingsFragment extends BaseFragment2 implements
        ActionBarProvider, View.OnClickListener {
    private static final String TAG = NotificationSettingsFragment.class.getSimpleName();

    private ActionBarView actionBar;
    private SwitchCompat bindersSwitch;
    private SwitchCompat emailSwitch;
    private SwitchCompat meetSwitch;

    @Nullable
    @Override
    public ActionBarConfig getActionBarConfig(boolean isDeepAction) {
        return new ActionBarConfig() {
            @Override
            public void configure(@NonNull ActionBarView actionBarView) {
                // Keeps the action bar view this config receives; this is the only place the field
                // is assigned.
                actionBar = actionBarView;
                actionBarView.setTitle(R.string.Notifications);
                actionBarView.setLeftButtonText(R.string.Back);
                actionBarView.showLeftButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on the go-settings row and on a view with id btn_left_text both arrive here; the
        // latter finishes the hosting activity instead of going back one step.
        if (id == R.id.line_go_settings) {
            openAppInfo();
        } else if (id == R.id.btn_left_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_user_notifications, container, false);
        return mRootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so after the user returns from the system settings the page
        // matches the current permission: child 1 when notifications are enabled, child 0
        // otherwise. If the layout root is not a ViewFlipper, no page is switched.
        if (mRootView instanceof ViewFlipper) {
            int flipPage = NotificationManagerCompat.from(getContext()).areNotificationsEnabled() ? 1 : 0;
            ((ViewFlipper) mRootView).setDisplayedChild(flipPage);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        rootView.findViewById(R.id.line_go_settings).setOnClickListener(this);

        bindersSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_binder);
        // CompoundButton toggles its checked state before it calls the click listener, so
        // isChecked here is already the new state. Checked sends level 0, unchecked sends level
        // 20, and no callback is given.
        bindersSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bindersSwitch.isChecked()) {
                    AppSession.getInstance().setBinderNotificationLevel(0, null);
                } else {
                    AppSession.getInstance().setBinderNotificationLevel(20, null);
                }
            }
        });
        // The switch shows checked only when the stored level is exactly 0; any other value shows
        // it unchecked. setChecked does not fire the click listener, so setting this starting
        // state does not write it back.
        bindersSwitch.setChecked(AppSession.getInstance().getCurrentUser().getBoardNotificationLevel() == 0);

        meetSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_meet);
        meetSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meetSwitch.isChecked()) {
                    AppSession.getInstance().setMeetNotificationLevel(0, null);
                } else {
                    AppSession.getInstance().setMeetNotificationLevel(20, null);
                }
            }
        });
        meetSwitch.setChecked(AppSession.getInstance().getCurrentUser().getMeetNotificationLevel() == 0);

        emailSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_email);
        emailSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email uses an enabled flag rather than a level, and the new switch state is
                // passed straight through.
                AppSession.getInstance().setEmailNotificationEnabled(emailSwitch.isChecked(), null);
            }
        });
        emailSwitch.setChecked(AppSession.getInstance().getCurrentUser().isEmailNotificationEnabled());
    }

    private void openAppInfo() {
        try {
            Intent localIntent = new Intent();
            // Asks for the system's per-app details screen, addressed by a package: URI built from
            // the app's package name.
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", BinderSdkManager.getAppPackageName(), null);
            localIntent.setData(uri);
            super.startActivity(localIntent);
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
            Log.w(TAG, "openAppInfo: cannot open app info!");
        }
    }
}
