/*
 * Runs one screen that either starts a new meet or joins an existing one, chosen by the meet-type
 * argument. onCreate reads the arguments, builds the invitee list helper and a
 * CalendarInvitePresenter, and onViewCreated binds the views, sets what each mode shows, hides
 * switches the account may not use, then attaches itself as the presenter's view. Each start or
 * join passes through requestMeetPermissions, which asks only for the microphone or camera whose
 * switch is on, before calling the presenter. The presenter reports back through the
 * CalendarInviteView callbacks, which open the meeting or session screen and close this one, or
 * show an error dialog. The presenter is detached in onDestroyView and cleaned up in onDestroy.
 */
package com.belrazo.binder.ui.calendar;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.session.MeetSessionFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.ReminderVo;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Join meet fragment
 */
public class MeetJoinFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener, TextView.OnEditorActionListener, CalendarInviteView,
        ItemListView.ItemListener {

    /**
     * Value 1 is start mode: "Meet Now" title, Start button, topic field, members list, and a
     * hidden join button. Any other value is join mode. onCreate overwrites this from
     * ARG_MEET_TYPE.
     */
    public int meetType = 1;
    /**
     * When false, the number field is hidden, onJoinClicked skips its empty-text check, and
     * joinMeetByNumber reads the ID from ARG_JOIN_MEET_ID.
     */
    public boolean meetIdVisible = true;
    public static String ARG_VIDEO_ENABLED = "arg_video_enabled";
    public static String ARG_MEET_TYPE = "arg_meet_type";
    public static String ARG_MEET_ID_EDIT_ENABLE = "arg_meet_id_edit_enable";
    public static String ARG_JOIN_MEET_ID = "arg_join_meet_id";
    public static String TAG = "MeetJoinFragment";
    protected LinearLayout membersLayout;
    private ActionBarView actionBar;
    private EditText meetNumberEdit;
    private EditText agendaEdit;
    private ItemListView listHelper;
    private RelativeLayout personalMeetUrlLayout;
    private TextView personalMeetUrlText;
    private SwitchCompat videoSwitch;
    private SwitchCompat audioSwitch;
    private SwitchCompat personalMeetSwitch;
    private LinearLayout autoRecordLayout;
    private SwitchCompat autoRecordSwitch;
    private BrandingStateButton joinButton;
    /**
     * Set only in start mode by onViewCreated. It is the topic used when the field is empty, and
     * the personal switch compares against it.
     */
    private String defaultMeetName;
    /**
     * Declared as the interface but always created as CalendarInvitePresenter in onCreate.
     */
    private MeetJoinPresenter presenter;

    /**
     * Keyboard "Done" path. It does what the action bar Start button (mode 1) or the join button
     * (other modes) would do.
     */
    private void submitMeet() {
        if (meetType == 1) {
            startMeetOrPrompt();
        } else {
            onJoinClicked();
        }
    }

    /**
     * Returns null when the arguments have no "UserBinderVO". Otherwise it unwraps the parcel and
     * converts it, so each start call gets a freshly built entity.
     */
    private UserBoard getUserBinderArg() {
        UserBoard binder = null;
        if (getArguments() != null && getArguments().containsKey("UserBinderVO")) {
            ChannelVo binderVo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            binder = binderVo.toEntity();
        }
        return binder;
    }

    /**
     * A switch counts as on only if it was bound, is not GONE, and is checked. A switch hidden by
     * the permission checks in onViewCreated therefore reads false even if it was left checked.
     * The same rule applies to the video and auto-record helpers below.
     */
    private boolean isAudioEnabled() {
        return audioSwitch != null && audioSwitch.getVisibility() != View.GONE && audioSwitch.isChecked();
    }

    private boolean isAutoRecordEnabled() {
        return autoRecordSwitch != null && autoRecordSwitch.getVisibility() != View.GONE && autoRecordSwitch.isChecked();
    }

    private boolean isVideoEnabled() {
        return videoSwitch != null && videoSwitch.getVisibility() != View.GONE && videoSwitch.isChecked();
    }

    private void closeFragment() {
        onClose();
    }

    // Join Meet Number
    private void joinMeetByNumber() {
        // Nothing below runs until the permission callback reports success.
        requestMeetPermissions(new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted(int requestCode) {
                // Blocks repeat taps while a join is in flight. Only showJoinError and showRoomError
                // make it clickable again.
                if (joinButton != null) {
                    joinButton.setClickable(false);
                }
                // The typed text is tried in this order: a meet link, then a personal room URL,
                // then digits.
                if (meetIdVisible) {
                    String meetNumberUrl = meetNumberEdit.getText().toString();
                    // For a meet link, the last path segment of the parsed URI is used as the
                    // session key.
                    if (SessionUtils.isMeetLink(meetNumberUrl)) {
                        String meetSessionKey = "";
                        Uri uri = Uri.parse(meetNumberUrl);
                        if (uri != null) {
                            meetSessionKey = uri.getLastPathSegment();
                        }
                        joinMeetById(meetSessionKey);
                    } else if (SessionUtils.isRoomUrl(meetNumberUrl)) {
                        if (meetNumberUrl.contains("room/")) {
                            meetNumberUrl = meetNumberUrl.substring(meetNumberUrl.indexOf("room/"));
                        }
                        String[] urls = meetNumberUrl.split("/");
                        if (urls != null && urls.length > 2) {
                            AppSession.getInstance().fetchPersonalRoom(urls[urls.length - 2], urls[urls.length - 1],
                                    new Callback<Session.MeetRoomInfo>() {
                                        @Override
                                        public void onCompleted(Session.MeetRoomInfo meetRoomInfo) {
                                            // The resolved room's session key then follows the
                                            // same path as a pasted meet link.
                                            joinMeetById(meetRoomInfo.sessionKey);
                                        }

                                        @Override
                                        public void onError(int errorCode, String message) {
                                            // Shown before logging, so that showJoinError makes
                                            // the join button clickable again.
                                            showJoinError(errorCode, message);
                                            Log.e(TAG, "fetchPersonalRoom: errorCode={}, message={}", errorCode, message);
                                        }
                                    });
                        }
                    } else {
                        // Fallback for any text that is neither a meet link nor a room URL. Only
                        // the digits are kept, so grouping spaces added by meetNumberWatcher do
                        // not reach the ID.
                        String meetNumber = SessionUtils.extractDigits(meetNumberEdit.getText());
                        joinMeetById(meetNumber);
                    }
                } else {
                    // The field is hidden in this case, so the ID comes from the fragment
                    // arguments.
                    String meetNumber = getArguments().getString(ARG_JOIN_MEET_ID);
                    joinMeetById(meetNumber);
                }
            }
        });
    }

    // Start Meet
    private void startMeetNow() {
        // Builds the topic, the personal flag and the media options from the current view state.
        // It then hides the keyboard and passes them, with the invitee items, to
        // presenter.startMeet.
        requestMeetPermissions(new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted(int requestCode) {
                String topic;
                String meetTopic = meetNumberEdit.getText().toString();
                // Falls back to defaultMeetName when StringUtils.isEmpty accepts the typed topic.
                if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) meetTopic)) {
                    topic = defaultMeetName;
                } else {
                    topic = meetTopic;
                }

                boolean isPersonalMeet = false;
                if (personalMeetSwitch != null) {
                    isPersonalMeet = personalMeetSwitch.isChecked();
                }

                KeyboardUtils.hideKeyboard(getActivity(), meetNumberEdit);
                // The start is skipped silently if the presenter or list helper is absent.
                if (presenter != null && listHelper != null) {
                    CallConfig.MeetOptions options = new CallConfig.MeetOptions();
                    options.audioOn = isAudioEnabled();
                    options.videoOn = isVideoEnabled();
                    options.autoRecord = isAutoRecordEnabled();
                    presenter.startMeet(topic, getUserBinderArg(), agendaEdit.getText().toString(),
                            isPersonalMeet, options, listHelper.getItems());
                }
            }
        });
    }

    // start personal meet
    private void startPersonalMeet() {
        // Reached from joinMeetById when the entered key is the user's own personal room key. The
        // topic is the x_personal_meet_room string formatted with the current user's name, and the
        // meet is always flagged personal.
        requestMeetPermissions(new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted(int requestCode) {
                String topic = BinderSdkManager.getFormattedString(R.string.x_personal_meet_room,
                        new Object[]{AppSession.getInstance().getCurrentUser().getName()});
                boolean isPersonalMeet = true;
                if (presenter != null && listHelper != null) {
                    CallConfig.MeetOptions options = new CallConfig.MeetOptions();
                    options.audioOn = isAudioEnabled();
                    options.videoOn = isVideoEnabled();
                    options.autoRecord = isAutoRecordEnabled();
                    presenter.startMeet(topic, getUserBinderArg(), agendaEdit.getText().toString(),
                            isPersonalMeet, options, listHelper.getItems());
                }
            }
        });
    }

    /**
     * Start requests are refused while MeetManager reports a meet in progress. In that case the
     * "unable to start" dialog is shown instead.
     */
    private void startMeetOrPrompt() {
        if (MeetManager.isMeetInProgress()) {
            showUnableToMeetDialog(false);
        } else {
            startMeetNow();
        }
    }

    /**
     * With enable_pmr on, a key equal to the user's own personal room key starts that room instead
     * of joining it, and any other key goes to presenter.joinMeet. With it off,
     * joinMeetWithOptions is called with null options.
     */
    private void joinMeetById(String meetNumber) {
        if (BooleanResourceCache.getInstance().getBoolean(R.bool.enable_pmr)) {
            Session session = AppSession.getInstance();
            UserBoard room = session.getPersonalRoom();
            if (room != null && room.getMeetSessionKey().equals(meetNumber)) {
                startPersonalMeet();
            } else {
                if (presenter != null) {
                    presenter.joinMeet(meetNumber);
                }
            }
        } else {
            if (presenter != null) {
                presenter.joinMeetWithOptions(meetNumber, null);
            }
        }
    }

    /**
     * With the field visible, empty text is ignored without feedback. Otherwise a meet already in
     * progress shows the "unable to join" dialog, and no permission request is made.
     */
    private void onJoinClicked() {
        if (!meetIdVisible || !TextUtils.isEmpty(meetNumberEdit.getText())) {
            if (MeetManager.isMeetInProgress()) {
                showUnableToMeetDialog(true);
            } else {
                this.joinMeetByNumber();
            }
        }
    }

    // Shows a network connectivity error
    @Override
    public void showMeetError() {
        MXAlertDialog.show(getContext(), getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again), null);
    }

    /**
     * Keeps the view in actionBar for onResume. The right button means Start in mode 1 and Cancel
     * otherwise, and onClick follows the same split.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean create) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView view) {
                actionBar = view;
                if (meetType == 1) {
                    view.setTitle(R.string.Meet_Now);
                    view.setRightButtonText(R.string.Start);
                    view.setLeftButtonText(R.string.Cancel);
                } else {
                    view.setTitle(R.string.Meet);
                    view.setRightButtonText(R.string.Cancel);
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        // The right button starts in mode 1 and closes in the other modes. The left button
        // (Cancel, set only in mode 1) always closes.
        if (R.id.btn_right_text == resId) {
            if (meetType == 1) {
                this.startMeetOrPrompt();
            } else {
                closeFragment();
            }
        } else if (R.id.btn_left_text == resId) {
            closeFragment();
        } else if (R.id.btn_join == resId) {
            this.onJoinClicked();
        }
    }

    /**
     * Every success path (onMeetStarted, onRoomJoined, showRoom) ends here, so the keyboard is
     * hidden and the host activity finished.
     */
    @Override
    public void onClose() {
        KeyboardUtils.hideKeyboard(getActivity(), meetNumberEdit);
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present and must include ARG_MEET_TYPE, because they are read here
        // without a null check.
        meetType = (Integer) getArguments().get(ARG_MEET_TYPE);
        meetIdVisible = getArguments().getBoolean(ARG_MEET_ID_EDIT_ENABLE, true);

        List<StringPair> contactVos = null;
        if (getArguments().containsKey("invitees")) {
            contactVos = Parcels.unwrap(getArguments().getParcelable("invitees"));
        }

        if (getArguments().containsKey("arg_start_meet_from")) {
            getArguments().getInt("arg_start_meet_from");
        }

        // Built before any view exists. Its container is attached later, in onViewCreated.
        listHelper = new ItemListView(getActivity(), 0, true, this);
        presenter = new CalendarInvitePresenter();
        // Invitees are null when no "invitees" argument was given.
        presenter.initialize(contactVos);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_join_meet, root, false);
        return mRootView;
    }

    /**
     * Cleanup happens here, not in onDestroyView, so the presenter outlives view recreation and is
     * only detached there.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (meetNumberEdit != null) {
            // The watcher is added only in join mode. Removing a watcher that was never added is a
            // no-op on TextView.
            this.meetNumberEdit.removeTextChangedListener(this.meetNumberWatcher);
        }

        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only "Done" is consumed. Other IME actions return false and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitMeet();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the action bar's right button when the field already holds text. The keyboard
        // is shown after the 300 ms delay passed to showKeyboard.
        if (meetNumberEdit != null && !TextUtils.isEmpty(meetNumberEdit.getText().toString())) {
            actionBar.setRightButtonTextEnable(true);
        }
        KeyboardUtils.showKeyboard(getActivity(), meetNumberEdit, 300L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        agendaEdit = (EditText) view.findViewById(R.id.tv_agenda);
        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        videoSwitch = (SwitchCompat) view.findViewById(R.id.switch_video_on);
        // Video starts from ARG_VIDEO_ENABLED, defaulting to off. Audio keeps its layout state.
        videoSwitch.setChecked(getArguments().getBoolean(ARG_VIDEO_ENABLED, false));
        audioSwitch = (SwitchCompat) view.findViewById(R.id.switch_audio_on);

        // Read once here. Both the switch listener and the initial URL label use this captured
        // value.
        String personalUrl = AppSession.getInstance().getPersonalUrl();
        personalMeetUrlLayout = (RelativeLayout) view.findViewById(R.id.personal_meet_url_layout);
        personalMeetSwitch = (SwitchCompat) view.findViewById(R.id.switch_personal_meet_on);
        personalMeetSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning on creates a personal room when no URL exists. It swaps the topic to the
                // personal room title only if the topic is the default or empty, so a typed topic
                // is kept. Turning off does the reverse, swapping back to defaultMeetName.
                if (personalMeetSwitch.isChecked()) {
                    if (TextUtils.isEmpty(personalUrl) && presenter != null) {
                        presenter.createPersonalRoom(BinderSdkManager.getFormattedString(R.string.x_personal_meet_room,
                                new Object[]{AppSession.getInstance().getCurrentUser().getName()}));
                    }
                    if (meetNumberEdit != null) {
                        if (meetNumberEdit.getText().toString().equals(defaultMeetName) || TextUtils.isEmpty(meetNumberEdit.getText().toString())) {
                            meetNumberEdit.setText(BinderSdkManager.getFormattedString(R.string.x_personal_meet_room,
                                    new Object[]{AppSession.getInstance().getCurrentUser().getName()}));
                        }
                    }
                } else {
                    if (meetNumberEdit != null) {
                        if (meetNumberEdit.getText().toString().equals(BinderSdkManager.getFormattedString(R.string.x_personal_meet_room,
                                new Object[]{AppSession.getInstance().getCurrentUser().getName()})) || TextUtils.isEmpty(meetNumberEdit.getText().toString())) {
                            meetNumberEdit.setText(defaultMeetName);
                        }
                    }
                }
            }
        });
        personalMeetUrlText = (TextView) view.findViewById(R.id.tv_personal_meet_url);
        if (!TextUtils.isEmpty(personalUrl)) {
            try {
                // The stored URL is shown URL-decoded as UTF-8. If decoding throws, the label
                // keeps its layout text.
                personalMeetUrlText.setText(URLDecoder.decode(personalUrl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        autoRecordLayout = (LinearLayout) view.findViewById(R.id.layout_auto_record);
        autoRecordSwitch = (SwitchCompat) view.findViewById(R.id.switch_auto_record);

        this.meetNumberEdit = (EditText) mRootView.findViewById(R.id.et_meet_number);
        this.meetNumberEdit.setOnEditorActionListener(this);
        this.joinButton = (BrandingStateButton) mRootView.findViewById(R.id.btn_join);
        this.joinButton.setOnClickListener(this);
        this.joinButton.refresh();

        // Mode 1 shows a prefilled topic and the members list, plus the personal URL row when
        // enable_pmr is on. Join mode hides those rows and the agenda and uses the field for an
        // ID.
        if (this.meetType == 1) {
            this.joinButton.setVisibility(View.GONE);
            defaultMeetName = BinderSdkManager.getFormattedString(R.string._Meet,
                    new Object[]{AppSession.getInstance().getCurrentUser().getName()});
            meetNumberEdit.setText(defaultMeetName);
            meetNumberEdit.setHint(getString(R.string.Meet_Topic));
            membersLayout.setVisibility(View.VISIBLE);
            if (BooleanResourceCache.getInstance().getBoolean(R.bool.enable_pmr)) {
                personalMeetUrlLayout.setVisibility(View.VISIBLE);
            } else {
                personalMeetUrlLayout.setVisibility(View.GONE);
            }
        } else {
            this.joinButton.setVisibility(View.VISIBLE);
            // Digit grouping is attached only in join mode, where the field holds an ID rather
            // than a topic.
            this.meetNumberEdit.addTextChangedListener(this.meetNumberWatcher);
            if (BooleanResourceCache.getInstance().getBoolean(R.bool.enable_pmr)) {
                meetNumberEdit.setHint(getString(R.string.enter_meet_id_or_personal_meet_url));
            } else {
                meetNumberEdit.setHint(getString(R.string.Enter_Meet_ID));
            }

            membersLayout.setVisibility(View.GONE);
            personalMeetUrlLayout.setVisibility(View.GONE);
            autoRecordLayout.setVisibility(View.GONE);
            agendaEdit.setVisibility(View.GONE);
        }

        if (meetIdVisible) {
            meetNumberEdit.setVisibility(View.VISIBLE);
        } else {
            meetNumberEdit.setVisibility(View.GONE);
        }

        // These run after the mode setup. A switch hidden here then reads false through its
        // is...Enabled helper, so its permission is not requested and its media option stays off.
        if (!MeetPermissions.isVideoAllowed()) {
            videoSwitch.setVisibility(View.GONE);
        }

        if (!MeetPermissions.isVoIPAllowed()) {
            audioSwitch.setVisibility(View.GONE);
        }

        if (!MeetPermissions.isAutoRecordingAllowed()) {
            autoRecordSwitch.setVisibility(View.GONE);
        }

        // The presenter is attached last, so its callbacks find every view already bound.
        listHelper.setContainer(membersLayout);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * Ignored outside start mode. This appends items, while setContacts replaces the whole list.
     */
    @Override
    public void refreshUsers(List<ListItem<?>> items) {
        if (meetType == 1) {
            if (listHelper != null) {
                listHelper.addItems(items);
            }
        }
    }

    @Override
    public void setContacts(List<ListItem<?>> items) {
        if (meetType == 1) {
            listHelper.setItems(items, true);
        }
    }

    /**
     * Shows the session's current personal URL as stored. The label is set only if it has been
     * bound.
     */
    @Override
    public void showPersonalUrl(String url) {
        if (personalMeetUrlText != null) {
            personalMeetUrlText.setText(AppSession.getInstance().getPersonalUrl());
        }
    }

    /**
     * Opens the meeting screen first, then finishes this screen.
     */
    @Override
    public void onMeetStarted() {
        launchMeet();
        onClose();
    }

    @Override
    public void showPreparing() {
        ProgressHelper.show(getActivity(), BinderSdkManager.getString(R.string.Starting));
    }

    /**
     * Makes the join button clickable again. Each listed code maps to its own message string, and
     * any other code shows no dialog. The dialog uses the application context.
     */
    @Override
    public void showJoinError(int errorCode, String message) {
        if (joinButton != null) {
            joinButton.setClickable(true);
        }
        String errMsg = null;
        if (errorCode == 404) {
            errMsg = BinderSdkManager.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
        } else if (errorCode == 60010) {
            errMsg = BinderSdkManager.getString(R.string.The_Meet_has_not_started);
        } else if (errorCode == 60020) {
            errMsg = BinderSdkManager.getString(R.string.Meet_ended);
        } else if (errorCode == 3000) {
            errMsg = BinderSdkManager.getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again);
        } else if (errorCode == 403) {
            errMsg = BinderSdkManager.getString(R.string.meet_is_locked);
        }
        if (errMsg != null) {
            MXAlertDialog.show(BinderSdkManager.getAppContext(), errMsg, null);
        }
    }

    @Override
    public void showMeetingStarting() {
        ProgressHelper.show(getActivity(), BinderSdkManager.getString(R.string.Connecting));
    }

    /**
     * Media flags are taken from the switches at this moment and handed to MeetManager before the
     * meeting screen opens.
     */
    @Override
    public void launchMeet() {
        boolean videoOn = isVideoEnabled();
        boolean audioOn = isAudioEnabled();
        MeetManager.getInstance().setMediaEnabled(audioOn, videoOn);

        ActivityLauncher.openMeeting(BinderSdkManager.getAppContext(), (Bundle) null);
    }

    /**
     * Same mapping as showJoinError, except that it also hides the progress indicator and treats
     * 406 like 404.
     */
    @Override
    public void showRoomError(int errorCode, String message) {
        if (joinButton != null) {
            joinButton.setClickable(true);
        }
        String errMsg = null;
        ProgressHelper.hide();
        if (errorCode == 404 || errorCode == 406) {
            errMsg = BinderSdkManager.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
        } else if (errorCode == 60010) {
            errMsg = BinderSdkManager.getString(R.string.The_Meet_has_not_started);
        } else if (errorCode == 60020) {
            errMsg = BinderSdkManager.getString(R.string.Meet_ended);
        } else if (errorCode == 3000) {
            errMsg = BinderSdkManager.getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again);
        } else if (errorCode == 403) {
            errMsg = BinderSdkManager.getString(R.string.meet_is_locked);
        }
        if (errMsg != null) {
            MXAlertDialog.show(BinderSdkManager.getAppContext(), errMsg, null);
        }
    }

    /**
     * Opens a call with no Meet object, passing the chosen user under "call_peer_user".
     */
    @Override
    public void callUser(UserInfo user) {
        Bundle args = new Bundle();
        args.putParcelable("call_peer_user", new UserImpl(user));
        ActivityLauncher.openCall(getContext(), (Meet) null, args);
    }

    /**
     * Groups the typed ID for display. beforeTextChanged records whether a lone separator space is
     * being deleted, and afterTextChanged then also removes the adjacent character and reapplies
     * the formatting. The updating flag stops the edits made in afterTextChanged from re-entering
     * the watcher.
     */
    private TextWatcher meetNumberWatcher = new TextWatcher() {
        public int spacePosition;
        public boolean backwards;
        public boolean pendingSpaceDelete;
        private boolean updating;


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!this.updating) {
                int selectionStart = Selection.getSelectionStart(s);
                int selectionEnd = Selection.getSelectionEnd(s);
                // The case applies only to a single-character deletion of a space, with no
                // selection, in text longer than one character.
                if (s.length() > 1 && count == 1 && after == 0 && s.charAt(start) == ' ' && selectionStart == selectionEnd) {
                    this.pendingSpaceDelete = true;
                    this.spacePosition = start;
                    // A caret just after the space means backspace. Example: in "123 456" with the
                    // caret at 4, backspace gives start 3, so backwards is true and spacePosition
                    // is 3. With the caret at 3, a forward delete gives backwards false.
                    if (selectionStart == start + 1) {
                        this.backwards = true;
                    } else {
                        this.backwards = false;
                    }
                } else {
                    this.pendingSpaceDelete = false;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!this.updating) {
                this.updating = true;

                // Deleting a separator space also removes the neighbouring character
                if (pendingSpaceDelete && spacePosition > 0) {
                    if (backwards) {
                        if (spacePosition - 1 < s.length()) {
                            s.delete(spacePosition - 1, spacePosition);
                        }
                    } else if (spacePosition < s.length()) {
                        s.delete(spacePosition, spacePosition + 1);
                    }
                }

                // Runs after every edit that is not re-entrant, including ones that delete nothing
                // extra.
                SessionUtils.formatPhoneInput(s);
                this.updating = false;
            }
        }
    };

    /**
     * true selects the join message and false the start message. The dialog is shown on the
     * application context.
     */
    private void showUnableToMeetDialog(boolean join) {
        int res = join ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet;
        String msg = BinderSdkManager.getString(res);
        MXAlertDialog.show(BinderSdkManager.getAppContext(), msg, null);
    }

    /**
     * Returns without calling the callback if the fragment is detached, so the action silently
     * does nothing. Only the permissions for switches that read on are requested, which means the
     * array is empty when both are off.
     */
    private void requestMeetPermissions(PermissionHelper.PermissionCallback callback) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        List<String> permissions = new ArrayList<>();
        if (isAudioEnabled()) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }

        if (isVideoEnabled()) {
            permissions.add(Manifest.permission.CAMERA);
        }

        mPermissionHelper.requestPermissions2(activity, permissions.toArray(new String[0]),
                8210, callback);
    }

    /**
     * Any item click opens the invite screen with invite_type 20. This method does not read the
     * result.
     */
    @Override
    public void onItemClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("invite_type", 20);
        NavigationUtils.startActivity(getActivity(), Navigator.getActivityClass(106), bundle);
    }

    @Override
    public void onItemRemoved(ListItem<?> item) {

    }

    /**
     * Opens MeetSessionFragment in a stack activity. It passes the room as a ReminderVo, the PIN
     * as "sessioncode" and the current media switch states, then closes this screen.
     */
    @Override
    public void onRoomJoined(Board room, String roomPin) {
        Bundle args = new Bundle();
        ReminderVo vo = new ReminderVo();
        vo.applyEntity(room);
        args.putParcelable("BinderObjectVO", Parcels.wrap(vo));
        args.putString("sessioncode", roomPin);
        args.putBoolean("isVideoOn", isVideoEnabled());
        args.putBoolean("isAudioOn", isAudioEnabled());
        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                MeetSessionFragment.class.getName(), args);

        onClose();
    }

    /**
     * Same navigation as onRoomJoined but with type 2 and no PIN or media flags.
     */
    @Override
    public void showRoom(Board room) {
        Bundle args = new Bundle();
        ReminderVo vo = new ReminderVo();
        vo.applyEntity(room);

        args.putParcelable("BinderObjectVO", Parcels.wrap(vo));
        args.putInt("type", 2);

        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                MeetSessionFragment.class.getName(), args);

        onClose();
    }

}
