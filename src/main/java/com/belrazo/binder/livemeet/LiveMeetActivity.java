/*
 * Runs the live meeting screen: a ViewFlipper holds three panels (meet controls at child 0, shared
 * content at child 1, video at child 2), with header and footer bars and a chat overlay on top.
 * Meeting state is read from MeetSession.getMeetModel() on each call, not kept in a field. Events
 * from MeetEvents and BusManager reach the @Subscribe methods, which switch panels and refresh
 * buttons. onCreate must find the header, footer and buttons before it picks the first panel,
 * because the switch methods and updateVideoButton use those views. Leaving hands the displayed
 * panel index to MeetSession's floating window, and backToMeet returns with that index as the
 * "panel_id" extra.
 */
package com.belrazo.binder.livemeet;


import com.squareup.otto.Subscribe;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.ActionHooks;
import com.belrazo.binder.AppContext;
import com.belrazo.binder.BaseActivity;
import com.belrazo.binder.BusManager;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.dialog.AddPageDialog;
import com.belrazo.binder.event.BelrazoEvent;
import com.belrazo.binder.member.MemberFragment;
import com.belrazo.binder.model.AudioControl;
import com.belrazo.binder.model.AudioStatus;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.BoardPage;
import com.belrazo.binder.model.MeetModel;
import com.belrazo.binder.model.types.PageType;
import com.belrazo.binder.model.types.RecordState;
import com.belrazo.binder.more.MoreFragment;
import com.belrazo.binder.pageview.PageView;
import com.belrazo.binder.selector.BinderSelector;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.util.DeviceUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.util.FragmentViewUtils;
import com.belrazo.binder.util.MeetIdFormatter;
import com.belrazo.binder.util.RecordTimer;
import com.belrazo.binder.util.ViewSlider;
import com.belrazo.binder.widget.CheckableImageButton;
import com.belrazo.binder.widget.LoadingDialog;
import com.belrazo.mxvideo.IAVProvider;
import com.belrazo.mxvideo.util.MXCamerasUtil;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main activity to contain some fragments which are for live meet.
 */
