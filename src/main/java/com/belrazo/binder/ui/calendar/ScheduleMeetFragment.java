/*
 * Drives a screen for composing and scheduling a meeting: title, agenda, start and end date-times,
 * recurrence, add-to-calendar and auto-record switches, and an invitee list. onCreate reads the
 * arguments (schedule type, a start time that is raised to now if missing or past, and for
 * schedule type 1 the preloaded invitees), creates the presenter and the ItemListView.
 * onViewCreated binds the views and attaches the presenter, whose showMeetInfo call creates
 * mMeetInfo; the date/time picker listeners and the repeat screens then edit mMeetInfo and
 * repeatState. onDone copies the form into mMeetInfo, validates the dates, optionally asks for a
 * permission, and hands everything to the presenter. The presenter reports back through
 * onScheduleSuccess, onMeetError and addToCalendar. The time and repeat rows dereference
 * mMeetInfo, so they rely on showMeetInfo having run first.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.deeplink.DeepLinkHandler;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.EmailContact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.ProviderHolder;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.EmailContactVO;
import com.belrazo.binder.ui.vo.EmptyVo;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.MemberInfo;
import com.belrazo.binder.ui.vo.MemberVo;
import com.belrazo.binder.ui.vo.NamedCheckItem;
import com.belrazo.binder.ui.vo.NoteVo;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

import icepick.Icepick;

/**
 * Acts as its own action bar config source, click listener for the action bar buttons and form
 * rows, the MeetView the presenter calls back, and the listener for the invitee ItemListView.
 */
