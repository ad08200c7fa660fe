/*
 * Edit screen for an existing scheduled meet. onCreate unwraps the meet from the "UserBinderVO"
 * argument and hands it to a new presenter, and onViewCreated binds the views and attaches the
 * fragment to that presenter. The overridden view callbacks showMeet, showMembers and showInvitees
 * fill the form. The first showMeet builds meetInfo, which the date/time listeners, repeat screens
 * and fillMeetInfo then update in place. On Done the form is copied into meetInfo and the screen
 * either closes, asks for confirmation on recurring meets, or passes meetInfo plus member changes
 * to presenter.updateMeet. Device calendar entries are read and written through CalendarUtils,
 * keyed by a deep-link URI built from the board id, and only after the permission helper reports a
 * grant.
 */
package com.belrazo.binder.ui.flow.meet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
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
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.deeplink.DeepLinkHandler;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.ProviderHolder;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.calendar.ItemListView;
import com.belrazo.binder.ui.calendar.RepeatEndFragment;
import com.belrazo.binder.ui.calendar.RepeatFragment;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

public class MeetEditFragment extends BaseFragment3<MeetEditPresenter> implements View.OnClickListener, ActionBarProvider, ItemListView.ItemListener, MeetView {
    /**
     * Carries the meet's start time in milliseconds to RepeatFragment and RepeatEndFragment.
     */
    public static final String EXTRA_SCHEDULE_MEET_START_TIME = "extra_schedule_meet_start_time";
    public static final String TAG = MeetEditFragment.class.getSimpleName();
    /**
     * Bundle key used both to send repeatEntity to the repeat screens and to read it back from
     * their results in onActivityResult.
     */
    public static final String KEY_REPEAT_ENTITY = "RepeatEntity";
    /**
     * onClickPositive dispatches on these three dialog tags.
     */
    public static final String UPDATE_RECURRING_MEET_CONFIRM_DLG = "update_recurring_meet_confirm_dlg";
    public static final String DELETE_CONFIRM_DLG = "delete_confirm_dlg";
    public static final String DELETE_RECURRING_MEET_CONFIRM_DLG = "delete_recurring_meet_confirm_dlg";
    private static final int REQUEST_CODE_SELECT_REPEAT = 1001;
    private static final int REQUEST_CODE_SELECT_END_REPEAT = 1002;
    protected LinearLayout membersLayout;
    /**
     * View form of the meet's repeat rule, null until loadRepeatRule or a repeat-screen result
     * sets it; fillMeetInfo converts it back to an rrule with toKey.
     */
    protected PageState repeatEntity = null;
    protected ItemListView memberList;
    /**
     * Package-private so the picker listeners can write start and end dates. It is null until the
     * first showMeet, and later showMeet calls reuse it instead of rebuilding it.
     */
    MeetInfo meetInfo;
    private EditText meetTitleEdit;
    private EditText agendaEdit;
    private RelativeLayout startTimeLayout;
    private TextView startTimeText;
    private RelativeLayout endTimeLayout;
    private TextView endTimeText;
    private RelativeLayout repeatLayout;
    private TextView repeatText;
    private RelativeLayout endRepeatLayout;
    private TextView endRepeatText;
    private TextView deleteButton;
    private BrandingSwitch addToCalendarSwitch;
    private BrandingSwitch autoRecordSwitch;
    private ActionBarView actionBar;
    /**
     * True when updateAddToCalendarSwitch found a device calendar event for this meet's URI.
     * updateCalendarEvent reads it to decide whether an unchanged meet still needs its event saved.
     */
    private boolean calendarSynced;
    // Contacts picked for invitation.
    private List<ListItem<?>> selectedContacts = new ArrayList<>();
    // Members removed from the member list.
    private List<BoardUser> addedMembers = new ArrayList<>();
    // User meet we are using to edit.
    private UserBoard userBinder;

