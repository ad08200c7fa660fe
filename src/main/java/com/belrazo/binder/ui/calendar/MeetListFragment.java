/*
 * Shows the user's meets grouped by day in a list with sticky date headers, next to a horizontal
 * calendar strip of days, and keeps the two scrolled to the same date. A MeetListPresenter created
 * in onCreate loads the data and pushes it back through the MeetListView callbacks (showMeetList,
 * addMeets, addMeetsToCalendar, refreshMeets, setCalendarDays and others). Those callbacks fill
 * MeetListAdapter and CalendarView. The fromCalendarTouch and fromListTouch flags record which
 * widget the user last touched, so only that widget's position changes move the other widget and
 * update the presenter's selected date. The action bar's right button opens a popup for starting,
 * scheduling or joining a meet, and lifecycle callbacks are forwarded to the presenter.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.belrazo.binder.R;
import com.belrazo.binder.invite.InviteLauncher;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.DatedMeetItem;
import com.belrazo.binder.ui.vo.TimedFlag;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.CalendarView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.gavin.com.library.PowerfulStickyDecoration;
import com.gavin.com.library.listener.PowerfulStickyListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

import icepick.Icepick;

/**
 * Shows the meet list together with a scrolling calendar strip.
 */
public class MeetListFragment extends BaseFragment2 implements MeetListView, View.OnClickListener,
        CalendarView.ViewHolderFactory, CalendarView.CalendarListener {
    private static final String TAG = MeetListFragment.class.getSimpleName();

    private SwipeRefreshLayout refreshLayout;
    private ActionBarView actionBar;
    private MeetListPresenter presenter;
    private RecyclerView meetRecyclerView;
    private CalendarView calendarView;
    private PopupWindow popupWindow;
    /**
     * Set to false each time setCalendarDays installs new days, and set to true once the following
     * layout pass has scrolled the calendar to the selected date, so that scroll happens once per
     * data set.
     */
    private boolean calendarScrollPending = false;
    /**
     * Set to true after the first layout pass following showMeetList scrolls the list to the
     * selected date; the shown code never resets it, so later showMeetList calls skip that
     * automatic scroll.
     */
    private boolean meetScrollPending = false;

    /**
     * Set when the calendar strip is touched or one of its cells is tapped; only while it is true
     * does onPositionChanged scroll the list and change the selected date.
     */
    private boolean fromCalendarTouch = false;
    /**
     * Set when the meet list is touched; only while it is true does onHeaderSelected scroll the
     * calendar and change the selected date. The two flags are always set as opposites or cleared
     * together.
     */
    private boolean fromListTouch = false;

    private MeetListAdapter adapter;
    private PowerfulStickyDecoration headerDecoration;
    private View emptyView; // If the meet list is empty, then show this view.
    private RecyclerView.AdapterDataObserver adapterObserver;
    /**
     * The columnCount, cellWidth and itemHeight caches are filled lazily by their getters, and 0
     * means not computed yet.
     */
    private int columnCount = 0;
    private int cellWidth = 0;
    private int itemHeight = 0;
    /**
     * First visible list position last passed to onHeaderSelected. showMeetList resets it to
     * NO_POSITION so the first idle scroll over a new list is always reported.
     */
    private int lastHeaderPosition = RecyclerView.NO_POSITION;

    /**
     * Driven by adapterObserver, so the empty placeholder follows inserts, removals and full
     * changes of the adapter's data. Nothing happens before both views exist.
     */
    private void updateEmptyView() {
        if (emptyView != null && adapter != null) {
            boolean empty = adapter.isEmpty();
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    private void showJoinMeet() {
        Bundle args = new Bundle();
        // Opens MeetJoinFragment in a stack-type activity, passing meet type 2 as its argument.
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), MeetJoinFragment.class.getName(), args,
                MeetJoinFragment.TAG);
    }

    /**
     * Audio is always on and unmuted, and only video depends on the argument: the popup's "meet
     * now" item passes false and its "video meet now" item passes true. The fragment's permission
     * helper is handed to InstantMeetHelper.
     */
    private void startInstantMeet(boolean isVideoOnOpened) {
        CallConfig.MeetOptions joinOptions = new CallConfig.MeetOptions();
        joinOptions.audioOn = true;
        joinOptions.videoOn = isVideoOnOpened;
        joinOptions.muted = false;
        joinOptions.extras = null;

        InstantMeetHelper.start(getActivity(), mPermissionHelper, joinOptions, null);
    }

    private void openScheduleMeet() {
        Bundle args = new Bundle();
        // The selected day is passed as epoch milliseconds so the schedule screen opens on the day
        // being viewed. When there is no presenter, getSelectedDate falls back to the current
        // time.
        args.putLong("schedule_time", getSelectedDate().getTime());
        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), ScheduleMeetFragment.class.getName(), args);
    }

    /**
     * Read from resources only while the fragment is attached, because getResources needs a host.
     * Before that it returns 0 and tries again on the next call.
     */
    private int getItemHeight() {
        if (itemHeight == 0 && isAdded()) {
            Resources res = getResources();
            itemHeight = res.getDimensionPixelSize(R.dimen.calendar_list_item_height);
        }
        return itemHeight;
    }

    /**
     * Divides the calendar width evenly among the columns. For example, 1080 px across 7 columns
     * gives 154 px. With 0 columns the whole width is used. A calendar that is not laid out yet
     * has width 0, which leaves the cache at 0 so it is recomputed on the next call.
     */
    private int getCellWidth() {
        if (cellWidth == 0 && isAdded()) {
            int totalWidth = calendarView.getWidth();
            if (getColumnCount() != 0) {
                cellWidth = (totalWidth / getColumnCount());
            } else {
                cellWidth = totalWidth;
            }
        }
        return cellWidth;

    }

    /**
     * Integer division drops any partial column. For example, 1080 px / 150 px gives 7. A calendar
     * narrower than one item, or one not laid out yet, yields 0, which is recomputed on a later
     * call.
     */
    private int getColumnCount() {
        if (columnCount == 0 && isAdded()) {
            Resources res = getResources();
            int totalWidth = calendarView.getWidth();
            int width = res.getDimensionPixelSize(R.dimen.calendar_list_item_width);
            columnCount = totalWidth / width;
        }
        return columnCount;
    }

    private void initViews() {
        actionBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        // The back text only appears when the caller passed "show_back". onClick finishes the
        // activity when the button is pressed.
        if (null != getArguments() && getArguments().getBoolean("show_back")) {
            actionBar.setLeftButtonText(R.string.Back);
        } else {
            actionBar.hideLeftButton();
        }
        actionBar.showRightButton();
        actionBar.setRightImageButton(R.drawable.ic_phone_call);
        actionBar.setRightImageButtonPadding(NavigationUtils.dpToPx(getContext(), 10.0F));
        // Taps on the bar's buttons arrive in onClick and are told apart by view id, such as
        // btn_right_image and btn_left_text.
        actionBar.setOnClickListener(this);

        calendarView = (CalendarView) findViewById(R.id.list_calendar);
        calendarView.setViewHolderInterface(this);
        calendarView.setListener(this);
        emptyView = findViewById(R.id.empty);
        meetRecyclerView = (RecyclerView) findViewById(R.id.list_meet);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        meetRecyclerView.setLayoutManager(linearLayoutManager);

        // Returning false leaves the event to the RecyclerView, so scrolling still works. The
        // listener only marks the list as the side the user is driving.
        meetRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                fromListTouch = true;
                fromCalendarTouch = false;
                return false;
            }
        });

        // Once a fling or drag ends, every visible row is rebound.
        meetRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        adapter = new MeetListAdapter(getActivity(), this);
        meetRecyclerView.setAdapter(adapter);
        // Once scrolling stops, sync the calendar with the first visible meet.
        meetRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (manager instanceof LinearLayoutManager) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        // Only a change of first visible row is reported. For example, stopping
                        // twice on row 4 calls onHeaderSelected(4) once.
                        if (firstVisiblePosition != lastHeaderPosition) {
                            lastHeaderPosition = firstVisiblePosition;
                            onHeaderSelected(lastHeaderPosition);
                        }
                    }
                }
            }
        });
        // Only full changes, inserts and removals update the empty view; changes to single items
        // do not.
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        };
        adapter.registerAdapterDataObserver(adapterObserver);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh the meet list
                if (presenter != null) {
                    // Before reloading, the selected date is reset to the first day in the
                    // calendar strip, so a pull-to-refresh reloads from the start of the strip
                    // rather than from the day being viewed.
                    if (calendarView != null && calendarView.getDataList() != null && !calendarView.getDataList().isEmpty()) {
                        presenter.setSelectedDate(calendarView.getDataList().get(0).getDate());
                    }
                    presenter.loadMeets(false);
                }
            }
        });
        refreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_purple);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    private void joinCall(UserBoard meet) {
        // While the device is in a system phone call the microphone is taken, so an alert is shown
        // and the presenter is never asked to start the call.
        if (KeyboardUtils.isInPhoneCall(BinderSdkManager.getAppContext())) {
            Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
            MXAlertDialog.show(BinderSdkManager.getAppContext(), BinderSdkManager.getLocalizedString(R.string.Unable_to_access_microphone), null);
        } else {
            presenter.startCall(meet);
        }
    }

    /**
     * Does nothing without a permission helper or a meet. Only the granted callback is handled, so
     * if permission is denied nothing follows. When it is granted, UC meets go through joinCall's
     * phone-call check and other meets go straight to presenter.joinMeet.
     */
    private void joinMeetWithPermission(final UserBoard meet) {
        if (mPermissionHelper != null && meet != null) {
            mPermissionHelper.requestPermissionByCode(getActivity(), 20190,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(int request_code) {
                            if (meet.isUCMeet()) {
                                joinCall(meet);
                            } else {
                                if (presenter != null) {
                                    presenter.joinMeet(meet);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Called by the calendar view when the selected position changes.
     */
    @Override
    public void onPositionChanged(int position) {
        if (presenter == null) return;
        // Calendar scroll events are ignored unless the user drove the calendar, so a scroll
        // started from the list side does not push a date back. The position is used directly as
        // an index into the calendar's data list.
        if (fromCalendarTouch) {
            Log.d(TAG, "onItemSelect position = " + position);
            TimedFlag flag = calendarView.getDataList().get(position);
            if (flag != null) {
                Date date = flag.getDate();
                if (date != null) {
                    scrollToDate(date);
                    presenter.setSelectedDate(date);
                }
            }
        }
    }

    /**
     * Get the current selected date
     */
    public Date getSelectedDate() {
        // Without a presenter, the current time is returned.
        if (presenter != null) {
            return presenter.getSelectedDate();
        }
        return new Date();
    }

    /**
     * Reset this view to today.
     */
    public void resetToToday() {
        // Both flags are cleared so the two programmatic scrolls below are not treated as
        // user-driven and do not feed a date back to the presenter.
        fromListTouch = fromCalendarTouch = false;
        if (presenter != null) {
            presenter.resetToToday();
        }
        scrollCalendarTo(new Date());
        scrollToDate(new Date());
    }

    /**
     * Called by the idle-scroll listener with the first visible row. It acts only when the list
     * was the side touched last, and then moves the calendar and the presenter's selected date to
     * that row's date.
     */
    public void onHeaderSelected(int position) {
        if (presenter == null) return;
        if (fromListTouch) {
            Log.d(TAG, "onHeaderSelect position = " + position);
            if (adapter != null) {
                DatedMeetItem datedMeetItem = adapter.getItem(position);
                if (datedMeetItem != null) {
                    Date date = datedMeetItem.getDate();
                    scrollCalendarTo(date);
                    presenter.setSelectedDate(date);
                }
            }
        }
    }

    @Override
    public void onMeetListChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        super.setContentView(R.layout.fragment_meet_list);
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only result code 133 coming back with RESULT_OK. The "join_meer_flag" extra
        // decides between joining the returned meet, subject to the permission check, and
        // cancelling it.
        if (requestCode == 133 && resultCode == Activity.RESULT_OK) {
            Bundle arguments = data.getExtras();
            boolean joinMeer = data.getBooleanExtra("join_meer_flag", false);
            if (presenter != null) {
                // The meet is carried as a ChannelVo wrapped with Parceler, so it has to be
                // unwrapped before it is turned back into an entity.
                ChannelVo channelVo = Parcels.unwrap(arguments.getParcelable("arg_meet_from_calendar"));
                if (channelVo != null) {
                    if (joinMeer) {
                        joinMeetWithPermission(channelVo.toEntity());
                    } else {
                        presenter.cancelMeet(channelVo.toEntity());
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
    }

    @Override
    public void onClick(View view) {
        // One handler serves list rows, row buttons, popup items and the action bar. What the
        // view's tag holds depends on the id: the row root and the reject button carry a
        // UserBoard, while the action and play views carry a MeetItemViewHolder.ActionTag.
        int id = view.getId();
        if (R.id.meet_list_item_root_layout == id) {
            UserBoard meet = (UserBoard) view.getTag();
            openMeetDetail(meet);

        } else if (R.id.btn_action == id) {
            MeetItemViewHolder.ActionTag item = (MeetItemViewHolder.ActionTag) view.getTag();
            handleItemAction(item);

        } else if (R.id.tv_play == id || R.id.iv_play == id) {
            MeetItemViewHolder.ActionTag item = (MeetItemViewHolder.ActionTag) view.getTag();
            openMeetLink(item);

        } else if (R.id.btn_reject == id) { // Leave a message
            UserBoard meet = (UserBoard) view.getTag();
            InviteesVO invitees = new InviteesVO();
            // The message goes to the meet binder's owner, identified by email when one is set and
            // otherwise by user id. With no owner, an empty InviteesVO is sent.
            UserInfo createdByUser = meet.getBinder().getOwner();
            if (createdByUser != null) {
                if (!TextUtils.isEmpty(createdByUser.getEmail())) {
                    List<String> emails = new ArrayList<>();
                    emails.add(createdByUser.getEmail());
                    invitees.setEmails(emails);
                } else {
                    List<String> userIds = new ArrayList<>();
                    userIds.add(createdByUser.getUserId());
                    invitees.setUserIds(userIds);
                }
            }
            if (presenter != null) {
                presenter.leaveMessage(meet, invitees);
            }
        } else if (R.id.btn_right_image == id) {
            // The popup is built once and reused until onDestroyView clears it. Its items come
            // from the feature flags and report back here through this fragment as the click
            // listener.
            if (popupWindow == null) {
                popupWindow = KeyboardUtils.createMeetPopup(getActivity(), FeatureFlags.getInstance().shouldShowMeetNow(),
                        FeatureFlags.getInstance().shouldShowScheduleMeet(), true, this);
            }
            if (popupWindow != null) {
                // The activity window is dimmed to half alpha while the popup shows.
                KeyboardUtils.setWindowAlpha(getActivity(), 0.5f);
                popupWindow.showAsDropDown(view);
            }
        } else if (R.id.item_meet_now == id) {
            // Each popup item dismisses the popup before it starts its action.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            startInstantMeet(false);
        } else if (R.id.item_video_meet_now == id) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            startInstantMeet(true);
        } else if (R.id.item_schedule_meet == id) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            openScheduleMeet();
        } else if (R.id.item_join_meet == id) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            showJoinMeet();
        } else if (id == R.id.btn_left_text) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before onCreateView runs initViews, so
        // presenter.onViewCreate(this) there has a presenter to call.
        presenter = new MeetListPresenterImpl();
        // The presenter is initialized with null, and Icepick then restores any annotated state
        // saved in onSaveInstanceState.
        presenter.initialize(null);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cleanup is the final release and is paired with the initialize call in onCreate. The
        // view-level release happens in onDestroyView through onViewDestroy.
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }

        // Dropping the popup makes the next tap on the right button build a fresh one for the new
        // view hierarchy.
        popupWindow = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();

        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * CalendarView reports touches here, so the calendar becomes the side whose position changes
     * drive the list.
     */
    @Override
    public void onTouch(View view, MotionEvent motionEvent) {
        fromListTouch = false;
        fromCalendarTouch = true;
    }

    @Override
    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * open the meet detail page.
     */
    public void openMeetDetail(final UserBoard meet) {
        // Launched with this fragment as the caller, alongside the activity.
        InviteLauncher.startMeetFromCalendar(getActivity(), this, meet);
    }

    private void scrollToDate(Date date) {
        if (adapter == null || presenter == null) return;
        // A negative position means no list item matches the date, and the bounds check also
        // rejects positions past the end. Offset 0 puts the matching item at the top of the list.
        int position = adapter.getPositionByDate(date);
        if (position >= 0 && position < adapter.getItemCount()) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) meetRecyclerView.getLayoutManager();
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void showMeetList(List<DatedMeetItem> listMeetInDate, int total) {
        // A new list invalidates the last reported header row.
        lastHeaderPosition = RecyclerView.NO_POSITION;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // The old sticky-header decoration is removed before a new one is added, so headers from
        // the previous list are not drawn as well.
        if (headerDecoration != null) {
            meetRecyclerView.removeItemDecoration(headerDecoration);
        }
        PowerfulStickyDecoration.Builder decoration = PowerfulStickyDecoration.Builder.init(new PowerfulStickyListener() {
            @Override
            public String getGroupName(int position) {
                // Both callbacks return null for positions outside the adapter. Group names come
                // from each item's text.
                if (adapter.getItemCount() > position && position >= 0) {
                    return adapter.getItem(position).getText();
                } else {
                    return null;
                }
            }

            @Override
            public View getGroupView(int position) {
                if (adapter.getItemCount() > position && position >= 0) {
                    int recyclerViewWidth = meetRecyclerView.getWidth();
                    // A fresh header view is inflated and bound for each call, sized to the
                    // current list width. In dark mode its background is cleared.
                    View headerView = getActivity().getLayoutInflater().inflate(R.layout.mx_meet_list_item_header, null, false);
                    View viewHeader = headerView.findViewById(R.id.header_view);
                    if (KeyboardUtils.isDarkModeEnabled(getActivity())) {
                        viewHeader.setBackground(null);
                    }
                    MeetHeaderViewHolder headerViewHolder = new MeetHeaderViewHolder(getActivity());
                    headerViewHolder.bind(headerView, adapter.getItem(position), recyclerViewWidth);
                    return headerView;
                } else {
                    return null;
                }
            }
        });
        decoration.setGroupHeight(NavigationUtils.dpToPx(getActivity(), 30.0F));
        headerDecoration = decoration.build();
        meetRecyclerView.addItemDecoration(headerDecoration);
        adapter.setItems(listMeetInDate);
        adapter.refreshData();
        // The total count from the presenter is stored as the RecyclerView's tag.
        meetRecyclerView.setTag(total);
        meetRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so it runs on the next layout only, after the
                // new items have positions to scroll to.
                meetRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!meetScrollPending) {
                    scrollToDate(presenter.getSelectedDate());
                    meetScrollPending = true;
                }
            }
        });
    }

    @Override
    public void updateMeetList(List<DatedMeetItem> listMeetItem, int total) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (adapter != null) {
            adapter.updateItems(listMeetItem, total);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignores a null meet. Otherwise it opens the meeting screen with the meet owner, wrapped in a
     * UserImpl, as "call_peer_user".
     */
    @Override
    public void startMeet(UserBoard meet) {
        if (meet != null) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("call_peer_user", new UserImpl(meet.getOwner()));
            ActivityLauncher.openMeeting(getContext(), arguments);
        }
    }

    /**
     * For each meet up to the presenter's end time, it adds the meet to the adapter and marks its
     * day in the calendar, either by checking an existing day flag or by appending a new one. Both
     * views are refreshed once after the loop rather than once per meet.
     */
    @Override
    public void addMeetsToCalendar(List<UserBoard> meets) {
        if (meets != null) {
            for (UserBoard meet : meets) {
                long time = SessionUtils.getSortTime(meet);
                // The first meet later than the presenter's end time ends the loop, so any
                // meets after it in the list are not processed.
                if (time > presenter.getEndTime()) {
                    break;
                }
                // Formatting and then parsing reduces the timestamp to what
                // CalendarUtils.formatDate keeps, so meets on the same formatted day map to equal
                // Dates.
                Date date = CalendarUtils.parseDate(CalendarUtils.formatDate(time));
                // Drop the calendar entry for the returned date unless it is today.
                String today = null;
                if (adapter != null) {
                    // addMeet returns a date string; if no adapter exists, it stays null and no
                    // calendar entry is removed.
                    today = adapter.addMeet(meet, false);
                }
                if (today != null && today.length() > 0 && !TextUtils.equals(today, CalendarUtils.formatDate(new Date().getTime()))) {
                    if (calendarView != null) {
                        calendarView.removeDataByDate(today, false);
                    }
                }
                // Populate new fetched data into the calendar view.
                if (calendarView != null) {
                    List<TimedFlag> allDataList = calendarView.getDataList();
                    boolean markChangedFlag = false;
                    if (allDataList != null) {
                        for (int i = 0; i < allDataList.size(); i++) {
                            TimedFlag entity = allDataList.get(i);
                            if (entity.getDate() == null) continue;

                            // Days are compared as formatted strings, so two Dates on the same
                            // formatted day match even when their times of day differ. Only the
                            // first match is checked.
                            if (TextUtils.equals(CalendarUtils.formatDate(entity.getDate().getTime()), CalendarUtils.formatDate(date.getTime()))) {
                                entity.setChecked(true);
                                markChangedFlag = true;
                                break;
                            }
                        }
                    }
                    // Just need to add data to the calendar view.
                    if (!markChangedFlag) {
                        TimedFlag timed = new TimedFlag(date, true);
                        calendarView.addData(timed, false);
                    }
                }
            }
        }
        //notify the data change for calendar view.
        if (calendarView != null) {
            calendarView.notifyDataChanged();
        }

        if (adapter != null) {
            adapter.refreshData();
        }
    }

    /**
     * Fills the calendar with the given days, padded with placeholders to a full row.
     */
    @Override
    public void setCalendarDays(final List<TimedFlag> listDays, final int position) {
        Log.d(TAG, "setCalendarListItems listDays = " + listDays.size() + " / position = " + position);
        // The initial position is stored as the calendar's tag.
        calendarView.setTag(position);
        // Posted so it runs after layout, when the calendar has a width and getColumnCount can
        // return a real column count.
        calendarView.post(new Runnable() {
            @Override
            public void run() {
                // Appends columnCount - 1 placeholder flags after the real days. For example, 7
                // columns give 6 placeholders. The caller's list is changed in place.
                for (int i = 0; i < getColumnCount() - 1; i++) {
                    listDays.add(new TimedFlag(true));
                }
                calendarView.setDatas(listDays);
                calendarScrollPending = false;
                // This one-shot listener scrolls the strip to the selected date after the new days
                // are laid out. It removes itself first, and calendarScrollPending guards against
                // repeating the scroll.
                calendarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        calendarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (!calendarScrollPending) {
                            scrollCalendarTo(presenter.getSelectedDate());
                            calendarScrollPending = true;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void refreshMeets(List<UserBoard> meetList) {
        String today;
        for (UserBoard meet: meetList) {
            long time = SessionUtils.getSortTime(meet);
            // Meets are processed in list order. The first meet after the presenter's end time
            // returns from the method, so the adapter and calendar notifications below do not run
            // for that call.
            if (time > presenter.getEndTime()) {
                return;
            }
            today = null;
            if (adapter != null) {
                // updateMeet returns a date string. If it is non-empty and not today, that date's
                // entry is removed from the calendar.
                today = adapter.updateMeet(meet, false);
            }

            // Drop the calendar entry for the returned date unless it is today.
            if (today != null && today.length() > 0 && !TextUtils.equals(today, CalendarUtils.formatDate(new Date().getTime()))) {
                if (calendarView != null) {
                    calendarView.removeDataByDate(today, false);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (calendarView != null) {
            calendarView.notifyDataChanged();
        }
    }

    @Override
    public void openBinderById(String objectId) {
        Bundle argument = new Bundle();
        ChannelVo chat = new ChannelVo();
        // The binder is looked up by object id and wrapped in a ChannelVo, and navigation gets an
        // empty argument bundle.
        chat.applyEntity(UserBinderUtils.getUserBinder(objectId));
        Navigator.navigateToBinder(getContext(), chat, argument);
    }

    /**
     * Works like addMeetsToCalendar, except each meet becomes a new DatedMeetItem in the adapter
     * and the calendar's days are sorted after the loop. The loop stops at the first meet past the
     * presenter's end time.
     */
    @Override
    public void addMeets(List<UserBoard> meets) {
        for (UserBoard meet : meets) {
            long time = SessionUtils.getSortTime(meet);
            if (time > presenter.getEndTime()) {
                break;
            }
            // The formatted day string labels the list item, and its parsed Date is what gets
            // compared with the calendar days.
            String date = CalendarUtils.formatDate(time);
            Date dateInfo = CalendarUtils.parseDate(date);
            if (calendarView != null) {
                boolean markChangedFlag = false;
                List<TimedFlag> allDataList = calendarView.getDataList();
                for (int i = 0; i < allDataList.size(); i++) {
                    TimedFlag entity = allDataList.get(i);
                    if (entity.getDate() == null) continue;

                    if (TextUtils.equals(CalendarUtils.formatDate(entity.getDate().getTime()), CalendarUtils.formatDate(dateInfo.getTime()))) {
                        entity.setChecked(true);
                        markChangedFlag = true;
                        break;
                    }
                }
                if (!markChangedFlag) {
                    TimedFlag timed = new TimedFlag(dateInfo, true);
                    calendarView.addData(timed, false);
                }
            }

            if (adapter != null) {
                DatedMeetItem datedMeetItem = new DatedMeetItem(dateInfo, date, meet);
                adapter.addItem(datedMeetItem, false);
            }
        }
        if (calendarView != null) {
            calendarView.sortDataList();
        }
        if (adapter != null) {
            adapter.refreshData();
        }
    }

    /**
     * Opens the meet's recording URL. Nothing happens when there is no tag, no meet, no recording
     * resource or an empty URL.
     */
    private void openMeetLink(MeetItemViewHolder.ActionTag item) {
        if (item == null || item.meet == null) return;
        BinderFile file = item.meet.getMeetRecordResource();
        if (file != null) {
            String fileUrl = file.getUrl();
            if (!TextUtils.isEmpty(fileUrl)) {
                NavigationUtils.openUrl(BinderSdkManager.getAppContext(), fileUrl);
            }
        }
    }

    @Override
    public void showStarting() {
        ProgressHelper.show(getActivity(), BinderSdkManager.getLocalizedString(R.string.Starting));
    }

    @Override
    public void selectDate(Date date) {
        // Scroll the calendar first.
        scrollCalendarTo(date);
        // Then scroll to meet list view.
        scrollToDate(date);
    }

    @Override
    public void setCalendarData(List<TimedFlag> datedList, int position) {
        if (calendarView != null) {
            // Calendar flags are inserted at the given position instead of replacing the list, as
            // setCalendarDays does.
            calendarView.addDataList(datedList, position);
        }
    }

    /**
     * The tag's action code selects the behaviour. Code 1 joins UC meets after the permission
     * check and opens a calendar invite for other meets. Code 0 cancels the meet, code 2 opens
     * email, and code 3 removes the meet's record. Any other code is ignored.
     */
    private void handleItemAction(MeetItemViewHolder.ActionTag item) {
        if (item == null) return;
        switch (item.action) {
            case 1:
                if (item.meet != null) {
                    if (item.meet.isUCMeet()) {
                        joinMeetWithPermission(item.meet);
                    } else {
                        InviteLauncher.startCalendarInvite(getActivity(), item.meet);
                    }
                }
                break;
            case 0:
                if (presenter != null) {
                    presenter.cancelMeet(item.meet);
                }
                break;

            case 2:
                NavigationUtils.sendEmail(getContext());
                break;
            case 3:
                if (presenter != null) {
                    presenter.removeMeetRecord(item.meet);
                }
                break;
            default:
                break;
        }
    }

    private void scrollCalendarTo(Date date) {
        // Needs both a presenter and the calendar view, so calls made before onCreate or before
        // initViews do nothing.
        if (presenter != null && calendarView != null) {
            calendarView.scrollToDate(date);
        }
    }

    @Override
    public ClickableViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.mx_calendar_list_item_2, parent, false);
        // Every calendar cell gets the cached cell width and item height. Tapping a cell marks the
        // calendar as the driving side before the smooth scroll, so any position change it reports
        // is handled by onPositionChanged.
        CalendarItemViewHolder viewHolder = new CalendarItemViewHolder(getActivity(),
                contentView, getCellWidth(), getItemHeight(), new CalendarItemViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int index) {
                if (calendarView != null) {
                    fromListTouch = false;
                    fromCalendarTouch = true;
                    calendarView.smoothScrollToPosition(index);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void openLeaveMessage(InviteesVO inviteesVO) {
        // Asks for confirmation before leaving a message for the host, passing along the invitees
        // chosen in onClick's reject branch.
        String inviteHostTips = getActivity().getString(R.string.do_you_want_to_leave_a_message_for_the_host);
        MainActivity.buildConfirmDialog(getActivity(), inviteHostTips, inviteesVO);
    }
}
