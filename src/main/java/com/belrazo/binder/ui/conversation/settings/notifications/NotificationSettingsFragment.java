/*
 * Screen where a user picks one of three notification levels for a board. The board comes from the
 * fragment arguments, a presenter built in onCreate is attached in onViewCreated, and it pushes
 * the stored level into showNotificationLevel. A row click shows the new level with sync true, and
 * the presenter forwards it to the server, reverting the view on error. Rows are enabled only
 * while the current user's account-wide level is 0; otherwise a link to account settings is shown
 * instead.
 */
package com.belrazo.binder.ui.conversation.settings.notifications;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class NotificationSettingsFragment extends BaseFragment3<NotificationLevelPresenter>
        implements ActionBarProvider, View.OnClickListener, NotificationLevelView {
    public static final String TAG = NotificationSettingsFragment.class.getSimpleName();

    /**
     * Rebuilds the board from the ChannelVo stored under "binder" on each call; returns null when
     * there are no arguments or nothing was stored.
     */
    private UserBoard getBinder() {
        if (getArguments() == null) {
            return null;
        }

        ChannelVo channelVo = Parcels.unwrap(getArguments().getParcelable("binder"));
        if (channelVo != null) {
            return channelVo.toEntity();
        }

        return null;
    }

    /**
     * Reads the account-wide level of the signed-in user, not the board's own level; only 0 allows
     * per-board changes here.
     */
    private boolean canEditNotifications() {
        return AppSession.getInstance().getCurrentUser().getNotificationLevel() == 0;
    }
    private CheckBox allActivitiesCheckBox;

    private CheckBox relatedCheckBox;

    private CheckBox nothingCheckBox;

    /**
     * Needs the checkboxes looked up in onViewCreated, so it must not run before that; it is
     * called again on each resume to pick up account changes.
     */
    private void refreshViews() {
        boolean canEdit = canEditNotifications();

        allActivitiesCheckBox.setEnabled(canEdit);
        ((TextView) mRootView.findViewById(R.id.tv_all_activities)).setEnabled(canEdit);

        relatedCheckBox.setEnabled(canEdit);
        ((TextView) mRootView.findViewById(R.id.tv_related)).setEnabled(canEdit);

        nothingCheckBox.setEnabled(canEdit);
        ((TextView) mRootView.findViewById(R.id.tv_nothing)).setEnabled(canEdit);

        View lineRelated = mRootView.findViewById(R.id.line_related);
        UserBoard binder = getBinder();
        // The "related" row is hidden for conversation boards and shown when the board is missing
        // or is not a conversation.
        lineRelated.setVisibility(binder != null && binder.isConversation() ? View.GONE : View.VISIBLE);

        // This link is the inverse of canEdit: visible exactly when the rows above are disabled.
        mRootView.findViewById(R.id.line_go_account_settings)
                .setVisibility(AppSession.getInstance().getCurrentUser().getNotificationLevel() != 0 ? View.VISIBLE : View.GONE);

    }

    private void openAccountSettings() {
        // Opens the account-level settings class of the same simple name from another package, not
        // this fragment, inside a stack activity.
        NavigationUtils.startFragment(getContext(), MXStackActivity.class,
                com.belrazo.binder.ui.settings.notifications.NotificationSettingsFragment.class, null);
    }

    private void openAppInfo() {
        try {
            //Open the specific App Info page:
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Targets this app's own details page in system settings, using the package name the
            // SDK manager reports.
            intent.setData(Uri.fromParts("package", BinderSdkManager.getAppPackageName(), null));
            super.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.w(TAG, "openAppInfo: cannot open app info!");
        }
    }

    @Override
    public void showNotificationLevel(int level, boolean sync) {
        Log.i(TAG, "setNotificationLevel: level={}", level);
        // Levels 0, 10 and 20 map to all activities, related and nothing; only the chosen checkbox
        // is shown and checked, the other two are hidden, and any other value leaves the boxes
        // unchanged.
        switch (level) {
            case 0:
                allActivitiesCheckBox.setChecked(true);
                allActivitiesCheckBox.setVisibility(View.VISIBLE);

                relatedCheckBox.setChecked(false);
                relatedCheckBox.setVisibility(View.GONE);

                nothingCheckBox.setChecked(false);
                nothingCheckBox.setVisibility(View.GONE);
                break;
            case 10:
                allActivitiesCheckBox.setChecked(false);
                allActivitiesCheckBox.setVisibility(View.GONE);

                relatedCheckBox.setChecked(true);
                relatedCheckBox.setVisibility(View.VISIBLE);

                nothingCheckBox.setChecked(false);
                nothingCheckBox.setVisibility(View.GONE);
                break;
            case 20:
                allActivitiesCheckBox.setChecked(false);
                allActivitiesCheckBox.setVisibility(View.GONE);

                relatedCheckBox.setChecked(false);
                relatedCheckBox.setVisibility(View.GONE);

                nothingCheckBox.setChecked(true);
                nothingCheckBox.setVisibility(View.VISIBLE);
                break;
        }
        // Only user-driven changes pass sync true; refreshes from the presenter pass false so they
        // are not sent back to the server.
        if (presenter != null && sync) {
            presenter.updateNotificationLevel(level);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isAttach) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Notifications);
                actionBarView.setLeftButtonText(R.string.Back);
                actionBarView.showLeftButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.line_go_settings) {
            openAppInfo();
        } else if (id == R.id.btn_left_text) {
            NavigationUtils.goBack(getActivity());
        } else if (id == R.id.line_all_activities) {
            // A click is ignored when this row's box is already checked and visible, i.e. the
            // level is already chosen; since unchosen boxes are GONE, clicking any other row
            // always goes through.
            if (!allActivitiesCheckBox.isChecked() || allActivitiesCheckBox.getVisibility() == View.GONE) {
                showNotificationLevel(0, true);
            }
        } else if (id == R.id.line_related) {
            if (!relatedCheckBox.isChecked() || relatedCheckBox.getVisibility() == View.GONE) {
                showNotificationLevel(10, true);
            }
        } else if (id == R.id.line_nothing) {
            if (!nothingCheckBox.isChecked() || nothingCheckBox.getVisibility() == View.GONE) {
                showNotificationLevel(20, true);
            }
        } else if (id == R.id.tv_go_account_settings) {
            openAccountSettings();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and initialized here, before onViewCreated attaches the view to
        // it.
        presenter = new NotificationLevelPresenterImpl();
        presenter.initialize(getBinder());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_binder_notifications, container, false);
        return mRootView;
    }

    @Override
    public void onResume() {
        // When the layout root is a flipper, child 1 is shown if the system allows notifications
        // for the app and child 0 otherwise, re-checked on each resume in case the user changed it
        // in system settings.
        if (mRootView instanceof ViewFlipper) {
            NotificationManagerCompat nm = NotificationManagerCompat.from(getContext());
            ViewFlipper flipper = (ViewFlipper) mRootView;
            flipper.setDisplayedChild(nm.areNotificationsEnabled() ? 1 : 0);
        }
        refreshViews();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.line_go_settings).setOnClickListener(this);
        view.findViewById(R.id.line_all_activities).setOnClickListener(this);
        allActivitiesCheckBox = (CheckBox) view.findViewById(R.id.chk_all_activities);
        allActivitiesCheckBox.setOnClickListener(this);
        view.findViewById(R.id.line_related).setOnClickListener(this);
        relatedCheckBox = (CheckBox) view.findViewById(R.id.chk_related);
        view.findViewById(R.id.line_nothing).setOnClickListener(this);
        nothingCheckBox = (CheckBox) view.findViewById(R.id.chk_nothing);
        view.findViewById(R.id.tv_go_account_settings).setOnClickListener(this);
        refreshViews();
        // Attaching last matters: attachView immediately calls showNotificationLevel, which needs
        // the checkboxes assigned above.
        presenter.attachView(this);
    }
}