public class LiveMeetActivity extends BaseActivity implements View.OnClickListener, AddPageDialog.Listener,
        VideoFragment.Listener, LiveChatFragment.Listener, PageView.Listener {

    private static final String TAG = LiveMeetActivity.class.getSimpleName();

    private static Logger log = LoggerFactory.getLogger(LiveMeetActivity.class);

    /**
     * Static, so every instance shares it. A fresh onCreate instantiates this class by name, so it
     * must be set before the first launch; a null class would make getName() throw.
     */
    private static Class<? extends SharingFragment> sharingFragmentClass;

    private MeetControlFragment meetControlFragment; // Fragment for meet controls

    private SharingFragment sharingFragment; // Fragment for document sharing or desktop sharing

    private ViewFlipper flipper; // Switch fragments

    private VideoFragment videoFragment; // Fragment for video

    private View headerView; // The group to contain the head part

    private View footerView; // The group to contain the foot part

    /**
     * Public and static, so it holds whatever the most recent instance wrote: 1000 from onResume
     * and 1001 from onPause. onResume skips the write when it is finishing or has no model.
     */
    public static int activityState; // Resume/pause state of the activity

    /**
     * Flipped by openLiveChat2 and cleared by onChatWindowClosed. While it is true, onBoardEvent
     * leaves the unread badge alone.
     */
    private boolean isChatShown;

    private LiveChatFragment liveChatFragment;

    private ImageButton participantsButton; // The button for selecting meet roster

    private ImageButton sharingButton; // The button for selecting sharing or not

    private ImageButton voiceButton; // The button for selecting audio

    private ImageButton videoButton; // The button for selecting video

    private ImageButton chatButton;

    private TextView callIdView;

    /**
     * Taken from the "floating_orientation" extra, and 0 when that extra is absent.
     * switchToFloating uses it to pick the exit animation: 0 to 7 each name a direction, and any
     * other value plays no custom animation.
     */
    private int floatingOrientation = 0;

    /**
     * Set true only at the end of a full onCreate, so onDestroy unregisters only listeners that
     * were registered.
     */
    private boolean isRegistered;

    private Animation recAnimation;

    private View infoPanel;

    /**
     * Built on the first showRecPanel call and then reused, so its dismiss listener, button
     * listeners and content view are attached only once.
     */
    net.londatiga.android.d infoPopup;

    StringBuilder buffer = new StringBuilder(8);

    /**
     * From the "meet_foreground_notification" extra. When it is true, a finishing onPause opens
     * the parent activity.
     */
    private boolean isForegroundNotification;

    /**
     * Kept so showAddPageDialog can replace the dialog and onActionSelected can dismiss it. After
     * recreation it is found again by the "add_page_dialog" tag.
     */
    private AddPageDialog addPageDialog;

    private TextView badgeView;

    /**
     * Applies only to activities created fresh after this call. A recreated activity takes the
     * fragment the fragment manager restored into R.id.sharing_container.
     */
    public static void setSharingFragmentClass(Class<? extends SharingFragment> fragmentCls) {
        sharingFragmentClass = fragmentCls;
    }

    public static Class<? extends SharingFragment> getSharingFragmentClass() {
        return sharingFragmentClass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);
        // Cleared before super.onCreate, so an early return for a missing model leaves onDestroy
        // skipping both unregister calls.
        isRegistered = false;
        super.onCreate(savedInstanceState);

        // Finish itself if the model is null
        MeetModel meetModel = MeetSession.getMeetModel();
        // Without a model the activity finishes at once. No views, fragments or registrations
        // below are set up, so every field stays null.
        if (meetModel == null) {
            log.error("onCreate(), model is null");
            super.finish();
            return;
        }

        // Runs only on a fresh start, not when the system recreates the activity from saved state.
        if (savedInstanceState == null) {
            AppContext.resetState();
        }

        // Set the content view and show action bar
        super.setContentView(R.layout.activity_live_meet);
        // Inflated with no parent because it is not part of the layout. showRecPanel later puts it
        // into infoPopup.
        infoPanel = super.getLayoutInflater().inflate(R.layout.meet_info_panel, null);
        recAnimation = AnimationUtils.loadAnimation(this, R.anim.rec_indication_anim);

        // Init the layout
        rootView = super.findViewById(R.id.MX_RootView);

        // Order matters. These calls find headerView, footerView and the buttons that the later
        // panel switch and updateVideoButton use; called afterwards, those would be null.
        initActionBar();
        initControlButtons();

        // Set the flipper to switch fragments
        flipper = (ViewFlipper) super.findViewById(R.id.flipper);

        // Find or init the fragments according to the saved instance state
        int panelId = resolvePanelId(getIntent(), savedInstanceState);
        // On a fresh start, each of the four fragments goes into its own container. The restore
        // branch looks them up by the same container ids, so ids and fragment types must stay
        // paired.
        if (savedInstanceState == null) {
            meetControlFragment = new MeetControlFragment();
            FragmentUtils.addFragment(getSupportFragmentManager(), meetControlFragment, null,
                    R.id.meet_control_container);

            // To create the sharing fragment
            sharingFragment = (SharingFragment) Fragment.instantiate(this,
                    getSharingFragmentClass().getName());
            // Show sharing panel if needed
            if (panelId == 1) {
                // Marked only when the resolved panel is sharing (1).
                sharingFragment.setShownOnStart(true);
            }
            FragmentUtils.addFragment(getSupportFragmentManager(), sharingFragment, null,
                    R.id.sharing_container);

            liveChatFragment = new LiveChatFragment();
            FragmentUtils
                    .addFragment(getSupportFragmentManager(), liveChatFragment, null, R.id.livechat_container);

            // Trace: with no sharing and video present, resolvePanelId returns 0. The flipper then
            // shows the control panel while the video fragment is still marked to show on start.
            videoFragment = new VideoFragment();
            // Show video panel if needed
            if (panelId == 2
                    || (panelId == 0 && meetModel
                            .hasVideo())) {
                videoFragment.setShownOnStart(true);
            }
            FragmentUtils.addFragment(getSupportFragmentManager(), videoFragment,
                    null, R.id.video_container);
        } else {
            // After recreation the fragment manager has already re-added the fragments. They are
            // looked up instead of added again, which would put a second copy in each container.
            meetControlFragment = (MeetControlFragment) FragmentUtils.findFragment(getSupportFragmentManager(),
                    R.id.meet_control_container);
            sharingFragment = (SharingFragment) FragmentUtils.findFragment(getSupportFragmentManager(),
                    R.id.sharing_container);
            liveChatFragment = (LiveChatFragment) FragmentUtils.findFragment(getSupportFragmentManager(),
                    R.id.livechat_container);
            videoFragment = (VideoFragment) FragmentUtils.findFragment(getSupportFragmentManager(),
                    R.id.video_container);

            // Unlike the fresh start, panel 0 with video does not mark the video fragment here.
            if (panelId == 1) {
                sharingFragment.setShownOnStart(true);
            } else if (panelId == 2) {
                videoFragment.setShownOnStart(true);
            }

            // A dialog the fragment manager restored would still point at the old activity;
            // setting the listener again routes its choices to onActionSelected on this instance.
            addPageDialog = (AddPageDialog) FragmentUtils
                    .findFragmentByTag(super.getSupportFragmentManager(), "add_page_dialog");
            if (addPageDialog != null) {
                addPageDialog.setListener(this);
            }
        }

        // Done after both branches, so new and restored fragments alike report to this instance.
        if (liveChatFragment != null) {
            liveChatFragment.setListener(this);
        }
        if (sharingFragment != null) {
            sharingFragment.setPageViewListener((PageView.Listener) this);
        }

        // Show fragment according to the panel id
        showPanelAccordingTo2(panelId);
        // Register self as a listener and receive events
        MeetEvents.register(this);

        // Register EventBus listener
        BusManager.getInstance().register(this);
        // Read after the first panel switch. Both values matter only later: floatingOrientation in
        // switchToFloating and isForegroundNotification in onPause.
        Intent intent = super.getIntent();
        if (intent != null) {
            floatingOrientation = intent.getIntExtra(
                    "floating_orientation", 0);
            isForegroundNotification = intent.getBooleanExtra(
                    "meet_foreground_notification", false);
        }

        isRegistered = true;

        // The chat holder itself takes clicks. A tap on it reaches onClick and closes chat through
        // onChatWindowClosed.
        View livechatHolder = super.findViewById(R.id.livechat_holder);
        livechatHolder.setOnClickListener(this);
    }

    /**
     * Picks the panel to show at start: saved state first, then the intent extra, then a default
     * worked out from the model. Examples: no extra and the model is sharing pages gives -1, then
     * 1; a restored 2 with no video becomes 0 and then goes through the model rules.
     */
    private int resolvePanelId(Intent intent, Bundle savedInstanceState) {
        int panelId = 0;
        // To get the current panel ID: saved instance > argument > default
        if (savedInstanceState != null) {
            // getInt gives 0 when the key is missing. The intent default of -1 marks "not
            // specified".
            panelId = savedInstanceState.getInt("panel_id");
        } else if (intent != null) {
            panelId = intent.getIntExtra("panel_id", -1);
        }
        // If no video, just change to meet control
        MeetModel meetModel = MeetSession.getMeetModel();
        // A video panel asked for without video drops to 0, so the model rules below choose again.
        if (panelId == 2 && meetModel != null
                && !meetModel.hasVideo()) {
            panelId = 0;
        }
        // Only 0 and -1 are re-decided; a caller's 1, or 2 with video, is kept. Trace: sharing
        // pages gives 1; other sharing gives 1 if this user can't share, 2 if there is video, else
        // 0; no sharing gives 0. With a null model, -1 stays, and showPanelAccordingTo2 leaves the
        // flipper as it is.
        if (meetModel != null && (panelId == 0
        /* meet control panel */|| panelId == -1 /* not specified */)) {
            // At first priority: if sharing pages, show sharing page
            if (meetModel.isSharingPages()) {
                panelId = 1;
            } else if (meetModel.hasSharing()) {
                if (!meetModel.canShare()) {
                    panelId = 1;
                } else if (meetModel.hasVideo()) {
                    panelId = 2;
                } else {
                    panelId = 0;
                }
            } else {
                panelId = 0;
            }
        }

        return panelId;
    }

    /**
     * Runs on every return to the foreground, so each step below repeats: screen wake lock, audio
     * join, pending action and video restart.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Get the meet model
        MeetModel meetModel = MeetSession.getMeetModel();
        // Returns before activityState is set, so a finishing or model-less instance keeps the
        // earlier value.
        if (super.isFinishing()
        /* Finishing */|| meetModel == null /* Invalid */) {
            return;
        }
        // Set the state
        activityState = 1000;

        // Keep the screen on
        keepScreenOn();

        // Enforce to use the voice call mode
        if (MeetSession.getAudioControl() != null && MeetSession.getAudioControl().isVoipJoined()) {
            // With VoIP joined, the hardware volume keys change the voice-call stream.
            this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
        // Join audio if not joined yet
        if (!meetModel.isAudioJoined()) {
            // Asks to join again on each resume while audio is not joined. onAudioOptionSelected's
            // join passes false instead.
            meetModel.joinAudio(true);
        }
        // Pending actions run after the audio join request, on every resume until the model
        // reports none.
        if (meetModel.hasPendingAction()) {
            meetModel.processPendingAction();
        }

        // In video mode, video restarts on each resume. The panel switches to video only when no
        // sharing is active, so a visible sharing panel stays.
        if (meetModel.isInVideoMode()) {
            // Start showing video
            if (videoFragment != null) {
                videoFragment.startVideo();
            }
            // Show the video panel unless sharing
            if (!meetModel.isSharingActive()) {
                switchToVideoPanel();
            }
        }
    }

    @Override
    protected void onPause() {
        // The wake-lock flag is cleared on every pause, not only when finishing; onResume sets it
        // again.
        super.onPause();

        // Set the state flag
        activityState = 1001;
        // Allow screen off
        allowScreenOff();
        // Only a finishing pause leaves the meeting screen for good: it may open the parent
        // activity, and it always calls ShareManager.quit().
        if (super.isFinishing()) {
            if (isForegroundNotification) {
                // Start the parent activity
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // NavUtils.shouldUpRecreateTask is true when the parent belongs to another task.
                // In that case, or when this is the task root, a fresh back stack is built;
                // otherwise the activity navigates up within the current task.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)
                        || super.isTaskRoot()) {
                    // Create a new task stack, add the parent to the task stack
                    TaskStackBuilder.create(this)
                            .b(upIntent).startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
            }
            // To quit the share manager
            ShareManager.getInstance().quit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the flipper child index as "panel_id", which resolvePanelId reads back. This
        // works only while child indices equal panel ids (0 control, 1 sharing, 2 video).
        outState.putInt("panel_id", flipper.getDisplayedChild());
    }

    @Override
    protected void onDestroy() {
        MeetSession.log("onDestroy()");
        // Runs before super.onDestroy while flipper still shows the current panel, because
        // switchToFloating passes that index to the floating window.
        if (super.isFinishing() && MeetSession.isInMeet()) {
            // If user finish the activity, we need to switch to the floating
            switchToFloating(false);
        }
        super.onDestroy();
        // The isRegistered guard makes this happen once, and never for an instance that returned
        // early from onCreate.
        if (isRegistered) {
            MeetEvents.unregister(this);
            BusManager.getInstance().unregister(this);
            isRegistered = false;
        }

        // Hides any keyboard left open by chat or page editing when the screen is destroyed.
        DeviceUtils.hideKeyboard(this, getWindow().getDecorView());
    }

    /**
     * Closes chat from outside openLiveChat2, such as a tap on the holder or a LiveChatFragment
     * callback. It only hides, unlike openLiveChat2, which toggles.
     */
    public void onChatWindowClosed(View animationTarget) {
        isChatShown = false;
        View livechatHolder = super.findViewById(R.id.livechat_holder);
        if (livechatHolder != null) {
            livechatHolder.setVisibility(View.GONE);
            DeviceUtils.hideKeyboard(this, livechatHolder);
        }
        // To hide soft keyboard if the sharing panel is on
        if (sharingFragment != null) {
            sharingFragment.hideSoftKeyboard();
        }
    }

    /**
     * Hides only the sharing fragment's view; the flipper keeps its displayed child.
     */
    @Override
    public void hideSharingPanel() {
        FragmentViewUtils.setVisibility(sharingFragment, View.GONE);
    }

    /**
     * Called by event bus and then to process the share state.
     *
     * @param event The share event
     */
    @Subscribe
    public void onProcessMeetShareEvent(final MeetEvents.ShareEvent event) {
        // Get the meet model
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel == null) {
            return;
        }

        // Event types come from MeetEvents. Unknown types are ignored, and the model is re-read so
        // a meeting that has ended is skipped.
        switch (event.getType()) {
            // Both types do the same thing: a user who can't share and isn't already on the
            // sharing panel is moved there.
            case 514:
            case 517: {
                // Switch to others' sharing
                if (!meetModel.canShare() && !isSharingPanelShown()) {
                    switchToLiveSharing2();
                }
            }
            break;

            // Video goes first when the model has it. Otherwise the sharing fragment is told
            // another screen is shared, then the control panel is shown.
            case 518: {
                // Enter the video panel if there is video, otherwise switch to the meet panel
                if (meetModel.hasVideo()) {
                    switchToVideoPanel();
                } else {
                    if (sharingFragment != null) {
                        sharingFragment.onOtherScreenShared();
                    }
                    switchToMeetControl2();
                }
            }
            break;

            // event.data must be a non-null Boolean here; null would fail on unboxing. True sends
            // the meeting to the floating window and closes this screen; false shows the sharing
            // panel.
            case 519: {
                if ((Boolean) event.data) {
                    switchToFloating(true);
                    finish();
                } else {
                    switchToLiveSharing2();
                }
            }
            break;

            case 520: {
                // Switch to meet if necessary
                if (!meetModel.isSharingActive()) {
                    // Switch to video first if there is video
                    if (meetModel.hasVideo()) {
                        // Changes panel only when no sharing is left: video if there is any, else
                        // meet control.
                        switchToVideoPanel();
                    } else {
                        // Switch to meet control
                        switchToMeetControl2();
                    }
                }
                // Toast hint if sharing it
                if (meetModel.canShare()) {
                    // The toast shows whenever this user can share, whether or not the panel
                    // changed above.
                    NavigationUtils.showToast(this, getString(R.string.You_stopped_sharing));
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Type 257 closes the screen through onMeetEnded2, and type 261 opens the binder picker; any
     * other type is ignored.
     */
    @Subscribe
    public void onMeetSelfEvent(MeetEvents.SelfEvent event) {
        // Process the meet event list
        switch (event.getType()) {
            case 257:
                onMeetEnded2();
                break;
            case 261:
                openBinderPicker();
                break;
            default:
                break;
        }
    }

    /**
     * Roster events update the bottom bar and the panel. Types 1029 and 1033 carry data that must
     * match the cast below.
     */
    @Subscribe
    public void onRosterEvent(MeetEvents.RosterEvent event) {
        int eventType = event.getType();
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel == null) {
            log.error("onRosterEvent(), meetModel is null");
            return;
        }
        switch (eventType) {
            // Re-reads canEndMeet, so the label can change between End and Leave mid-meeting.
            case 1026:
                // Update the leave button
                initLeaveButton();
                break;
            // Shows or hides the sharing button to match whether this user can currently share.
            case 1028:
                if (meetModel.canShare()) {
                    sharingButton.setVisibility(View.VISIBLE);
                } else {
                    sharingButton.setVisibility(View.GONE);
                }
                break;
            // Data is an AudioStatus.Status; null is allowed and shows the audio-off icon.
            case 1029:
                onMyAudioStatusChange2((AudioStatus.Status) event.data);
                break;
            // Nothing happens here without a video fragment, including the video button refresh.
            case 1030:
                if (videoFragment != null) {
                    // Start showing video
                    videoFragment.startVideo();
                    // Try to switch to the video view in the control mode if video is on
                    if (!meetModel.isSharingActive()) {
                        switchToVideoPanel();
                    } else {
                        // The presenter of a screen share switches to video and exits the switch
                        // at once with break, so updateVideoButton is skipped on this path.
                        if (meetModel.isSharingScreen() && MeetSession.isPresenter()) {
                            switchToVideoPanel();
                            break;
                        } else {
                            // Other sharing cases keep the sharing panel and mark sharing active.
                            sharingFragment.setSharingActive(true);
                        }
                    }
                    updateVideoButton();
                }
                break;
            // Video stops, and the panel drops to meet control only when nothing is being shared.
            case 1031:
                if (videoFragment != null) {
                    // To stop viewing video
                    videoFragment.stopVideo();
                    // Switch to the control panel if it is not sharing
                    if (!meetModel.isSharingActive()) {
                        switchToMeetControl2();
                    }
                    updateVideoButton();
                }
                break;
            // Only refreshes the video button icon; the panel is left as it is.
            case 1032:
                if (videoButton != null) {
                    updateVideoButton();
                }
                break;
            case 1033:
                // The data must be a non-null Boolean. Only a user who is not host is moved:
                // sharing pages, or sharing they can't take part in, shows the sharing panel;
                // other cases show meet control.
                boolean isHost = (Boolean) event.data;
                if (!isHost) {
                    if (meetModel.isSharingPages()) {
                        switchToLiveSharing2();
                    } else if (meetModel.hasSharing()) {
                        if (meetModel.canShare()) {
                            switchToMeetControl2();
                        } else {
                            switchToLiveSharing2();
                        }
                    } else {
                        // switch to meet panel
                        switchToMeetControl2();
                    }
                }
                // Runs for host and non-host alike.
                updateVideoButton();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onRecordEvent(MeetEvents.RecordEvent event) {
        int eventType = event.getType();
        if (eventType == 1281) {
            // Only type 1281 is handled, and its data must be a RecordState.
            RecordState recordState = (RecordState) event.getData();
            updateRecIndication(recordState);
        }
    }

    /**
     * Update recording indication on action bar
     *
     * @param recordState The record status
     */
    private void updateRecIndication(RecordState recordState) {
        // Does nothing before initActionBar sets headerView. The indicator shows only for
        // RECORDING_STARTED and RECORDING_RESUMED; any other state, null included, leaves it
        // hidden.
        if (headerView != null) {
            View recIndication = headerView.findViewById(R.id.iv_rec_indication);
            recIndication.setVisibility(View.GONE);
            if (recordState == RecordState.RECORDING_STARTED
                    || recordState == RecordState.RECORDING_RESUMED) {
                recIndication.setVisibility(View.VISIBLE);
            } else if (recordState == RecordState.RECORDING_PAUSED) {
                recIndication.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void onBoardEvent(MeetEvents.BoardEvent event) {
        int eventType = event.getType();
        // Type 778 refreshes the badge only while chat is closed; an open chat keeps the badge at
        // the 0 openLiveChat2 set. With no model the badge is cleared.
        if (eventType == 778 && !isChatShown) {
            MeetModel meetModel = MeetSession.getMeetModel();
            if (meetModel != null) {
                updateChatBadge(meetModel.getUnreadChatCount());
            } else {
                updateChatBadge(0);
            }
        }
    }

    // Open binder/file picker activity
    private void openBinderPicker() {
        // Skipped while finishing, so no picker opens on top of a closing meeting.
        if (super.isFinishing()) {
            return;
        }

        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel != null) {
            // Settings read by the fragment opened below: it offers to create a binder, hides the
            // current one, lists only folders, and uses the "action_save" action.
            Bundle args = new Bundle();
            args.putBoolean("show_create_binder", true);
            args.putBoolean("show_current_binder", false);
            args.putBoolean("only_show_folders", true);
            args.putString("action_type",
                    "action_save");

            Board currentBinder = (Board) meetModel.getBinder();
            // Set on the BinderSelector singleton before the picker starts, so the picker finds
            // the meeting's binder there.
            BinderSelector.getInstance().setCurrentBinder(currentBinder);

            NavigationUtils.startFragment(this, MXStackActivity.class,
                    MemberFragment.class.getName(), args);
        }
    }

    /**
     * Start meet panel
     *
     * @param ctx The context
     */
    public static void startLiveMeet(Context ctx) {
        MeetSession.log("LiveMeetActivity::startLiveMeet()");
        if (ctx != null) {
            Intent intent = new Intent(ctx, LiveMeetActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets ctx be a non-activity context, such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            MeetSession.log("LiveMeetActivity::startLiveMeet() end");
        }
    }

    /**
     * Join current live meet which is not host
     *
     * @param ctx The context
     * @return true if starting to join a meet, false if getting error
     */
    public static boolean joinLiveMeet(Context ctx) {
        MeetSession.log("LiveMeetActivity::joinLiveMeet()");
        boolean isHost = false;
        if (ctx != null) {
            Intent intent = new Intent(ctx, LiveMeetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The "liveshare_mode" extra is always false here.
            intent.putExtra("liveshare_mode", isHost);
            ctx.startActivity(intent);
            MeetSession.log("LiveMeetActivity::joinLiveMeet() end");
            // Returns false only when ctx is null; a failure inside startActivity is not caught
            // here.
            return true;
        }
        return false;
    }

    /**
     * Try to get back to the meet activity
     *
     * @param context    The activity context itself
     * @param prevPanelId The panel ID before switching to the floating
     */
    public static void backToMeet(Activity context, int prevPanelId,
                                  int floatingOrientation) {
        if (context != null) {
            MeetSession.log("LiveMeetActivity::backToMeet(), prevPanelID = "
                    + prevPanelId + ", orientation = " + floatingOrientation);
            Intent intent = new Intent(context, LiveMeetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // "panel_id" is the panel to restore and is read by resolvePanelId;
            // "floating_orientation" picks the exit animation the next time the meeting leaves for
            // the floating window.
            intent.putExtra("panel_id", prevPanelId);
            intent.putExtra("floating_orientation",
                    floatingOrientation);
            context.startActivity(intent);

            // The enter animation zooms in from the same direction that switchToFloating zooms out
            // to for that value (for example 2 in from west, out to west). Values outside 0–7 keep
            // the default transition.
            switch (floatingOrientation) {
                case 0:
                    context.overridePendingTransition(R.anim.zoom_in_from_north_east, 0);
                    break;
                case 1:
                    context.overridePendingTransition(R.anim.zoom_in_from_north_west, 0);
                    break;
                case 2:
                    context.overridePendingTransition(R.anim.zoom_in_from_west, 0);
                    break;
                case 3:
                    context.overridePendingTransition(R.anim.zoom_in_from_south_west, 0);
                    break;
                case 4:
                    context.overridePendingTransition(R.anim.zoom_in_from_south_east, 0);
                    break;
                case 5:
                    context.overridePendingTransition(R.anim.zoom_in_from_east, 0);
                    break;
                case 6:
                    context.overridePendingTransition(R.anim.zoom_in_from_south, 0);
                    break;
                case 7:
                    context.overridePendingTransition(R.anim.zoom_in_from_north, 0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The exit button's result is not handled here; the screen closes only when a later event
        // arrives, such as SelfEvent 257.
        if (R.id.btn_exit == viewId) {
            MeetSession.exitMeet((MeetSession.Listener) null);
        } else if (R.id.btn_sharing == viewId) {
            // A selected sharing button means sharing is on, so the tap offers stop options;
            // otherwise it offers ways to start.
            if (sharingButton.isSelected()) {
                onShareButtonClicked(sharingButton);
            } else {
                showShareOptions2(view);
            }
        } else if (R.id.btn_plist == viewId) {
            openParticipantList();
        } else if (R.id.btn_livechat == viewId) {
            openLiveChat2();
        } else if (R.id.btn_switch_to_floating == viewId) {
            // finish() comes first; switchToFloating then runs while flipper still shows the
            // current panel, so the floating window opens on that panel.
            super.finish();
            switchToFloating(false);
        } else if (R.id.btn_voice == viewId) {
            showAudioOptions2(view);
        } else if (R.id.tv_call_id == viewId) {
            showRecPanel(view);
        } else if (R.id.btn_video == viewId) {
            onVideoClicked(view);
        } else if (R.id.livechat_holder == viewId) {
            onChatWindowClosed(view);
        }
    }

    /**
     * When neither pages nor a screen is shared, the tap does nothing.
     */
    private void onShareButtonClicked(View view) {
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel != null) {
            if (meetModel.isSharingPages()) {
                showStopOrAddOptions(view);
            } else if (meetModel.isSharingScreen()) {
                showStopSharingOptions(view);
            }
        }
    }

    /**
     * Offers one action, id 15, which onStopSharingOption handles. Both branches get the same list
     * and a listener holding this activity and the anchor view.
     */
    private void showStopSharingOptions(View view) {
        ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        actions.add(new ActionItem(15,
                R.string.Stop_Sharing));
        // Tablets get a PopupMenu anchored to the tapped view. Each item's id is added into the
        // menu so the click listener can tell the items apart.
        if (DeviceUtils.isTablet(AppContext.getContext())) {
            PopupMenu menu = new PopupMenu(this, view);
            // Must initialize all items here!
            for (int i = 0; i < actions.size(); ++i) {
                ActionItem action = actions.get(i);
                menu.getMenu().add(Menu.NONE, action.c(),
                        Menu.NONE, action.f());
            }
            menu.setOnMenuItemClickListener(new StopSharingMenuListener(this, view));
            menu.show();
        } else {
            com.b.a.a_2.c builder = com.b.a.a_2.a(this,
                    getSupportFragmentManager());
            builder.a(AppContext
                    .getString(R.string.Cancel));
            builder.a(true);
            builder.a(new StopSharingCancelListener(this, view));
            builder.a(actions);
            builder.b();
        }
    }

    /**
     * Ids 14 (add file) and 13 (stop) must match the cases in onShareOptionClicked.
     */
    private void showStopOrAddOptions(View view) {
        ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        actions.add(new ActionItem(14,
                R.string.Add_File));
        actions.add(new ActionItem(13,
                R.string.Stop_Sharing));
        if (DeviceUtils.isTablet(AppContext.getContext())) {
            PopupMenu menu = new PopupMenu(this, view);
            // Must initialize all items here!
            for (int i = 0; i < actions.size(); ++i) {
                ActionItem action = actions.get(i);
                menu.getMenu().add(Menu.NONE, action.c(),
                        Menu.NONE, action.f());
            }
            menu.setOnMenuItemClickListener(new AddStopMenuListener(this, view));
            menu.show();
        } else {
            com.b.a.a_2.c builder = com.b.a.a_2.a(this,
                    getSupportFragmentManager());
            builder.a(AppContext
                    .getString(R.string.Cancel));
            builder.a(true);
            builder.a(new AddStopCancelListener(this, view));
            builder.a(actions);
            builder.b();
        }
    }

    /**
     * Only id 15 stops sharing; any other id is ignored.
     */
    private void onStopSharingOption(View view, int actionId) {
        switch (actionId) {
            case 15:
                stopSharing2();
                break;
            default:
                break;
        }
    }

    /**
     * Package-private and final, so helper listener classes in this package can call back into it.
     */
    final void onShareOptionClicked(View view, int actionId) {
        switch (actionId) {
            case 13:
                stopSharing2();
                break;
            case 14:
                showAddPageDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The sharing button is unselected even when the model is missing. The panel changes to meet
     * control only when the model's share panel type equals 10000.
     */
    private void stopSharing2() {
        MeetSession.log("LiveMeetActivity::stopSharing()");
        // To change the button state
        sharingButton.setSelected(false);
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel == null) {
            return;
        }
        // Check the panel if it is needed to switch to the different panel
        if (meetModel.getSharePanelType() == 10000) {
            switchToMeetControl2();
        }
    }

    /**
     * True only while the flipper shows child 1, the sharing panel.
     */
    private boolean isSharingPanelShown() {
        boolean isSharing = false;
        if (flipper.getDisplayedChild() == 1) {
            isSharing = true;
        }
        return isSharing;
    }

    /**
     * Both branches offer id 3 (share pages) and id 4 (share screen), which handleShareOption
     * handles.
     */
    private void showShareOptions2(final View view) {
        if (DeviceUtils.isTablet(AppContext.getContext())) {
            MeetSession.log("LiveMeetActivity::showShareOptions(), on tablet");
            List<ActionItem> items = new ArrayList<ActionItem>();
            items.add(new ActionItem(3,
                    R.string.Share_Pages));
            items.add(new ActionItem(4,
                    R.string.Share_Screen));
            final net.londatiga.android.d popupWindow = new net.londatiga.android.d(this, 1);
            popupWindow.a(items);
            popupWindow.a(new ShareTabletListener(this));
            popupWindow.c(view);
        } else {
            MeetSession.log("LiveMeetActivity::showShareOptions(), on handset");
            ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
            actions.add(new ActionItem(3,
                    R.string.Share_Pages));
            actions.add(new ActionItem(4,
                    R.string.Share_Screen));

            com.b.a.a_2.c builder = com.b.a.a_2.a(this,
                    getSupportFragmentManager());
            builder.a(AppContext
                    .getString(R.string.Cancel));
            builder.a(true);
            builder.a(new ShareHandsetListener(this));
            builder.a(actions);
            builder.b();
        }
    }

    /**
     * Switches to the sharing panel even when there is no model to start sharing on.
     */
    private void sharePage(BoardPage page) {
        // Start sharing
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel != null) {
            meetModel.startPageSharing(page);
        }
        // Switch to the sharing panel
        switchToLiveSharing2();
    }

    private void handleShareOption(int actionId) {
        MeetSession.log("LiveMeetActivity::onShareOptionItemClick(), actionId = " + actionId);
        switch (actionId) {
            // Id 3 shares the current page when there is one. The add-page dialog opens in both
            // cases.
            case 3: {
                // Share the current page if any, then offer to add a page
                BoardPage page = ShareManager.getInstance().getCurrentPage();
                if (page != null) {
                    sharePage(page);
                }
                showAddPageDialog();
            }
            break;
            // Id 4 starts screen sharing; the button is selected only when startScreenSharing
            // returns true, so a failed start leaves it as it was.
            case 4: {
                MeetModel meetModel = MeetSession.getMeetModel();
                // If started, to update the button state
                if (meetModel != null && meetModel.startScreenSharing(true)) {
                    sharingButton.setSelected(true);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onActionSelected(int id, View view, Bundle args) {
        // Without a sharing fragment the choice is dropped and the dialog is not dismissed.
        // Otherwise the dialog closes before the chosen action runs.
        if (sharingFragment != null) {
            if (addPageDialog != null) {
                // Dismiss the dialog
                addPageDialog.dismiss();
            }
            // Ids come from AddPageDialog; any id not listed is ignored.
            switch (id) {
                case 0:
                    sharingFragment.addFile();
                    break;
                case 1:
                    sharingFragment.addPhoto();
                    break;
                case 2:
                    sharingFragment.takePhoto();
                    break;
                case 5:
                    sharingFragment.addScreenshot();
                    break;
                case 6:
                    sharingFragment.addBlankPage();
                    break;
                case 7:
                    sharingFragment.addFromBinder();
                    break;
                case 8:
                    sharingFragment.addWebPage();
                    break;
                case 9:
                    sharingFragment.addFromCloud();
                    break;
                case 10:
                    sharingFragment.addLocation();
                    break;
                case 11: {
                    // A custom listener from ActionHooks replaces the default. It gets a new View
                    // that is not attached to any layout; without a listener, MoreFragment opens.
                    View.OnClickListener listener = ActionHooks.getInstance().getCustomActionListener();
                    if (listener != null) {
                        listener.onClick(new View(this));
                    } else {
                        NavigationUtils.startFragment(this,
                                MXStackActivity.class, MoreFragment.class.getName(), null);
                    }
                    break;
                }
                case 12:
                    sharingFragment.addWhiteboard();
                    break;
                case 13:
                    sharingFragment.scanDocument();
                    break;
                case 14:
                    sharingFragment.recordAudio();
                    break;
                case 15:
                    sharingFragment.recordVideo();
                    break;
                default:
                    break;
            }
        }
    }

    private void showAddPageDialog() {
        FragmentManager fm = super.getSupportFragmentManager();
        // An earlier dialog is removed by its tag before a new one is shown under the same tag, so
        // at most one stays in the fragment manager.
        if (addPageDialog != null) {
            // Always try to remove previous one and show a new one
            FragmentUtils.removeFragment(fm,
                    "add_page_dialog");
            addPageDialog = null;
        }
        addPageDialog = AddPageDialog.newInstance(this, true);
        addPageDialog.show(fm, "add_page_dialog");
    }

    /**
     * Ids 0, 1 and 2 match flipper children; any other id, such as -1, leaves the flipper as it
     * is. The video button is refreshed in every case.
     */
    private void showPanelAccordingTo2(int panelId) {
        MeetSession.log("LiveMeetActivity::showPanelAccordingTo(), panelID = " + panelId);
        switch (panelId) {
            case 0:
                switchToMeetControl2();
                break;
            case 1:
                switchToLiveSharing2();
                break;
            case 2:
                switchToVideoPanel();
                break;
            default:
                break;
        }
        updateVideoButton();
    }

    /**
     * Needs initControlButtons to have set videoButton. A missing model shows the "off" icon.
     */
    private void updateVideoButton() {
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel != null && meetModel.isMyVideoOn()) {
            videoButton.setImageResource(R.drawable.meet_video_enabled);
        } else {
            videoButton.setImageResource(R.drawable.meet_video);
        }
    }

    /**
     * Assumes sharingFragment is set; onCreate creates or restores it before the first switch.
     */
    private void switchToLiveSharing2() {
        MeetSession.log("LiveMeetActivity::switchToLiveSharing()");
        if (participantsButton != null) {
            participantsButton.setSelected(false);
        }
        if (sharingButton != null) {
            sharingButton.setSelected(true);
        }
        // setDisplayedChild is called only when the index changes, so the flipper is not reset to
        // the same child.
        if (flipper != null
                && flipper.getDisplayedChild() != 1) {
            flipper.setDisplayedChild(1);
        }
        // Unlike the other two switches, the header and footer keep their current visibility.
        sharingFragment.setSharingActive(true);
    }

    /**
     * Sharing is marked inactive first, so the sharing fragment stops acting as the shown panel.
     */
    private void switchToVideoPanel() {
        MeetSession.log("LiveMeetActivity::switchToVideoPanel");
        if (sharingFragment != null) {
            sharingFragment.setSharingActive(false);
        }
        // videoFragment.onPanelShown runs even when the flipper was already on child 2. The header
        // and footer slide away to give the video the full screen.
        if (flipper != null) {
            
            if (flipper.getDisplayedChild() != 2) {
                flipper.setDisplayedChild(2);
            }
            if (videoFragment != null) {
                videoFragment.onPanelShown();
            }
            setHeaderVisible(false);
        }
        // Reset the video window mode
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel != null) {
            // Puts the video window back in normal mode each time this panel is entered.
            meetModel.setVideoWindowMode(IAVProvider.E_AVVideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    // To initialize the action bar and update display of all elements
    private void initActionBar() {
        // Does nothing without a model, so headerView stays null and updateRecIndication and the
        // header slides skip or fail.
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel == null) {
            // Skip building view
            return;
        }
        // Initialize all views
        headerView = super.findViewById(R.id.action_bar_header);
        // To init leave button
        initLeaveButton();
        // Switch to floating
        ImageButton switchToFloating = (ImageButton) super.findViewById(R.id.btn_switch_to_floating);
        switchToFloating.setOnClickListener(this);
        // Call in
        callIdView = (TextView) super.findViewById(R.id.tv_call_id);
        callIdView.setOnClickListener(this);
        // The meeting id is shown through MeetIdFormatter. A tap on it opens the info popup in
        // showRecPanel.
        callIdView.setText(MeetIdFormatter.format(meetModel.getMeetId()));
        // Recording
        updateRecIndication(meetModel.getRecordState());
    }

    private void initLeaveButton() {
        // Leave meet button
        Button btnExit = (Button) super.findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(this);
        // Reads the model directly, so it relies on callers (initActionBar and onRosterEvent)
        // having checked for one.
        if (MeetSession.getMeetModel().canEndMeet()) {
            // End meet
            btnExit.setText(getString(R.string.End));
        } else {
            // Leave meet
            btnExit.setText(getString(R.string.Leave));
        }
    }

    /**
     * Finds the footer buttons and sets their first state from the model; the model-less path
     * leaves every button field null.
     */
    private void initControlButtons() {
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel == null) {
            // Skip building view
            return;
        }
        // Create bottom controller
        footerView = super.findViewById(R.id.action_bar_footer);
        // Voice
        voiceButton = (ImageButton) super.findViewById(R.id.btn_voice);
        voiceButton.setOnClickListener(this);
        // Runs after voiceButton is set, because onMyAudioStatusChange2 returns early while it is
        // null.
        onMyAudioStatusChange2(meetModel.getMyAudioStatus());
        // Switch to video
        videoButton = (ImageButton) super.findViewById(R.id.btn_video);
        videoButton.setOnClickListener(this);
        // The video button can be hidden by the feature flag, but updateVideoButton still sets its
        // icon.
        if (!FeatureFlags.getInstance().isVideoEnabled()) {
            videoButton.setVisibility(View.GONE);
        }
        // Meet roster
        participantsButton = (ImageButton) super.findViewById(R.id.btn_plist);
        participantsButton.setOnClickListener(this);
        // Sharing
        sharingButton = (ImageButton) super.findViewById(R.id.btn_sharing);
        sharingButton.setOnClickListener(this);
        // Hidden for users who can't share; for others it starts selected when sharing is already
        // active.
        if (!meetModel.canShare()) {
            sharingButton.setVisibility(View.GONE);
        } else {
            boolean selected = meetModel.isSharingActive();
            sharingButton.setSelected(selected);
        }
        // Chat
        chatButton = (ImageButton) super.findViewById(R.id.btn_livechat);
        chatButton.setOnClickListener(this);
        badgeView = (TextView) super.findViewById(R.id.tv_badge);
        updateChatBadge(meetModel.getUnreadChatCount());
    }

    private void updateChatBadge(int chatMsgCount) {
        // Examples: 0 hides the badge (its text still becomes "0"), 7 shows "7", and 150 shows
        // "..." because anything above 99 is shortened.
        badgeView.setVisibility(chatMsgCount > 0 ? View.VISIBLE : View.GONE);
        if (chatMsgCount > 99) {
            badgeView.setText("...");
        } else {
            badgeView.setText(String.valueOf(chatMsgCount));
        }
    }

    /**
     * Opens the participant list inside MXStackActivity with no arguments.
     */
    private void openParticipantList() {
        MeetSession.log("LiveMeetActivity::onOpenPariticipantList()");
        // To open live share participant list
        NavigationUtils.startFragment(this,
                MXStackActivity.class, ParticipantListFragment.class.getName(), null);
    }

    private void switchToMeetControl2() {
        MeetSession.log("LiveMeetActivity::switchToMeetControl()");
        if (sharingButton != null) {
            // The button stays selected while a screen share runs, so the next tap goes to the
            // stop options in onClick.
            if (MeetSession.getMeetModel().isSharingScreen()) {
                sharingButton.setSelected(true);
            } else {
                sharingButton.setSelected(false);
            }
        }
        // Only changes the flipper when needed, then brings back the header and footer.
        if (flipper != null
                && flipper.getDisplayedChild() != 0) {
            flipper.setDisplayedChild(0);
        }
        // Show header as well
        setHeaderVisible(true);
        // Assumes sharingFragment is set, as in switchToLiveSharing2.
        sharingFragment.setSharingActive(false);
    }

    private void switchToFloating(boolean isFirstTime) {
        MeetSession.log("LiveMeetActivity::switchToFloating(), isFirstTime = "
                + isFirstTime);
        // Show floating window
        if (flipper != null) {
            // The displayed child index (0 control, 1 sharing, 2 video) is passed as the panel for
            // the floating window; it comes back later as backToMeet's prevPanelId.
            int displayedChild = flipper.getDisplayedChild();
            if (displayedChild == 0) {
                MeetSession.getInstance().showFloating(0,
                        isFirstTime);
            } else if (displayedChild == 1) {
                MeetSession.getInstance().showFloating(1,
                        isFirstTime);
            } else if (displayedChild == 2) {
                MeetSession.getInstance().showFloating(2, isFirstTime);
            }
        }
        // Play animation effect
        MeetSession.log("LiveMeetActivity::switchToFloating(), mFloatingOrientation = "
                + floatingOrientation);
        // Only the exit animation is set (enter is 0). It zooms out toward the direction saved in
        // floatingOrientation, the reverse of backToMeet's enter animation.
        switch (floatingOrientation) {
            case 0:
                super.overridePendingTransition(0, R.anim.zoom_out_to_north_east);
                break;
            case 1:
                super.overridePendingTransition(0, R.anim.zoom_out_to_north_west);
                break;
            case 2:
                super.overridePendingTransition(0, R.anim.zoom_out_to_west);
                break;
            case 3:
                super.overridePendingTransition(0, R.anim.zoom_out_to_south_west);
                break;
            case 4:
                super.overridePendingTransition(0, R.anim.zoom_out_to_south_east);
                break;
            case 5:
                super.overridePendingTransition(0, R.anim.zoom_out_to_east);
                break;
            case 6:
                super.overridePendingTransition(0, R.anim.zoom_out_to_south);
                break;
            case 7:
                super.overridePendingTransition(0, R.anim.zoom_out_to_north);
                break;
            default:
                break;
        }
        // Sharing is marked inactive after every switch to floating.
        sharingFragment.setSharingActive(false);
    }

    private void openLiveChat2() {
        MeetSession.log("LiveMeetActivity::openLiveChat()");
        // Toggles the flag: a first tap opens chat and the next tap closes it.
        isChatShown = !isChatShown;
        View livechatHolder = super.findViewById(R.id.livechat_holder);
        MeetSession.log("LiveMeetActivity::openLiveChat(), shown? " + isChatShown);
        // Opening clears the model's unread count and the badge, and hides the sharing fragment's
        // keyboard so it doesn't cover the chat.
        if (isChatShown) {
            MeetModel meetModel = MeetSession.getMeetModel();
            if (meetModel != null) {
                meetModel.clearUnreadChatCount();
            }
            updateChatBadge(0);
            // To hide soft keyboard if the sharing panel is on
            if (sharingFragment != null) {
                sharingFragment.hideSoftKeyboard();
            }
            livechatHolder.setVisibility(View.VISIBLE);
        } else {
            // Closing hides the holder and any keyboard the chat input opened.
            livechatHolder
                    .setVisibility(View.GONE);
            DeviceUtils.hideKeyboard(this, livechatHolder);
        }
    }

    /**
     * Builds the audio menu from how this user joined, using ids 5–8 that onAudioOptionSelected
     * handles.
     */
    private void showAudioOptions2(View view) {
        // Get the model first
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel == null) {
            log.error("showAudioOptions(), model is null");
            return;
        }
        // Get the audio control
        AudioControl audioControl = meetModel.getAudioControl();
        if (audioControl == null) {
            return;
        }
        ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        // To display options according to control support
        if (audioControl.isTelephonyJoined()) {
            // A telephony user is offered only Mute All (7), and only as host or organizer; other
            // telephony users get an empty list and see no menu.
            if (audioControl.isHost() || audioControl.isOrganizer()) {
                actions.add(new ActionItem(7,
                        R.string.Mute_All));
            }
        } else if (audioControl.isVoipJoined()) {
            // VoIP example: a muted user who is not host gets Unmute (5) and Leave Audio (8); a
            // host who is not muted gets Mute All (7), Mute (6) and Leave Audio (8).
            if (audioControl.isHost() || audioControl.isOrganizer()) {
                actions.add(new ActionItem(7,
                        R.string.Mute_All));
            }
            // Mute me
            if (audioControl.isMuted()) {
                actions.add(new ActionItem(5,
                        R.string.Unmute));
            } else {
                actions.add(new ActionItem(6,
                        R.string.Mute));
            }
            // Leave
            actions.add(new ActionItem(8,
                    R.string.Leave_Audio));
        } else {
            // Try to join
            meetModel.connectAudio();
        }
        // With no audio joined, the code above only calls connectAudio and the list stays empty,
        // so no menu appears.
        if (actions.size() > 0) {
            if (DeviceUtils.isTablet(this)) {
                final net.londatiga.android.d popupWindow = new net.londatiga.android.d(this, 1);
                popupWindow.a(actions);
                popupWindow.a(new AudioTabletListener(this));
                popupWindow.c(view);
            } else {
                com.b.a.a_2.c builder = com.b.a.a_2.a(this,
                        getSupportFragmentManager());
                builder.a(AppContext
                        .getString(R.string.Cancel));
                builder.a(true);
                builder.a(new AudioHandsetListener(this));

                builder.a(actions);
                builder.b();
            }
        }
    }

    /**
     * Builds the camera menu with ids 10–12 for onVideoOptionSelected. Every path adds at least
     * one item, so a menu always shows.
     */
    private void showVideoOptions2(View view) {
        // Get the model first
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel == null) {
            log.error("showVideoOptions(), model is null");
            return;
        }
        // Get the audio control
        AudioControl audioControl = meetModel.getAudioControl();
        if (audioControl == null) {
            return;
        }
        ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        // To display options according to control support
        if (meetModel.hasVideo()) {
            // With my video on and two or more cameras, the offer is the camera not in use plus
            // Close Camera (12); with one camera, only Close Camera.
            if (meetModel.isMyVideoOn()) {
                if (MXCamerasUtil.getCameraCount() > 1) {
                    if (meetModel.isFrontCamera()) {
                        actions.add(new ActionItem(
                                11,
                                R.string.Back_Camera));
                    } else {
                        actions.add(new ActionItem(
                                10,
                                R.string.Front_Camera));
                    }
                }
                // Close
                actions.add(new ActionItem(
                        12,
                        R.string.Close_Camera));
            } else {
                // With video off, or no video at all, Front Camera (10) is always offered, and
                // Back Camera (11) only when more than one camera exists.
                actions.add(new ActionItem(10,
                        R.string.Front_Camera));
                if (MXCamerasUtil.getCameraCount() > 1) {
                    actions.add(new ActionItem(11,
                            R.string.Back_Camera));
                }
            }
        } else {
            actions.add(new ActionItem(10,
                    R.string.Front_Camera));
            if (MXCamerasUtil.getCameraCount() > 1) {
                actions.add(new ActionItem(11,
                        R.string.Back_Camera));
            }
        }
        // Tablets and handsets get the same list; only the way it is shown and its listener
        // differ.
        if (DeviceUtils.isTablet(this)) {
            final net.londatiga.android.d popupWindow = new net.londatiga.android.d(this, 1);
            popupWindow.a(actions);
            popupWindow.a(new VideoTabletListener(this));
            popupWindow.c(view);
        } else {
            com.b.a.a_2.c builder = com.b.a.a_2.a(this,
                    getSupportFragmentManager());
            builder.a(AppContext.getString(R.string.Cancel));
            builder.a(true);
            builder.a(new VideoHandsetListener(this));
            builder.a(actions);
            builder.b();
        }
    }

    /**
     * Returns at once without a video fragment, because switchCamera may call it.
     */
    private void onVideoOptionSelected(int actionId) {
        if (videoFragment == null) {
            return;
        }
        switch (actionId) {
            // Opening or switching a camera is followed by checkToShowVideoPanel2, which decides
            // whether the video panel should come to the front.
            case 10:
                switchCamera(MXCamerasUtil.getFrontCameraId());
                checkToShowVideoPanel2();
                break;
            case 11:
                switchCamera(MXCamerasUtil.getBackCameraId());
                checkToShowVideoPanel2();
                break;
            case 12: {
                MeetModel meetModel = MeetSession.getMeetModel();
                if (meetModel == null) {
                    log.error("onVideoOptionItemClick(), model is null, ACTION_ID_CLOSE_CAMERA");
                    return;
                }
                // Update button state
                if (meetModel.isInVideoMode()) {
                    // In video mode, closing leaves video mode and keeps the current panel.
                    meetModel.leaveVideoMode();
                    videoButton.setImageResource(R.drawable.meet_video);
                } else {
                    // Switch to the panel if necessary
                    if (meetModel.isSharingActive()) {
                        // Outside video mode, the panel first goes back to sharing or meet control
                        // and then video stops. Either way the button shows the "off" icon.
                        switchToLiveSharing2();
                    } else {
                        switchToMeetControl2();
                    }
                    meetModel.stopVideo();
                    videoButton.setImageResource(R.drawable.meet_video);
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Decides whether turning on a camera should move to the video panel, based on what is shared
     * and whether this user can share.
     */
    private void checkToShowVideoPanel2() {
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel == null) {
            log.error("checkToShowVideoPanel(), model is null");
            return;
        }
        // A user who can share keeps the sharing panel while sharing pages. Otherwise the video
        // panel opens, and during a screen share the video button is refreshed as well.
        if (meetModel.canShare()) {
            if (meetModel.isSharingPages()) {
                if (sharingFragment != null) {
                    sharingFragment.setSharingActive(true);
                }
            } else {
                switchToVideoPanel();
                // To check if need to update camera button
                if (meetModel.isSharingScreen()) {
                    updateVideoButton();
                }
            }
        } else {
            // A user who can't share keeps the sharing panel while any sharing is active, and
            // otherwise goes to the video panel.
            if (meetModel.isSharingActive()) {
                if (sharingFragment != null) {
                    sharingFragment.setSharingActive(true);
                }
            } else {
                switchToVideoPanel();
            }
        }
    }

    /**
     * With my video already on, the model changes camera. Otherwise the video fragment opens the
     * chosen camera, so videoFragment must be set (onVideoOptionSelected checks this).
     */
    private void switchCamera(int cameraId) {
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel != null && meetModel.isMyVideoOn()) {
            meetModel.switchCamera(cameraId);
        } else {
            videoFragment.openCamera(cameraId);
        }
    }

    /**
     * Maps menu ids to model calls. Id 9 joins audio with false, unlike onResume's
     * joinAudio(true); ids not listed are ignored.
     */
    private void onAudioOptionSelected(int action) {
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel == null) {
            log.error(
                    "onAudioOptionItemClick(), actionId={}, model is null",
                    action);
            return;
        }
        switch (action) {
            case 5:
                meetModel.unmuteAudio();
                break;
            case 6:
                meetModel.muteAudio();
                break;
            case 7:
                meetModel.muteAll();
                break;
            case 8:
                meetModel.leaveAudio();
                break;
            case 9:
                meetModel.joinAudio(false);
                break;
            default:
                break;
        }
    }

    /**
     * Closes only this screen; nothing here calls switchToFloating. onDestroy may still send the
     * meeting to the floating window if MeetSession still reports the user in the meeting.
     */
    private void onMeetEnded2() {
        MeetSession.log("LiveMeetActivity::onMeetEnded()");
        super.finish();
    }

    private void onMyAudioStatusChange2(AudioStatus.Status newStatus) {
        MeetSession.log("LiveMeetActivity::onMyAudioStatusChange(), new status: "
                + newStatus);
        if (voiceButton == null) {
            return;
        }
        // A null status shows audio off, which also covers a model that has no status yet.
        if (newStatus == null) {
            voiceButton.setImageResource(R.drawable.liveshare_audio_off);
            return;
        }
        switch (newStatus) {
            // None and Offlined both show the audio-off icon.
            case kAudioConfStatusNone:
            case kAudioConfStatusOfflined:
                voiceButton.setImageResource(R.drawable.liveshare_audio_off);
                break;
            case kAudioConfStatusOnlined:
                // Online and Muted change the icon only for VoIP; otherwise the icon stays as it
                // was.
                if (MeetSession.getAudioControl().isVoipJoined()) {
                    voiceButton.setImageResource(R.drawable.liveshare_audio_on);
                }
                break;
            case kAudioConfStatusMuted:
                if (MeetSession.getAudioControl().isVoipJoined()) {
                    voiceButton.setImageResource(R.drawable.liveshare_audio_muted);
                }
                break;
            case kTelephonyConfStatusOnlined:
                // Telephony online shows the phone icon and also posts a StatusEvent of type 1796.
                voiceButton.setImageResource(R.drawable.liveshare_phone_on);
                MeetEvents.post(new MeetEvents.StatusEvent(
                        1796));
                break;
            default:
                break;
        }
    }

    @Override
    public void setHeaderVisible(boolean show) {
        // Showing slides both bars back to 0. Hiding slides the header up by its own height and
        // the footer down by its height. Both views must be set.
        if (show) {
            ViewSlider.slide(headerView, 0, View.VISIBLE);
            ViewSlider.slide(footerView, 0, View.VISIBLE);
            // The offset passed is the footer height while bars show and 0 while hidden;
            // updateHeaderOffset adds 10.
            updateHeaderOffset(footerView.getHeight());
        } else {
            int offset = headerView.getHeight();
            int offsetBottom = footerView.getHeight();
            ViewSlider.slide(headerView, -offset, View.GONE);
            ViewSlider.slide(footerView, offsetBottom, View.GONE);
            updateHeaderOffset(0);
        }
    }

    private void updateHeaderOffset(int offset) {
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel != null) {
            // Example: a footer 96 pixels high gives 106 while bars show, and hiding gives 10.
            // Nothing is sent without a model.
            meetModel.setHeaderOffset(offset + 10);
            if (sharingFragment != null) {
                // 10 pixel for offset
                sharingFragment.setHeaderOffset(offset + 10);
            }
        }
    }

    /**
     * A tap on the video button always opens the camera menu and never toggles video directly.
     */
    private void onVideoClicked(View view) {
        showVideoOptions2(view);
    }

    /**
     * Opens the meeting info popup with the meeting link, copy and SMS buttons, and recording
     * controls for the host.
     */
    private void showRecPanel(View view) {
        if (infoPanel != null) {
            final MeetModel model = MeetSession.getMeetModel();
            if (model == null) {
                return;
            }
            String meetUrl = model.getMeetUrl();
            boolean isHost = MeetSession.isHost();
            final CheckableImageButton recButton = (CheckableImageButton) infoPanel.findViewById(R.id.btn_rec);
            final TextView recStatusView = (TextView) infoPanel.findViewById(R.id.tv_rec_status);
            View recOptionView = infoPanel.findViewById(R.id.rec_panel);
            final TextView recTimeView = (TextView) infoPanel.findViewById(R.id.tv_rec_time);
            final RecordTimer timer = model.getRecordTimer();
            if (timer != null) {
                // The timer listener is set again on each call, so the time and status views
                // follow the current recording.
                timer.setListener(new RecTimerListener(this, recTimeView, model, recStatusView));
            }
            // Content and button listeners are attached only when the popup is first created;
            // later calls only refresh the recording state.
            if (infoPopup == null) {
                infoPopup = new net.londatiga.android.d(this, 1);
                infoPopup.a(new RecPopupDismissListener(this, timer));
                // Meet link
                final TextView meetUrlView = (TextView) infoPanel.findViewById(R.id.tv_meet_link);
                if (!TextUtils.isEmpty(meetUrl)) {
                    meetUrlView.setText(meetUrl);
                }
                // Recording button
                recButton.setOnClickListener(new RecStartClickListener(this, recButton));
                // Copy button
                Button copyButton = (Button) infoPanel.findViewById(R.id.btn_copy);
                copyButton.setOnClickListener(new CopyLinkListener(this, meetUrl));
                // SMS button
                Button smsButton = (Button) infoPanel.findViewById(R.id.btn_sms);
                smsButton.setOnClickListener(new SmsLinkListener(this, meetUrl));
                infoPopup.b(infoPanel);
            }
            // Rec information
            if (isHost) {
                // Only a host sees the recording controls; others get the panel without them.
                recOptionView.setVisibility(View.VISIBLE);
                // Rec status
                RecordState recordState = model.getRecordState();
                // Example: PAUSED shows the Resume label with the button unchecked; STARTED or
                // RESUMED shows Recording with it checked; any other state shows Start Record,
                // unchecked.
                if (recordState == RecordState.RECORDING_PAUSED
                        || recordState == RecordState.RECORDING_RESUMED
                        || recordState == RecordState.RECORDING_STARTED) {
                    if (recordState == RecordState.RECORDING_PAUSED) {
                        recStatusView.setText(R.string.Resume_Record);
                        recButton.setChecked(false);
                    } else {
                        recStatusView.setText(R.string.Recording);
                        recButton.setChecked(true);
                    }
                } else {
                    recStatusView.setText(R.string.Start_Record);
                    recButton.setChecked(false);
                }
            } else {
                recOptionView.setVisibility(View.GONE);
            }
            // Show popup window
            if (DeviceUtils.isXLargeScreen(this)) {
                // Extra-large screens and landscape anchor the popup to the header; portrait
                // phones anchor it to the tapped meeting id view.
                infoPopup.c(headerView);
            } else if (DeviceUtils.isLandscape(this)) {
                infoPopup.c(headerView);
            } else {
                infoPopup.c(view);
            }
        }
    }

    // Host button press logic
    private void onRecStartClicked(View button) {
        // Non-hosts are turned away here as well as by the hidden panel.
        MeetSession.log("LiveMeetActivity::recStartButtonPressed()");
        // Get the model
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel == null) {
            return;
        }
        // Check to ensure it is a host
        if (!MeetSession.isHost()) {
            MeetSession.log("LiveMeetActivity::recStartButtonPressed(), not host");
            return;
        }
        // PAUSED moves to RESUMED; any other state, including one already recording, is set to
        // STARTED.
        if (meetModel.getRecordState() == RecordState.RECORDING_PAUSED) {
            meetModel.setRecordState(RecordState.RECORDING_RESUMED);
        } else {
            meetModel.setRecordState(RecordState.RECORDING_STARTED);
        }
        MeetSession.log("LiveMeetActivity::recStartButtonPressed() end");
    }

    // Host button press logic
    final void onRecResumeClicked(View button) {
        // Moves recording to RECORDING_PAUSED, for the host only.
        MeetSession.log("LiveMeetActivity::recResumeButtonPressed()");
        // Get the model
        MeetModel meetModel = MeetSession.getMeetModel();
        if (meetModel == null) {
            return;
        }
        // Check to ensure it is a host
        if (!MeetSession.isHost()) {
            MeetSession.log("LiveMeetActivity::recResumeButtonPressed(), not host");
            return;
        }
        meetModel.setRecordState(RecordState.RECORDING_PAUSED);
        MeetSession.log("LiveMeetActivity::recResumeButtonPressed() end");
    }

    @Subscribe
    public void onBelrazoEvent(BelrazoEvent event) {
        // Type 117: the loading dialog closes, a saved toast appears, and the model is told a file
        // was saved. Other types are ignored.
        if (event.getType() == 117) {
            LoadingDialog.dismiss();
            NavigationUtils.showToast(AppContext.getContext(),
                    R.string.Saved_successfully);
            MeetModel meetModel = MeetSession.getMeetModel();
            if (meetModel != null) {
                meetModel.onFileSaved();
            }
        }
    }

    /**
     * Page updates need no action in this activity.
     */
    @Override
    public void onPageUpdated(final BoardPage page, boolean needTipsLayout, boolean delayed) {
    }

    @Override
    public void onBoardPageCreatedBySelf(final BoardPage page) {
        Log.d(TAG, "boardPageCreatedBySelf() begin");
        // Only the presenter acts, and only on a non-null page. Pages of type desktop share never
        // start document sharing.
        if (MeetSession.isPresenter() && page != null) {
            PageType pageType = page.getPageType();
            boolean isDesktopSharePage = (pageType == PageType.PAGE_TYPE_DESKTOPSHARE);
            // Start document sharing
            MeetModel meetModel = MeetSession.getMeetModel();
            // If shared desktop channel, do not check.
            if (meetModel != null && !isDesktopSharePage) {
                // When pages are already shared, the screen only moves to the sharing panel;
                // otherwise sharePage starts sharing this page and switches panels itself.
                if (meetModel.isSharingPages()) {
                    switchToLiveSharing2();
                } else {
                    Log.d(TAG, "boardPageCreatedBySelf(), start document sharing...");
                    // Start sharing this page.
                    sharePage(page);
                }
            }
        }
        Log.d(TAG, "boardPageCreatedBySelf() end");
    }

    @Override
    public void onCloseRequested() {
        // To close page sharing
        if (sharingFragment != null) {
            // The sharing fragment may handle the close itself; only when it returns false does
            // sharing stop and the panel fall back.
            if (!sharingFragment.handleCloseRequest()) {
                stopSharing2();
            }
        }
    }

    /**
     * Flips the current header state, using the header's visibility as the source.
     */
    @Override
    public void onToggleHeader() {
        setHeaderVisible(!isHeaderVisible());
    }

    /**
     * A header tap toggles the bars the same way as onToggleHeader.
     */
    @Override
    public void onHeaderTapped() {
        onToggleHeader();
    }

    /**
     * FLAG_KEEP_SCREEN_ON holds the display on only while this window is visible. onResume sets it
     * and onPause clears it.
     */
    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 0 is View.VISIBLE; a null headerView counts as hidden, so a toggle before initActionBar
     * tries to show the bars.
     */
    private boolean isHeaderVisible() {
        return headerView != null && headerView.getVisibility() == 0;
    }

}
