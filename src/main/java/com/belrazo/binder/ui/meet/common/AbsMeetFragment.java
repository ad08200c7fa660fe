/*
 * Drives the live meeting screen. It builds the header and footer controls, hosts retained child
 * fragments for sharing, paused sharing, video, live chat and meet control, and flips a
 * ViewFlipper between a meet panel, a sharing panel and a video panel. Button, menu, action-sheet
 * and dialog choices go to the MeetPresenter in meetController, while MeetManager's shared state
 * (host, presenter, sharing and video sessions) decides which panel and options appear. Session
 * callbacks feed handleSessionStateChange, which calls switchPanel. onCreate sets meetHelper and
 * meetSessionController, onViewCreated wires views and children before restorePanelState picks a
 * panel, and quitMeet tears the meeting down once.
 */
package com.belrazo.binder.ui.meet.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.common.pageview.list.ListPageView;
import com.belrazo.binder.common.pageview.pdf.NativePdfPageView;
import com.belrazo.binder.common.preview.PreviewLauncher;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.common.sharing.SharedContent;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.features.MeetCallbacks;
import com.belrazo.binder.account.ResultCallback;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.model.entity.AgentDevice;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.call.KeypadView;
import com.belrazo.binder.ui.call.MeetBgCallButton;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.DraftStore;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.files.EntityListProvider;
import com.belrazo.binder.ui.meet.AbsSharingFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragmentContainer;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.MeetActionHelper;
import com.belrazo.binder.ui.meet.MeetPresenter;
import com.belrazo.binder.ui.meet.MeetSharingFragment;
import com.belrazo.binder.ui.meet.MeetVideoFragment;
import com.belrazo.binder.ui.meet.MeetView;
import com.belrazo.binder.ui.meet.ScreenShareService;
import com.belrazo.binder.ui.meet.SharingPauseFragment;
import com.belrazo.binder.ui.meet.chat.LiveChatFragment;
import com.belrazo.binder.ui.meet.dialin.DialInFragment;
import com.belrazo.binder.ui.meet.floating.FloatingMeetManager;
import com.belrazo.binder.ui.meet.participant.MeetControlFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantsFragment;
import com.belrazo.binder.ui.meet.video.VideoWindowMode;
import com.belrazo.binder.ui.meet.video.view.VideoWindow;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleDetailFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleViewFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.ImagePicker;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.UriUtils;
import com.belrazo.binder.ui.util.ViewAnimUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.MXRippleView;
import com.belrazo.core.audio.AudioRouter;
import com.belrazo.meetsdk.Camera;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession;
import com.belrazo.meetsdk.SessionRoster;
import com.belrazo.meetsdk.recording.RecordingSession;
import com.belrazo.meetsdk.share.SharePagerFragment;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;
import com.baoyz.actionsheet.ActionSheet;
import com.coderhour.tooltip.ToolTip;
import app.meet.call.CallSession;
import icepick.Icepick;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

/**
 * The fragment implements every listener interface its helpers and child fragments need, so it is
 * the single callback target they are given in onViewCreated, addCallView and showMeetControl.
 * Several overrides near the end have empty bodies (onMeetConnected, onHostStateChanged,
 * onParticipantsChanged and others), so subclasses can hook those events without changing the
 * routing here.
 */
