/*
 * Runs the app's home screen: a ViewPager of fragments driven by a TabLayout, plus the dialogs and
 * navigation that a home presenter asks for through the HomeView methods. onCreate has to run in
 * order: the login check, then the pager, then setupTabs, then the presenter, which is created,
 * initialized and attached before it can call back. Intents built by the static factory methods
 * return through onNewIntent, where their action picks a handler. Binder-open requests from
 * search, activity results and intents meet in onAction and showBinderWithState. Dialogs are told
 * apart only by their string tag, which onClickPositive matches to pick a presenter call, and each
 * dialog's argument bundle carries the keys that call reads.
 */
package com.belrazo.binder.ui.home;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import app.annotation.svg.AnnotationElement;
import app.annotation.svg.SvgStyle;

import com.belrazo.binder.R;
import com.belrazo.binder.invite.InviteLauncher;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.n.contract.FragmentPresenterView;
import com.belrazo.binder.deeplink.DeepLinkHandler;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.highlights.HighlightsFragment;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.meet.AbstractMeetEventListener;
import com.belrazo.binder.meet.MeetActionListener;
import com.belrazo.binder.meet.MeetEventListener;
import com.belrazo.binder.meet.MeetState;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.annotation.pageview.widget.PageViewTheme;
import com.belrazo.binder.ui.app.AppHolder;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.CacheStoreHolder;
import com.belrazo.binder.ui.app.ForceUpgradeDialogFragment;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.calendar.MeetListFragment;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.notification.NotificationHelper;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.settings.EmailVerificationActivity;
import com.belrazo.binder.ui.settings.ProfileActivity;
import com.belrazo.binder.ui.settings.SettingsFragment;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.DownloadHelper;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.FolderVo;
import com.belrazo.binder.ui.vo.ReplyVo;
import com.belrazo.binder.ui.widget.BadgeView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import me.leolin.shortcutbadger.ShortcutBadger;

import icepick.Icepick;

import util.time.format.DurationFormatter;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

/**
 * Acts as the presenter's HomeView, as the MeetActionListener that MeetState forwards binder-open
 * requests to, as the click listener for the search button and avatar, and as the listener for the
 * force-upgrade dialog. Dialog button presses reach onClickPositive and onClickNegative, and both
 * call the base class first.
 */
public class MainActivity extends BaseActivity implements HomeView, TabHost.OnTabChangeListener, MeetActionListener, View.OnClickListener, ForceUpgradeDialogFragment.ForceUpgradeListener {
    private final static String TAG = MainActivity.class.getSimpleName();
    private ViewPager contentPager;
    private HomePagerAdapter pagerAdapter;
    private MXAvatarImageView avatarView;
    private BadgeView tabBadge;
    private BadgeView highlightsBadge;
    private HomePresenter presenter;
    private BroadcastReceiver updateReceiver;
    /**
     * Only checkUpdate sets this, and always to true, so the force-upgrade dialog is shown at most
     * once for each activity instance.
     */
    boolean mIsForceUpgrading;
    /**
     * Cleared for two seconds after the user enters the personal meet room from the knock dialog;
     * while it is false, showWaitingUsers ignores roster updates.
     */
    private boolean canShowMeetDialog = true;
    /**
     * True from the moment the waiting-users dialog opens until either of its buttons is pressed;
     * the handler only closes the dialog while this is set.
     */
    private boolean isKnocking;
    /**
     * Counts how many times the handler has re-polled for the knock dialog; reset to 0 when the
     * polling stops or a new roster arrives.
     */
    private int retryCount;
    /**
     * With 2 retries the handler checks three times in all: right away, then about 500 ms and 1000
     * ms later.
     */
    private int maxRetries = 2;

    public MainActivity() {
        // The created handler is not kept
        new Handler();
    }

    /**
     * Called from onResume and from the update broadcast receiver. It shows the force-upgrade
     * dialog only when the activity is in the foreground and the SDK's flag has just turned on.
     * Example: a broadcast that arrives while paused changes nothing, so the next onResume still
     * sees new=true, old=false and shows the dialog; every later call sees true equal to true and
     * does nothing.
     */
    private void checkUpdate() {
        Log.i(TAG, "checkUpdate: activity paused={}", mIsPaused);
        boolean newState = BinderSdkManager.getInstance().isForceUpgrading();
        Log.i(TAG, "checkUpdate: force upgrading, new={}, old={}", newState, mIsForceUpgrading);
        // mIsPaused comes from BaseActivity; newState != mIsForceUpgrading stops the dialog from
        // being shown again on each resume.
        if (!mIsPaused && newState && newState != mIsForceUpgrading) {
            mIsForceUpgrading = newState; // only show the dialog once
            showForceUpgradingDialog(1, "");
        }
    }


    /**
     * @return true if logged in, otherwise false
     */
    private boolean ensureLoggedIn() {
        // Reads whether the core SDK is active. Callers return as soon as this gives false, so no
        // pager, tabs or presenter are set up for a signed-out user.
        boolean logged = BinderSdkManager.isCoreSdkActive();

        Log.d(TAG, "checkUserState(), logged in: " + logged);
        if (!logged) {
            // Hands the current intent to the login flow, then finishes this activity.
            Navigator.navigateToLoginAfterSignedOut(this, getIntent());
            super.finish();
            return false;
        }
        return true;
    }

    private void openProfile() {
        NavigationUtils.startActivity(this, ProfileActivity.class, null);
    }

    /**
     * Returns null until onCreate has built the adapter, for example when ensureLoggedIn returned
     * early. Callers cast the result to BinderHomeFragment without checking its type.
     */
    private Fragment getHomeFragment() {
        if (pagerAdapter != null) {
            return pagerAdapter.getFragmentByClass(BinderHomeFragment.class);
        }
        return null;
    }

    private void openEmailVerification() {
        // The EmailVerificationActivity receives the value 102 under extra_email_verify_from.
        Bundle args = new Bundle();
        args.putInt("extra_email_verify_from", 102);
        EmailVerificationActivity.start(this, args);
    }