    /**
     * Registers with the event bus here and unregisters in onDestroy, so the registration lasts
     * the whole fragment lifetime. Without arguments, userBinder stays null and the presenter is
     * attached to null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBusHolder.getBus().register(this);
        if (getArguments() != null) {
            ChannelVo channel = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            userBinder = channel.toEntity();
        }
        presenter = new MeetPresenter();
        presenter.attachMeet(userBinder);
        // The member list is created before any view exists; its container is supplied in
        // onViewCreated.
        memberList = new ItemListView(getActivity(), 2, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_flow_edit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBusHolder.getBus().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        meetTitleEdit = (EditText) view.findViewById(R.id.et_meet_title);
        agendaEdit = (EditText) view.findViewById(R.id.et_meet_agenda);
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
        deleteButton = (TextView) view.findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(this);
        addToCalendarSwitch = (BrandingSwitch) view.findViewById(R.id.switch_add_to_calendar);
        autoRecordSwitch = (BrandingSwitch) view.findViewById(R.id.switch_auto_record);
        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        memberList.setContainer(membersLayout);
        memberList.setItems(null, true);

        // Attaching only after every view is found lets any callback the presenter makes see bound
        // views.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * Converts the meet's rrule to repeatEntity through the meet handler's provider. With no
     * handler registered, repeatEntity and the repeat text stay unchanged.
     */
    protected void loadRepeatRule(UserBoard meet) {
        if (meet == null) {
            return;
        }
        ProviderHolder holder = BinderSdkManager.getInstance().getMeetHandler();
        if (holder != null) {
            repeatEntity = holder.getProvider().toViewObject(meet.getRrule());

            updateRepeatText();
        }
    }

    /**
     * The null check lets the picker listeners call this safely even before the view exists. The
     * text shows date and time with an abbreviated month.
     */
    final void updateStartTimeText(long startTime) {
        Log.i(TAG, "setMeetStartTimes");
        if (startTimeText != null) {
            String ret = DateUtils.formatDateTime(getActivity(), startTime,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_ABBREV_MONTH);
            startTimeText.setText(ret);
        }
    }

    final void updateEndTimeText(long endTime) {
        Log.i(TAG, "setMeetEndTimes");
        if (endTimeText != null) {
            String ret = DateUtils.formatDateTime(getActivity(), endTime,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_ABBREV_MONTH);
            endTimeText.setText(ret);
        }
    }

    /**
     * Refreshes the action bar buttons and title.
     */
    private void updateActionBar() {
        if (actionBar == null) {
            return;
        }
        boolean bEdit = false;
        boolean isMembersLoaded = (presenter != null) ? presenter.isMembersLoaded() : true;
        if (isMembersLoaded && SessionUtils.isJoinable(userBinder)) {
            bEdit = true;
        }
        if (bEdit) {
            actionBar.setLeftButtonText(R.string.Cancel);
            actionBar.setRightButtonText(R.string.Save);
        } else {
            actionBar.setRightButtonText(R.string.Close);
        }
        actionBar.setTitle(getString(R.string.Edit_meet));
    }