public abstract class AbsMeetFragment extends BaseFragment2
        implements MeetView, MeetActionHelper.Callback, LiveMeetFragmentContainer.Listener, MeetVideoFragment.Listener,
        LiveChatFragment.ChatEventListener, KeypadView.OnKeypadListener, View.OnClickListener,
        MeetControlFragment.Listener, AbsSharingFragment.Callback {
    private static final String TAG = AbsMeetFragment.class.getSimpleName();

    /**
     * What uiHandler receives when finishWithDelay is given a positive delay. Handling it calls
     * finishActivity on the handler's thread once the delay has passed.
     */
    private static final int MSG_FINISH = 2;

    /**
     * Action ids for the share menu. PopupMenu items carry them as item ids, and
     * onShareOptionClick switches on them.
     */
    private static final int SHARE_PAGE = 3;
    private static final int SHARE_SCREEN = 4;

    /**
     * Panel ids are compared directly with mainFlipper.getDisplayedChild() and passed to
     * setDisplayedChild, so each value is also the index of that panel's child in the flipper
     * layout.
     */
    private static final int MEET_PANEL = 1;
    private static final int SHARING_PANEL = 2;
    private static final int RECIPIENT_PANEL = 3;

    /**
     * Keys for the more-options SparseIntArray built in createMoreOptions. The adapter reports
     * them back as item ids, and onMoreOptionClick switches on them.
     */
    private static final int INVITE_PEOPLE = 0;
    private static final int PARTICIPANTS = 1;
    private static final int MUTE_ALL = 2;
    private static final int LOCK_MEET = 3;
    private static final int UNLOCK_MEET = 4;
    private static final int START_RECORD_LOCAL = 5;
    private static final int STOP_RECORD_LOCAL = 6;
    private static final int RESUME_RECORD_LOCAL = 7;
    private static final int COPY_MEET_LINK2 = 8;
    private static final int SMS_MEET_LINK2 = 9;
    private static final int LEAVE_AUDIO2 = 10;

    /**
     * START_VOIP and START_PHONE belong to the audio-option dialog, while FRONT_CAMERA through
     * STOP_VIDEO belong to the camera menu. The two sets share values, but each handler only
     * receives ids from its own menu.
     */
    private static final int START_VOIP = 101;
    private static final int START_PHONE = 102;
    private static final int FRONT_CAMERA = 101;
    private static final int BACK_CAMERA = 102;
    private static final int STOP_VIDEO = 103;
    /**
     * STOP_SHARING and ADD_FILE are the file-menu actions for a page presenter. STOP_SHARING2 is
     * the single entry in the screen-share stop menu and is the only one that also stops the
     * foreground service.
     */
    private static final int STOP_SHARING = 104;
    private static final int ADD_FILE = 105;
    private static final int STOP_SHARING2 = 106;
    /**
     * Ids handled by onAudioOptionItemClick. toggleSelfMute produces UNMUTE_SELF and MUTE_SELF,
     * and onMoreOptionClick forwards LEAVE_AUDIO2 as LEAVE_AUDIO.
     */
    private static final int UNMUTE_SELF = 107;
    private static final int MUTE_SELF = 108;
    private static final int MUTE_ALL_AUDIO = 109;
    private static final int LEAVE_AUDIO = 110;

    /**
     * onActivityResult switches on these request codes. After the switch, each result is also
     * forwarded to meetHelper unless a case returned early.
     */
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 109;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 201;
    private static final int REQUEST_CODE_SIGNATURE = 202;
    private static final int REQUEST_CODE_BUBBLE = 203;
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 8210;
    private static final int REQUEST_CODE_RECORD_AUDIO = 20190;

    /**
     * onClickPositive compares the dialog tag with this value and starts the screen-capture
     * request when they match.
     */
    private static final String START_SHARING_CONFIRM_DLG_TAG = "start_sharing_confirm_dlg";

    private Button editButton;
    private View bringToFrontSplitView;
    private View editSplitView;
    /**
     * Created in onCreate around mPermissionHelper and this fragment, then released and nulled in
     * onDestroy. Callers check it for null because onCreate can return before creating it.
     */
    protected MeetActionHelper meetHelper;
    /**
     * Holds the last state requested through setControlsVisible, and isHeaderVisible returns it.
     * isControlsVisible instead reads the header view's real visibility.
     */
    private boolean controlsVisible;
    /**
     * Both dialogs are kept only so quitMeet can dismiss whichever one is still showing when the
     * meeting ends.
     */
    private AlertDialog moreMenuDialog;
    private AlertDialog voiceOptionDialog;
    private boolean chatVisible;
    /**
     * The annotation-selection popup. It is built once with its anchor rectangle, and
     * hideSelectContextMenu nulls it so the next showSelectContextMenu anchors a new tooltip at
     * the current shape.
     */
    private ToolTip tooltipWindow;
    /**
     * Set by onAddSignature when no signature path has been stored yet. When the signature screen
     * returns OK, the newly stored path is added as an image annotation and the flag is cleared.
     */
    private boolean awaitingSignature;
    /**
     * True from annotation start or tool selection until annotation stops. While it is set, taps
     * on the sharing view do not toggle the header and footer.
     */
    private boolean annotationInProgress;
    private View contextControlView;
    private PopupWindow bubbleIndicatorWindow;
    private ImageView bubbleIndicatorView;
    private View titleLayout;
    private View chatBtnContainer;
    /**
     * Set once the storage permission is granted and the image picker opens, and reset when its
     * result arrives. onAddImage refuses to open a second picker while it is set.
     */
    private boolean pickingImage;
    private String orgId;
    protected MeetBgCallButton keypadButton;
    protected TextView statusText;
    /**
     * Zero until the first CONNECTING or CONNECTED state arrives in handleCallState. That call
     * stamps the current time here and in MeetManager, and later states leave it unchanged.
     */
    protected long connectStartTime;
    protected TextView durationText;
    /**
     * The presenter for every meeting action. onDestroy cleans it up and sets it to null, so each
     * call into it here is guarded by a null check.
     */
    protected MeetPresenter meetController;
    protected TextView meetTimeText;
    private ViewGroup callView;
    protected boolean audioActive;
    private TextView callIdText;
    protected User currentUser;
    protected ImageButton videoButton;
    protected ViewGroup keypadContainer;
    protected ImageButton sharingButton;
    private MediaPlayer ringbackPlayer;
    protected ImageButton audioButton;
    private MXAvatarImageView avatarView;
    private ProgressBar voiceProgressBar;
    private ImageView audioNotJoinedIcon;
    private ImageButton endMeetButton;
    private TextView calleeNameText;
    protected ImageButton speakerButton;
    private ViewFlipper callFlipper;
    private ImageButton liveChatButton;
    private KeypadView keypadView;
    private RelativeLayout speakerLayout;
    private MXRippleView rippleView;
    private TextView badgeText;
    /**
     * Looked up in onCreate by the MeetManager session id. When its optional listeners and
     * callbacks are set, they replace the default exit, invite, floating-view, add-files and
     * two-factor behaviour, and they take over the audio and speaker button styling.
     */
    protected MeetSessionControllerImpl meetSessionController;
    private View actionBarHeader;
    private View titleView;
    /**
     * Set through setMeetLink. copyMeetLink and shareMeetLinkBySms do nothing while it is null or
     * empty.
     */
    String mMeetLink;
    /**
     * Filled with the flipper's displayed child in onSaveInstanceState, just before Icepick saves
     * the instance state.
     */
    int mPanelId;
    private View actionBarFooter;
    private ScreenShareService screenShareService;
    private ViewFlipper mainFlipper;
    private MeetSharingFragment sharingFragmentHolder;
    private SharingPauseFragment pauseFragment;
    private MeetVideoFragment videoFragment;
    private ImageButton moreButton;
    private View chatHolder;
    private LiveChatFragment liveChatFragment;
    private View recIndicator;
    private View lockIndicator;
    private Button bringToFrontButton;
    /**
     * Stays null until requestMeetInfo succeeds. fetchMeetId asks only while it is null, and
     * quitMeet tells the meet listener about the end only when it is known.
     */
    private String meetId = null;
    /**
     * Set when a Started recording status arrives. quitMeet reports it in the quit broadcast and
     * then resets it.
     */
    private boolean recordingActive = false;
    /**
     * Set by the first quitMeet so later calls return early. onDestroy also reads it to show the
     * floating view only for a meeting that is still running.
     */
    private boolean meetEnded = false;
    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that builds
     * the fragment. onCallStateChanged posts CallState updates here, which moves their handling
     * onto that thread.
     */
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A delayed MSG_FINISH or a queued state change can arrive after the fragment has
            // detached, when the activity calls below would fail.
            if (getActivity() == null) {
                return;
            }
            // Runs before the switch for every message, including unknown ones, so the
            // participants' audio indicator is refreshed on each state change.
            updateParticipantsIndicator();
            switch (msg.what) {
                case MSG_FINISH:
                    finishActivity();
                    break;
                // 1002 is the what value onCallStateChanged uses, with the CallState carried in
                // obj.
                case 1002:
                    handleCallState((CallState) msg.obj);
                    break;
                case 1004:
                    onMeetConnected();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * On Android Q and later, screen capture runs inside ScreenShareService. Once this connection
     * is bound, it takes the service's MediaProjection and asks the presenter to start sharing
     * with it.
     */
    private ServiceConnection screenShareConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            // Binding completes asynchronously and can finish after the fragment has detached, so
            // the projection is not used in that case.
            if (getActivity() == null) {
                Log.w(TAG, "onServiceConnected: activity is destroyed!");
                return;
            }
            ScreenShareService.LocalBinder binder = (ScreenShareService.LocalBinder) service;
            screenShareService = binder.getService();
            if (meetController != null) {
                meetController.startScreenShare(screenShareService.getMediaProjection());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            // Clearing the reference here makes onDestroyView skip its unbind call.
            screenShareService = null;
        }
    };

    /**
     * Switches the panel first (to the video panel when a video session is active, otherwise to
     * the meet panel), then removes the share pager from its container and resets the sharing
     * button icon.
     */
    private void leaveSharing() {
        handleSessionStateChange(SessionStateChange.KSessionStateChangeSharingLeft);
        if (FragmentUtils.findFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
            FragmentUtils.removeFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
        }
        updateSharingButton(false);
    }

    /**
     * Toggles the header and footer for taps on the sharing panel, but not while an annotation is
     * being drawn, so drawing taps do not slide the bars in and out.
     */
    private void onSharingTapped() {
        if (annotationInProgress) {
            Log.d(TAG, "onSharingUISingleTapped, annotaion is in progress!");
            return;
        }
        setControlsVisible(!controlsVisible);
    }

    private void toggleControls() {
        setControlsVisible(!isControlsVisible());
    }

    /**
     * Syncs the header indicators and footer icons with the current presenter and feature state.
     * It runs after the views are built and again on host or role changes. It only ever sets the
     * muted audio and video icons; the enabled icons come from refreshVideoButton and
     * setAudioButtonStatus.
     */
    private void refreshControls() {
        if (callIdText != null) {
            if (!FeatureFlags.isCallIdVisible()) {
                callIdText.setVisibility(View.INVISIBLE);
            } else {
                callIdText.setVisibility(View.VISIBLE);
            }
        }
        if (recIndicator != null) {
            RecordingSession.State state = getRecordingState();
            // Only RESUMED and STARTED count as recording. A null state (no presenter), PAUSED or
            // any other state hides the indicator.
            if (state != RecordingSession.State.RESUMED && state != RecordingSession.State.STARTED) {
                recIndicator.setVisibility(View.INVISIBLE);
            } else {
                recIndicator.setVisibility(View.VISIBLE);
                // Fetching the meeting id while recording lets quitMeet pass it to the meet
                // listener later.
                fetchMeetId();
            }
        }
        if (lockIndicator != null) {
            lockIndicator.setVisibility(isMeetLocked() ? View.VISIBLE : View.INVISIBLE);
        }
        if (meetController != null && !meetController.isAudioEnabled()) {
            audioButton.setImageResource(R.drawable.liveshare_audio_muted);
        }
        if (meetController != null && !meetController.isVideoEnabled()) {
            videoButton.setImageResource(R.drawable.meet_video_muted);
        }
    }

    /**
     * Shows the enabled camera icon only when a video session exists and my own video is started.
     * Otherwise it shows the muted icon and enables the button only when the presenter reports
     * video as enabled. The first branch leaves the enabled state as it was.
     */
    private void refreshVideoButton() {
        if (MeetManager.getInstance().isVideoSessionActive() && MeetManager.getInstance().isMyVideoStarted()) {
            videoButton.setImageResource(R.drawable.meet_video_enabled);
        } else {
            videoButton.setImageResource(R.drawable.meet_video_muted);
            videoButton.setEnabled(meetController != null && meetController.isVideoEnabled());
        }
    }

    /**
     * Switches to the sharing panel, then swaps in the pager fragment made by the screen-share
     * session. Any existing pager is removed first because both use the same container. Without an
     * active screen-share session, only the panel switch happens.
     */
    private void attachSharingContent() {
        handleSessionStateChange(SessionStateChange.KSessionStateChangeSharingJoined);
        if (MeetManager.getInstance().getScreenShareSession() != null) {
            if (FragmentUtils.findFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
                FragmentUtils.removeFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            }
            FragmentUtils.addFragment(getRetainedChildFragmentManager(),
                    MeetManager.getInstance().getScreenShareSession().createFragment(), R.id.fl_pager_holder);
            refreshSharingView();
        }
    }

    /**
     * A host-app exit listener, when set, takes over completely. In call mode, the end dialog
     * appears only when a recording could be saved; otherwise the ringback is released and the
     * call ends at once. In meeting mode, the user is always asked first.
     */
    private void onExitClicked(View view) {
        MeetManager.logUserAction("[UserAction] Exit button is clicked");

        if (meetSessionController != null && meetSessionController.getEndOrLeaveMeetActionListener() != null) {
            meetSessionController.getEndOrLeaveMeetActionListener().onAction(view, null);
            return;
        }

        if (MeetManager.getInstance().isCallMode()) {
            if (isRecordingActive() && FeatureFlags.isSaveRecordingEnabled()) {
                showEndMeetDialog(view);
            } else {
                releaseRingback();
                endMeet();
            }
        } else {
            showEndMeetDialog(view);
        }
    }

    /**
     * Opens DialInFragment in a stack-type activity. It uses the application context, so the
     * current activity is only checked for attachment.
     */
    private void showDialInDialog2() {
        if (getActivity() == null) {
            Log.w(TAG, "showDialInDialog(), the current fragment is detached!");
            return;
        }

        Bundle args = new Bundle();
        NavigationUtils.startFragment(
                BinderSdkManager.getAppContext(),
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                DialInFragment.class.getName(),
                args);
    }

    /**
     * The fragment is the button listener, but onClickPositive has no branch for this dialog's
     * tag, so OK does no more than the base class does.
     */
    private void showSharingWarning() {
        AlertDialogFragment.DialogBuilder builder =
                new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setMessage(R.string.Warning_Failed_Since_Others_Is_Sharing);
        builder.setPositiveButton(R.string.OK, this);
        showDialog(builder.build(), "start_sharing_warning_dlg");
    }

    /**
     * Finds and wires the footer controls. It must run before refreshControls, which uses
     * audioButton and videoButton without null checks. The host-app callbacks at the end receive
     * the created buttons.
     */
    private void initFooterViews(View view) {
        actionBarFooter = view.findViewById(R.id.action_bar_footer);

        audioButton = (ImageButton) view.findViewById(R.id.btn_voice);
        voiceProgressBar = (ProgressBar) view.findViewById(R.id.progress_voice);
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAudioClick(view);
            }
        });
        speakerLayout = (RelativeLayout) view.findViewById(R.id.layout_speaker);
        speakerButton = (ImageButton) view.findViewById(R.id.btn_speaker);
        // The audio router may be absent. When it is present, the speaker icon starts out matching
        // its current routing.
        if (MeetManager.getInstance().getProximityMonitor() != null) {
            updateSpeakerIcon(MeetManager.getInstance().getProximityMonitor().isSpeakerOn());
        }
        updateSpeakerButton();
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetManager.logUserAction("[UserAction]mSpeakerToggleBtn clicked");

                AudioRouter router = MeetManager.getInstance().getProximityMonitor();
                if (router != null) {
                    // The new state is taken from the router, not from the icon, so a stale icon
                    // cannot invert the toggle.
                    boolean newRouterState = !router.isSpeakerOn();
                    Log.i(TAG, "onClick: changed to {}", newRouterState);
                    router.forceSpeakerOn(newRouterState);
                }
            }
        });

        endMeetButton = (ImageButton) view.findViewById(R.id.btn_end_meet);
        endMeetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExitClicked(view);
            }
        });

        videoButton = (ImageButton) view.findViewById(R.id.btn_video);
        // Starts on the muted icon. refreshVideoButton sets the real state once switchPanel runs
        // during restorePanelState.
        videoButton.setImageResource(R.drawable.meet_video_muted);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraMenu(videoButton);
            }
        });

        sharingButton = (ImageButton) view.findViewById(R.id.btn_sharing);
        sharingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeetManager.logUserAction("[UserAction]onClickSharing");

                // While pages or the screen are already being shared, the button opens the
                // presenter, host or warning flow in onSharingButtonClicked. Otherwise it opens
                // the menu for choosing what to share.
                if (isPresenting() || isSharingStarted()) {
                    onSharingButtonClicked(view);
                } else {
                    showShareMenu(sharingButton);
                }
            }
        });

        // When the host app supplies this callback it owns the audio button, and
        // setAudioButtonStatus then leaves the icon alone.
        if (meetSessionController != null &&
                meetSessionController.getOnAudioButtonCreatedCallback() != null) {
            meetSessionController.getOnAudioButtonCreatedCallback().onCompleted(audioButton);
        }

        // Owning the speaker button also makes updateSpeakerButton return without touching its
        // enabled state.
        if (meetSessionController != null &&
                meetSessionController.getOnSpeakerButtonCreatedCallback() != null) {
            meetSessionController.getOnSpeakerButtonCreatedCallback().onCompleted(speakerButton);
        }
    }

    /**
     * Builds the presenter's file menu with Add File and Stop Sharing when page sharing is
     * enabled, and shows nothing when the list is empty.
     */
    private void showFileMenu() {
        final ArrayList<ActionItem> actionItems = new ArrayList<>();
        if (FeatureFlags.isSharePagesEnabled()) {
            actionItems.add(new ActionItem(ADD_FILE, R.string.Add_File));
        }
        if (FeatureFlags.isSharePagesEnabled()) {
            actionItems.add(new ActionItem(STOP_SHARING, R.string.Stop_Sharing));
        }
        if (actionItems.size() <= 0) {
            return;
        }
        // Tablets, and phones whose enable_action_sheet resource is false, get a PopupMenu
        // anchored to the sharing button, with the action ids as item ids. Other phones get a
        // bottom ActionSheet whose listener receives the tapped row position instead.
        if (KeyboardUtils.isTablet(BinderSdkManager.getAppContext()) ||
                !BooleanResourceCache.getInstance().getBoolean(R.bool.enable_action_sheet)) {
            PopupMenu menu = new PopupMenu(getContext(), sharingButton);
            for (int i = 0; i < actionItems.size(); i++) {
                ActionItem item = actionItems.get(i);
                menu.getMenu().add(Menu.NONE, item.getActionId(), 0, item.getTitle());
            }
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onFileMenuItemClick(sharingButton, item.getItemId());
                    return false;
                }
            });
            menu.show();
            return;
        }
        // The sheet is tagged "action_sheet" so that onViewCreated can find and dismiss one left
        // over from an earlier view.
        ActionSheet.Builder sheet = ActionSheet.createBuilder(getContext(), getFragmentManager());
        sheet.setCancelButtonTitle(BinderSdkManager.getString(R.string.Cancel));
        sheet.setCancelableOnTouchOutside(true);
        sheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet sheet, int position) {
                onFileMenuItemClick(sharingButton, position);
            }

            @Override
            public void onDismiss(ActionSheet sheet, boolean isCancel) {
            }
        });
        sheet.setOtherButtonTitles(actionItems);
        sheet.setTag("action_sheet");
        sheet.show();
    }

    /**
     * Finds and wires the header controls: the more menu, the floating-view switch, the optional
     * title stub, the call id, the record and lock indicators, the meeting time and the chat
     * button with its badge.
     */
    private void initHeaderViews(View view) {
        actionBarHeader = view.findViewById(R.id.action_bar_header);
        actionBarHeader.setBackgroundColor(BrandingManager.getInstance().getMeetNavBgColor());
        // View.setForceDarkAllowed exists from API 29. Turning it off keeps the system's forced
        // dark mode from recolouring the branded header background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            actionBarHeader.setForceDarkAllowed(false);
        }
        moreButton = (ImageButton) view.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The options are rebuilt on every tap, so they reflect the current host, audio,
                // lock and recording state.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                final ArrayAdapter<String> adapter = createMoreOptions(view, builder);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rows vary with state, so the handler reads the option constant
                        // stored as the item id instead of using the row position.
                        int actionId = (int) adapter.getItemId(which);
                        onMoreOptionClick(actionId);
                    }
                });
                moreMenuDialog = builder.create();
                moreMenuDialog.show();
            }
        });

        ImageButton floatingBtn = (ImageButton) view.findViewById(R.id.btn_switch_to_floating);
        floatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a host listener, the listener is told and the floating view opens on the
                // current flipper child. Otherwise the activity is finished; onDestroy then shows
                // the floating view if the meeting has not ended.
                if (meetSessionController != null && meetSessionController.getSwitchToFloatingViewActionListener() != null) {
                    meetSessionController.getSwitchToFloatingViewActionListener().onAction(view, null);
                    FloatingMeetManager.getInstance().showFloatingView(mainFlipper.getDisplayedChild(), getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });
        if (meetSessionController != null && !meetSessionController.getMeetSessionConfig().isMinimizeViewEnabled()) {
            floatingBtn.setVisibility(View.INVISIBLE);
        }

        titleLayout = view.findViewById(R.id.title_layout);
        // The title stub is optional in the layout. Inflating it inside try means a failure is
        // logged instead of crashing, and titleView then stays null, which every later use checks
        // for.
        ViewStub titleStub = (ViewStub) view.findViewById(R.id.vsTitle);
        if (titleStub != null) {
            titleStub.setLayoutResource(R.layout.layout_meet_title);
            try {
                titleView = titleStub.inflate();
            } catch (RuntimeException e) {
                Log.w(TAG, "onHeaderBarCreated: <layout_meet_title> not found!");
            }
        }
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }

        callIdText = (TextView) view.findViewById(R.id.tv_call_id);
        if (callIdText != null) {
            callIdText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCallIdClick(view);
                }
            });
        }
        recIndicator = view.findViewById(R.id.iv_rec_indication);
        if (recIndicator != null) {
            recIndicator.setVisibility(View.INVISIBLE);
        }

        lockIndicator = view.findViewById(R.id.iv_lock_indication);
        if (lockIndicator != null) {
            lockIndicator.setVisibility(View.INVISIBLE);
        }
        meetTimeText = (TextView) view.findViewById(R.id.meet_info_time);
        liveChatButton = (ImageButton) view.findViewById(R.id.btn_livechat);
        liveChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleChat();
            }
        });
        chatBtnContainer = view.findViewById(R.id.chat_btn_container);
        if (chatBtnContainer != null) {
            // Chat is shown by default when there is no session controller or config. Only a
            // config that turns chat off hides the button.
            chatBtnContainer.setVisibility(isChatEnabled2() ? View.VISIBLE : View.GONE);
        }
        badgeText = (TextView) view.findViewById(R.id.tv_badge);
    }

    /**
     * Offers a single Stop Sharing entry for a screen share, using the same popup-or-sheet choice
     * as the other menus.
     */
    private void showStopSharingMenu() {
        final ArrayList<ActionItem> actionItems = new ArrayList<>();
        actionItems.add(new ActionItem(STOP_SHARING2, R.string.Stop_Sharing));

        if (KeyboardUtils.isTablet(BinderSdkManager.getAppContext()) ||
                !BooleanResourceCache.getInstance().getBoolean(R.bool.enable_action_sheet)) {
            PopupMenu menu = new PopupMenu(getContext(), sharingButton);
            for (int i = 0; i < actionItems.size(); i++) {
                ActionItem item = actionItems.get(i);
                menu.getMenu().add(Menu.NONE, item.getActionId(), 0, item.getTitle());
            }
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onStopSharingSelected(sharingButton, item.getItemId());
                    return false;
                }
            });
            menu.show();
            return;
        }

        ActionSheet.Builder sheet = ActionSheet.createBuilder(getContext(), getFragmentManager());
        sheet.setCancelButtonTitle(BinderSdkManager.getString(R.string.Cancel));
        sheet.setCancelableOnTouchOutside(true);
        sheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet sheet, int position) {
                onStopSharingSelected(sharingButton, position);
            }

            @Override
            public void onDismiss(ActionSheet sheet, boolean isCancel) {
            }
        });
        sheet.setOtherButtonTitles(actionItems);
        sheet.setTag("action_sheet");
        sheet.show();
    }

    /**
     * Page presenting is checked first, so a presenter sharing pages gets the file menu even if a
     * screen share is also running.
     */
    private void showSharingOptions() {
        if (isPresenting()) {
            showFileMenu();
        } else if (isSharingStarted()) {
            showStopSharingMenu();
        }
    }

    /**
     * On tablets with an attached activity, and on phones with an attached activity, this shows an
     * AlertDialog. A tablet without an activity falls back to MXAlertDialog with the application
     * context. A phone without an activity shows nothing.
     */
    private void showEndMeetDialog(View view) {
        // Worked out once for choosing the buttons. The click listener checks recording, ownership
        // and the flag again when the button is pressed.
        boolean isRecEnabled = isRecordingActive() && FeatureFlags.isSaveRecordingEnabled();
        if (KeyboardUtils.isTablet(BinderSdkManager.getAppContext())) {
            if (getActivity() != null) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, an owner with a saveable recording sees End and Save as
                        // positive and End as neutral: positive opens the binder picker and
                        // neutral ends at once. Without a recording, positive ends or leaves the
                        // meeting directly.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (isRecordingActive() && isMeetOwner() && FeatureFlags.isSaveRecordingEnabled()) {
                                showSaveToBinderDialog();
                            } else {
                                endMeet();
                            }
                        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                            endMeet();
                        }
                        dialog.dismiss();
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                if (isMeetOwner()) {
                    if (isRecEnabled) {
                        builder.setMessage(R.string.Ending_Meet);
                        builder.setPositiveButton(R.string.End_and_Save, listener);
                        builder.setNeutralButton(R.string.End, listener);
                    } else {
                        builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
                        builder.setPositiveButton(R.string.End, listener);
                    }
                } else {
                    builder.setMessage(R.string.Do_you_want_to_leave_meet_room);
                    builder.setPositiveButton(R.string.Leave, listener);
                }
                builder.setNegativeButton(R.string.Cancel, listener);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                builder.create().show();
            } else {
                // The fallback uses -1 in saveBtnId to mean no save option. Without one, a single
                // confirm dialog is shown; with one, a two-row list offers End and End and Save.
                int positiveBtnId = R.string.End;
                int messageId = R.string.Do_you_want_to_end_your_Meet;
                getString(messageId);
                int saveBtnId;
                if (!isMeetOwner()) {
                    positiveBtnId = R.string.Leave;
                    messageId = R.string.Do_you_want_to_leave_meet_room;
                    getString(messageId);
                    saveBtnId = -1;
                } else if (isRecEnabled) {
                    saveBtnId = R.string.End_and_Save;
                } else {
                    saveBtnId = -1;
                }
                if (saveBtnId == -1) {
                    MXAlertDialog.showConfirm(BinderSdkManager.getAppContext(), null, getString(messageId), positiveBtnId,
                            new MXAlertDialog.AlertListener() {
                                @Override
                                public void onPositive() {
                                    endMeet();
                                }

                                @Override
                                public void onNegative() {
                                }
                            });
                } else {
                    final ArrayList<Integer> buttonIds = new ArrayList<>();
                    buttonIds.add(positiveBtnId);
                    buttonIds.add(saveBtnId);
                    MXAlertDialog.showList(BinderSdkManager.getAppContext(), getString(R.string.Ending_Meet), buttonIds,
                            new MXAlertDialog.ItemListener() {
                                @Override
                                public void onItemClick(int id) {
                                    // The tapped id is matched against the list entries: the first
                                    // (End) ends the meeting, and the second (End and Save) opens
                                    // the binder picker.
                                    if (id == buttonIds.get(0)) {
                                        endMeet();
                                    } else if (id == buttonIds.get(1)) {
                                        showSaveToBinderDialog();
                                    }
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            });
                }
            }
        } else if (getActivity() != null) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (isRecordingActive() && isMeetOwner() && FeatureFlags.isSaveRecordingEnabled()) {
                            showSaveToBinderDialog();
                        } else {
                            endMeet();
                        }
                    } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                        endMeet();
                    }
                    dialog.dismiss();
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
            if (isMeetOwner()) {
                builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
                if (isRecEnabled) {
                    builder.setPositiveButton(R.string.End_and_Save, listener);
                    builder.setNeutralButton(R.string.End, listener);
                } else {
                    builder.setPositiveButton(R.string.End, listener);
                }
            } else {
                builder.setMessage(R.string.Do_you_want_to_leave_meet_room);
                builder.setPositiveButton(R.string.Leave, listener);
            }
            builder.setNegativeButton(R.string.Cancel, listener);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            builder.create().show();
        }
    }

    /**
     * Asks a host to confirm stopping someone else's share. On Continue, onClickPositive matches
     * the "force_stop_sharing_dlg" tag.
     */
    private void showForceStopSharingDialog() {
        AlertDialogFragment.DialogBuilder builder =
                new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setMessage(R.string.Warning_Stop_Others_Sharing);
        builder.setPositiveButton(R.string.Continue, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.build(), "force_stop_sharing_dlg");
    }

    /**
     * Does nothing when both page and screen sharing are disabled. Otherwise it offers whichever
     * of the two is enabled, in a popup or an action sheet.
     */
    private void showShareMenu(View view) {
        if (!FeatureFlags.isScreenShareEnabled() &&
                !FeatureFlags.isSharePagesEnabled()) {
            return;
        }
        if (KeyboardUtils.isTablet(BinderSdkManager.getAppContext()) ||
                !BooleanResourceCache.getInstance().getBoolean(R.bool.enable_action_sheet)) {
            PopupMenu menu = new PopupMenu(getContext(), view);
            if (FeatureFlags.isSharePagesEnabled()) {
                menu.getMenu().add(Menu.NONE, SHARE_PAGE, 0, R.string.Share_Pages);
            }
            if (FeatureFlags.isScreenShareEnabled()) {
                menu.getMenu().add(Menu.NONE, SHARE_SCREEN, 0, R.string.Share_Screen);
            }
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onShareOptionClick(item.getItemId());
                    return false;
                }
            });
            menu.show();
            return;
        }
        final ArrayList<ActionItem> actionItems = new ArrayList<>();
        if (FeatureFlags.isSharePagesEnabled()) {
            actionItems.add(new ActionItem(SHARE_PAGE, R.string.Share_Pages));
        }
        if (FeatureFlags.isScreenShareEnabled()) {
            actionItems.add(new ActionItem(SHARE_SCREEN, R.string.Share_Screen));
        }
        ActionSheet.Builder sheet = ActionSheet.createBuilder(getContext(), getFragmentManager());
        sheet.setCancelButtonTitle(BinderSdkManager.getString(R.string.Cancel));
        sheet.setCancelableOnTouchOutside(true);
        sheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet sheet, int position) {
                onShareOptionClick(position);
            }

            @Override
            public void onDismiss(ActionSheet sheet, boolean isCancel) {
            }
        });
        sheet.setOtherButtonTitles(actionItems);
        sheet.setTag("action_sheet");
        sheet.show();
    }

    /**
     * When my video is not running, this skips the menu and starts the front camera through
     * onCameraOption. When it is running, the menu offers a switch to the other camera (only if
     * the device has more than one) and always offers Stop Video.
     */
    private void showCameraMenu(View view) {
        final ArrayList<ActionItem> actionItems = new ArrayList<>();
        if (MeetManager.getInstance().isVideoSessionActive() && MeetManager.getInstance().isMyVideoStarted()) {
            if (MXCamerasUtil.getCameraCount() > 1) {
                // The entry offered is the opposite of the camera now in use: a front camera
                // offers Back Camera, anything else offers Front Camera.
                if (MeetManager.getInstance().getVideoSession().getCurrentCamera().getFacing() == Camera.Facing.Front) {
                    actionItems.add(new ActionItem(BACK_CAMERA, R.string.Back_Camera));
                } else {
                    actionItems.add(new ActionItem(FRONT_CAMERA, R.string.Front_Camera));
                }
            }
            actionItems.add(new ActionItem(STOP_VIDEO, R.string.stop_my_video));
        } else {
            onCameraOption(FRONT_CAMERA);
            return;
        }
        if (KeyboardUtils.isTablet(getContext()) ||
                !BooleanResourceCache.getInstance().getBoolean(R.bool.enable_action_sheet)) {
            PopupMenu menu = new PopupMenu(getContext(), view);
            for (int i = 0; i < actionItems.size(); i++) {
                ActionItem item = actionItems.get(i);
                menu.getMenu().add(Menu.NONE, item.getActionId(), 0, item.getTitle());
            }
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onCameraOption(item.getItemId());
                    return false;
                }
            });
            menu.show();
            return;
        }
        ActionSheet.Builder sheet = ActionSheet.createBuilder(getContext(), getFragmentManager());
        sheet.setCancelButtonTitle(BinderSdkManager.getString(R.string.Cancel));
        sheet.setCancelableOnTouchOutside(true);
        sheet.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet sheet, int position) {
                onCameraOption(position);
            }

            @Override
            public void onDismiss(ActionSheet sheet, boolean isCancel) {
            }
        });
        sheet.setOtherButtonTitles(actionItems);
        sheet.setTag("action_sheet");
        sheet.show();
    }

    /**
     * Pauses the presenter's recording. onShareOptionClick calls it after starting a page share
     * while a recording is active.
     */
    private void stopPresenting() {
        if (meetController != null) {
            meetController.pauseRecording();
        }
    }

    /**
     * The presenter manages their own share, a host may force-stop another participant's share,
     * and everyone else is told that someone else is sharing.
     */
    private void onSharingButtonClicked(View view) {
        if (MeetManager.getInstance().isPresenter()) {
            showSharingOptions();
        } else if (MeetManager.getInstance().isHost()) {
            showForceStopSharingDialog();
        } else {
            showSharingWarning();
        }
    }

    /**
     * After the permission is granted, this reads the current entity from the share pager. Page
     * type 80 saves MeetManager's screen snapshot. Types 20 and 90 during a page share save the
     * bitmap of the rendered page view. Everything else, including a null page, opens a preview
     * instead.
     */
    private void saveSnapshot() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermissionByCode(activity, 20220, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                SharePagerFragment pagerFragment = (SharePagerFragment) FragmentUtils.findFragment(
                        getRetainedChildFragmentManager(), R.id.fl_pager_holder);
                BaseEntity currentPage;
                if (pagerFragment != null) {
                    currentPage = pagerFragment.getCurrentEntity();
                } else {
                    currentPage = null;
                }
                boolean isBinderPage = currentPage instanceof BinderPage;
                // The file name is built from the page's updated time, for example "IMG_Screen_"
                // followed by that value.
                if (isBinderPage && ((BinderPage) currentPage).getPageType() == 80) {
                    ImagePicker.saveImage(getActivity(), MeetManager.getInstance().getScreenSnapshot(),
                            String.format("IMG_Screen_%s", ((BinderPage) currentPage).getUpdatedTime()));
                    NavigationUtils.showToast(getActivity(), R.string.Saved_successfully);
                } else {
                    if (isBinderPage) {
                        BinderPage binderPage = (BinderPage) currentPage;
                        if ((binderPage.getPageType() == 20 || binderPage.getPageType() == 90)
                                && MeetManager.getInstance().getPageShareSession() != null) {
                            Fragment pager = FragmentUtils.findFragment(getRetainedChildFragmentManager(),
                                    R.id.fl_pager_holder);
                            if (pager != null && pager instanceof SharePagerFragment) {
                                SharePagerFragment sharePagerFragment = (SharePagerFragment) pager;
                                // A ListPageView supplies its own bitmap. Any other current page
                                // view is read as a NativePdfPageView.
                                if (sharePagerFragment.getPageContainer().getCurrentPageView() instanceof ListPageView) {
                                    Bitmap bitmap = ((ListPageView) sharePagerFragment.getPageContainer()
                                            .getCurrentPageView()).getPageBitmap();
                                    ImagePicker.saveImage(getActivity(), bitmap,
                                            String.format("IMG_%s_%s", EntityUtils.getName(currentPage),
                                                    binderPage.getUpdatedTime()));
                                } else {
                                    Bitmap bitmap = ((NativePdfPageView) sharePagerFragment.getPageContainer()
                                            .getCurrentPageView()).getPageBitmap();
                                    ImagePicker.saveImage(getActivity(), bitmap,
                                            String.format("IMG_%s_%s", EntityUtils.getName(currentPage),
                                                    binderPage.getUpdatedTime()));
                                }
                                NavigationUtils.showToast(getActivity(), R.string.Saved_successfully);
                                // Returning here keeps previewEntity from also running after the
                                // image has been saved.
                                return;
                            }
                        }
                    }
                    previewEntity(currentPage);
                }
            }
        });
    }

    private void stopRecord() {
        if (meetController != null) {
            meetController.stopRecording();
        }
    }

    /**
     * The presenter's sharing button gets the active icon, the flipper moves to the sharing panel
     * if needed, and the sharing fragment is refreshed and reloads its annotations.
     */
    private void showSharingPanel2() {
        if (MeetManager.getInstance().isPresenter()) {
            updateSharingButton(true);
        }
        if (mainFlipper != null && mainFlipper.getDisplayedChild() != SHARING_PANEL) {
            mainFlipper.setDisplayedChild(SHARING_PANEL);
        }
        sharingFragmentHolder.refresh();
        sharingFragmentHolder.reloadAnnotation();
    }

    /**
     * The single place where mute, unmute, mute-all and leave-audio choices reach the presenter,
     * whether they come from the audio button or the more menu.
     */
    private void onAudioOptionItemClick(int actionId) {
        Log.d(TAG, "onAudioOptionItemClick(), actionId={}", actionId);
        switch (actionId) {
            case UNMUTE_SELF:
                MeetManager.logUserAction("[UserAction]onAudioOptionItemClick unmuteSelf");
                unmuteAudio();
                break;
            case MUTE_SELF:
                MeetManager.logUserAction("[UserAction]onAudioOptionItemClick muteSelf");
                muteSelfAudio();
                break;
            case MUTE_ALL_AUDIO:
                onMuteAllClick();
                break;
            case LEAVE_AUDIO:
                MeetManager.logUserAction("[UserAction]onAudioOptionItemClick leaveAudio");
                leaveAudio();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when video is disabled. Otherwise it shows the video panel, hides the bars,
     * lets the video fragment react, and puts the floating video window back into normal mode.
     */
    private void switchToVideoPanel2() {
        Log.d(TAG, "switchToVideoPanel()");
        if (!FeatureFlags.isVideoEnabled()) {
            return;
        }
        if (mainFlipper != null && mainFlipper.getDisplayedChild() != RECIPIENT_PANEL) {
            mainFlipper.setDisplayedChild(RECIPIENT_PANEL);
        }
        setControlsVisible(false);
        if (videoFragment != null) {
            videoFragment.onShow();
        }
        if (MeetManager.getInstance().getVideoWindow() != null) {
            MeetManager.getInstance().getVideoWindow().setVideoWindowMode(
                    VideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    private void onMoreOptionClick(int actionId) {
        switch (actionId) {
            case INVITE_PEOPLE: {
                // The invite listener is looked up by the current session id each time, not taken
                // from meetSessionController, so it reflects the current session's registration.
                String sessionId = MeetManager.getInstance().getSessionId();
                MeetSessionControllerImpl controller = (MeetSessionControllerImpl)
                        ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
                if (controller != null && controller.getInviteMemberActionListener() != null) {
                    controller.getInviteMemberActionListener().onAction(null, null);
                    return;
                }
                // Without a host listener, the invite request goes out as a local broadcast that
                // carries invite_type 5.
                Intent intent = new Intent(IntentActions.ACTION_INVITE_PEOPLE);
                intent.putExtra("invite_type", 5);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            }
            case PARTICIPANTS:
                showParticipants();
                break;
            case MUTE_ALL:
                onMuteAllClick();
                break;
            case LOCK_MEET:
                lockMeet();
                break;
            case UNLOCK_MEET:
                unlockMeet();
                break;
            case START_RECORD_LOCAL:
                onStartRecordClick();
                break;
            case STOP_RECORD_LOCAL:
                onStopRecordClick();
                break;
            case RESUME_RECORD_LOCAL:
                onResumeRecordClick();
                break;
            case COPY_MEET_LINK2:
                copyMeetLink();
                break;
            case SMS_MEET_LINK2:
                shareMeetLinkBySms();
                break;
            case LEAVE_AUDIO2:
                // The more-menu entry reuses the audio handler so that leaving audio is logged and
                // performed in one place.
                onAudioOptionItemClick(LEAVE_AUDIO);
                break;
            default:
                break;
        }
    }

    private void stopVideo2() {
        if (meetController != null) {
            meetController.stopVideo();
        }
    }

    /**
     * Joins VoIP with the given starting mute state. startVoIP and the retry in showMeetError both
     * use it.
     */
    private void setAudioMuted(boolean muted) {
        if (meetController != null) {
            meetController.startVoip(muted);
        }
    }

    private void unlockMeet() {
        if (meetController != null) {
            meetController.unlockMeet();
        }
    }

    /**
     * Stores the requested state, shows the title only outside call mode, and slides the header up
     * and the footer down by their own heights. It also moves the floating video window so it sits
     * above the footer when the bars are shown and drops to the bottom when they are hidden.
     */
    private void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        if (titleView != null) {
            titleView.setVisibility(
                    (visible && !MeetManager.getInstance().isCallMode()) ? View.VISIBLE : View.GONE);
        }
        if (visible) {
            ViewAnimUtils.slideTo(actionBarHeader, 0, View.VISIBLE);
            ViewAnimUtils.slideTo(actionBarFooter, 0, View.VISIBLE);
            // For example, a 120 px footer gives an offset of 130. Before layout, getHeight
            // returns 0, so the offset is 10.
            setVideoWindowTop(actionBarFooter.getHeight());
            updateSpeakerButton();
        } else {
            int headerHeight = actionBarHeader.getHeight();
            int footerHeight = actionBarFooter.getHeight();
            ViewAnimUtils.slideTo(actionBarHeader, -headerHeight, View.GONE);
            ViewAnimUtils.slideTo(actionBarFooter, footerHeight, View.GONE);
            setVideoWindowTop(0);
        }
    }

    private void unmuteAudio() {
        if (meetController != null) {
            meetController.unmuteSelf();
        }
    }

    /**
     * Adds a fixed 10 px margin to the given height and applies it to the video window and the
     * sharing fragment. Nothing moves while MeetManager has no video window.
     */
    private void setVideoWindowTop(int height) {
        if (MeetManager.getInstance().getVideoWindow() != null) {
            VideoWindow videoWindow = MeetManager.getInstance().getVideoWindow();
            int offset = height + 10;
            videoWindow.setBottomOffset(offset);
            AbsSharingFragment sharingFragment = sharingFragmentHolder;
            if (sharingFragment != null) {
                sharingFragment.setBottomOffset(offset);
            }
        }
    }

    /**
     * Starts video only inside the permission callback, so a denied camera permission leaves video
     * off.
     */
    private void requestCameraAndStart(final int cameraId) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermissionByCode(activity, 20210, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                startVideo(cameraId);
            }
        });
    }

    private void startVideo(int cameraId) {
        if (meetController != null) {
            meetController.startVideo(cameraId);
        }
    }

    /**
     * Shows the audio-not-joined icon when any other joined participant has neither VoIP nor phone
     * audio. An empty roster, or one where everyone else has audio, hides it. The icon exists only
     * after addCallView.
     */
    private void updateParticipantsIndicator() {
        int visibility = View.GONE;
        for (SessionRoster participant : MeetManager.getInstance().getRosters()) {
            Roster roster = (Roster) participant;
            if (!roster.isMyself() && roster.getInviteResponse() == Roster.InviteResponse.JOINED
                    && !roster.isVoipJoined() && !roster.isTelephonyJoined()) {
                visibility = View.VISIBLE;
            }
        }
        if (audioNotJoinedIcon != null) {
            audioNotJoinedIcon.setVisibility(visibility);
        }
    }

    /**
     * Showing asks the presenter to open chat before revealing the holder. Hiding also closes the
     * soft keyboard left open by the chat input.
     */
    private void toggleChat() {
        MeetManager.logUserAction("[UserAction]clickOnChat");
        chatVisible = !chatVisible;
        if (chatVisible) {
            showChat();
            chatHolder.setVisibility(View.VISIBLE);
        } else {
            chatHolder.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(getContext(), chatHolder);
        }
    }

    /**
     * Copies the link with the application context and confirms with a toast. An empty link does
     * nothing.
     */
    private void copyMeetLink() {
        MeetManager.logUserAction("[UserAction]clickOnCopyLink");
        if (!TextUtils.isEmpty(mMeetLink)) {
            ClipboardUtil.copyText(BinderSdkManager.getAppContext(), mMeetLink);
            NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Copied_Successfully);
        }
    }

    /**
     * Flipper child 0 is the call view and child 1 is the keypad, which addCallView stores as
     * keypadView. Showing the call view brings the bars back.
     */
    private void showCallView() {
        setControlsVisible(true);
        if (callFlipper != null && callFlipper.getDisplayedChild() != 0) {
            callFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Hides the bars and flips to child 1 so the keypad covers the call area.
     */
    private void hideCallView() {
        setControlsVisible(false);
        if (callFlipper != null) {
            callFlipper.setDisplayedChild(1);
        }
    }

    private void showParticipants() {
        MeetManager.logUserAction("[UserAction]clickOnParticipants");
        NavigationUtils.startFragment(
                getActivity(),
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                ParticipantsFragment.class.getName(),
                null);
    }

    private void onResumeRecordClick() {
        MeetManager.logUserAction("[UserAction]clickOnResumeRec");
        resumeRecord();
    }

    /**
     * Opens the "smsto:" scheme with no recipient, with the meeting link passed as the text.
     */
    private void shareMeetLinkBySms() {
        if (!TextUtils.isEmpty(mMeetLink)) {
            UriUtils.openUri(getActivity(), Uri.parse("smsto:"), mMeetLink);
        }
    }

    /**
     * Starting a recording goes through resumeRecord, so the start and resume menu entries both
     * end in the presenter's startRecording.
     */
    private void onStartRecordClick() {
        MeetManager.logUserAction("[UserAction]clickOnStartRec");
        resumeRecord();
    }

    private void onStopRecordClick() {
        MeetManager.logUserAction("[UserAction]clickOnStopRec");
        stopRecord();
    }

    /**
     * Asks for meeting info only while the id is unknown. The id is taken from the first argument
     * of onSuccess. A failure leaves it null, so a later refreshControls or Started status asks
     * again.
     */
    private void fetchMeetId() {
        if (meetId == null) {
            MeetManager.getInstance().requestMeetInfo(new ResultCallback() {
                @Override
                public void onSuccess(String extra, String result1, String result2) {
                    meetId = extra;
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * Picks the starting panel from MeetManager state. A started share means the sharing panel;
     * otherwise active sharing by someone else means the sharing panel; otherwise an active video
     * session means the video panel, and without one the meet panel. savedInstanceState does not
     * affect the choice.
     */
    private void restorePanelState(Bundle savedInstanceState) {
        int newState;
        if (!MeetManager.getInstance().isShareStarted()) {
            if (MeetManager.getInstance().isSharingActive()) {
                if (!MeetManager.getInstance().isPresenter()) {
                    newState = SHARING_PANEL;
                } else if (!MeetManager.getInstance().isVideoSessionActive()) {
                    newState = MEET_PANEL;
                } else {
                    newState = RECIPIENT_PANEL;
                }
            } else if (!MeetManager.getInstance().isVideoSessionActive()) {
                newState = MEET_PANEL;
            } else {
                newState = RECIPIENT_PANEL;
            }
        } else {
            newState = SHARING_PANEL;
        }
        // switchPanel may fall back to the meet panel when there is no shared content, so the
        // checks below read the flipper again instead of trusting newState.
        switchPanel(newState);
        // For example, with no sharing and an active video session, the video panel is shown and
        // the video fragment is marked as restored.
        if (mainFlipper.getDisplayedChild() == RECIPIENT_PANEL) {
            videoFragment.setRestored(true);
        }
        // The sharing fragment is marked restored only when a video session is also running
        // alongside the shared content.
        if (mainFlipper.getDisplayedChild() == SHARING_PANEL && MeetManager.getInstance().isVideoSessionActive()) {
            sharingFragmentHolder.setRestored(true);
        }
    }

    private boolean isChatEnabled2() {
        if (meetSessionController != null && meetSessionController.getMeetSessionConfig() != null) {
            return meetSessionController.getMeetSessionConfig().isChatEnabled();
        }
        return true;
    }

    private boolean isRecordingActive() {
        return meetController != null && meetController.isRecording();
    }

    private boolean isPresenting() {
        return meetController != null && meetController.isPageSharing();
    }

    /**
     * True while a page or screen share is running that is not mine. Every share-content entry
     * point checks it first and shows the warning instead of sharing.
     */
    private boolean isOtherSharing() {
        return meetController != null && !meetController.isMySharing() &&
                (meetController.isPageSharing() || meetController.isScreenSharing());
    }

    private boolean isSharingStarted() {
        return meetController != null && meetController.isScreenSharing();
    }

    /**
     * Reads the header view's current visibility, so it can differ from controlsVisible when the
     * header was never shown.
     */
    private boolean isControlsVisible() {
        return actionBarHeader != null && actionBarHeader.getVisibility() == View.VISIBLE;
    }

    private void leaveAudio() {
        if (meetController != null) {
            meetController.leaveAudio();
        }
    }

    private void lockMeet() {
        if (meetController != null) {
            meetController.lockMeet();
        }
    }

    private void showChat() {
        if (meetController != null) {
            meetController.openChat();
        }
    }

    private void muteAll() {
        if (meetController != null) {
            meetController.muteAll();
        }
    }

    private void muteSelfAudio() {
        if (meetController != null) {
            meetController.muteSelf();
        }
    }

    private void resumeRecord() {
        if (meetController != null) {
            meetController.startRecording();
        }
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it opens the binder picker with
     * action id 139 and "action_save", shows folders only, hides the current binder, and offers
     * creating a binder only when the resource flag allows it.
     */
    private void showSaveToBinderDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putInt("action_id", 139);
        arguments.putString("action_type", "action_save");
        arguments.putBoolean("only_show_folders", true);
        arguments.putBoolean("show_current_binder", false);
        arguments.putBoolean("show_create_binder",
                BooleanResourceCache.getInstance().getBoolean(R.bool.enable_create_binder));
        NavigationUtils.startFragment(
                getActivity(),
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                SelectBinderFragment.class.getName(),
                arguments,
                "select_binder_fragment");
    }

    @Override
    public void onPreviewNotAvailable() {
        NavigationUtils.showToast(getContext(), R.string.Preview_not_available);
    }

    @Override
    public void onVideoStatusChanged() {
        refreshVideoButton();
    }

    @Override
    public void onScreenShareStarted() {
        attachSharingContent();
    }

    @Override
    public void onAddSignature() {
        // Only a first-time signature (no stored path) sets the flag. With a saved signature, the
        // result only triggers onSignatureAdded.
        if (DraftStore.getString("KEY_SIGNATURE_PATH", null) == null) {
            awaitingSignature = true;
        }
        NavigationUtils.startFragmentForResult(
                getActivity(),
                this,
                REQUEST_CODE_SIGNATURE,
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                SignatureFragment.class.getName(),
                null);
    }

    /**
     * Public because the chat holder's click listener calls it. It resets the toggle flag so the
     * next chat button tap shows chat again.
     */
    public void hideChat(View view) {
        chatVisible = false;
        if (chatHolder != null) {
            chatHolder.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(getContext(), chatHolder);
        }
    }

    @Override
    public void onDialInClicked() {
        showDialInDialog2();
    }

    @Override
    public void onMeetEnded() {
        quitMeet();
    }

    /**
     * Blocked while another participant is sharing. The whiteboard title is the localised
     * Whiteboard word, an underscore and the current date-time text.
     */
    @Override
    public void startWhiteboard() {
        if (isOtherSharing()) {
            showSharingWarning();
            return;
        }
        if (meetController != null) {
            String title = BinderSdkManager.getString(R.string.Whiteboard) + "_"
                    + DateFormatUtil.getCurrentDateTime(getActivity());
            meetController.startWhiteboard(title);
        }
    }

    protected void onMuteAllClick() {
        MeetManager.logUserAction("[UserAction]clickOnMuteAll");
        muteAll();
    }

    @Override
    public void onVideoLeft() {
        // Leaving video drops back from the video panel to the meet panel, or reloads annotations
        // when sharing is on screen.
        handleSessionStateChange(SessionStateChange.kSessionStateChangeVideoLeft);
        refreshVideoButton();
    }

    protected void endMeet() {
        if (meetController != null) {
            meetController.endOrLeaveMeet();
        }
    }

    @Override
    public void onHostChanged(boolean isHost) {
        // The isHost argument is not used; ownership is re-read from the presenter before
        // refreshing the controls.
        onHostStateChanged(isMeetOwner());
        refreshControls();
    }

    /**
     * When hosted by LiveMeetActivity, the launcher is told the meeting activity is finishing. A
     * task-root activity goes to the home screen instead of finishing, so the user is not left
     * without a screen.
     */
    protected void finishActivity() {
        if (getActivity() instanceof LiveMeetActivity) {
            ActivityLauncher.onMeetActivityFinished();
        }
        if (getActivity().isTaskRoot()) {
            ActivityLauncher.goHome(getActivity());
        } else {
            getActivity().finish();
        }
    }

    protected Roster getMyRoster() {
        if (meetController != null) {
            return meetController.getMyRoster();
        }
        return null;
    }

    protected RecordingSession.State getRecordingState() {
        if (meetController != null) {
            return meetController.getRecordingState();
        }
        return null;
    }

    /**
     * When the fragment was opened with a panel_id argument, showVoiceOptionDialog(true) skips the
     * automatic audio prompt.
     */
    protected boolean hasPanelId() {
        Bundle args = getArguments();
        if (args != null) {
            return args.containsKey("panel_id");
        }
        return false;
    }

    /**
     * The call view counts as attached only once it has been added to a parent, which addCallView
     * does and showMeetControl undoes.
     */
    protected boolean isCallViewAttached() {
        return callView != null && callView.getParent() != null;
    }

    @Override
    public void setCalleeName(String callName) {
        if (calleeNameText != null) {
            if (!TextUtils.isEmpty(callName)) {
                calleeNameText.setText(callName);
            } else {
                calleeNameText.setText(R.string.Unknown);
            }
        }
    }

    protected boolean isMeetOwner() {
        return meetController != null && meetController.isHost();
    }

    /**
     * Refuses while another participant is sharing. SHARE_SCREEN starts the capture request.
     * SHARE_PAGE lets a host-app add-files listener take over, or runs the two-factor listener and
     * opens the picker when it completes, or opens the picker directly. Any other id is ignored.
     */
    protected void onShareOptionClick(int actionId) {
        Log.d(TAG, "onShareOptionItemClick(), actionId = {}", actionId);
        if (isOtherSharing()) {
            showSharingWarning();
            return;
        }
        if (actionId != SHARE_PAGE) {
            if (actionId == SHARE_SCREEN) {
                requestScreenCapture();
            }
        } else {
            if (meetSessionController != null && meetSessionController.getAddSharingFilesActionListener() != null) {
                meetSessionController.getAddSharingFilesActionListener().onAction(sharingButton, null);
            } else if (meetSessionController != null && meetSessionController.get2FAActionListener() != null) {
                // The picker opens only from onCompleted. An error is logged and nothing else
                // happens.
                meetSessionController.get2FAActionListener().onAction(sharingButton, new ApiCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean result) {
                        Log.i(TAG, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", result);
                        showFilePicker();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}",
                                errorCode, errorMessage);
                    }
                });
            } else {
                Log.i(TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                showFilePicker();
            }
            // Runs right after the picker is requested, before any page has actually been shared.
            if (isRecordingActive()) {
                stopPresenting();
            }
        }
    }

    protected boolean isMeetLocked() {
        return meetController != null && meetController.isMeetLocked();
    }

    @Override
    public void hideVoiceProgress() {
        if (voiceProgressBar != null) {
            voiceProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the call layout without a parent, wires the keypad and its hide and end buttons,
     * and adds the result to keypadContainer, so onViewCreated must already have found that
     * container. The keypad button stays disabled until a subclass enables it.
     */
    protected void addCallView() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        callView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_uc_call, null);
        callFlipper = (ViewFlipper) callView.findViewById(R.id.call_flipper);
        // The keypad is the second child of the call flipper, matching hideCallView's flip to
        // index 1.
        keypadView = (KeypadView) callFlipper.getChildAt(1);
        if (keypadView != null) {
            keypadView.setOnKeypadListener(this);
            keypadView.getHideButton().setOnClickListener(this);
            keypadView.getEndButton().setOnClickListener(this);
        }
        keypadButton = (MeetBgCallButton) callView.findViewById(R.id.btn_keypad);
        if (keypadButton != null) {
            keypadButton.setEnabled(false);
            keypadButton.setIcon(R.drawable.selector_tel_keypad_line);
            keypadButton.setText(R.string.UC_keypad);
            keypadButton.setTextColor(BinderSdkManager.getColor(R.color.color_black));
            keypadButton.setOnClickListener(this);
        }
        Log.d(TAG, "onViewCreated====");
        rippleView = (MXRippleView) callView.findViewById(R.id.ripple_view);
        calleeNameText = (TextView) callView.findViewById(R.id.tv_callee_name);
        statusText = (TextView) callView.findViewById(R.id.tv_status);
        avatarView = (MXAvatarImageView) callView.findViewById(R.id.iv_avatar);

        audioNotJoinedIcon = (ImageView) callView.findViewById(R.id.iv_audio_not_joined);
        audioNotJoinedIcon.setColorFilter(BrandingManager.getInstance().getMeetColorFilter());

        durationText = (TextView) callView.findViewById(R.id.tv_duration);
        // formatElapsedTime(0) gives "00:00", so the hidden duration label starts from zero.
        durationText.setText(DateUtils.formatElapsedTime(0L));
        durationText.setVisibility(View.GONE);

        keypadContainer.addView(callView);
    }

    @Override
    public void onFileShareEnded() {
        Log.d(TAG, "onFileShareEnded");
        onSharingEnded();
    }

    protected void startRingback() {
        if (ringbackPlayer == null) {
            // The player is created once and loops until releaseRingback releases it and clears
            // the field, after which the next call creates a fresh one.
            ringbackPlayer = MediaPlayer.create(getContext(), R.raw.ringback_tone);
            ringbackPlayer.setLooping(true);
        }
        ringbackPlayer.start();
        if (rippleView != null) {
            rippleView.startRipple();
        }
    }

    /**
     * Runs at most once, guarded by meetEnded. The end listener is told only if meetId was fetched
     * while recording. The release step and the ACTION_QUIT_MEET broadcast happen only when
     * hosted by LiveMeetActivity.
     */
    protected void quitMeet() {
        boolean ended = meetEnded;
        if (ended) {
            Log.w(TAG, "quitMeet: already ended!");
            return;
        }
        // Because of the early return above, ended is false here. The listener is told only when a
        // meeting id was fetched while recording.
        if (!ended && MeetCallbacks.getMeetListener() != null && meetId != null) {
            MeetCallbacks.getMeetListener().onMeetEnded(meetId);
        }

        meetEnded = true;

        // Clears the meeting start time that handleCallState stamped.
        MeetManager.getInstance().setStartTime(0L);

        if (moreMenuDialog != null && moreMenuDialog.isShowing()) {
            moreMenuDialog.dismiss();
        }

        if (voiceOptionDialog != null && voiceOptionDialog.isShowing()) {
            voiceOptionDialog.dismiss();
        }

        if (getActivity() instanceof LiveMeetActivity) {
            Log.i(TAG, "quitMeet(), finishing...");
            // Releases MeetManager and the ringback before broadcasting the quit, so whoever
            // handles ACTION_QUIT_MEET sees a released meeting.
            MeetManager.getInstance().release();
            stopRingback();
            Intent intent = new Intent(IntentActions.ACTION_QUIT_MEET);
            intent.putExtra("key_is_recording", recordingActive);
            recordingActive = false;
            intent.putExtra("key_org_id", orgId);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onVideoJoined() {
        handleSessionStateChange(SessionStateChange.kSessionStateChangeVideoJoined);
        refreshVideoButton();
    }

    /**
     * Leaves the button alone when the host app owns it. Otherwise the speaker button is enabled
     * only while my roster shows VoIP joined, because routing applies only to internet audio.
     */
    protected void updateSpeakerButton() {
        if (meetSessionController != null &&
                meetSessionController.getOnSpeakerButtonCreatedCallback() != null) {
            return;
        }

        Roster roster = MeetManager.getInstance().getMyRoster();
        if (roster != null && roster.isVoipJoined()) {
            speakerButton.setEnabled(true);
        } else {
            speakerButton.setEnabled(false);
        }
    }

    protected void showFilePicker() {
        if (meetHelper != null) {
            meetHelper.openFilePicker(getRetainedChildFragmentManager());
        }
    }

    @Override
    public void onSharingEnded() {
        leaveSharing();
    }

    /**
     * On Lollipop and later, this asks the system for screen-capture consent and continues in
     * onActivityResult with REQUEST_CODE_SCREEN_CAPTURE. Older versions go straight to the
     * presenter with no projection.
     */
    protected void requestScreenCapture() {
        MeetPresenter presenter = meetController;
        if (presenter == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Context context = getActivity();
            if (context == null) {
                Log.d(TAG, "Failed to start screen share, activity context removed.");
                return;
            }
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(
                    mediaProjectionManager.createScreenCaptureIntent(),
                    REQUEST_CODE_SCREEN_CAPTURE);
        } else {
            presenter.startScreenShare(null);
        }
    }

    /**
     * Joins only after the record-audio permission is granted, starting muted or unmuted according
     * to the join-audio-muted flag.
     */
    protected void startVoIP() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "startVoIP(), the current fragment is detached!");
            return;
        }
        mPermissionHelper.requestPermissionByCode(activity, REQUEST_CODE_RECORD_AUDIO,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode) {
                        setAudioMuted(FeatureFlags.isJoinAudioMuted());
                    }
                });
    }

    /**
     * Releases the player and nulls it so that startRingback builds a new one next time, and stops
     * the ripple animation.
     */
    protected void releaseRingback() {
        if (ringbackPlayer != null) {
            ringbackPlayer.release();
            ringbackPlayer = null;
        }
        if (rippleView != null) {
            rippleView.stopRipple();
        }
    }

    @Override
    public void onSaveSucceeded() {
        NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Saved_successfully);
    }

    /**
     * Removes the call view if it is attached, enables chat, and adds MeetControlFragment only
     * when the retained child manager does not already hold one. The listener is set every time
     * because a retained child outlives the view that first registered it.
     */
    @Override
    public void showMeetControl() {
        if (getActivity() == null) {
            return;
        }
        if (keypadContainer != null && isCallViewAttached()) {
            keypadContainer.removeView(callView);
        }
        setLiveChatEnabled(true);
        FragmentManager childManager = getRetainedChildFragmentManager();
        MeetControlFragment fragment =
                (MeetControlFragment) FragmentUtils.findFragment(childManager, R.id.meet_control_container);
        if (fragment == null) {
            fragment = new MeetControlFragment();
            FragmentUtils.addFragment(childManager, fragment, null, R.id.meet_control_container);
        }
        fragment.setListener(this);
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A presenter who is actively sharing goes to flipper child 0; everyone else goes to
     * MEET_PANEL. Either way the bars are shown.
     */
    protected void switchToMeetControl() {
        Log.d(TAG, "switchToMeetControl()");
        if (MeetManager.getInstance().isSharingActive() && MeetManager.getInstance().isPresenter()) {
            if (mainFlipper != null && mainFlipper.getDisplayedChild() != 0) {
                mainFlipper.setDisplayedChild(0);
            }
        } else {
            if (mainFlipper != null && mainFlipper.getDisplayedChild() != MEET_PANEL) {
                mainFlipper.setDisplayedChild(MEET_PANEL);
            }
        }
        setControlsVisible(true);
    }

    /**
     * Matches attachSharingContent but uses the page-share session's fragment. The old pager is
     * removed first because both fragments use fl_pager_holder.
     */
    @Override
    public void onPageShareStarted() {
        handleSessionStateChange(SessionStateChange.KSessionStateChangeSharingJoined);
        if (MeetManager.getInstance().getPageShareSession() != null) {
            if (FragmentUtils.findFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
                FragmentUtils.removeFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            }
            FragmentUtils.addFragment(getRetainedChildFragmentManager(),
                    MeetManager.getInstance().getPageShareSession().createFragment(), R.id.fl_pager_holder);
            refreshSharingView();
        }
    }

    @Override
    public void hideSelectContextMenu() {
        PopupWindow window = tooltipWindow;
        if (window != null && window.isShowing()) {
            Log.d(TAG, "hideSelectContextMenu()");
            // Nulling the field makes the next showSelectContextMenu build a tooltip anchored to
            // the new selection.
            tooltipWindow.dismiss();
            tooltipWindow = null;
        }
    }

    @Override
    public void switchToFloatingView() {
        // Same split as the header's floating button: a host listener gets the event and the
        // floating view opens on the current panel, otherwise the activity is finished.
        if (meetSessionController != null && meetSessionController.getSwitchToFloatingViewActionListener() != null) {
            meetSessionController.getSwitchToFloatingViewActionListener().onAction(null, null);
            FloatingMeetManager.getInstance().showFloatingView(mainFlipper.getDisplayedChild(), getActivity());
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onRequestFailed(int errorCode, String errorMsg) {
        NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Failed);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells MeetManager the meeting view exists and requests permission code 20200 with no
        // callback, before any automatic action runs.
        MeetManager.getInstance().onMeetViewCreated();
        KeyboardUtils.setupFragment(this);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mPermissionHelper.requestPermissionByCode(activity, 20200, null);
        }

        // The automatic actions run only on a fresh creation with a presenter, so a recreated
        // fragment does not start shares, audio or video a second time.
        if (savedInstanceState == null && meetController != null) {
            // For example, a host with no shared content and no location shares whose config has
            // auto-share-location on shares their location and skips the automatic screen, page
            // and whiteboard shares.
            if (MeetManager.getInstance().isHost() && !MeetManager.getInstance().hasSharedContent()
                    && (MeetManager.getInstance().getLocationShares() == null
                    || MeetManager.getInstance().getLocationShares().isEmpty())
                    && meetSessionController != null
                    && meetSessionController.getMeetSessionConfig().isAutoShareHostLocation()) {
                meetHelper.shareHostLocation();
            } else {
                if (MeetManager.getInstance().isAutoStartScreenShare()) {
                    Log.i(TAG, "auto start screen sharing.");
                    requestScreenCapture();
                }
                if (FeatureFlags.isAutoSharePages()) {
                    onShareOptionClick(SHARE_PAGE);
                }
                if (FeatureFlags.isAutoShareWhiteboard()) {
                    startWhiteboard();
                }
            }

            // The audio prompt depends on the client name. For the one named here, the voice
            // dialog appears only when no phone audio, no connected audio and no call session
            // exist, and video and host-ready are not automatic.
            if ("Belrazo Android".equals(BinderSdkManager.getInstance().getBizServerFactory().getProvider().getClientName())) {
                CallSession callSession = CallSessionManager.getInstance().getCurrentCall();
                if (callSession == null) {
                    // When the call-session manager has no current call, the session from
                    // CallManager counts as an existing call.
                    callSession = CallManager.getInstance().getSession();
                }
                Log.i(TAG, "onActivityCreated: callsession={}", callSession);
                if (!MeetManager.getInstance().isPhoneAudioActive() && !meetController.isAudioConnected()
                        && callSession == null) {
                    showVoiceOptionDialog(true);
                }
            } else {
                CallSession callSession = CallSessionManager.getInstance().getCurrentCall();
                if (!meetController.isAudioConnected() && callSession == null) {
                    // Other clients either join VoIP on their own or ask first, may start the
                    // front camera, and a host announces that it is ready.
                    if (FeatureFlags.isAutoJoinVoip()) {
                        startVoIP();
                    } else {
                        showVoiceOptionDialog(true);
                    }
                }
                if (!MeetManager.getInstance().isVideoSessionActive() && FeatureFlags.isAutoStartVideo()) {
                    requestCameraAndStart(MXCamerasUtil.getFrontCameraId());
                }
                if (MeetManager.getInstance().isHost()) {
                    MeetManager.getInstance().notifyHostReady();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_OVERLAY_PERMISSION:
                // The overlay result is only logged; nothing else depends on it here.
                if (KeyboardUtils.isOverlayCheckNeeded()) {
                    if (Settings.canDrawOverlays(getContext())) {
                        Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                    } else {
                        Log.w(TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                    }
                }
                break;
            case REQUEST_CODE_SCREEN_CAPTURE:
                // Returning here also skips the meetHelper forwarding at the end of the method.
                if (resultCode != Activity.RESULT_OK) {
                    Log.d(TAG, "Failed to start screen share, request denied by user.");
                    return;
                }
                Context context = getActivity();
                if (context == null) {
                    Log.d(TAG, "Failed to start screen share, activity context removed.");
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android Q and later capture the screen from a foreground service.
                    Intent service = new Intent(getContext(), ScreenShareService.class);
                    // The consent result code and data go to the service in the intent. Binding
                    // then lets screenShareConnection start the share once the service is up.
                    service.putExtra("result_code", resultCode);
                    service.putExtra("data", data);
                    Log.d(TAG, "startForegroundService()");
                    getContext().startForegroundService(service);
                    getContext().bindService(service, screenShareConnection, Context.BIND_AUTO_CREATE);
                } else {
                    MediaProjectionManager mediaProjectionManager =
                            (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    // Before Q, the projection is made here from the same result and given
                    // straight to the presenter.
                    MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                    if (meetController != null) {
                        meetController.startScreenShare(mediaProjection);
                    }
                }
                break;
            case REQUEST_CODE_IMAGE_CAPTURE:
                // Reset on every result, including a cancelled one, so onAddImage can open the
                // picker again.
                pickingImage = false;
                if (resultCode == Activity.RESULT_OK && sharingFragmentHolder != null) {
                    String path = KeyboardUtils.getImagePath(getContext(), data);
                    if (path != null) {
                        sharingFragmentHolder.addImageAnnotation(path);
                    } else {
                        Log.e(TAG, "The image path is null when add image annotation.");
                    }
                }
                break;
            case REQUEST_CODE_SIGNATURE:
                if (resultCode == Activity.RESULT_OK && sharingFragmentHolder != null) {
                    // A stored signature path is added as an annotation only when this flow
                    // created the first signature. An existing signature is left to
                    // onSignatureAdded.
                    if (awaitingSignature) {
                        String path = DraftStore.getString("KEY_SIGNATURE_PATH", null);
                        if (path != null) {
                            sharingFragmentHolder.addImageAnnotation(path);
                            awaitingSignature = false;
                        }
                    }
                    sharingFragmentHolder.onSignatureAdded();
                }
                break;
            case REQUEST_CODE_BUBBLE:
                if (resultCode == Activity.RESULT_OK) {
                    AbsSharingFragment sharingFragment = sharingFragmentHolder;
                    if (sharingFragment != null) {
                        // The edited bubble data comes back under "BubbleTagData", the same key
                        // used when the bubble screens were opened.
                        sharingFragment.updateBubbleTag((BubbleTagData) data.getParcelableExtra("BubbleTagData"));
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        // Each result, whether handled above or not, is offered to meetHelper, which runs the
        // file-picker flow.
        if (meetHelper != null) {
            meetHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The keypad button flips to the keypad, the keypad's hide button flips back to the call
        // view, and the floating end button leaves through the normal exit flow.
        int id = v.getId();
        if (id == R.id.btn_keypad) {
            hideCallView();
        } else if (id == R.id.hideKeypadButton) {
            showCallView();
        } else if (id == R.id.dialpad_floating_action_button) {
            onExitClicked(v);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        super.onClickPositive(fragment);
        String tag = fragment.getTag();
        if ("force_stop_sharing_dlg".equals(tag)) {
            // stop the other sharings first, then show the share menu
            if (isSharingStarted()) {
                // The stops are chained through callbacks: the screen share stops first, then any
                // page share, and the share menu opens only after both succeed. A failure at
                // either step leaves the menu closed.
                stopScreenShareWithCallback(new MeetCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (isPresenting()) {
                            stopPageShareWithCallback(new MeetCallback<Void>() {
                                @Override
                                public void onCompleted(Void result) {
                                    showShareMenu(sharingButton);
                                }

                                @Override
                                public void onFailed(MeetError error) {
                                }
                            });
                        } else {
                            showShareMenu(sharingButton);
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                    }
                });
            } else if (isPresenting()) {
                stopPageShareWithCallback(new MeetCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        showShareMenu(sharingButton);
                    }

                    @Override
                    public void onFailed(MeetError error) {
                    }
                });
            } else {
                showShareMenu(sharingButton);
            }
        } else if (START_SHARING_CONFIRM_DLG_TAG.equals(tag)) {
            requestScreenCapture();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialised SDK, this returns after the base setup, leaving meetHelper and
        // meetSessionController null; later code checks both.
        if (!BinderSdkManager.isInitialized()) {
            return;
        }
        Icepick.restoreInstanceState(this, savedInstanceState);
        meetHelper = new MeetActionHelper(this, mPermissionHelper, this);
        meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        // The instance is retained across configuration changes, so the presenter, helper and
        // flags survive while onViewCreated rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Only a finishing activity counts as leaving the screen. While the meeting is still
        // running, it moves into the floating view on the panel that was showing.
        if (getActivity().isFinishing()) {
            MeetManager.getInstance().setMeetViewVisible(false);
            if (!meetEnded) {
                FloatingMeetManager.getInstance().showFloatingView(mainFlipper.getDisplayedChild(), getActivity());
            }
        }

        releaseRingback();

        // Cleans up and nulls the presenter, then the helper, so that callbacks arriving later
        // find null and return.
        Presenter presenter = meetController;
        if (presenter != null) {
            presenter.cleanup();
            meetController = null;
        }
        if (meetHelper != null) {
            meetHelper.release();
            meetHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter and clears the sharing fragment's three listeners, so the
        // retained child does not call into a destroyed view.
        Presenter presenter = meetController;
        if (presenter != null) {
            presenter.detachView();
        }
        AbsSharingFragment sharingFragment = sharingFragmentHolder;
        if (sharingFragment != null) {
            sharingFragment.setCallback(null);
            sharingFragmentHolder.setActionListener(null);
            sharingFragmentHolder.setContainerListener(null);
        }

        // The screen-share service is bound only on Q and later, so it is unbound only then. The
        // service reference is cleared afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && screenShareService != null) {
            Log.d(TAG, "unbindService()");
            getContext().unbindService(screenShareConnection);
            screenShareService = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume sets the keep-screen-on flag and this clears it, so the screen may sleep only
        // while the meeting is in the background.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        // The presenter resumes first. Then the meeting view is marked visible, any floating view
        // is dismissed, and the speaker icon is synced with the audio router.
        if (meetController != null) {
            meetController.onViewResumed();
        }
        MeetManager.getInstance().setMeetViewVisible(true);
        FloatingMeetManager.getInstance().dismissFloatingView();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AudioRouter speakerSwitch = MeetManager.getInstance().getProximityMonitor();
        if (speakerSwitch != null) {
            updateSpeakerIcon(speakerSwitch.isSpeakerOn());
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The displayed flipper child is captured just before Icepick writes the instance state.
        mPanelId = mainFlipper.getDisplayedChild();
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header and footer must exist before refreshControls runs. The flipper is found only
        // afterwards, so code reached from these calls must not rely on mainFlipper.
        initHeaderViews(view);
        initFooterViews(view);
        refreshControls();
        controlsVisible = true;

        mainFlipper = (ViewFlipper) view.findViewById(R.id.flipper);

        final FragmentManager childManager = super.getRetainedChildFragmentManager();
        keypadContainer = (ViewGroup) view.findViewById(R.id.meet_control_container);

        // Each child fragment is looked up in the retained child manager first and added only when
        // missing, so recreation reuses existing instances and only rebinds their listeners.
        sharingFragmentHolder = (MeetSharingFragment) FragmentUtils.findFragment(childManager, R.id.sharing_container);
        if (sharingFragmentHolder == null) {
            sharingFragmentHolder = new MeetSharingFragment();
            FragmentUtils.addFragment(childManager, sharingFragmentHolder, null, R.id.sharing_container);
        }
        sharingFragmentHolder.setContainerListener(this);
        sharingFragmentHolder.setCallback(this);
        // Starting an annotation or picking a tool hides the bars and blocks tap toggling;
        // stopping the annotation shows the bars again and releases the block.
        sharingFragmentHolder.setActionListener(new AbsSharingFragment.ActionListener() {
            @Override
            public void onAnnotationStopped() {
                setControlsVisible(true);
                annotationInProgress = false;
            }

            @Override
            public void onAnnotationStarted() {
                setControlsVisible(false);
                annotationInProgress = true;
            }

            @Override
            public void onToolSelected() {
                setControlsVisible(false);
                annotationInProgress = true;
            }

            @Override
            public BinderPage getCurrentPage() {
                // The current page comes from whatever pager the share session put into
                // fl_pager_holder, or null when there is none.
                SharePagerFragment pagerFragment =
                        (SharePagerFragment) FragmentUtils.findFragment(childManager, R.id.fl_pager_holder);
                if (pagerFragment != null) {
                    return pagerFragment.getCurrentPage();
                }
                return null;
            }

            @Override
            public void onSnapClick() {
                Log.d(TAG, "onSnapClick");
                saveSnapshot();
            }
        });

        pauseFragment = (SharingPauseFragment) FragmentUtils.findFragment(childManager, R.id.meet_sharing_pause);
        if (pauseFragment == null) {
            pauseFragment = new SharingPauseFragment();
            FragmentUtils.addFragment(childManager, pauseFragment, null, R.id.meet_sharing_pause);
        }

        videoFragment = (MeetVideoFragment) FragmentUtils.findFragment(childManager, R.id.video_container);
        if (videoFragment == null) {
            videoFragment = new MeetVideoFragment();
            FragmentUtils.addFragment(childManager, videoFragment, null, R.id.video_container);
        }
        liveChatFragment = (LiveChatFragment) FragmentUtils.findFragment(childManager, R.id.livechat_container);
        if (liveChatFragment == null) {
            liveChatFragment = new LiveChatFragment();
            FragmentUtils.addFragment(childManager, liveChatFragment, null, R.id.livechat_container);
        }
        liveChatFragment.setEventListener(this);

        chatHolder = view.findViewById(R.id.livechat_holder);
        chatHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideChat(view);
            }
        });
        // Runs last because choosing a panel needs the flipper and every child fragment set up
        // above.
        restorePanelState(savedInstanceState);
        // A sheet left from before recreation was built for the earlier view, so it is dismissed
        // here.
        Fragment actionSheet = getFragmentManager().findFragmentByTag("action_sheet");
        if (actionSheet instanceof ActionSheet) {
            ((ActionSheet) actionSheet).dismiss();
        }
    }

    @Override
    public void updateSpeakerIcon(boolean speakerOn) {
        if (speakerButton != null) {
            speakerButton.setImageResource(speakerOn ? R.drawable.speak_on : R.drawable.speak_off);
        }
    }

    @Override
    public boolean isHeaderVisible() {
        return controlsVisible;
    }

    @Override
    public void onToggleControls() {
        toggleControls();
    }

    @Override
    public void onCameraSwitched() {
        refreshVideoButton();
    }

    /**
     * Throws when a positive count arrives while chat is open, so the caller can treat those
     * messages as already seen. For example, 0 hides the badge, 5 shows "5" and 150 shows "...".
     */
    @Override
    public void setChatBadge(int number) throws MeetView.ChatBadgeException {
        if (chatVisible && number > 0) {
            throw new MeetView.ChatBadgeException("The chat window is already shown!");
        }
        if (badgeText != null) {
            badgeText.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
            if (number > 99) {
                badgeText.setText("...");
            } else {
                badgeText.setText(String.valueOf(number));
            }
        }
    }

    @Override
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Override
    public void setRecordingState(MeetSession.RecordingStatus status) {
        // Started shows the indicator, marks the recording for the quit broadcast and fetches the
        // meeting id. Paused and None hide the indicator but leave recordingActive set. Other
        // statuses change nothing.
        Log.d(TAG, "setRecordingStatus(), status={}", status);
        if (recIndicator == null) {
            return;
        }
        if (status == MeetSession.RecordingStatus.Started) {
            recIndicator.setVisibility(View.VISIBLE);
            recordingActive = true;
            fetchMeetId();
        } else if (status == MeetSession.RecordingStatus.Paused || status == MeetSession.RecordingStatus.None) {
            recIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(getActivity(), false);
    }

    @Override
    public void refreshSharingView() {
        AbsSharingFragment sharingFragment = sharingFragmentHolder;
        if (sharingFragment != null) {
            sharingFragment.refresh();
        }
    }

    @Override
    public void onSingleTapped() {
        // Unlike onSharingTapped, this toggle does not check annotationInProgress.
        setControlsVisible(!controlsVisible);
    }

    @Override
    public void showVoiceProgress() {
        if (voiceProgressBar != null) {
            voiceProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onKeypadInput(String text) {
        // Any keypad digit input makes this throw.
        throw new UnsupportedOperationException("DTMF only support PBX");
    }

    @Override
    public void onSharingUISingleTapped() {
        // Taps on sharing content toggle the bars only while the sharing panel is on screen.
        if (mainFlipper == null) {
            return;
        }
        if (mainFlipper.getDisplayedChild() == SHARING_PANEL) {
            onSharingTapped();
        }
    }

    @Override
    public void switchPanel(int panelId) {
        // A sharing request with no shared content falls back to the meet panel. Every call ends
        // by refreshing the video button, including one with an unknown id.
        if (panelId == MEET_PANEL) {
            switchToMeetControl();
        } else if (panelId == SHARING_PANEL) {
            if (MeetManager.getInstance().hasSharedContent()) {
                showSharingPanel2();
            } else {
                switchToMeetControl();
            }
        } else if (panelId == RECIPIENT_PANEL) {
            switchToVideoPanel2();
        }
        refreshVideoButton();
    }

    @Override
    public void onRoleChanged() {
        // A role change always reports host state as true to the hook, then refreshes the
        // controls.
        onHostStateChanged(true);
        refreshControls();
    }

    @Override
    public void onJoinVoip() {
        startVoIP();
    }

    @Override
    public void onPresenterChanged(Roster inst) {
        if (sharingButton != null) {
            // && binds tighter than ||, so the button is enabled when share menus exist and either
            // sharing is open to all or the new presenter is me. For example, when sharing is
            // closed and another participant becomes presenter, it is disabled.
            boolean shareMenusEnabled = FeatureFlags.isSharePagesEnabled() || FeatureFlags.isScreenShareEnabled();
            boolean isMyself = inst != null && inst.isMyself();
            boolean enabled = shareMenusEnabled
                    && (!MeetManager.getInstance().isSharingOpenToAll() && isMyself
                    || MeetManager.getInstance().isSharingOpenToAll());
            sharingButton.setEnabled(enabled);
            // Losing the presenter role resets the icon. Gaining it shows the active icon only
            // while a page or screen share is running.
            if (!isMyself) {
                updateSharingButton(false);
            } else if (isPresenting() || isSharingStarted()) {
                updateSharingButton(true);
            }
        }
        AbsSharingFragment sharingFragment = sharingFragmentHolder;
        if (sharingFragment != null) {
            sharingFragment.refresh();
        }
        showPresenterToast(inst);
    }

    @Override
    public void onShareLink(String text, String url) {
        // Every share-content entry point follows this pattern: warn and stop when another
        // participant is sharing, otherwise pass the content to the presenter when it exists.
        if (isOtherSharing()) {
            showSharingWarning();
            return;
        }
        if (meetController != null) {
            meetController.shareLink(text, url);
        }
    }

    @Override
    public void onShareFile(String name) {
        if (isOtherSharing()) {
            showSharingWarning();
            return;
        }
        if (meetController != null) {
            meetController.shareFile(name);
        }
    }

    @Override
    public void setLockIndicatorVisible(boolean visible) {
        if (visible) {
            if (lockIndicator != null) {
                lockIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (lockIndicator != null) {
                lockIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setSharingButtonEnabled(boolean enabled) {
        if (sharingButton != null) {
            sharingButton.setEnabled(enabled);
        }
    }

    /**
     * Joined phone audio or joined VoIP toggles that channel's own mute. With no audio joined,
     * VoIP starts directly when it is the only choice (VoIP on and dial-in unavailable); otherwise
     * the audio options dialog opens.
     */
    private void onAudioClick(View view) {
        Roster roster = getMyRoster();
        if (roster == null) {
            return;
        }
        final ArrayList<ActionItem> actionItems = new ArrayList<>();
        if (roster.isTelephonyJoined()) {
            toggleSelfMute(roster, roster.isTelephonyMuted());
        } else if (roster.isVoipJoined()) {
            toggleSelfMute(roster, roster.isVoipMuted());
        } else {
            boolean voipEnabled = FeatureFlags.isVoipEnabled();
            boolean dialInEnabled = FeatureFlags.isDialInEnabled() && MeetManager.getInstance().isDialInAvailable();
            if (voipEnabled && !dialInEnabled) {
                startVoIP();
            } else {
                showVoiceOptionDialog(false);
            }
        }
        if (actionItems.size() > 0) {
            if (KeyboardUtils.isTablet(getContext()) ||
                    !BooleanResourceCache.getInstance().getBoolean(R.bool.enable_action_sheet)) {
                PopupMenu menu = new PopupMenu(getContext(), view);
                for (int i = 0; i < actionItems.size(); i++) {
                    ActionItem item = actionItems.get(i);
                    menu.getMenu().add(Menu.NONE, item.getActionId(), 0, item.getTitle());
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onAudioOptionItemClick(item.getItemId());
                        return false;
                    }
                });
                menu.show();
                return;
            }

            ActionSheet.Builder sheet = ActionSheet.createBuilder(getContext(), getFragmentManager());
            sheet.setCancelButtonTitle(BinderSdkManager.getString(R.string.Cancel));
            sheet.setCancelableOnTouchOutside(true);
            sheet.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(ActionSheet sheet, int position) {
                    onAudioOptionItemClick(position);
                }

                @Override
                public void onDismiss(ActionSheet sheet, boolean isCancel) {
                }
            });
            sheet.setOtherButtonTitles(actionItems);
            sheet.setTag("action_sheet");
            sheet.show();
        }
    }

    private void onCameraOption(int actionId) {
        if (videoFragment == null) {
            return;
        }
        switch (actionId) {
            case FRONT_CAMERA: {
                int frontCameraId = MXCamerasUtil.getFrontCameraId();
                // getFrontCameraId returns -1 when there is no front camera, and the back camera
                // is used instead.
                requestCameraAndStart(frontCameraId == -1 ? MXCamerasUtil.getBackCameraId() : frontCameraId);
                break;
            }
            case BACK_CAMERA:
                requestCameraAndStart(MXCamerasUtil.getBackCameraId());
                break;
            // Stopping needs no permission, so it goes straight to the presenter.
            case STOP_VIDEO:
                stopVideo2();
                break;
            default:
                break;
        }
    }

    @Override
    public void onShareNote(String name, String content) {
        if (isOtherSharing()) {
            showSharingWarning();
            return;
        }
        if (meetController != null) {
            meetController.shareNote(name, content);
        }
    }

    @Override
    public void onAudioOptionsChanged(boolean enabled) {
        if (enabled && !FeatureFlags.isVoipEnabled()) {
            FeatureFlags.isDialInEnabled();
        }
    }

    @Override
    public void setAudioButtonStatus(Roster roster) {
        Log.d(TAG, "setAudioButtonStatus roster=" + roster);
        if (audioButton != null && roster != null) {
            updateSpeakerButton();
            if (meetSessionController != null && meetSessionController.getOnAudioButtonCreatedCallback() != null) {
                return;
            }
            // VoIP shows mute state from the roster's audio status, and any status other than Mute
            // or Unmute leaves the icon unchanged. Phone audio uses the phone icons. With no audio
            // at all, a disabled audio feature greys the button out; otherwise the button shows
            // the not-joined icon.
            if (roster.isVoipJoined()) {
                SessionRoster.AudioStatus status = roster.getAudioStatus();
                if (status == SessionRoster.AudioStatus.Mute) {
                    audioButton.setImageResource(R.drawable.liveshare_audio_muted);
                    // The content descriptions "muted", "unmuted" and "audio_off" are the button's
                    // accessibility text for each state.
                    audioButton.setContentDescription("muted");
                } else if (status == SessionRoster.AudioStatus.Unmute) {
                    audioButton.setImageResource(R.drawable.liveshare_audio_on);
                    audioButton.setContentDescription("unmuted");
                }
            } else if (roster.isTelephonyJoined()) {
                if (roster.isTelephonyMuted()) {
                    audioButton.setImageResource(R.drawable.liveshare_phone_muted);
                    audioButton.setContentDescription("muted");
                } else {
                    audioButton.setImageResource(R.drawable.liveshare_phone_on);
                    audioButton.setContentDescription("unmuted");
                }
            } else {
                if (meetController != null && !meetController.isAudioEnabled()) {
                    audioButton.setImageResource(R.drawable.liveshare_audio_muted);
                    audioButton.setEnabled(false);
                } else {
                    audioButton.setImageResource(R.drawable.audio_state_none);
                    audioButton.setContentDescription("audio_off");
                }
            }
        }
    }

    /**
     * The presenter stops sharing in every case. On Q and later, a true stopService also stops
     * ScreenShareService; the screen-share stop menu passes true and the file menu's Stop Sharing
     * passes false.
     */
    private void stopSharing(boolean stopService) {
        Log.d(TAG, "stopSharing()");
        if (meetController != null) {
            meetController.stopSharing(stopService);
        }
        if (stopService && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(getContext(), ScreenShareService.class);
            getContext().stopService(intent);
        }
    }

    private void previewEntity(BaseEntity entity) {
        // The launcher is reset first so state from an earlier preview does not carry over. The
        // presenter is cast to EntityListProvider to supply the list being browsed.
        PreviewLauncher.getInstance().reset();
        PreviewLauncher.getInstance().setListProvider((EntityListProvider) meetController);
        PreviewLauncher.getInstance().setActivity(getActivity());
        PreviewLauncher.getInstance().setEntity(entity);
        PreviewLauncher.getInstance().launch();
    }

    /**
     * Add File follows the same listener, two-factor and picker order as SHARE_PAGE in
     * onShareOptionClick, but without pausing the recording. Stop Sharing stops without stopping
     * the service.
     */
    private void onFileMenuItemClick(View view, int actionId) {
        if (actionId != STOP_SHARING) {
            if (actionId == ADD_FILE) {
                if (meetSessionController != null && meetSessionController.getAddSharingFilesActionListener() != null) {
                    meetSessionController.getAddSharingFilesActionListener().onAction(sharingButton, null);
                } else if (meetSessionController != null && meetSessionController.get2FAActionListener() != null) {
                    meetSessionController.get2FAActionListener().onAction(sharingButton, new ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            Log.i(TAG, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", result);
                            showFilePicker();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}",
                                    errorCode, errorMessage);
                        }
                    });
                } else {
                    Log.i(TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                    showFilePicker();
                }
            }
        } else {
            stopSharing(false);
        }
    }

    @Override
    public void onAddImage() {
        AbsSharingFragment sharingFragment = sharingFragmentHolder;
        // Skipped while the page controller is editing or a picker is already open. pickingImage
        // is set only once the permission is granted, so a denial leaves the next tap free to ask
        // again.
        if (sharingFragment != null && sharingFragment.getPageController().isEditing()) {
            return;
        }
        if (pickingImage) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermissionByCode(activity, 20151, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                pickingImage = true;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);
            }
        });
    }

    @Override
    public void onShareMessage(SharedContent.ChatMessage message, String roomId) {
        if (isOtherSharing()) {
            showSharingWarning();
            return;
        }
        if (meetController != null) {
            meetController.shareMessage(message, roomId);
        }
    }

    @Override
    public void onQuitMeet() {
        quitMeet();
    }

    private void showPresenterToast(Roster roster) {
        if (roster != null) {
            // Shows a toast naming the new presenter; a null roster shows nothing.
            String name = DisplayNames.getDisplayName(roster);
            NavigationUtils.showToast(BinderSdkManager.getAppContext(),
                    BinderSdkManager.getFormattedString(R.string.is_presenter_now, new Object[]{name}));
        }
    }

    protected void setLiveChatEnabled(boolean enable) {
        if (liveChatButton != null) {
            liveChatButton.setEnabled(enable);
        }
    }

    @Override
    public void updateSharingButton(boolean shared) {
        boolean oldValue = sharingButton != null && sharingButton.isSelected();
        if (sharingButton != null) {
            sharingButton.setImageResource(shared ?
                    R.drawable.liveshare_screenshare_on : R.drawable.liveshare_screenshare);
        }
        if (oldValue && !shared && !MeetManager.getInstance().isPresenter()) {
            NavigationUtils.showToast(BinderSdkManager.getAppContext(),
                    BinderSdkManager.getString(R.string.Msg_host_stop_your_sharing));
        }
    }

    @Override
    public void onShareDocuments(String text, List<Document2> files) {
        if (isOtherSharing()) {
            showSharingWarning();
            return;
        }
        if (meetController != null) {
            meetController.shareDocuments(text, files);
        }
    }

    @Override
    public void onShareUri(Uri uri) {
        if (isOtherSharing()) {
            showSharingWarning();
            return;
        }
        if (meetController != null) {
            meetController.shareUri(uri);
        }
    }

    @Override
    public void showErrorToast(int error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setCalleeAvatar(String avatarPath, String name) {
        if (avatarView != null) {
            avatarView.setAvatar(avatarPath, name);
        }
    }

    private void onAudioOptionSelected(int actionId) {
        // The dialog rows carry START_VOIP or START_PHONE as item ids. The first joins VoIP after
        // the permission check, and the second opens the dial-in screen.
        if (actionId == START_VOIP) {
            startVoIP();
        } else if (actionId == START_PHONE) {
            showDialInDialog2();
        }
    }

    @Override
    public void onErrorMessage(int error, String errorMsg) {
        NavigationUtils.showToast(BinderSdkManager.getAppContext(), errorMsg);
    }

    @Override
    public void onShareAgentFile(AgentDevice agent, FileItem file) {
        if (isOtherSharing()) {
            showSharingWarning();
            return;
        }
        if (meetController != null) {
            meetController.shareAgentFile(agent, file);
        }
    }

    @Override
    public void setCallId(String text) {
        if (callIdText != null) {
            callIdText.setText(SessionUtils.formatPhoneNumber(text));
        }
    }

    @Override
    public void onSharePages(SharedContent.PageGroup pages) {
        if (isOtherSharing()) {
            showSharingWarning();
            return;
        }
        if (meetController != null) {
            meetController.sharePages(pages);
        }
    }

    @Override
    public void setAutoStart(boolean autoStart) {
        MeetManager.getInstance().setAutoStart(autoStart);
    }

    private ArrayAdapter<String> createAudioOptions(View target, AlertDialog.Builder builder) {
        SparseIntArray options = new SparseIntArray();
        // The options are keyed by action id so the dialog's click handler can read the id from
        // the adapter. VoIP needs its flag; dial-in needs its flag and MeetManager reporting
        // dial-in as available.
        if (FeatureFlags.isVoipEnabled()) {
            options.put(START_VOIP, R.string.Call_using_Internet_Audio);
        }
        if (FeatureFlags.isDialInEnabled() && MeetManager.getInstance().isDialInAvailable()) {
            options.put(START_PHONE, R.string.Dial_in);
        }
        return KeyboardUtils.createAdapter(getActivity(), options, 0);
    }

    public void showVoiceOptionDialog(boolean isAudioCallOptional) {
        Log.i(TAG, "showVoiceOptionDialog begin");
        if (getActivity() == null) {
            Log.w(TAG, "showVoiceOptionDialog: activity destroyed!");
            return;
        }
        // No dialog when both audio routes are off. An automatic prompt (isAudioCallOptional) is
        // also skipped when the fragment was opened with a panel_id.
        if (!FeatureFlags.isDialInEnabled() && !FeatureFlags.isVoipEnabled()) {
            return;
        }
        if (isAudioCallOptional && hasPanelId()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        final ArrayAdapter<String> adapter = createAudioOptions(audioButton, builder);
        // The dialog appears only when at least one option survived. For example, VoIP on with
        // dial-in unavailable gives one row, and choosing it starts VoIP.
        if (adapter.getCount() > 0) {
            builder.setTitle(R.string.Title_Select_Audio_Option);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int actionId = (int) adapter.getItemId(which);
                    onAudioOptionSelected(actionId);
                }
            });
            voiceOptionDialog = builder.create();
            voiceOptionDialog.show();
        }
        Log.i(TAG, "showVoiceOptionDialog end");
    }

    protected void handleSessionStateChange(SessionStateChange stateChange) {
        if (stateChange == null) {
            return;
        }
        switch (stateChange) {
            // Joining video while sharing is on screen keeps the sharing panel and only reloads
            // annotations. Otherwise it switches to the video panel.
            case kSessionStateChangeVideoJoined:
                if (mainFlipper.getDisplayedChild() == SHARING_PANEL) {
                    sharingFragmentHolder.reloadAnnotation();
                } else {
                    switchPanel(RECIPIENT_PANEL);
                }
                break;
            case kSessionStateChangeVideoLeft:
                // Leaving video moves to the meet panel only from the video panel. The meet panel
                // itself stays as it is.
                if (mainFlipper.getDisplayedChild() == SHARING_PANEL) {
                    sharingFragmentHolder.reloadAnnotation();
                } else if (mainFlipper.getDisplayedChild() == RECIPIENT_PANEL) {
                    switchPanel(MEET_PANEL);
                }
                break;
            case KSessionStateChangeSharingJoined:
                switchPanel(SHARING_PANEL);
                break;
            // When sharing ends, the video panel is used if a video session is still running,
            // otherwise the meet panel.
            case KSessionStateChangeSharingLeft:
                if (MeetManager.getInstance().isVideoSessionActive()) {
                    switchPanel(RECIPIENT_PANEL);
                } else {
                    switchPanel(MEET_PANEL);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showSelectContextMenu(RectF shapeRect, AnnotationTool shapeDrawStyle, boolean isMultipleSelect) {
        // The control view and its buttons are built once, on the first call, and reused. Their
        // listeners read sharingFragmentHolder when clicked, so they follow whichever sharing
        // fragment is current.
        if (contextControlView == null) {
            contextControlView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.popup_annotation_select_context_control, null);
            contextControlView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharingFragmentHolder != null) {
                        sharingFragmentHolder.deleteSelected();
                    }
                }
            });
            contextControlView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharingFragmentHolder != null) {
                        sharingFragmentHolder.finishSelection();
                    }
                }
            });
            bringToFrontSplitView = contextControlView.findViewById(R.id.btnBringToFrontSplit);
            editSplitView = contextControlView.findViewById(R.id.btnEditSplit);
            bringToFrontButton = (Button) contextControlView.findViewById(R.id.btnBringToFront);
            editButton = (Button) contextControlView.findViewById(R.id.btnEdit);
            bringToFrontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragmentHolder != null) {
                        sharingFragmentHolder.bringToFront();
                    }
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragmentHolder != null) {
                        sharingFragmentHolder.editSelected();
                    }
                }
            });
        }
        PopupWindow window = tooltipWindow;
        // An open menu is left as it is, so repeated selection events do not stack popups.
        if (window != null && window.isShowing()) {
            return;
        }
        Log.d(TAG, "showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}",
                shapeRect, shapeDrawStyle, isMultipleSelect);
        // Signature, text and audio-bubble shapes get Edit and Bring to Front. Other shapes hide
        // Edit and show Bring to Front only for a single selection.
        if (shapeDrawStyle != AnnotationTool.Signature
                && shapeDrawStyle != AnnotationTool.Text
                && shapeDrawStyle != AnnotationTool.AudioBubble) {
            bringToFrontButton.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            bringToFrontSplitView.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            editButton.setVisibility(View.GONE);
            editSplitView.setVisibility(View.GONE);
        } else {
            bringToFrontButton.setVisibility(View.VISIBLE);
            bringToFrontSplitView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            editSplitView.setVisibility(View.VISIBLE);
        }
        // The anchor rectangle is set only when the tooltip is created. A tooltip that is hidden
        // but not nulled reopens at its old position until hideSelectContextMenu clears it.
        if (tooltipWindow == null) {
            ToolTip toolTip = new ToolTip(contextControlView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            toolTip.setPosition(ToolTip.POSITION_ABOVE);
            toolTip.setAnchorRect(toWindowRect(shapeRect));
            toolTip.setColor(Color.BLACK);
            tooltipWindow = toolTip;
        }
        tooltipWindow.show(getActivity().getWindow().getDecorView());
    }

    private void onStopSharingSelected(View view, int actionId) {
        if (actionId == STOP_SHARING2) {
            stopSharing(true);
        }
    }

    @Override
    public void setMeetLink(String meetUrl) {
        this.mMeetLink = meetUrl;
    }

    /**
     * Moves a rectangle from sharing-view coordinates to window coordinates by adding the sharing
     * fragment's window y position; x is left unchanged. For example, a top of 100 with the
     * fragment at y 240 becomes 340. Without a sharing fragment, the offset stays 0.
     */
    protected RectF toWindowRect(RectF shapeRect) {
        RectF rect = new RectF(shapeRect);
        int[] position = new int[2];
        AbsSharingFragment sharingFragment = sharingFragmentHolder;
        if (sharingFragment != null) {
            sharingFragment.getLocationInWindow(position);
        }
        rect.top += (float) position[1];
        rect.bottom += (float) position[1];
        return rect;
    }

    @Override
    public void onBubbleEdit(Object tag) {
        // The bubble editor opens for a result, which onActivityResult hands to the sharing
        // fragment under REQUEST_CODE_BUBBLE.
        Bundle arguments = new Bundle();
        arguments.putParcelable("BubbleTagData", (BubbleTagData) tag);
        NavigationUtils.startFragmentForResult(getActivity(), this,
                REQUEST_CODE_BUBBLE,
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                BubbleEditFragment.class.getName(),
                arguments,
                BubbleEditFragment.class.getName());
    }

    @Override
    public void showBubblePlayIndicator(boolean isShow, RectF rectF) {
        Log.d(TAG, "showBubblePlayIndicator() called with: isShow = [" + isShow + "], rectF = [" + rectF + "]");
        int bubbleIndicatorSize = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        // The indicator view and its popup are created on first use and reused afterwards. The
        // image must be an AnimationDrawable for the start and stop calls below.
        if (bubbleIndicatorWindow == null) {
            bubbleIndicatorView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(bubbleIndicatorSize, bubbleIndicatorSize);
            bubbleIndicatorView.setLayoutParams(layoutParams);
            bubbleIndicatorView.getLayoutParams().height = bubbleIndicatorSize;
            bubbleIndicatorView.getLayoutParams().width = bubbleIndicatorSize;
            bubbleIndicatorView.setImageResource(R.drawable.audio_play_indicator);
            bubbleIndicatorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            bubbleIndicatorWindow = new PopupWindow(bubbleIndicatorView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) bubbleIndicatorView.getDrawable();
        if (isShow) {
            // Half the indicator size is subtracted so the indicator is centred on the bubble. For
            // example, a 48 px indicator at centre (200, 300) is placed at (176, 276).
            int bubbleSize = bubbleIndicatorSize / 2;
            RectF windowRect = toWindowRect(rectF);
            bubbleIndicatorWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                    Gravity.LEFT | Gravity.TOP,
                    (int) windowRect.centerX() - bubbleSize,
                    (int) windowRect.centerY() - bubbleSize);
            animationDrawable.start();
        } else {
            animationDrawable.stop();
            bubbleIndicatorWindow.dismiss();
        }
    }

    @Override
    public void onBubbleClick(Object tag) {
        Bundle arguments = new Bundle();
        BubbleTagData data = (BubbleTagData) tag;
        arguments.putParcelable("BubbleTagData", data);
        Class<?> clz;
        // Editable bubbles open the detail screen and others open the read-only viewer. Both
        // return through REQUEST_CODE_BUBBLE.
        if (data.isEditable) {
            clz = BubbleDetailFragment.class;
        } else {
            clz = BubbleViewFragment.class;
        }
        NavigationUtils.startFragmentForResult(getActivity(), this,
                REQUEST_CODE_BUBBLE,
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                clz.getName(),
                arguments,
                clz.getName());
    }

    private void stopScreenShareWithCallback(MeetCallback<Void> callback) {
        if (meetController != null) {
            meetController.stopScreenShare(callback);
        }
    }

    @Override
    public void onPageError(int errorCode, String errorMsg) {
        // Only error code 2050 shows an alert; every other page error is ignored here.
        if (errorCode == 2050) {
            MXAlertDialog.show(getContext(), getString(R.string.file_not_support), null);
        }
    }

    @Override
    public void onMeetError(MeetError error) {
        // A null error is dropped here because showMeetError reads the error code without
        // checking.
        if (error == null) {
            return;
        }
        showMeetError(error);
    }

    @Override
    public void setUndoRedoEnabled(boolean undoEnabled, boolean redoEnabled) {
        AbsSharingFragment sharingFragment = sharingFragmentHolder;
        if (sharingFragment != null) {
            sharingFragment.setUndoEnabled(undoEnabled);
            sharingFragmentHolder.setRedoEnabled(redoEnabled);
        }
    }

    /**
     * CONNECTING and CONNECTED both stamp the start time once, when connectStartTime is still 0,
     * and both call onMeetConnected, so that hook can run more than once per meeting.
     */
    protected void handleCallState(CallState state) {
        if (state != null) {
            switch (state) {
                case CONNECTING:
                    if (connectStartTime == 0L) {
                        long currentTime = System.currentTimeMillis();
                        MeetManager.getInstance().setStartTime(currentTime);
                        connectStartTime = currentTime;
                    }
                    onMeetConnected();
                    break;
                case CONNECTED:
                    if (connectStartTime == 0L) {
                        long currentTime = System.currentTimeMillis();
                        MeetManager.getInstance().setStartTime(currentTime);
                        connectStartTime = currentTime;
                    }
                    onMeetConnected();
                    break;
                default:
                    break;
            }
        }
    }

    private void stopPageShareWithCallback(MeetCallback<Void> callback) {
        if (meetController != null) {
            meetController.stopPageShare(callback);
        }
    }

    @Override
    public void showMeetError(MeetError error) {
        // Only codes 3, 1030, 1031, 1033 and 1034 show a dialog; others are ignored. The 1031
        // dialog offers Retry, which rejoins VoIP unmuted.
        int errorCode = error.getErrorCode();
        switch (errorCode) {
            case 3:
                MXAlertDialog.show(getActivity(),
                        getString(R.string.Proxy_Error_Please_contact_your_admin), null);
                break;
            case 1030:
                MXAlertDialog.show(getActivity(),
                        getString(R.string.Action_failed_as_another_operation_is_in_progress), null);
                break;
            case 1031:
                MXAlertDialog.showConfirm(getActivity(), "",
                        getString(R.string.Unlabel_to_join_the_audio_Please_check_your_network),
                        R.string.Retry, new MXAlertDialog.AlertListener() {
                            @Override
                            public void onPositive() {
                                setAudioMuted(false);
                            }

                            @Override
                            public void onNegative() {
                            }
                        });
                break;
            case 1033:
            case 1034:
                MXAlertDialog.show(getActivity(),
                        getString(R.string.Unlabel_to_join_the_audio_Please_rejoin_the_audio), null);
                break;
            default:
                break;
        }
    }

    private void toggleSelfMute(Roster roster, boolean muted) {
        if (muted) {
            // The condition reduces to host or self-unmute allowed. A muted participant without
            // either gets no response, while muting is always allowed.
            if (roster.isHost() || FeatureFlags.isSelfUnmuteAllowed() && !roster.isHost()) {
                onAudioOptionItemClick(UNMUTE_SELF);
            }
        } else {
            onAudioOptionItemClick(MUTE_SELF);
        }
    }

    @Override
    public void onCallStateChanged(CallState state) {
        // Call-state callbacks may come from another thread, so the state is posted to uiHandler
        // and handled there as message 1002.
        Message message = Message.obtain(uiHandler, 1002);
        message.obj = state;
        message.sendToTarget();
    }

    /**
     * Builds the more-menu options from role and state. Invite appears only in call mode, when
     * invites are enabled for the user's role.
     */
    protected ArrayAdapter<String> createMoreOptions(View target, AlertDialog.Builder builder) {
        SparseIntArray options = new SparseIntArray();
        boolean isHost = MeetManager.getInstance().isHost();
        boolean enableInviteByHost = FeatureFlags.isHostInviteEnabled() && isHost;
        boolean enableInviteByParticipant = FeatureFlags.isParticipantInviteEnabled() && !isHost;
        if (MeetManager.getInstance().isCallMode() && (enableInviteByHost || enableInviteByParticipant)) {
            options.put(INVITE_PEOPLE, R.string.Invite);
        }
        if (FeatureFlags.isParticipantsListEnabled()) {
            options.put(PARTICIPANTS, R.string.Participants);
        }
        // Mute All needs an owner or host who has joined by phone or VoIP. Leave Audio is offered
        // only for VoIP.
        Roster me = getMyRoster();
        if (me != null) {
            if (me.isTelephonyJoined()) {
                if (me.isOwner() || me.isHost()) {
                    options.put(MUTE_ALL, R.string.Mute_All);
                }
            } else if (me.isVoipJoined()) {
                if (me.isOwner() || me.isHost()) {
                    options.put(MUTE_ALL, R.string.Mute_All);
                }
                options.put(LEAVE_AUDIO2, R.string.Leave_Audio);
            }
        } else {
            Log.i(TAG, "createMoreOptions(), <SessionRoster> me cannot be null!!");
        }

        // Lock and recording controls are for the meeting owner only. Lock needs a board with
        // locking enabled, and the entry offered is the opposite of the current lock state.
        if (isMeetOwner()) {
            Board board = MeetManager.getInstance().getMeetBoard();
            if (board != null && board.isLockEnabled()) {
                if (isMeetLocked()) {
                    options.put(UNLOCK_MEET, R.string.UnLock_meet_access);
                } else {
                    options.put(LOCK_MEET, R.string.Lock_meet_access);
                }
            }
            // Recording controls need both recording resources and the feature flag, plus either
            // the named client or unrestricted recording control.
            if (BooleanResourceCache.getInstance().getBoolean(R.bool.enable_meet_recording)
                    && FeatureFlags.isRecordingEnabled()
                    && BooleanResourceCache.getInstance().getBoolean(R.bool.enable_meet_recording_control)
                    && ("Belrazo Android".equals(BinderSdkManager.getInstance().getBizServerFactory().getProvider().getClientName())
                    || !FeatureFlags.isRecordingControlRestricted())) {
                RecordingSession.State status = getRecordingState();
                // A state that is none of PAUSED, RESUMED or STARTED (a null state included)
                // offers Start. PAUSED offers Resume. RESUMED and STARTED offer Stop.
                if (status != RecordingSession.State.PAUSED && status != RecordingSession.State.RESUMED
                        && status != RecordingSession.State.STARTED) {
                    options.put(START_RECORD_LOCAL, R.string.Start_Record);
                } else if (status == RecordingSession.State.PAUSED) {
                    options.put(RESUME_RECORD_LOCAL, R.string.Resume_Record);
                } else {
                    options.put(STOP_RECORD_LOCAL, R.string.stop_record);
                }
            }
        }
        if (FeatureFlags.isCopyMeetLinkEnabled()) {
            options.put(COPY_MEET_LINK2, R.string.Copy_Meet_Link);
        }
        if (FeatureFlags.isSmsMeetLinkEnabled()) {
            options.put(SMS_MEET_LINK2, R.string.SMS_Meet_Link);
        }
        return KeyboardUtils.createAdapter(getActivity(), options, 10);
    }

    /**
     * Sets the activity result right away and finishes later. For example, a 500 ms delay posts
     * MSG_FINISH, while 0 or a negative delay finishes immediately.
     */
    protected void finishWithDelay(int resultCode, long delay) {
        Log.i(TAG, "finish(resultCode = " + resultCode + ", delay = " + delay + "ms)...");
        if (getActivity() == null) {
            Log.w(TAG, "finish: activity finished");
            return;
        }
        Log.i(TAG, "finish");
        getActivity().setResult(resultCode);
        if (delay > 0L) {
            uiHandler.sendEmptyMessageDelayed(MSG_FINISH, delay);
        } else {
            finishActivity();
        }
    }

    private void onCallIdClick(View view) {
    }

    /**
     * Stopping and releasing the ringback are the same operation.
     */
    protected void stopRingback() { releaseRingback(); }

    @Override
    public void onMeetTimeChanged(long joinTime, long startOrResumeTime, long endOrPauseTime) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    /**
     * Empty here. handleCallState calls it for CONNECTING and CONNECTED, and uiHandler calls it
     * for message 1004.
     */
    protected void onMeetConnected() {
    }

    @Override
    public void onHostStateChanged(boolean isHost) {
    }

    @Override
    public void onRecordingFailed(int errorCode, String errorMsg) {
    }

    @Override
    public void onParticipantsChanged() {
    }

    @Override
    public void onSessionUpdated() {
    }

    @Override
    public void onLockFailed(int errorCode, String errorMsg) {
    }

    /**
     * The four changes that handleSessionStateChange maps onto panel switches. The constructor
     * ignores its int argument, so only the constant identities matter.
     */
    protected enum SessionStateChange {
        kSessionStateChangeVideoJoined(0),
        kSessionStateChangeVideoLeft(1),
        KSessionStateChangeSharingJoined(2),
        KSessionStateChangeSharingLeft(3);

        SessionStateChange(int value) {
        }
    }
}