    /**
     * Needs contentPager and pagerAdapter to be set already, because setupWithViewPager builds one
     * tab for each adapter page. Tablets use the R.id.home_tabs layout and phones the
     * R.id.bottom_bar layout, and the two attach different listeners. On a tablet, selecting a tab
     * resets a calendar page, while leaving a tab refreshes its fragment. On a phone, selecting
     * refreshes and reselecting resets the calendar.
     */
    private void setupTabs() {
        if (KeyboardUtils.isTablet(this)) {
            TabLayout tabLayout = (TabLayout) super.findViewById(R.id.home_tabs);
            tabLayout.setupWithViewPager(contentPager);
            int tabCount = tabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                // Icons and custom tab views come from the home provider, one per index, so the
                // provider must supply an entry for each pager page.
                tabLayout.getTabAt(i).setIcon(AppHolder.getInstance().getHomeProvider().getHomeView().getTabIcon(i));
                tabLayout.getTabAt(i).setCustomView(AppHolder.getInstance().getHomeProvider().getHomeView().getTabLayout(i));
            }
            // Assumes at least two tabs and that each custom view contains R.id.tv_badge.
            // setBadgeCount later writes to tab 0's badge and showHighlightsBadge to tab 1's.
            tabBadge = (BadgeView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tv_badge);
            highlightsBadge = (BadgeView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tv_badge);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Class clazz = pagerAdapter.getFragmentClassAt(tab.getPosition());
                    // refreshCalendarTab only acts when the page is a MeetListFragment, which it
                    // resets to today.
                    refreshCalendarTab(clazz);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    Class clazz = pagerAdapter.getFragmentClassAt(tab.getPosition());
                    Fragment fragment = pagerAdapter.getFragmentByClass(clazz);
                    // Refreshes the page being left, either a calendar reset or a highlights
                    // refresh.
                    refreshFragment(fragment);
                    // Posts a BusEvent with code 187 whenever the tab being left is not the first
                    // tab.
                    if (tab.getPosition() != 0) {
                        BusEvent event = new BusEvent(187);
                        EventBusHolder.getBus().post(event);
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            TabLayout tabLayout = (TabLayout) super.findViewById(R.id.bottom_bar);
            tabLayout.setupWithViewPager(contentPager);
            int tabCount = tabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                tabLayout.getTabAt(i).setIcon(AppHolder.getInstance().getHomeProvider().getHomeView().getTabIcon(i));
                tabLayout.getTabAt(i).setCustomView(AppHolder.getInstance().getHomeProvider().getHomeView().getTabLayout(i));
            }
            tabBadge = (BadgeView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tv_badge);
            highlightsBadge = (BadgeView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tv_badge);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Class clazz = pagerAdapter.getFragmentClassAt(tab.getPosition());
                    Fragment fragment = pagerAdapter.getFragmentByClass(clazz);
                    // On phones the page being entered is refreshed instead of the one being left.
                    refreshFragment(fragment);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    Class clazz = pagerAdapter.getFragmentClassAt(tab.getPosition());
                    refreshCalendarTab(clazz);
                }
            });
        }

        // The search button and avatar may be missing from a layout, so each is wired only when
        // found; both clicks are handled by onClick.
        Button globalSearchButton = (Button) super.findViewById(R.id.global_search_button);
        if (globalSearchButton != null) {
            globalSearchButton.setOnClickListener(this);
        }

        avatarView = (MXAvatarImageView) super.findViewById(R.id.avatar);
        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }
    }

    /**
     * Returns true only once while the feature flag is on. The stored preference defaults to true
     * and is set to false on the first read. Example: the first launch returns true and stores
     * false, and later launches return false. onLoggedOut stores true again, so the tip shows once
     * more after the next sign-in.
     */
    private boolean shouldShowPrivacyTips() {
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_belrazo_privacy_policy_update)) {
            boolean showTips = (boolean) PreferenceUtils.get(
                    BinderSdkManager.getAppContext(), "privacy_policy_update_tips", true);
            if (showTips)
                // Only show the tips the first time
                PreferenceUtils.put(BinderSdkManager.getAppContext(), "privacy_policy_update_tips", false);
            return showTips;
        }
        return false;
    }

    /**
     * Does nothing when the pager does not exist. Otherwise it jumps to position 0 without
     * animation unless the current page already holds a BinderHomeFragment, because the tablet
     * open-binder paths expect the home fragment to be visible.
     */
    private void showHomeTab() {
        if (contentPager != null) {
            int position = contentPager.getCurrentItem();
            if (pagerAdapter.getFragmentClassAt(position) != BinderHomeFragment.class) {
                contentPager.setCurrentItem(0, false);
            }
        }
    }

    /**
     * With plan information enabled the message gets an Upgrade button that opens billing and a
     * do-nothing negative button; otherwise it is shown with just an OK button.
     */
    private void showPlanUpgradeDialog(String msg) {
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_plan_information)) {
            MXAlertDialog.showConfirm(getApplicationContext(), null, msg, R.string.UPGRADE, new MXAlertDialog.AlertListener() {
                @Override
                public void onPositive() {
                    Navigator.navigateToBilling2(getApplicationContext());
                }

                @Override
                public void onNegative() {

                }
            });
        } else {
            MXAlertDialog.show(this, msg, R.string.OK, null);
        }
    }

    /**
     * Removes any dialog already tagged force_upgrading_dlg in the same transaction that adds the
     * new one, so repeated calls replace the dialog rather than stack it. The transaction is added
     * to the back stack, so Back pops it.
     */
    private void showForceUpgradingDialog(int type, String apkName) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("force_upgrading_dlg");
        if (null != prev) {
            ft.remove(prev);
        }
        ft.addToBackStack((String) null);

        // Create and show the dialog.
        ForceUpgradeDialogFragment newFragment = ForceUpgradeDialogFragment.newInstance(type, apkName);
        newFragment.show(ft, "force_upgrading_dlg");
    }

    @Override
    public void showDocumentUnavailable(String msg) {
        MXAlertDialog.show(this, getResources().getString(R.string.Sorry_this_document_is_not_available_anymore), null);
    }

    @Override
    public void showInvalidToken() {
        MXAlertDialog.show(this, getResources().getString(R.string.Invalid_or_expired_token), R.string.OK, null);
    }

    @Override
    public void hideUpgradeProgress() {
        ProgressHelper.hide();
    }

    /**
     * Does nothing while canShowMeetDialog is false or when the activity's intent came from a
     * notification. An empty roster schedules message 1 on the handler, which closes an open knock
     * dialog. A non-empty roster cancels pending polls, resets the retry count and builds the
     * prompt from the number waiting.
     */
    @Override
    public void showWaitingUsers(List<Roster> rosters) {
        if (canShowMeetDialog && !NotificationHelper.isFromNotification(getIntent())) {
            // An empty list means nobody is waiting any more, so the handler polls for an open
            // knock dialog to close.
            if (rosters.size() == 0) {
                handler.sendEmptyMessage(1);
            } else {
                // Cancels pending polls from an earlier empty roster, so that they cannot finish
                // the dialog about to be shown.
                handler.removeMessages(1);
                retryCount = 0;
                String billingDetail;
                if (rosters.size() == 1) {
                    billingDetail = String.format(BinderSdkManager.getLocalizedString(R.string.x_is_waiting_for_you_in_your_Meet_Room), rosters.get(0).getName());
                } else if (rosters.size() == 2) {
                    billingDetail = String.format(BinderSdkManager.getLocalizedString(R.string.x_and_x_are_waiting_for_you_in_your_Meet_Room), rosters.get(0).getName(), rosters.get(1).getName());
                } else {
                    // Three or more waiting users name the first one and count the rest. Example:
                    // 4 rosters produce the first name and "3 others".
                    billingDetail = String.format(BinderSdkManager.getLocalizedString(R.string.x_and_x_others_are_waiting_for_you_in_your_Meet_Room), rosters.get(0).getName(), rosters.size() - 1);
                }
                // Stays true until either button is pressed; the handler and isKnocking read
                // it.
                isKnocking = true;
                MXAlertDialog.showConfirm(getApplicationContext(), BinderSdkManager.getLocalizedString(R.string.knock), billingDetail, R.string.Enter_Meet_Room, R.string.Decline, new MXAlertDialog.AlertListener() {
                    @Override
                    public void onPositive() {
                        isKnocking = false;
                        if (presenter != null) {
                            // Blocks further waiting-user dialogs for 2000 ms so that roster
                            // updates caused by entering the room do not prompt again.
                            canShowMeetDialog = false;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    canShowMeetDialog = true;
                                }
                            }, 2000);
                            // The room title is the localized personal-meet format filled with the
                            // current user's name.
                            presenter.startPersonalMeet(BinderSdkManager.getFormattedString(R.string.x_personal_meet_room, new Object[]{AppSession.getInstance().getCurrentUser().getName()}));
                        }
                    }

                    @Override
                    public void onNegative() {
                        isKnocking = false;
                        if (presenter != null) {
                            // Denies all the rosters in the list that the dialog was built from,
                            // not later arrivals.
                            presenter.denyWaitingUsers(rosters);
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles only message 1. The knock dialog is itself an activity, so it is found as the SDK's
     * current activity. If that is an MXAlertDialog and a knock is in progress, it is finished and
     * polling stops. If another activity is current, the message re-posts itself every 500 ms
     * until maxRetries is reached. If an MXAlertDialog is current but no knock is in progress,
     * nothing further happens.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (BinderSdkManager.getCurrentActivity() != null && BinderSdkManager.getCurrentActivity() instanceof MXAlertDialog) {
                    if (isKnocking) {
                        retryCount = 0;
                        BinderSdkManager.getCurrentActivity().finish();
                        handler.removeCallbacksAndMessages("");
                    }
                } else {
                    if (retryCount < maxRetries) {
                        retryCount++;
                        // Trace with maxRetries 2: counts 0 and 1 each re-post and go to 1 and 2;
                        // at count 2 no message is posted and the count returns to 0.
                        handler.sendEmptyMessageDelayed(1, 500);
                    } else {
                        retryCount = 0;
                    }
                }
            }
        }
    };

    /**
     * Lets the presenter ask whether the waiting-users dialog is open.
     */
    @Override
    public boolean isKnocking() {
        return isKnocking;
    }

    @Override
    public void showAcceptBinderConfirm(Bundle args) {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(this);
        builder.setTitle(R.string.Start_a_conversation);
        builder.setMessage(String.format(getResources().getString(R.string.Do_you_want_to_start_a_direct_conversation_with_x), args.get("key_inviter_name")));
        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeButton(R.string.No_Thanks);
        builder.setArguments(args);
        super.showDialog(builder.build(), "accept_binder_confirm_fragment");
    }

    @Override
    public void clearIntent() {
        // After this, getIntent returns null, which affects the notification check in
        // showWaitingUsers and the intent passed on by the account-error logout.
        super.setIntent(null);
    }

    @Override
    public void showAddFileConfirm(Bundle args) {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(this);
        builder.setTitle(R.string.Add_File);
        builder.setMessage(String.format(getResources().getString(R.string.Do_you_want_to_add_the_file_to_you_existing_conversation_with_x), args.get("key_inviter_name")));
        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeButton(R.string.No_Thanks);
        builder.setArguments(args);
        super.showDialog(builder.build(), "add_file_confirm_fragment");
    }

    @Override
    public void setBadgeCount(int count) {
        if (tabBadge != null) {
            tabBadge.setBadgeCount(count);
        }
        if (count == 0) {
            ShortcutBadger.removeCount(this);
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        } else {
            ShortcutBadger.applyCount(this, count);
        }
    }

    /**
     * Titled with the current user's name; Log Out reaches the access_account_error branch of
     * onClickPositive, which logs out with the current intent.
     */
    @Override
    public void showAccountError(Bundle args) {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(this);
        builder.setTitle(String.format(getResources().getString(R.string.Unable_to_access_using_account), AppSession.getInstance().getCurrentUser().getName()));
        builder.setMessage(R.string.Would_you_like_to_log_out_and_try_another_account);
        builder.setPositiveButton(R.string.Log_Out, this);
        builder.setNegativeButton(R.string.Cancel);
        super.showDialog(builder.build(), "access_account_error");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (9 == requestCode) {
            if (resultCode == RESULT_OK && MeetState.getMeetListener() != null) {
                // The channel is unwrapped before the extras are copied, so the null check below
                // decides whether anything is opened.
                ChannelVo channel = Parcels.unwrap(data.getExtras().getParcelable("extra_open_in_binder"));
                if (channel != null) {
                    Bundle args = data.getExtras();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
                    // Stored under UserBinderVO so that onAction finds the channel and calls
                    // showBinderWithState instead of asking the presenter to resolve the id.
                    args.putParcelable("UserBinderVO", Parcels.wrap(channel));
                    MeetState.getMeetListener().onAction(channel.toEntity().getBoardId(), args);
                }
            }
        } else if (133 == requestCode) {
            Fragment fragment = getHomeFragment();
            if (fragment != null) {
                ((BinderHomeFragment) fragment).onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        if (KeyboardUtils.isTablet(this) && contentPager.getCurrentItem() == 0) {
            Fragment fragment = getHomeFragment();
            if (fragment != null && ((BinderHomeFragment) fragment).consumeBack()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.global_search_button:
                Navigator.navigateToGlobalSearch(this);
                break;
            case R.id.avatar:
                openProfile();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        super.onClickNegative(dialog);
        // Declining an "access_join_binder" invitation is passed to the presenter, which removes the
        // user from the binder.
        if ("access_join_binder".equals(dialog.getTag())) {
            if (this.presenter != null) {
                Bundle args = dialog.getArguments();
                if (args != null) {
                    ChannelVo channel = Parcels.unwrap(args.getParcelable("UserBinderVO"));
                    if (channel != null) {
                        UserBoard binder = channel.toEntity();
                        presenter.declineInvitation(binder);
                    }
                }
            }
        }
    }

    /**
     * Picks the action by the tag given when the dialog was shown; tags that match no branch only
     * get the base class handling. Each branch that reads arguments does nothing when the bundle
     * or the unwrapped channel is null, but the string values it passes on may be null.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if ("logout_confirm_fragment".equals(tag)) {
            if (this.presenter != null) {
                // Passes no intent to logout, unlike the access_account_error branch, which passes
                // the current one.
                this.presenter.logout(null);
            }
        } else if ("add_file_confirm_fragment".equals(tag)) {
            if (this.presenter != null) {
                Bundle args = dialog.getArguments();
                if (args != null) {
                    ChannelVo channel = Parcels.unwrap(args.getParcelable("UserBinderVO"));
                    String id = args.getString("key_binder_id");
                    String token = args.getString("key_view_token");
                    String sequence = args.getString("key_file_sequence");
                    String name = args.getString("key_client_id");

                    if (channel != null) {
                        UserBoard binder = channel.toEntity();
                        // Joins the binder and imports the files in one presenter call, using the
                        // binder id from the dialog arguments.
                        presenter.joinBinderAndImportFiles(id, binder, token, sequence, name);
                    }
                }
            }
        } else if ("create_binder_confirm_fragment".equals(tag)) {
            Bundle args = dialog.getArguments();
            if (args != null) {
                String inviterId = args.getString("key_inviter_email");
                // Nothing happens without an inviter email, because the new chat is addressed to
                // that single user.
                if (!TextUtils.isEmpty(inviterId)) {
                    String id = args.getString("key_binder_id");
                    String token = args.getString("key_view_token");
                    String sequence = args.getString("key_file_sequence");
                    String name = args.getString("key_client_id");
                    InviteesVO invitees = new InviteesVO();
                    List<String> list = new ArrayList<>();
                    list.add(inviterId);
                    invitees.setUserIds(list);

                    // With sequence 0, createPrivateChatIntent adds no category_sequence extra,
                    // and because this is an activity and not the Application, NEW_TASK is not
                    // added either.
                    Intent intent = createPrivateChatIntent(this, invitees, (long) 0, false);
                    presenter.startPrivateChatWithFiles(intent, id, token, sequence, name);
                }
            }
        } else if ("accept_binder_confirm_fragment".equals(tag)) {
            if (this.presenter != null) {
                Bundle args = dialog.getArguments();
                if (args != null) {
                    ChannelVo channel = Parcels.unwrap(args.getParcelable("UserBinderVO"));
                    String id = args.getString("key_binder_id");
                    String token = args.getString("key_view_token");
                    String sequence = args.getString("key_file_sequence");
                    String name = args.getString("key_client_id");
                    if (channel != null) {
                        UserBoard binder = channel.toEntity();
                        // Shares the same argument keys as the add-file branch but imports the
                        // files without joining first.
                        presenter.importFiles(id, binder, token, sequence, name);
                    }
                }
            }
        } else if ("accept_binder_open_confirm_fragment".equals(tag)) {
            if (this.presenter != null) {
                Bundle args = dialog.getArguments();
                if (args != null) {
                    ChannelVo channel = Parcels.unwrap(args.getParcelable("UserBinderVO"));
                    String token = args.getString("key_view_token");
                    String sequence = args.getString("key_file_sequence");
                    String name = args.getString("key_client_id");
                    if (channel != null) {
                        UserBoard binder = channel.toEntity();
                        // Opens the binder directly; this dialog's arguments are not read for a
                        // binder id.
                        presenter.openBinder(binder, token, sequence, name);
                    }
                }
            }
        } else if ("access_account_error".equals(tag)) {
            if (this.presenter != null) {
                this.presenter.logout(getIntent());
            }
        } else if ("access_join_binder".equals(tag)) {
            if (this.presenter != null) {
                Bundle args = dialog.getArguments();
                if (args != null) {
                    ChannelVo channel = Parcels.unwrap(args.getParcelable("UserBinderVO"));
                    if (channel != null) {
                        UserBoard binder = channel.toEntity();
                        presenter.acceptInvitation(binder);
                    }
                }
            }
        } else if ("normal_upgrading_dlg".equals(tag)) {
            // Uses the apkName kept by showNewVersion.
            downloadApk(apkName);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate() begin");
        super.onCreate(savedInstanceState);
        // The window is set to 32-bit RGBA before any content view is inflated.
        super.getWindow().setFormat(PixelFormat.RGBA_8888);

        super.setContentView(R.layout.activity_belrazo_main);

        // Registered before the login check, so onDestroy clears it even when onCreate returns
        // early.
        MeetState.setMeetListener(this);

        // The branding color and filter are written into static defaults on the page-view,
        // annotation, SVG and action-layer classes, so views created later anywhere in the app
        // pick them up.
        int color = BrandingManager.getInstance().getBrandingColor2();
        ColorFilter filter = BrandingManager.getInstance().getBrandingColorFilter();
        PageViewTheme.accentColor = color;
        AnnotationElement.defaultColor = color;
        SvgStyle.defaultColor = color;
        ActionLayer.colorFilter = filter;

        // Check user state
        if (!ensureLoggedIn()) {
            return;
        }

        // restore the saved state
        Icepick.restoreInstanceState(this, savedInstanceState);

        // initialize the pager
        contentPager = (ViewPager) super.findViewById(R.id.tabContent);
        // Keeps up to six pages on each side of the current one in memory instead of the ViewPager
        // default of one, so tab fragments are not torn down when switching tabs.
        contentPager.setOffscreenPageLimit(6);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(pagerAdapter);

        // setup tabbar, must behind pager initialized
        setupTabs();
        // A data upgrade already running shows a blocking progress dialog; the presenter dismisses
        // it through hideUpgradeProgress.
        if (AppSession.getInstance().getUpgradeState() == Session.UpgradeState.UPGRADING) {
            showUpgradeProgress();
        }

        // setup presenter
        presenter = new HomePresenterImpl();
        // Initialized and attached before any presenter call below, since its callbacks land on
        // this activity's HomeView methods.
        presenter.initialize(null);
        presenter.attachView(this);
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_pmr)) {
            // With the PMR flag on, onReady runs one second after creation on the knock handler's
            // looper.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.onReady();
                }
            }, 1000L);
        }

        // handle the intent if necessary
        if (savedInstanceState == null) {
            NotificationHelper.handleNotificationIntent(this, getIntent());

            if (DeepLinkHandler.process(this, super.getIntent())) {
                // When the deep link is consumed the intent is cleared, so getIntent no longer
                // returns it.
                super.setIntent(null);
            }
        }

        // Maps the meet event callbacks to user prompts; most of them turn a limit into a
        // plan-upgrade message through showPlanUpgradeDialog.
        MeetState.setEventListener(new AbstractMeetEventListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDurationChanged(long durationMillis) {
                long durationInDays = durationMillis / 86400000L;
            }

            @Override
            public void onRangeChanged(String billingDetail, long startMillis, long endMillis) {
                // Formats startMillis through a DurationFormatter built on Date(0); the result
                // fills the end-time slot of the message.
                String endTime = new DurationFormatter(new Date(0), false).format(new Date(startMillis));
                showPlanUpgradeDialog(BinderSdkManager.getFormattedString(R.string.your_will_end_in_to_continue_your_upgrade_your_plan, new Object[]{endTime}));
            }

            @Override
            public void onParticipantUpdated(String billingDetail, long participants) {
                // Integer division by 1024 * 1024 turns the value into whole mebibytes for the
                // file-size message. Example: 10485760 becomes 10, and 1500000 becomes 1.
                int filePermitted = (int) (participants / (1024 * 1024));
                showPlanUpgradeDialog(BinderSdkManager.getFormattedString(R.string.to_upload_a_file_larger_than_upgrade_your_plan, new Object[]{"" + filePermitted}));
            }

            @Override
            public void onParticipantTick(String sipUser, long participantLimit) {
                // Looks up the meet binder for the SIP user, then shows the participant-limit
                // alert; dismissing it asks the presenter to show its empty state.
                MeetManager.getInstance().retrieveMeetBinder(sipUser, false, new Callback<UserBoard>() {
                    @Override
                    public void onCompleted(UserBoard userBoard) {
                        MXAlertDialog.show(getApplicationContext(), null, BinderSdkManager.getFormattedString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo, new Object[]{participantLimit}), R.string.OK, new MXAlertDialog.AlertDialogListener() {
                            @Override
                            public void onAlertDismissed() {
                                if (presenter != null) {
                                    presenter.showEmptyState();
                                }
                            }

                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
            }

            @Override
            public void onParticipantTime(String billingDetail, long time) {
                showPlanUpgradeDialog(BinderSdkManager.getLocalizedString(R.string.your_has_ended_to_remove_limitations_upgrade_your_plan));
            }

            @Override
            public void onTick(long durationMillis) {
                String endTime = new DurationFormatter(new Date(0), false).format(new Date(durationMillis));
                showPlanUpgradeDialog(BinderSdkManager.getFormattedString(R.string.to_schedule_longer_than_upgrade_your_plan, new Object[]{endTime}));
            }

            @Override
            public void onTimeChanged(long numberOfParticipant) {
                // The participant count is passed as a boxed long into the format arguments.
                showPlanUpgradeDialog(BinderSdkManager.getFormattedString(R.string.to_invite_more_than_x_participants_upgrade_your_plan, new Object[]{numberOfParticipant}));
            }
        });

        // The receiver only calls checkUpdate, so the force-upgrade dialog follows the same paused
        // and shown-once rules as in onResume.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkUpdate();
            }
        };

        if (this.presenter != null) {
            this.presenter.checkForUpdate(BinderSdkManager.getInstance().getBaseUrl());
        }
        // Registered on the local broadcast manager, which delivers only broadcasts sent inside
        // this app's process, and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("com.belrazo.action.ACTION_CHECK_UPDATE"));

        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_all_permissions)) {
            // Requests the permission group with code 20270 and no callback, so nothing here waits
            // on the result.
            mPermissionHelper.requestPermissionByCode(this, 20270, null);
        }

        // Recordings are written into the SDK's data folder.
        AudioRecorder.getInstance().setDirectory(BinderSdkManager.getDataFolderPath());

        if (shouldShowPrivacyTips()) {
            MXAlertDialog.showConfirm(getApplicationContext(), BinderSdkManager.getLocalizedString(R.string.Alert_Privacy_Policy_Update), BinderSdkManager.getLocalizedString(R.string.Msg_Alert_Privacy_Policy_Update), R.string.View_Policy, R.string.Dismiss, new MXAlertDialog.AlertListener() {
                @Override
                public void onPositive() {
                    URL privacyPolicy = BinderSdkManager.getInstance().getPrivacyPolicyUrl();
                    if (privacyPolicy != null) {
                        // Opens the policy only when the SDK has a URL for it; otherwise the
                        // button just closes the dialog.
                        NavigationUtils.openUrl(MainActivity.this, privacyPolicy.toString());
                    }
                }

                @Override
                public void onNegative() {

                }
            });
        }
        Log.i(TAG, "onCreate() end");
    }

    @Override
    protected void onDestroy() {
        // Clears both static MeetState listeners so that they no longer point at this destroyed
        // activity.
        MeetState.setMeetListener((MeetActionListener) null);
        MeetState.setEventListener((MeetEventListener) null);
        if (this.presenter != null) {
            // Detaches the view before cleanup, so callbacks that arrive during cleanup do not
            // reach this activity.
            this.presenter.detachView();
            this.presenter.cleanup();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Check user state
        if (!ensureLoggedIn()) {
            return;
        }

        String action = intent.getAction();
        // OPEN_BINDER falls through to the notification and deep link handling
        // below; the other three actions return before reaching it.
        if ("com.belrazo.action.OPEN_BINDER".equals(action)) {
            Parcelable parcel = intent.getParcelableExtra("UserBinderVO");
            ChannelVo channel = Parcels.unwrap(parcel);
            if (channel != null) {
                UserBoard board = channel.toEntity();
                // The intent extras become the open arguments. An intent from
                // createOpenBinderIntent has no target-view key, so getInt gives 0 and the binder
                // opens through the home-tab path.
                showBinderWithState(board, intent.getExtras());
            }
        } else if ("com.belrazo.action.CREATE_PRIVATE_CHAT".equals(action)) {
            dispatchPrivateChat(intent);
            return;
        } else if ("com.belrazo.action.CREATE_BINDER".equals(action)) {
            if (presenter != null) {
                presenter.createBinder(intent.getExtras());
            }
            return;
        } else if ("com.belrazo.action.OPEN_SEARCHED_BINDER".equals(action)) {
            openSearchedBinder(intent);
            return;
        }

        // Reached for OPEN_BINDER and for any action not listed above.
        NotificationHelper.handleNotificationIntent(this, intent);

        // Stored so that later getIntent calls see this intent. These include the notification
        // check in showWaitingUsers and the account-error retry.
        setIntent(intent);

        DeepLinkHandler.process(this, intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs at most one of these paths, then calls checkUpdate exactly once. A pending email
        // verification opens first and the flag is cleared so it will not reopen. In debug mode,
        // when both stored values exist, the business-org join starts and debug mode and both
        // values are cleared; if either value is empty, the update check runs and the method
        // returns.
        if (BinderSdkManager.needsEmailVerification()) {
            openEmailVerification();
            BinderSdkManager.setNeedsEmailVerification(false);
        } else if (BinderSdkManager.isDebugMode()) {
            String domain = BinderSdkManager.getPrimaryValue();
            String signIn = BinderSdkManager.getSecondaryValue();
            if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(signIn)) {
                checkUpdate();
                return;
            }
            InviteLauncher.joinBusinessOrg(this, BinderSdkManager.getPrimaryValue(), BinderSdkManager.getSecondaryValue());
            BinderSdkManager.setDebugMode(false);
            BinderSdkManager.setPrimaryValue(null);
            BinderSdkManager.setSecondaryValue(null);
        }
        checkUpdate();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved before super, to match Icepick.restoreInstanceState in onCreate.
        Icepick.saveInstanceState(this, savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void showUpgradeProgress() {
        // The loading dialog stays up until hideUpgradeProgress dismisses it.
        ProgressHelper.show(this, getString(R.string.updating_x) + "\n" + getString(R.string.This_may_take_a_while_Please_dont_quit_the_app));
    }

    /**
     * Looks up the tab's fragment by class and resets it to today only when it is a
     * MeetListFragment.
     */
    private void refreshCalendarTab(Class<? extends Fragment> fclazz) {
        Fragment fragment = pagerAdapter.getFragmentByClass(fclazz);
        if (fragment instanceof MeetListFragment) {
            ((MeetListFragment) fragment).resetToToday();
        }
    }

    /**
     * Calendar pages go back to today and highlights pages reload their visible child; other
     * fragments are left alone.
     */
    private void refreshFragment(Fragment fragment) {
        if (fragment instanceof MeetListFragment) {
            ((MeetListFragment) fragment).resetToToday();
        } else if (fragment instanceof HighlightsFragment) {
            ((HighlightsFragment) fragment).refreshCurrentFragment();
        }
    }

    /**
     * On tablets the binder opens inside the home fragment after switching to the home page; on
     * phones it opens in its own screen.
     */
    private void openBinderOnChatTab(UserBoard binder, Bundle args) {
        if (KeyboardUtils.isTablet(this)) {
            showHomeTab();
            Fragment fragment = getHomeFragment();
            if (fragment != null) {
                ((BinderHomeFragment) fragment).switchToView(binder, args);
            }
        } else {
            openBinderDirectly(binder, args);
        }
    }

    private void openBinderOnTab2(UserBoard binder, Bundle args) {
        // A tablet on any page other than the first switches the home fragment's content without
        // changing pages. Phones, and tablets already on the first page, open the binder screen
        // directly.
        if (KeyboardUtils.isTablet(this) && contentPager.getCurrentItem() != 0) {
            Fragment fragment = getHomeFragment();
            if (fragment != null) {
                ((BinderHomeFragment) fragment).switchToView(binder, args);
            }
        } else {
            openBinderDirectly(binder, args);
        }
    }

    private void openBinderDirectly(UserBoard binder, Bundle args) {
        // Converts the entity to a ChannelVo because the navigator takes that form.
        ChannelVo channel = new ChannelVo();
        channel.applyEntity(binder);
        Navigator.navigateToBinder(this, channel, args);
    }

    @Override
    public void showMyAvatar(final UserInfo me) {
        // show my avatar
        if (me != null && avatarView != null) {
            me.addPropertyListener(new BaseEntity.PropertyListener() {
                @Override
                public void onStringChanged(String property, String value) {
                    avatarView.setAvatar(value, DisplayNames.getDisplayName(me));
                }

                @Override
                public void onIntChanged(String property, int value, String valueString) {
                    avatarView.setAvatar(null, DisplayNames.getDisplayName(me));
                }

                @Override
                public void onLongChanged(String property, long oldValue, long newValue) {

                }
            });
        }
    }

    /**
     * Set by showNewVersion and onInstallApk; read when the update dialog's positive button is
     * pressed.
     */
    private String apkName = null;

    @Override
    public void showNewVersion(String version, String apkName) {
        Log.d(TAG, "versionName= " + version + " ,apkName=" + apkName);
        // The dialog appears only when the offered version is numerically newer than the installed
        // one. The apk name is kept for the update button.
        if (compareVersions(version, KeyboardUtils.getVersionName(this)) > 0) {
            this.apkName = apkName;
            showNewVersionDialog(version);
        }
    }

    /**
     * Compares dot-separated versions numerically, part by part, and treats a missing part as 0.
     * Example: "2.10.1" against "2.9" compares 2 = 2, then 10 > 9, and returns 1. "1.2" against
     * "1.2.0" returns 0.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long na = i < pa.length ? versionPart(pa[i]) : 0;
            long nb = i < pb.length ? versionPart(pb[i]) : 0;
            if (na != nb) {
                return na > nb ? 1 : -1;
            }
        }
        return 0;
    }

    private static long versionPart(String part) {
        // Drops everything from the first non-digit onward: "3-beta" gives 3, and "rc1" gives an
        // empty string and so 0. A run of digits too large for a long makes Long.parseLong throw
        // NumberFormatException.
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Used for target view 0 and any unrecognized target. It behaves the same as
     * openBinderOnChatTab.
     */
    private void openBinderOnHomeTab(UserBoard binder, Bundle args) {
        if (KeyboardUtils.isTablet(this)) {
            showHomeTab();
            Fragment fragment = getHomeFragment();
            if (fragment != null) {
                ((BinderHomeFragment) fragment).switchToView(binder, args);
            }
        } else {
            openBinderDirectly(binder, args);
        }
    }

    @Override
    public void openPrivateChat(UserBoard binder) {
        // Round-trips the binder through ChannelVo before navigating, the same as showBinder.
        ChannelVo channel = new ChannelVo();
        channel.applyEntity(binder);
        Navigator.navigateToUserBinder(this, channel.toEntity());
    }

    private void openSearchedBinder(Intent intent) {
        // Runs only when a meet listener is registered. The extras are renamed into the keys the
        // binder screen reads, and the target view comes from searched_binder_tab, which defaults
        // to 0. onAction then opens the binder from UserBinderVO when present, or asks the
        // presenter to resolve binderId.
        if (MeetState.getMeetListener() != null) {
            String binderId = intent.getStringExtra("searched_binder_id");
            int targetTabIndex = intent.getIntExtra("searched_binder_tab", 0);
            Bundle args = new Bundle();
            args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", targetTabIndex);

            Bundle opendIntentBundle = intent.getExtras();
            // getExtras is not null here for intents from createSearchedBinderIntent, which always
            // calls putExtras.
            if (opendIntentBundle.containsKey("searched_feed_vo")) {
                args.putParcelable("BinderFeedVO", opendIntentBundle.getParcelable("searched_feed_vo"));
            }

            if (opendIntentBundle.containsKey("searched_todo_vo")) {
                args.putParcelable("BinderTodoVO", opendIntentBundle.getParcelable("searched_todo_vo"));
            }

            if (opendIntentBundle.containsKey("searched_binder_vo")) {
                args.putParcelable("UserBinderVO", opendIntentBundle.getParcelable("searched_binder_vo"));
            }

            MeetState.getMeetListener().onAction(binderId, args);
        }
    }

    private void showNewVersionDialog(String versionName) {
        // Tagged normal_upgrading_dlg, so Update reaches the branch of onClickPositive that
        // downloads the apkName stored by showNewVersion.
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(this);
        String msg = String.format(getResources().getString(R.string.new_version_is_now_available), versionName);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.update, this);
        builder.setNegativeButton(R.string.Cancel);
        super.showDialog(builder.build(), "normal_upgrading_dlg");
    }

    private void downloadApk(final String apkName) {
        // The download starts only inside onGranted. Its URL is the SDK base URL followed by
        // /client/android/ and the apk name, and the file is saved under that same name.
        mPermissionHelper.requestPermissionByCode(this, 20160, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int permissionId) {
                String url = BinderSdkManager.getInstance().getBaseUrl() + "/client/android/" + apkName;
                DownloadHelper.download(MainActivity.this, Uri.parse(url), apkName);
            }
        });
    }

    @Override
    public void onLoggedOut(Intent intent) {
        // Mark the privacy policy tip as not seen yet
        PreferenceUtils.put(BinderSdkManager.getAppContext(),
                "privacy_policy_update_tips", true);

        // The third-party logins are signed out before leaving for login.
        CacheStoreHolder listener = AppHolder.getInstance().getListener();
        if (listener != null) {
            FragmentPresenterView newPresenter = listener.getCacheStore();
            if (newPresenter != null) {
                newPresenter.logoutThirdParty();
            }
        }

        Navigator.navigateToLoginAfterSignedOut(this, intent);
    }

    @Override
    public void showCreateBinderConfirm(Bundle args) {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(this);
        builder.setTitle(R.string.Start_a_conversation);
        builder.setMessage(String.format(getResources().getString(R.string.Do_you_want_to_start_a_direct_conversation_with_x), args.get("key_inviter_name")));
        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeButton(R.string.No_Thanks);
        builder.setArguments(args);
        super.showDialog(builder.build(), "create_binder_confirm_fragment");
    }

    private void dispatchPrivateChat(Intent intent) {
        // A null intent is ignored; otherwise the presenter reads the invitees and options from
        // it.
        if (intent == null) {
            return;
        }
        if (this.presenter != null) {
            this.presenter.startPrivateChat(intent);
        }
    }

    @Override
    public void showOpenBinderConfirm(Bundle args) {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(this);

        // Needs UserBinderVO in args. When key_inviter_name is missing, the current user's name
        // fills the inviter slot.
        ChannelVo channel = Parcels.unwrap(args.getParcelable("UserBinderVO"));
        UserBoard binder = channel.toEntity();
        builder.setMessage(String.format(getResources().getString(R.string.x_invited_you_to_join_x), args.getString("key_inviter_name", AppSession.getInstance().getCurrentUser().getName()), binder.getName()));

        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeButton(R.string.No_Thanks);
        builder.setArguments(args);
        super.showDialog(builder.build(), "accept_binder_open_confirm_fragment");
    }

    @Override
    public void onForceUpdate() {
        // Sends the user to the app store listing through the settings screen helper.
        SettingsFragment.reviewOnMarket(this);
    }

    @Override
    public void showCall(Call call) {
        // Both branches pass the call straight to openCall, including a null call.
        if (call != null) {
            ActivityLauncher.openCall(this, call, null);
        } else {
            ActivityLauncher.openCall(this, (Call) null, null);
        }

    }

    public void onOverlayToggled(boolean opened) {

    }

    /**
     * Used by the create_binder branch and by other screens to start a chat through this activity.
     * CLEAR_TOP closes activities above an existing MainActivity in the task. NEW_TASK is added
     * only for an Application context, which Android requires when starting an activity from
     * outside an activity. sequence must not be null because it is unboxed; only positive values
     * are stored.
     */
    public static Intent createPrivateChatIntent(Context context, InviteesVO invitees, Long sequence, boolean openDirectly) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.belrazo.action.CREATE_PRIVATE_CHAT");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putParcelable(InviteesVO.TAG, invitees);
        bundle.putBoolean("key_start_conversation_directly", openDirectly);
        intent.putExtras(bundle);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (sequence > 0) {
            intent.putExtra("category_sequence", sequence);
        }
        return intent;
    }

    @Override
    public void onInstallApk(String apkName) {
        this.apkName = apkName;
        downloadApk(apkName);
    }

    @Override
    public void showHighlightsBadge(boolean show) {
        Log.i(TAG, "showHighlightsBadge: show = {}", show);
        if (show) {
            if (highlightsBadge != null) {
                highlightsBadge.setVisible(true);
            }
        } else {
            if (highlightsBadge != null) {
                highlightsBadge.setVisible(false);
            }
        }
    }

    @Override
    public void joinContactOrg(UserInfo contact) {
        // In debug mode the join is skipped, because onResume starts the join from the stored
        // debug values instead.
        if (!BinderSdkManager.isDebugMode()) {
            InviteLauncher.joinBusinessOrg(this, contact.getOrgId(), contact.getOrgName());
        }
    }

    @Override
    public void showInvitation(UserBoard binder) {
        if (binder == null) {
            MXAlertDialog.show(this, getResources().getString(R.string.Something_went_wrong_Please_try_again), R.string.OK, null);
        } else {
            if (binder.getStatus() == 0) { // 已经接受邀请
                AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(this);
                String msg = String.format(getResources().getString(R.string.already_accepted_invitation));
                builder.setMessage(msg);
                builder.setPositiveButton(R.string.OK);
                super.showDialog(builder.build(), "access_join_binder");
            } else {
                AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(this);
                ChannelVo channel = new ChannelVo();
                channel.applyEntity(binder);
                String msg;
                // Conversations are named by their feed label; other binders by their name. Both
                // are wrapped in quotes.
                if (binder.isConversation()) {
                    msg = String.format(getResources().getString(R.string.Your_are_invited_to_x),
                            "\"" + FeedMessages.getItemLabel(binder) + "\"");
                } else {
                    msg = String.format(getResources().getString(R.string.Your_are_invited_to_x),
                            "\"" + binder.getName() + "\"");
                }
                builder.setMessage(msg);
                builder.setPositiveButton(R.string.Accept, this);
                builder.setNegativeButton(R.string.Decline, this);
                Bundle args = new Bundle();
                args.putParcelable("UserBinderVO", Parcels.wrap(channel));
                builder.setArguments(args);
                super.showDialog(builder.build(), "access_join_binder");
            }
        }
    }

    public static Intent createSearchedBinderIntent(Context context, UserBoard binder, String binderId, int tabIndex, Feed feed, TodoItem3 todo) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.belrazo.action.OPEN_SEARCHED_BINDER");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("searched_binder_id", binderId);
        intent.putExtra("searched_binder_tab", tabIndex);

        Bundle bundle = new Bundle();
        if (binder != null) {
            ChannelVo channelVO = new ChannelVo();
            channelVO.applyEntity(binder);
            bundle.putParcelable("searched_binder_vo", Parcels.wrap(channelVO));
        }

        if (feed != null) {
            FolderVo folderVO = new FolderVo();
            folderVO.applyEntity(feed);
            bundle.putParcelable("searched_feed_vo", Parcels.wrap(folderVO));
        }

        if (todo != null) {
            ReplyVo replyVO = new ReplyVo();
            replyVO.applyEntity(todo);
            bundle.putParcelable("searched_todo_vo", Parcels.wrap(replyVO));
        }

        intent.putExtras(bundle);
        return intent;
    }

    /**
     * A null-free minimal open intent: onNewIntent turns it into showBinderWithState with target
     * view 0, because no target key is set.
     */
    public static Intent createOpenBinderIntent(Context context, UserBoard binder) {
        Intent intent = new Intent(context, MainActivity.class);
        ChannelVo channel = new ChannelVo();
        channel.applyEntity(binder);
        intent.setAction("com.belrazo.action.OPEN_BINDER");
        intent.putExtra("UserBinderVO", Parcels.wrap(channel));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent createOpenBinderWithEntityIntent(Context context, UserBoard binder, BaseEntity entity) {
        Intent intent = new Intent(context, MainActivity.class);
        ChannelVo channel = new ChannelVo();
        channel.applyEntity(binder);
        intent.setAction("com.belrazo.action.OPEN_BINDER");
        intent.putExtra("UserBinderVO", Parcels.wrap(channel));
        if (entity instanceof Feed) {
            intent.putExtra("sequence_type", "feed");
            intent.putExtra("entity_sequence", ((Feed) entity).getFeedSequence());
        } else if (entity instanceof TodoItem3) {
            intent.putExtra("sequence_type", "todo");
            intent.putExtra("entity_sequence", ((TodoItem3) entity).getSequence());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createForwardIntent(Context context, Intent sourceIntent) {
        // With a source intent, its action and extras are kept and only the target class changes;
        // without one, a bare intent to this activity is built.
        Intent intent = null;
        if (sourceIntent == null) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(sourceIntent);
            intent.setClass(context, MainActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onAction(String version, Bundle args) {
        // UserBinderVO is taken out of args before they are passed on, so the binder screen
        // receives only the remaining options. When no channel or board can be recovered, the
        // presenter resolves the first argument as the binder to open.
        if (args.containsKey("UserBinderVO")) {
            Parcelable parcel = args.getParcelable("UserBinderVO");
            args.remove("UserBinderVO");
            ChannelVo channel = Parcels.unwrap(parcel);
            if (channel != null) {
                UserBoard board = channel.toEntity();
                if (board != null) {
                    showBinderWithState(board, args);
                    return;
                }
            }
        }
        if (this.presenter != null) {
            this.presenter.openBinderByUrl(version, args);
        }
    }

    @Override
    public void showBinderWithState(UserBoard binder, Bundle args) {
        if (args == null) {
            Bundle targetArg = new Bundle();
            targetArg.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            openBinderOnHomeTab(binder, targetArg);
        } else {
            int target = args.getInt("@BELRAZO_BINDER_TARGET_VIEW@");
            switch (target) {
                case 1:
                    openBinderOnChatTab(binder, args);
                    break;

                case 2:
                    openBinderOnTab2(binder, args);
                    break;

                default:
                    openBinderOnHomeTab(binder, args);
                    break;
            }
        }
    }


    @Override
    public void showBinder(UserBoard binder) {
        ChannelVo channel = new ChannelVo();
        channel.applyEntity(binder);
        Navigator.navigateToUserBinder(this, channel.toEntity());
    }

    /**
     * Returns null and shows nothing when msg is null or empty. Otherwise the dialog is already
     * showing when it is returned; YES opens a new private chat with the given invitees, and NO
     * only closes it.
     */
    public static AlertDialog buildConfirmDialog(final Context context, String msg, final InviteesVO vo) {
        if (!TextUtils.isEmpty(msg)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MXAlertDialog);
            builder.setMessage(msg);
            builder.setPositiveButton(context.getString(R.string.YES), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Navigator.navigateToNewPrivateChat(context, vo);
                }
            });
            builder.setNegativeButton(context.getString(R.string.NO), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            return builder.show();
        }
        return null;
    }

    @Override
    public void onIncomingCall(Call call) {
        Log.i(TAG, "onIncomingCall: received a call");
        ActivityLauncher.openCall(this, call, null);
    }

    @Override
    public void openBoardDocument(Board board, Document2 document) {
        Bundle bundle = new Bundle();
        bundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
        openBinderOnHomeTab(board.getUserBoard(), bundle);
        ActivityLauncher.launchFile(this, board, document, null, null);
    }

    @Override
    public void showMeetKnock(final Bundle args, final List<Roster> rosters) {
        // Clears the intent before prompting, so that getIntent calls in showWaitingUsers and the
        // account-error logout no longer see the intent that led here.
        super.setIntent(null);
        String msg = String.format(BinderSdkManager.getLocalizedString(R.string.is_waiting_for_you_to_join_the_meet),
                args.getString("arg1"));
        MXAlertDialog.showConfirm(getApplicationContext(), BinderSdkManager.getLocalizedString(R.string.knock), msg, R.string.Join, R.string.Decline, new MXAlertDialog.AlertListener() {
            @Override
            public void onPositive() {
                // Opens the join screen in a stack activity with meet type 2, the meet id field
                // locked, and the session_key from args as the id; Decline denies the rosters
                // passed in.
                Bundle bundle = new Bundle();
                bundle.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
                bundle.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENABLE, false);
                bundle.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, args.getString("session_key"));
                NavigationUtils.startFragment(BinderSdkManager.getAppContext(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                        MeetJoinFragment.class.getName(), bundle, MeetJoinFragment.TAG);
            }

            @Override
            public void onNegative() {
                if (presenter != null) {
                    presenter.denyWaitingUsers(rosters);
                }
            }
        });
    }

    @Override
    public void onRemindLater() {
    }
}