    /**
     * The switch reflects whether the device calendar holds an event keyed by
     * "<APP_NAME>://?action=meetlist&boardid=<boardId>". updateCalendarEvent and addToCalendar build the
     * same URI to save or delete, so all three formats must stay identical. queryEventId returning
     * -1 means no event. A null meet clears the switch but leaves calendarSynced as it was.
     */
    private void updateAddToCalendarSwitch(UserBoard meet) {
        if (meet != null) {
            if (addToCalendarSwitch != null) {
                String uri = String.format("%s://?action=meetlist&boardid=%s", DeepLinkHandler.APP_NAME, meet.getBoardId());
                long eventId = CalendarUtils.queryEventId(BinderSdkManager.getAppContext(), uri);
                calendarSynced = eventId == -1 ? false : true;
                addToCalendarSwitch.setChecked(calendarSynced);
            }
        } else {
            if (addToCalendarSwitch != null) {
                addToCalendarSwitch.setChecked(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result leaves repeatEntity as it was. An OK result must carry extras.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Both results replace repeatEntity as a whole. A repeat result refreshes the repeat text,
        // which in turn refreshes the end-repeat text when the row is shown; an end-repeat result
        // refreshes only the end-repeat text.
        if (requestCode == REQUEST_CODE_SELECT_REPEAT) {
            Bundle bd = data.getExtras();
            repeatEntity = Parcels.unwrap(bd.getParcelable(KEY_REPEAT_ENTITY));
            updateRepeatText();
        } else if (requestCode == REQUEST_CODE_SELECT_END_REPEAT) {
            Bundle bd = data.getExtras();
            repeatEntity = Parcels.unwrap(bd.getParcelable(KEY_REPEAT_ENTITY));
            updateEndRepeatText();
        }
    }

    /**
     * When getTotal is not TYPE_4, getDate must be non-null, since it is formatted as a date with
     * year and abbreviated month.
     */
    private void updateEndRepeatText() {
        if (repeatEntity != null && endRepeatText != null) {
            if (repeatEntity.getTotal() == PageState.TYPE_4) {//never
                endRepeatText.setText(getString(R.string.Never));
            } else {
                endRepeatText.setText(DateUtils.formatDateTime(getContext(), repeatEntity.getDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
            }

        }
    }

    /**
     * When getPage is TYPE_0, the row shows Never and the end-repeat row is hidden. Any other
     * value shows SessionUtils' summary and reveals the end-repeat row. A null repeatEntity leaves
     * the text as it was.
     */
    private void updateRepeatText() {
        if (repeatText == null) {
            return;
        }

        if (repeatEntity != null) {
            String text;
            if (repeatEntity.getPage() == PageState.TYPE_0) {
                text = getString(R.string.Never);
                //hide end repeat layout
                if (endRepeatLayout != null) endRepeatLayout.setVisibility(View.GONE);
            } else {
                text = SessionUtils.getRecurrenceSummary(repeatEntity);

                //show end repeat layout
                if (endRepeatLayout != null) endRepeatLayout.setVisibility(View.VISIBLE);
                updateEndRepeatText();
            }
            repeatText.setText(text);
        }
    }

    private void setMeetAgenda(String agenda) {
        Log.i(TAG, "setMeetAgenda");
        if (agendaEdit != null) {
            agendaEdit.setText(agenda);
        }
    }

    private void setMeetTitle(String meetName) {
        Log.i(TAG, "setMeetName");
        if (meetTitleEdit != null) {
            meetTitleEdit.setText(meetName);
        }
    }

    public void setAutoRecordChecked(boolean checked) {
        if (autoRecordSwitch != null) {
            autoRecordSwitch.setChecked(checked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) { // done button is to update meeting
            // The right action bar button is told apart only by its label: if it reads Close (set
            // by updateActionBar when editing is not allowed), the screen closes; any other label
            // runs the save path.
            if ((v instanceof TextView) && TextUtils.equals(((TextView) v).getText().toString(), getResources().getString(R.string.Close))) {
                onClose();
            } else {
                onDoneClicked();
            }
        } else if (R.id.btn_left_text == id) {
            onClose();
        } else if (R.id.layout_start_time == id) {
            showStartDatePicker();
        } else if (R.id.layout_end_time == id) {
            showEndDatePicker();
        } else if (R.id.layout_repeat == id) {
            Bundle data = new Bundle();
            data.putParcelable(KEY_REPEAT_ENTITY, Parcels.wrap(repeatEntity));
            // meetInfo must already be set by showMeet, since its start date is read here.
            data.putLong(EXTRA_SCHEDULE_MEET_START_TIME, meetInfo.getStartDate().getTime());
            NavigationUtils.startFragmentForResult(getActivity(), this, REQUEST_CODE_SELECT_REPEAT,
                    ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    RepeatFragment.class.getName(), data);
        } else if (R.id.layout_end_repeat == id) {
            Bundle data = new Bundle();
            data.putParcelable(KEY_REPEAT_ENTITY, Parcels.wrap(repeatEntity));
            data.putLong(EXTRA_SCHEDULE_MEET_START_TIME, meetInfo.getStartDate().getTime());
            NavigationUtils.startFragmentForResult(getActivity(), this, REQUEST_CODE_SELECT_END_REPEAT,
                    ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    RepeatEndFragment.class.getName(), data);
        } else if (R.id.tv_delete == id) {
            onDeleteClicked();
        }
    }

    /**
     * Both delete tags lead to the same presenter.deleteMeet; they differ only in the message
     * shown. The update tag runs saveMeet, which completes the recurring branch of onDoneClicked.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if (UPDATE_RECURRING_MEET_CONFIRM_DLG.equals(tag)) {
            saveMeet();
        } else if (DELETE_CONFIRM_DLG.equals(tag)) {
            if (null != presenter) {
                presenter.deleteMeet();
            }
        } else if (DELETE_RECURRING_MEET_CONFIRM_DLG.equals(tag)) {
            if (null != presenter) {
                presenter.deleteMeet();
            }
        }
    }

    /**
     * A recurring meet that has not ended gets the recurring-delete message; every other case,
     * including a null userBinder, gets the plain one.
     */
    public void deleteMeet() {
        if (userBinder != null && userBinder.isRecurring() && !userBinder.isMeetEnded()) {
            showDeleteRecurringDialog();
        } else {
            showDeleteDialog();
        }
    }

    /**
     * While a meet is running (started but not ended), only a toast is shown and no delete dialog
     * opens. userBinder must be non-null here.
     */
    private void onDeleteClicked() {
        if (userBinder.isMeetStarted() && !userBinder.isMeetEnded()) {
            showMeetInProgress();
        } else {
            deleteMeet();
        }
    }

    /**
     * Order matters. First the keyboard is hidden, then the member-load check runs, then the
     * end-repeat date is validated. Only then does fillMeetInfo copy the form, because
     * hasMeetChanged must compare the edited values. For example, a repeat end of March 1 against
     * a March 3 start only logs a warning and leaves the screen open.
     */
    private void onDoneClicked() {
        KeyboardUtils.hideKeyboard(getActivity());
        if (presenter == null) {
            return;
        }
        if (presenter.isMembersLoaded()) {
            if (repeatEntity != null &&
                    repeatEntity.getDate() != null &&
                    repeatEntity.getDate().before(meetInfo.getStartDate())) {
                Log.w(TAG, "Schedule meet end repeat date is before start date.");
                return;
            }

            fillMeetInfo();

            if (!presenter.hasMeetChanged(meetInfo) && selectedContacts.isEmpty() && addedMembers.isEmpty()) {
                // The calendar switch alone was toggled. Passing updated=false makes updateCalendarEvent
                // delete the event when the switch is off, or save it when it is on and no event
                // existed before.
                if (calendarSynced != meetInfo.isAddToCalendar()) {
                    updateCalendarEvent(meetInfo, false);
                }
                onClose();
            } else if (userBinder.isRecurring()) {
                showUpdateRecurringDialog(UPDATE_RECURRING_MEET_CONFIRM_DLG);
            } else {
                saveMeet();
            }
        } else {
            MXAlertDialog.show(getActivity(), getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, presenter.getDefaultTitle()), null);
        }
    }

    /**
     * Sends the current member list together with pending invitees and removed members; this
     * method itself writes no calendar entry.
     */
    private void saveMeet() {
        if (presenter != null && meetInfo != null && memberList != null) {
            presenter.updateMeet(meetInfo, memberList.getItems(), selectedContacts, addedMembers);
        }
    }

    /**
     * Start and end dates are not read here because the picker listeners already wrote them.
     * Without a meet handler the rrule keeps its earlier value. meetTitleEdit and agendaEdit must
     * be bound.
     */
    private void fillMeetInfo() {
        if (meetInfo == null) {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }
        meetInfo.setTopic(meetTitleEdit.getText().toString());
        meetInfo.setAgenda(agendaEdit.getText().toString());
        ProviderHolder holder = BinderSdkManager.getInstance().getMeetHandler();
        if (holder != null) {
            meetInfo.setRrule(holder.getProvider().toKey(repeatEntity));
        }

        // Fill add to calendar parameter
        meetInfo.setAddToCalendar(addToCalendarSwitch != null && addToCalendarSwitch.isChecked());
        meetInfo.setAutoRecord(autoRecordSwitch != null && autoRecordSwitch.isChecked());
    }

    @Override
    public void onClose() {
        NavigationUtils.finishActivity(getActivity());
    }

    /**
     * The date picker cannot go before today and opens on the meet's start date. newCalendar is
     * handed to StartDateListener and carried on through StartTimeListener.
     */
    public void showStartDatePicker() {
        Calendar now = Calendar.getInstance();
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTime(meetInfo.getStartDate());
        DatePickerDialog dpd = DatePickerDialog.newInstance(new StartDateListener(this, newCalendar), newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        dpd.setMinDate(now);
        dpd.setThemeDark(KeyboardUtils.isDarkModeEnabled(getContext()));
        dpd.setAccentColor(BrandingManager.getInstance().getBrandingColor2());
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * The earliest selectable date is the meet's start date; the calendar starts at the current
     * end date so its time of day carries into the time picker.
     */
    public void showEndDatePicker() {
        final Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTime(meetInfo.getEndDate());
        DatePickerDialog dpd = DatePickerDialog.newInstance(new EndDateListener(this, newCalendar),
                newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH));
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(meetInfo.getStartDate().getTime());
        dpd.setMinDate(now);

        dpd.setThemeDark(KeyboardUtils.isDarkModeEnabled(getContext()));
        dpd.setAccentColor(BrandingManager.getInstance().getBrandingColor2());
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");

    }

    @Override
    public void onItemClick(View view) {
        Bundle extras = new Bundle();
        extras.putInt("invite_type", 7);
        NavigationUtils.startActivity(getActivity(), Navigator.getActivityClass(106), extras);
    }

    /**
     * When the removed entry matches a pending invitee by both id and objectId, the invitation is
     * simply dropped from selectedContacts. Otherwise a BoardUser holding only those two ids is
     * queued in addedMembers for updateMeet. Items that are not BaseEntity are ignored.
     */
    @Override
    public void onItemRemoved(ListItem<?> item) {
        if (item == null) {
            return;
        }
        Object obj = item.getItem();
        if (obj instanceof BaseEntity) {
            BaseEntity info = new BoardUser();
            info.setObjectId(((BaseEntity) obj).getObjectId());
            info.setId(((BaseEntity) obj).getId());
            boolean found = false;
            for (ListItem<?> listItem : selectedContacts) {
                Object obj1 = listItem.getItem();
                if (obj1 instanceof UserInfo) {
                    BaseEntity ui = (UserInfo) obj1;
                    if (ui.getId().equals(info.getId()) && ui.getObjectId().equals(info.getObjectId())) {
                        // Breaking right after the removal ends the for-each loop, so the list is
                        // not iterated again after being changed.
                        selectedContacts.remove(listItem);
                        found = true;
                        break;
                    }
                }
            }
            if (!found) { // It will be removed..
                addedMembers.add((BoardUser) info);
            }
        }
    }

    /**
     * Invitees are tracked in selectedContacts only if addItemsWithLimit accepts them; a rejected
     * batch is neither shown nor sent on save. The owner flag is passed to that limit check.
     */
    @Override
    public void showInvitees(List<ListItem<?>> invitees) {
        if (invitees != null && !invitees.isEmpty() && memberList != null && memberList.addItemsWithLimit(invitees, userBinder.isOwner())) {
            selectedContacts.addAll(invitees);
        }
    }

    /**
     * Returns early when the list, members or userBinder is null, so the null check on members
     * inside is always true.
     */
    @Override
    public void showMembers(List<BoardUser> members) {
        if (memberList == null || members == null || userBinder == null) {
            return;
        }

        List<ListItem<?>> list = new ArrayList<>();
        if (members != null) {
            for (BoardUser u : members) {
                ListItem<BoardUser> li = new ListItem<>(u);
                list.add(li);
            }
        }

        // Rows are editable only when members are loaded (a null presenter counts as loaded) and
        // SessionUtils.isJoinable holds. An empty, non-editable list hides the section.
        boolean bEditable = true;
        boolean isMembersLoaded = (presenter != null) ? presenter.isMembersLoaded() : true;
        if (!isMembersLoaded || !SessionUtils.isJoinable(userBinder)) {
            bEditable = false;
        }

        if (membersLayout != null) {
            if (members.isEmpty() && !bEditable) {
                membersLayout.setVisibility(View.GONE);
            } else {
                membersLayout.setVisibility(View.VISIBLE);
                if (memberList != null) {
                    memberList.setItems(list, bEditable);
                }
            }
        }
    }

    @Override
    public void showMeet(UserBoard meet, boolean synced) {
        if (meet == null) {
            return;
        }

        updateActionBar();

        // meetInfo is built only on the first call. Start and end come from
        // getLastTimestamp/getEndMillis when the meet has started or SessionUtils.isFuture holds,
        // and from getFirstTimestamp/getStartMillis otherwise.
        if (meetInfo == null) {
            meetInfo = new MeetInfo();
            long startTime = 0;
            long endTime = 0;
            if (meet.isMeetStarted() || SessionUtils.isFuture(meet)) {
                startTime = SessionUtils.getLastTimestamp(meet);
                endTime = SessionUtils.getEndMillis(meet);
            } else {
                startTime = SessionUtils.getFirstTimestamp(meet);
                endTime = SessionUtils.getStartMillis(meet);
            }
            meetInfo.setTopic(meet.getName());
            meetInfo.setStartDate(new Date(startTime));
            meetInfo.setEndDate(new Date(endTime));
            meetInfo.setAgenda(meet.getAgenda());
            meetInfo.setRrule(meet.getRrule());
        }
        // Update combo views with meetInfo object
        setMeetTitle(meetInfo.getTopic());
        setMeetAgenda(meetInfo.getAgenda());
        updateStartTimeText(meetInfo.getStartDate().getTime());
        updateEndTimeText(meetInfo.getEndDate().getTime());
        // The repeat rule is loaded only when the enable_recurring_meet flag is on; otherwise
        // repeatEntity stays as it was.
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_recurring_meet)) {
            loadRepeatRule(meet);
        }
        // The auto-record switch takes the synced argument.
        setAutoRecordChecked(synced);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The calendar switch and calendarSynced are refreshed only after the permission is
            // granted; without a grant they keep their earlier values.
            mPermissionHelper.requestPermissionByCode(activity, 20240, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(int requestCode) {
                    updateAddToCalendarSwitch(meet);
                }
            });
        }
        updateFieldsEnabled(meet);
    }

    /**
     * Form controls are editable only when members are loaded and SessionUtils.canEdit(meet)
     * holds. For owners, delete is enabled as soon as members are loaded, even when the form is
     * not editable. Non-owners never see delete.
     */
    private void updateFieldsEnabled(UserBoard meet) {
        boolean enabled = (presenter != null) ? presenter.isMembersLoaded() : true;
        boolean bEdit = false;
        if (enabled && SessionUtils.canEdit(meet)) {
            bEdit = true;
        }

        if (meetTitleEdit != null) {
            meetTitleEdit.setEnabled(bEdit);
        }
        if (agendaEdit != null) {
            agendaEdit.setEnabled(bEdit);
        }
        if (startTimeLayout != null) {
            startTimeLayout.setEnabled(bEdit);
        }
        if (endTimeLayout != null) {
            endTimeLayout.setEnabled(bEdit);
        }
        if (repeatLayout != null) {
            repeatLayout.setEnabled(bEdit);
        }
        if (endRepeatLayout != null) {
            endRepeatLayout.setEnabled(bEdit);
        }
        if (addToCalendarSwitch != null) {
            addToCalendarSwitch.setEnabled(bEdit);
        }
        if (autoRecordSwitch != null) {
            autoRecordSwitch.setEnabled(bEdit);
        }

        if (meet.isOwner()) {
            if (deleteButton != null) {
                deleteButton.setEnabled(enabled);
            }
        } else {
            if (deleteButton != null) {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With the switch off, the event under the board's URI is deleted whatever updated says. With
     * it on, the event is saved only when updated is true or no event was found earlier. For
     * example, updated=false with calendarSynced=true does nothing. The parameter meetInfo shadows
     * the field, and the URI is built from userBinder, not from meetInfo.
     */
    @Override
    public void updateCalendarEvent(MeetInfo meetInfo, boolean updated) {
        if (userBinder == null) {
            Log.w(TAG, "updateEvent(), <mUserBinder> cannot be null!");
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermissionByCode(activity, 20250, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                String uri = String.format("%s://?action=meetlist&boardid=%s", DeepLinkHandler.APP_NAME, userBinder.getBoardId());
                if (!meetInfo.isAddToCalendar()) {
                    Log.d(TAG, "updateEvent(), delete this event.");
                    CalendarUtils.deleteEvent(BinderSdkManager.getAppContext(), uri);
                    return;
                }

                if (meetInfo.isAddToCalendar()) {
                    if (updated || calendarSynced == false) {
                        Log.d(TAG, "updateEvent(), update this event.");
                        CalendarUtils.saveEvent(BinderSdkManager.getAppContext(),
                                meetInfo.getStartDate().getTime(), meetInfo.getEndDate().getTime(),
                                meetInfo.getTopic(), meetInfo.getAgenda(), uri, meetInfo.getRrule());
                    }
                }
            }
        });
    }

    /**
     * Builds the event from the meet's scheduled times, name, agenda and rrule, not from meetInfo.
     * It does not consult calendarSynced or query for an existing event before saving.
     */
    @Override
    public void addToCalendar(UserBoard meet) {
        if (meet == null) {
            Log.w(TAG, "addToCalendar(), <meet> cannot be null!");
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermissionByCode(activity, 20250, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                long startTime = meet.getScheduledStartTime();
                long endTime = meet.getScheduledEndTime();
                String uri = String.format("%s://?action=meetlist&boardid=%s", DeepLinkHandler.APP_NAME, meet.getBoardId());
                CalendarUtils.saveEvent(BinderSdkManager.getAppContext(),
                        startTime, endTime, meet.getName(), meet.getAgenda(), uri, meet.getRrule());
            }
        });
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean allowToHideTheActionBar) {
        // Until configure runs, actionBar is null and updateActionBar returns early, so the call
        // here applies button and title state that an earlier showMeet could not.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                MeetEditFragment.this.actionBar = actionBar;
                updateActionBar();
            }
        };
    }

    /**
     * The fragment is the listener for both buttons; the tag passed in is what onClickPositive
     * matches on.
     */
    private void showUpdateRecurringDialog(String tag) {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setMessage(BinderSdkManager.getLocalizedString(R.string.Warning_update_recurring_meet));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), tag);
    }

    private void showDeleteDialog() {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setMessage(BinderSdkManager.getLocalizedString(R.string.Do_you_want_to_delete_this_scheduled_meeting_));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), DELETE_CONFIRM_DLG);
    }

    private void showDeleteRecurringDialog() {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setMessage(BinderSdkManager.getLocalizedString(R.string.Msg_delete_recurring_meet));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), DELETE_RECURRING_MEET_CONFIRM_DLG);
    }

    public void showMeetInProgress() {
        String msg = getString(R.string.Meet_In_Progress);
        NavigationUtils.showToast(getActivity(), msg);
    }
}