public class ScheduleMeetFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener,
        MeetView, ItemListView.ItemListener {
    private final static String TAG = ScheduleMeetFragment.class.getSimpleName();

    /**
     * Created in onCreate, attached in onViewCreated, detached in onDestroyView and cleaned up in
     * onDestroy; the null checks cover calls outside that window.
     */
    private MeetPresenter presenter;

    private EditText meetTitleEdit;
    private EditText agendaEdit;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView repeatText;
    private TextView endRepeatText;

    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private RelativeLayout repeatLayout;
    private RelativeLayout endRepeatLayout;

    /**
     * Handed to itemListView in onViewCreated as the container that holds the invitee rows.
     */
    protected LinearLayout membersLayout;

    private BrandingSwitch addToCalendarSwitch;
    private BrandingSwitch autoRecordSwitch;
    /**
     * Recurrence selection. It starts as the TYPE_0/TYPE_4 state from onCreate, is replaced by the
     * RepeatFragment or RepeatEndFragment result or by applyRecurrence, and is turned into an
     * rrule in updateMeetInfo.
     */
    protected PageState repeatState = null;

    /**
     * Built in onCreate before any view exists and attached to membersLayout in onViewCreated, so
     * onCreate must run first.
     */
    protected ItemListView itemListView;
    /**
     * Read from the "schedule_type" argument; only the value 1 preloads invitees and passes a
     * board and board users to the presenter.
     */
    private int scheduleType = 0;

    /**
     * Invitees gathered from the arguments in onCreate; resetItems pushes them into itemListView
     * when the meet info is bound.
     */
    protected List<ListItem<?>> listItems = new ArrayList<>();
    /**
     * BoardUser invitees only, kept apart because scheduleMeet takes them as a separate list when
     * scheduleType is 1.
     */
    protected List<BoardUser> boardUsers = new ArrayList<>();
    /**
     * Null until the first bindMeetInfo call. After that it is kept, so later showMeetInfo calls
     * refresh the views from it instead of overwriting what the user picked. The picker listener
     * classes write start and end dates into it.
     */
    MeetInfo mMeetInfo;
    /**
     * Topic from the latest showMeetInfo call; updateMeetInfo falls back to it when the title
     * field is left empty.
     */
    private String defaultTopic = "";

    @Override
    public ActionBarConfig getActionBarConfig(final boolean isHome) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Meet);
                actionBarView.setLeftButtonText(R.string.Cancel);
                actionBarView.setRightButtonText(R.string.Schedule);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001: {
                    // Assumes an OK result intent carries extras holding a wrapped PageState.
                    repeatState = Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                    updateRepeatText();
                    break;
                }
                case 1002: {
                    repeatState = Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                    updateEndRepeatText();
                }
                default:
                    break;

            }
        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (R.id.btn_left_text == vId) {
            onClose();
        } else if (R.id.btn_right_text == vId) {
            onDone();
        } else if (R.id.layout_start_time == vId) {
            showStartDatePicker();
        } else if (R.id.layout_end_time == vId) {
            showEndDatePicker();
        } else if (R.id.layout_repeat == vId) {
            // The repeat screen gets the current recurrence and the start time in epoch
            // milliseconds. Reading the start date requires mMeetInfo to be bound already.
            Bundle args = new Bundle();
            args.putParcelable("RepeatEntity", Parcels.wrap(repeatState));
            args.putLong("extra_schedule_meet_start_time", mMeetInfo.getStartDate().getTime());
            NavigationUtils.startFragmentForResult(getActivity(), this,
                    1001, ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    RepeatFragment.class.getName(), args);
        } else if (R.id.layout_end_repeat == vId) {
            // Same arguments as the repeat row, but under request code 1002, so onActivityResult
            // refreshes only the end-repeat text.
            Bundle args = new Bundle();
            args.putParcelable("RepeatEntity", Parcels.wrap(repeatState));
            args.putLong("extra_schedule_meet_start_time", mMeetInfo.getStartDate().getTime());
            NavigationUtils.startFragmentForResult(getActivity(), this,
                    1002, ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    RepeatEndFragment.class.getName(), args);
        }
    }

    @Override
    public void onClose() {
        KeyboardUtils.hideKeyboard(getActivity(), meetTitleEdit);
        NavigationUtils.finishActivity(getActivity());
    }

    private void onDone() {
        // Order matters: updateMeetInfo copies the title, agenda, rrule and switch states into
        // mMeetInfo before the checks and before isAddToCalendar is read.
        KeyboardUtils.hideKeyboard(getActivity());
        updateMeetInfo();
        Date now = new Date();

        Date start = mMeetInfo.getStartDate();
        // Date.before is strict, so an end equal to the start passes. With start 10:00 and end
        // 09:30 the method logs and returns without scheduling or giving the user any feedback.
        if (mMeetInfo.getEndDate().before(start)) {
            Log.w(TAG, "Schedule meet end date is before start date.");
            return;
        }

        // Only a recurrence that carries an end date is checked; that end date must not fall
        // before the meeting start.
        if (repeatState != null && repeatState.getDate() != null) {
            if (repeatState.getDate().before(start)) {
                Log.w(TAG, "Schedule meet end repeat date is before start date.");
                return;
            }
        }

        FragmentActivity activity = getActivity();
        // With add-to-calendar on, creation is deferred to the permission callback. Only onGranted
        // is implemented, so scheduling happens only once the permission is granted.
        if (mMeetInfo.isAddToCalendar() && activity != null) {
            mPermissionHelper.requestPermissionByCode(activity,
                    20260, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(int requestCode) {
                            createMeet();
                        }
                    });
        } else {
            createMeet();
        }
    }

    /**
     * Replaces the list view content with the invitees built in onCreate.
     */
    private void resetItems() {
        itemListView.setItems(listItems, true);
    }

    private void createMeet() {
        // Sends the items currently in itemListView, which can include ones added later through
        // addItems, not the listItems field. Only schedule type 1 also sends the board from the
        // arguments and the board users.
        if (presenter != null) {
            final List<ListItem<?>> listItems = itemListView != null ? itemListView.getItems() : null;
            final boolean addToCalendar = mMeetInfo.isAddToCalendar();
            if (scheduleType == 1) {
                presenter.scheduleMeet(mMeetInfo, listItems, getUserBoard(), boardUsers);
            } else {
                presenter.scheduleMeet(mMeetInfo, listItems, null, null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * Inflate the layout for this fragment
         */
        mRootView = inflater.inflate(R.layout.fragment_meet_flow_edit, container, false);
        return mRootView;
    }

    private void onPauseInternal() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default recurrence is page TYPE_0 with total TYPE_4, which updateRepeatText and
        // updateEndRepeatText show as "Never".
        repeatState = new PageState(PageState.TYPE_0, PageState.TYPE_4);
        if (getArguments() != null) {
            scheduleType = getArguments().getInt("schedule_type");
        }
        // A missing, zero or past "schedule_time" becomes the current time. For example, if
        // schedule_time is one hour ago, the meeting starts now.
        long input_time = 0;
        if (getArguments() != null && getArguments().containsKey("schedule_time")) {
            input_time = getArguments().getLong("schedule_time");
        }

        long now = System.currentTimeMillis();
        if (input_time == 0 || input_time < now) {
            input_time = now;
        }

        // The presenter gets the start time here, before onViewCreated attaches the view and the
        // presenter can call showMeetInfo.
        presenter = new MeetPresenterImpl();
        presenter.setStartTime(input_time);

        // Restores whatever Icepick saved in onSaveInstanceState.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // Two ItemListView configurations; only schedule type 1 fills listItems from the
        // arguments.
        if (scheduleType != 1) {
            itemListView = new ItemListView(getActivity(), 1, true, this);
        } else {
            itemListView = new ItemListView(getActivity(), 3, true, this);
            // Each recognized VO type becomes its matching entity, with objectId from getPrimary
            // and id from getSecondary. Entries of other types are skipped.
            ArrayList<?> inviteesVO = Parcels.unwrap(getArguments().getParcelable("invitees"));
            if (inviteesVO != null) {
                for (Object jj : inviteesVO) {
                    if (jj instanceof EmptyVo) {
                        ContactUserInfo user = new ContactUserInfo();
                        EmptyVo vo = (EmptyVo) jj;
                        user.setObjectId(vo.getPrimary());
                        user.setId(vo.getSecondary());
                        listItems.add(new ListItem<>(user));
                    } else if (jj instanceof NoteVo) {
                        BoardUser user = new BoardUser();
                        NoteVo vo = (NoteVo) jj;
                        user.setObjectId(vo.getPrimary());
                        user.setId(vo.getSecondary());
                        // A board user that is the current user and not internal is left out of
                        // both lists.
                        if (!user.isInternal() && user.isMyself()) {
                            continue;
                        }
                        // Board users go into both boardUsers, for scheduleMeet, and listItems,
                        // for display.
                        boardUsers.add(user);
                        listItems.add(new ListItem<>(user));
                    } else if (jj instanceof MemberVo) {
                        Team user = new Team();
                        MemberVo vo = (MemberVo) jj;
                        user.setObjectId(vo.getPrimary());
                        user.setId(vo.getSecondary());
                        listItems.add(new ListItem<>(user));
                    } else if (jj instanceof EmailContactVO) {
                        EmailContact user = new EmailContact();
                        EmailContactVO vo = (EmailContactVO) jj;
                        user.setObjectId(vo.getPrimary());
                        user.setId(vo.getSecondary());
                        listItems.add(new ListItem<>(user));
                    }
                }
            }

            // Only MemberInfo entries are kept, added as they are without conversion.
            ArrayList<?> localInviteesVO = Parcels.unwrap(getArguments().getParcelable("local_invitees"));
            if (localInviteesVO != null) {
                for (Object jj : localInviteesVO) {
                    if (jj instanceof MemberInfo) {
                        MemberInfo vo = (MemberInfo) jj;
                        listItems.add(new ListItem<>(vo));
                    }
                }
            }
            // Only NamedCheckItem entries are kept from this argument, added as they are.
            ArrayList<?> googleInviteesVO = Parcels.unwrap(getArguments().getParcelable("google_invitees"));
            if (googleInviteesVO != null) {
                for (Object jj : googleInviteesVO) {
                    if (jj instanceof NamedCheckItem) {
                        NamedCheckItem vo = (NamedCheckItem) jj;
                        listItems.add(new ListItem<>(vo));
                    }
                }
            }
        }
    }

    private String getInputTopic() {
        // Returns the "input_topic" argument, or null when there are no arguments or no such key.
        if (getArguments() == null) return null;
        return getArguments().getString("input_topic", null);
    }

    public String resolveTitle(String topic) {
        // A non-empty input topic wins. Otherwise the topic is put into the _Meet format string;
        // for example, with no input_topic and topic "Sales", the result is that format with
        // "Sales" filled in.
        String filteredTopic = getInputTopic();
        if (TextUtils.isEmpty(filteredTopic)) {
            filteredTopic = formatMeetTitle(topic);
        }
        return filteredTopic;
    }

    private UserBoard getUserBoard() {
        // Unwraps the ChannelVo under "UserBinderVO" and converts it to an entity; it is called
        // only when scheduleType is 1.
        if (getArguments() == null) return null;
        return ((ChannelVo) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).toEntity();
    }

    @Override
    public void addItems(List<ListItem<?>> items) {
        if (items != null && !items.isEmpty()) {
            if (itemListView != null) {
                itemListView.addItems(items);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseInternal();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View agendaTitle = view.findViewById(R.id.tv_agenda);
        agendaTitle.setVisibility(View.GONE);

        meetTitleEdit = (EditText) view.findViewById(R.id.et_meet_title);
        agendaEdit = (EditText) view.findViewById(R.id.et_meet_agenda);

        agendaEdit.setHint(getString(R.string.Agenda));
        startTimeLayout = (RelativeLayout) view.findViewById(R.id.layout_start_time);
        startTimeLayout.setOnClickListener(this);
        startTimeText = (TextView) view.findViewById(R.id.tv_start_time);
        endTimeLayout = (RelativeLayout) view.findViewById(R.id.layout_end_time);
        endTimeLayout.setOnClickListener(this);
        endTimeText = (TextView) view.findViewById(R.id.tv_end_time);

        repeatLayout = (RelativeLayout) view.findViewById(R.id.layout_repeat);
        repeatLayout.setOnClickListener(this);
        repeatText = (TextView) view.findViewById(R.id.tv_repeat);
        endRepeatLayout = (RelativeLayout) view.findViewById(R.id.layout_end_repeat);
        endRepeatLayout.setOnClickListener(this);
        endRepeatText = (TextView) view.findViewById(R.id.tv_end_repeat);
        View deleteButton = view.findViewById(R.id.tv_delete);
        deleteButton.setVisibility(View.GONE);

        addToCalendarSwitch = (BrandingSwitch) view.findViewById(R.id.switch_add_to_calendar);

        autoRecordSwitch = (BrandingSwitch) view.findViewById(R.id.switch_auto_record);

        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        // Uses itemListView, which onCreate created.
        itemListView.setContainer(membersLayout);
        // Attached last, so a showMeetInfo callback finds every view already bound.
        if (presenter != null) presenter.attachView(this);
    }

    @Override
    public void onScheduleSuccess() {
        Context appContext = BinderSdkManager.getAppContext();
        NavigationUtils.showToast(appContext, BinderSdkManager.getLocalizedString(R.string.Schedule_Meet_successfully));
    }

    @Override
    public void onMeetError(int err, String msg) {
        if (!UsageLimits.handleMeetLimitError(err)) {
            Context appContext = BinderSdkManager.getAppContext();
            NavigationUtils.showToast(appContext, msg);
        }
    }

    private void bindMeetInfo(final MeetInfo info, final String topic) {
        // On the first call it creates mMeetInfo with the resolved title, the dates from info and
        // add-to-calendar on; the agenda, auto-record and rrule stay at MeetInfo defaults. Later
        // calls keep the existing mMeetInfo and only refresh the views from it. Recurrence is
        // applied only when the enable_recurring_meet flag is set.
        resetItems();
        if (mMeetInfo == null) {
            mMeetInfo = new MeetInfo();
            mMeetInfo.setTopic(resolveTitle(topic));
            mMeetInfo.setStartDate(info.getStartDate());
            mMeetInfo.setEndDate(info.getEndDate());
            mMeetInfo.setAddToCalendar(true);
        }

        setTitleText(mMeetInfo.getTopic());
        setAgendaText(mMeetInfo.getAgenda());
        setStartTimeText(mMeetInfo.getStartDate().getTime());
        setEndTimeText(mMeetInfo.getEndDate().getTime());
        setAutoRecord(mMeetInfo.isAutoRecord());
        setAddToCalendar(mMeetInfo.isAddToCalendar());
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_recurring_meet)) {
            applyRecurrence(mMeetInfo);
        }

        // Stored after binding so updateMeetInfo can rebuild a title from it if the field is
        // cleared.
        defaultTopic = topic;
    }

    @Override
    public void showMeetInfo(final MeetInfo meetInfo, final String topic) {
        bindMeetInfo(meetInfo, topic);
    }

    protected void applyRecurrence(MeetInfo info) {
        // A null info leaves everything unchanged. The rrule is read from mMeetInfo and turned
        // into a view state through the meet handler's provider. Without a handler, repeatState
        // keeps its value, and the repeat text is refreshed either way.
        if (info == null) return;
        ProviderHolder meetHandler = BinderSdkManager.getInstance().getMeetHandler();
        if (meetHandler != null) {
            repeatState = meetHandler.getProvider().toViewObject(mMeetInfo.getRrule());
        }
        updateRepeatText();
    }


    @Override
    public void onItemClick(View view) {
        Bundle args = new Bundle();
        args.putInt("invite_type", 7);
        NavigationUtils.startActivity(getActivity(),
                Navigator.getActivityClass(106), args);
    }

    @Override
    public void onItemRemoved(ListItem<?> item) {

    }

    final void setStartTimeText(long time) {
        // Formats the date and time with an abbreviated month and the 12-hour flag; the null check
        // covers calls made before onViewCreated.
        Log.i(TAG, "setMeetStartTimes");
        if (startTimeText != null) {
            String dateTimeStr = DateUtils.formatDateTime(getActivity(), time, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            startTimeText.setText(dateTimeStr);
        }
    }

    /**
     * Same formatting as setStartTimeText; the end time listeners call it as well as bindMeetInfo.
     */
    private void setEndTimeText(long time) {
        Log.i(TAG, "setMeetEndTimes");
        if (endTimeText != null) {
            String dateTimeStr = DateUtils.formatDateTime(getActivity(), time, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            endTimeText.setText(dateTimeStr);
        }
    }

    private void updateMeetInfo() {
        // Copies the form into mMeetInfo. An empty title falls back to resolveTitle(defaultTopic),
        // so an input_topic argument still wins. The rrule is set only when a meet handler exists,
        // and a switch that was never bound counts as off.
        if (mMeetInfo == null) {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }
        String title = meetTitleEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            title = resolveTitle(defaultTopic);
        }
        mMeetInfo.setTopic(title);
        mMeetInfo.setAgenda(agendaEdit.getText().toString());

        ProviderHolder meetHandler = BinderSdkManager.getInstance().getMeetHandler();
        if (meetHandler != null) {
            String rrule = meetHandler.getProvider().toKey(repeatState);
            mMeetInfo.setRrule(rrule);
        }

        mMeetInfo.setAddToCalendar(addToCalendarSwitch != null ? addToCalendarSwitch.isChecked() : false);
        mMeetInfo.setAutoRecord(autoRecordSwitch != null ? autoRecordSwitch.isChecked() : false);
    }

    /**
     * Null-safe, so it does nothing before onViewCreated binds the switch.
     */
    public void setAddToCalendar(boolean isAddToCalendar) {
        if (addToCalendarSwitch != null) {
            addToCalendarSwitch.setChecked(isAddToCalendar);
        }
    }

    /**
     * Null-safe like setAddToCalendar.
     */
    public void setAutoRecord(boolean isAutoRecord) {
        if (autoRecordSwitch != null) {
            autoRecordSwitch.setChecked(isAutoRecord);
        }
    }

    /**
     * Null-safe; a null agenda from a fresh MeetInfo is passed to setText as is.
     */
    private void setAgendaText(String agenda) {
        Log.i(TAG, "setMeetAgenda");
        if (agendaEdit != null) {
            agendaEdit.setText(agenda);
        }

    }

    /**
     * Null-safe; bindMeetInfo fills the field with the resolved title.
     */
    private void setTitleText(String title) {
        Log.i(TAG, "setMeetName");
        if (meetTitleEdit != null) {
            meetTitleEdit.setText(title);
        }

    }

    private void updateRepeatText() {
        // A TYPE_0 page means no recurrence: the row shows "Never" and the end-repeat row is
        // hidden. Any other page shows the summary, shows the end-repeat row and refreshes its
        // text.
        if (repeatText == null) return;
        if (repeatState != null && repeatText != null) {
            String text;

            if (repeatState.getPage() == PageState.TYPE_0) {
                text = getString(R.string.Never);
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.GONE);
                }
            } else {
                text = SessionUtils.getRecurrenceSummary(repeatState);
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.VISIBLE);
                }
                updateEndRepeatText();
            }
            repeatText.setText(text);
        }

    }

    private void updateEndRepeatText() {
        // A TYPE_4 total shows "Never". Any other total formats repeatState's date with an
        // abbreviated month and year and no time, so the date must be non-null in that case.
        if (repeatState != null && endRepeatText != null) {
            String text;
            if (repeatState.getTotal() == PageState.TYPE_4) {
                text = getString(R.string.Never);
            } else {
                text = DateUtils.formatDateTime(getContext(), repeatState.getDate().getTime(),
                        DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            }
            endRepeatText.setText(text);
        }
    }

    private String formatMeetTitle(String topic) {
        // Puts the topic into the localized _Meet format string.
        return BinderSdkManager.getFormattedString(R.string._Meet, topic);
    }

    public void showStartDatePicker() {
        // Opens on the current start date with today as the earliest selectable day. The same
        // Calendar is given to StartDateListener, which then opens the time picker and writes the
        // result.
        final Calendar now = Calendar.getInstance();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(mMeetInfo.getStartDate());
        DatePickerDialog datePickerDialog =
                DatePickerDialog.newInstance(new StartDateListener(this, calendar), calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setMinDate(now);
        datePickerDialog.setThemeDark(KeyboardUtils.isDarkModeEnabled(getContext()));
        datePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor2());
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    public void showEndDatePicker() {
        // Opens on the current end date. Reading both dates requires mMeetInfo to be bound.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(mMeetInfo.getEndDate());
        DatePickerDialog datePickerDialog =
                DatePickerDialog.newInstance(new EndDateListener(this, calendar), calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // the end date cannot be earlier than the start date
        Calendar minDate = Calendar.getInstance();
        minDate.setTimeInMillis(mMeetInfo.getStartDate().getTime());

        // Only the day is limited here; EndDateListener limits the time when the chosen day is the
        // start day.
        datePickerDialog.setMinDate(minDate);
        datePickerDialog.setThemeDark(KeyboardUtils.isDarkModeEnabled(getContext()));
        datePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor2());
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void addToCalendar(UserBoard meet) {
        if (meet == null) {
            Log.w(TAG, "addToCalendar(), <meet> cannot be null!");
            return;
        }
        String title = meet.getName();
        String description = meet.getAgenda();
        long begin = meet.getScheduledStartTime();
        long end = meet.getScheduledEndTime();
        // The link uses APP_NAME as the scheme with action=meetlist and the board id as query
        // values.
        String link = String.format("%s://?action=meetlist&boardid=%s", DeepLinkHandler.APP_NAME, meet.getBoardId());
        String rrule = meet.getRrule();

        Context context = BinderSdkManager.getAppContext();
        CalendarUtils.insertEvent(context, begin, end, title, description, link, rrule);
        onClose();
    }


    /**
     * First step of start selection. It shares the Calendar from showStartDatePicker, and
     * StartTimeListener reaches it through this listener.
     */
    private static class StartDateListener implements DatePickerDialog.OnDateSetListener {
        final ScheduleMeetFragment fragment;
        final Calendar calendar;

        StartDateListener(ScheduleMeetFragment fragment, Calendar calendar) {
            this.fragment = fragment;
            this.calendar = calendar;
        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int month, int day) {
            // Only the date fields change, so the earlier hour and minute become the time picker's
            // initial values.
            calendar.set(year, month, day);
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new StartTimeListener(this),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(fragment.getContext()));
            timePickerDialog.vibrate(false);
            // Hours move in steps of 1 and minutes in steps of 5.
            timePickerDialog.setTimeInterval(1, 5);
            //if the select date is today, minTime = now time
            Calendar now = Calendar.getInstance();
            // On today's date the earliest time is the current time; on any later day the whole
            // day is open from midnight.
            if (DateUtils.isToday(calendar.getTimeInMillis())) {
                timePickerDialog.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
            } else {
                timePickerDialog.setMinTime(0, 0, 0);
            }
            timePickerDialog.setThemeDark(KeyboardUtils.isDarkModeEnabled(fragment.getContext()));
            timePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor2());
            timePickerDialog.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
        }
    }

    /**
     * Writes the picked hour and minute into the shared Calendar, leaving the earlier seconds in
     * place. It sets the start, then moves the end to exactly one hour later. For example, picking
     * 14:05 gives an end of 15:05, and picking 23:30 rolls the end to 00:30 on the next day.
     */
    private static class StartTimeListener implements TimePickerDialog.OnTimeSetListener {
        final StartDateListener dateListener;

        StartTimeListener(StartDateListener dateListener) {
            this.dateListener = dateListener;
        }

        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
            dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            dateListener.calendar.set(Calendar.MINUTE, minute);
            dateListener.fragment.setStartTimeText(dateListener.calendar.getTimeInMillis());
            if (dateListener.fragment.mMeetInfo != null) {
                dateListener.fragment.mMeetInfo.setStartDate(dateListener.calendar.getTime());
            }

            // Advances the same Calendar, so the start must be read before this line.
            dateListener.calendar.add(Calendar.HOUR_OF_DAY, 1);
            dateListener.fragment.setEndTimeText(dateListener.calendar.getTimeInMillis());
            if (dateListener.fragment.mMeetInfo != null) {
                dateListener.fragment.mMeetInfo.setEndDate(dateListener.calendar.getTime());
            }
        }
    }

    /**
     * First step of end selection; it shares the Calendar from showEndDatePicker.
     */
    private static class EndDateListener implements DatePickerDialog.OnDateSetListener {
        final ScheduleMeetFragment fragment;
        final Calendar calendar;

        EndDateListener(ScheduleMeetFragment fragment, Calendar calendar) {
            this.fragment = fragment;
            this.calendar = calendar;
        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int month, int day) {
            calendar.set(year, month, day);
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new EndTimeListener(this),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(fragment.getContext()));
            timePickerDialog.vibrate(false);
            timePickerDialog.setTimeInterval(1, 5);
            //if the select date is the start day, minTime = start time
            Calendar now = Calendar.getInstance();
            // Reads mMeetInfo's start without a null check, so mMeetInfo must be bound when this
            // dialog returns.
            now.setTimeInMillis(fragment.mMeetInfo.getStartDate().getTime());
            // On the start day the earliest time is the start time. For example, with a start at
            // 09:30 the end picker cannot go below 09:30; other days are open from midnight.
            if (DateFormatUtil.isSameDay(fragment.mMeetInfo.getStartDate().getTime(), calendar.getTimeInMillis())) {
                timePickerDialog.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
            } else {
                timePickerDialog.setMinTime(0, 0, 0);
            }
            timePickerDialog.setThemeDark(KeyboardUtils.isDarkModeEnabled(fragment.getContext()));
            timePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor2());
            timePickerDialog.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
        }
    }

    /**
     * Sets only the end; the start is left alone, and onDone still rejects an end before the
     * start.
     */
    private static class EndTimeListener implements TimePickerDialog.OnTimeSetListener {
        final EndDateListener dateListener;

        EndTimeListener(EndDateListener dateListener) {
            this.dateListener = dateListener;
        }

        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
            dateListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            dateListener.calendar.set(Calendar.MINUTE, minute);
            dateListener.fragment.setEndTimeText(dateListener.calendar.getTimeInMillis());
            if (dateListener.fragment.mMeetInfo != null) {
                dateListener.fragment.mMeetInfo.setEndDate(dateListener.calendar.getTime());
            }
        }
    }

}
