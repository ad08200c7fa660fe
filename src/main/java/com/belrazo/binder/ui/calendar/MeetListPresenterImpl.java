/*
 * initialize must run first: it creates the meet service and fixes the window and the selected day
 * that every later step reads. onViewCreate builds the day strip over that window, picks the
 * selected cell and triggers the first load. loadMeets sorts the fetched meets by sort time, puts
 * each under the day string CalendarUtils.formatDate gives, and pushes both the list and the
 * calendar marks to the view. Each action method shows a starting indicator and calls MeetManager;
 * on completion it either opens the meet screen or shows the error. Every callback checks the view
 * for null, because onViewDestroy clears it while requests may still be pending.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.R;
import com.belrazo.binder.account.BinderOperations;
import com.belrazo.binder.account.BinderOperationsImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.FileRepositoryImpl;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import app.meet.call.CallSession;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.DatedMeetItem;
import com.belrazo.binder.ui.vo.TimedFlag;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The meet tab's presenter: the user's meets from a week ago to a month ahead (RETRIEVE_MEETS),
 * listed by day, with a strip of those days marked where a meet falls; joining, starting, calls
 * and recordings of the listed meets.
 */
public class MeetListPresenterImpl implements MeetListPresenter {
    private static final String TAG = "MeetListPresenterImpl";
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final int DAYS_BEFORE = 7;
    private static final int DAYS_AFTER = 30;

    private MeetListView view;
    private BinderOperations meetService;
    private Date selectedDate;
    private long startTime;
    private long endTime;
    /**
     * Set by the first successful load. resume reloads only after that, so returning to the tab
     * before the first result arrives does not start a second request.
     */
    private boolean loaded = false;

    @Override
    public void initialize(Object data) {
        meetService = new BinderOperationsImpl();
        Calendar today = startOfToday();
        selectedDate = today.getTime();
        // Example: with today's midnight as T, startTime is T − 7 days and endTime is T + 31 days
        // − 1 ms, which is the last millisecond of the 30th day after today. The window therefore
        // covers 38 calendar days.
        startTime = today.getTimeInMillis() - DAYS_BEFORE * DAY;
        endTime = today.getTimeInMillis() + (DAYS_AFTER + 1) * DAY - 1;
    }

    /**
     * Midnight at the start of the current day in the default time zone. The selected date and the
     * window are both anchored to it.
     */
    private static Calendar startOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    @Override
    public void onViewCreate(MeetListView view) {
        this.view = view;
        view.setTitle(BinderSdkManager.getLocalizedString(R.string.Meet));
        List<TimedFlag> days = new ArrayList<>();
        int position = 0;
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(startTime);
        // Adds one unmarked cell per day, starting at startTime's midnight, for as long as the
        // day's start is at or before endTime. Marking days that have meets is left to the view's
        // addMeetsToCalendar after loading.
        while (day.getTimeInMillis() <= endTime) {
            // Days are compared as formatted strings, so the selected cell is found whatever its
            // time of day. When nothing matches, position stays 0, the first cell.
            if (CalendarUtils.formatDate(day.getTimeInMillis()).equals(CalendarUtils.formatDate(selectedDate.getTime()))) {
                position = days.size();
            }
            days.add(new TimedFlag(day.getTime(), false));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        view.setCalendarDays(days, position);
        // Only this first load shows progress. Later reloads from resume, resetToToday or a
        // deleted recording do not.
        loadMeets(true);
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void resume() {
        // back from scheduling, editing or a meet: the list may have changed
        if (loaded) {
            loadMeets(false);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void cleanup() {
        // Nulling the service makes any later loadMeets call return at once, and a second cleanup
        // does nothing.
        if (meetService != null) {
            meetService.cleanup();
            meetService = null;
        }
    }

    /**
     * A meet is listed under the day it starts; a repeating one under the day of each of its times
     * the core lists.
     */
    @Override
    public void loadMeets(boolean showProgress) {
        // Before initialize or after cleanup there is no service, so nothing loads and no progress
        // is shown.
        if (meetService == null) {
            return;
        }
        if (showProgress && view != null) {
            view.showProgress();
        }
        meetService.loadBinders(startTime, endTime, new Callback<Collection<UserBoard>>() {
            @Override
            public void onCompleted(Collection<UserBoard> result) {
                // It is set before the view check, so even a load that finishes with no view
                // attached lets resume reload later.
                loaded = true;
                // The result is copied into a list so it can be sorted by the same sort time that
                // MeetListAdapter sorts by. The items therefore reach the view already in list
                // order.
                List<UserBoard> meets = new ArrayList<>(result);
                Collections.sort(meets, new Comparator<UserBoard>() {
                    @Override
                    public int compare(UserBoard a, UserBoard b) {
                        return Long.compare(SessionUtils.getSortTime(a), SessionUtils.getSortTime(b));
                    }
                });
                List<DatedMeetItem> items = new ArrayList<>();
                for (UserBoard meet : meets) {
                    String day = CalendarUtils.formatDate(SessionUtils.getSortTime(meet));
                    // The item's date is the day string parsed back to a Date. The string itself
                    // is kept as the item's text, which MeetListAdapter groups and searches by.
                    items.add(new DatedMeetItem(CalendarUtils.parseDate(day), day, meet));
                }
                if (view != null) {
                    view.hideProgress();
                    view.stopRefreshing();
                    // The total passed is simply the item count. The calendar receives the sorted
                    // meets, not the dated items.
                    view.showMeetList(items, items.size());
                    view.addMeetsToCalendar(meets);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "loadMeets: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.stopRefreshing();
                    view.showError(message);
                }
            }
        });
    }

    @Override
    public Date getSelectedDate() {
        return selectedDate;
    }

    @Override
    public void setSelectedDate(Date date) {
        selectedDate = date;
    }

    @Override
    public void resetToToday() {
        // This only moves the selection back to today's midnight. The window set in initialize is
        // not moved, so the strip keeps the 38 days computed on the day the presenter was
        // initialized.
        selectedDate = startOfToday().getTime();
        // the tab is chosen: meets scheduled or started since it was created are listed too
        loadMeets(false);
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    /**
     * Joins the meet that runs; the meet screen opens once in.
     */
    @Override
    public void joinMeet(final UserBoard meet) {
        if (view != null) {
            view.showStarting();
        }
        // The starting indicator stays up until onSessionKey or onJoinFailed arrives.
        // onStateChanged ignores intermediate states.
        MeetManager.getInstance().joinMeetByKey(meet.getMeetSessionKey(), new MeetManager.MeetStateCallback() {
            @Override
            public void onStateChanged(MeetManager.JoinState state) {
            }

            @Override
            public void onSessionKey(String sessionKey) {
                if (view != null) {
                    view.hideProgress();
                    view.startMeet(meet);
                }
            }

            @Override
            public void onJoinFailed(int errorCode, String message) {
                Log.w(TAG, "joinMeet: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.showError(message);
                }
            }
        }, null);
    }

    /**
     * The audio call of a UC meet.
     */
    @Override
    public void startCall(final UserBoard meet) {
        if (view != null) {
            view.showStarting();
        }
        // The meet is wrapped in MeetImpl for the call API. On success the session is stored with
        // CallSessionManager before the view opens the meet screen.
        MeetManager.getInstance().joinAudioCall(new MeetImpl(meet), new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession callSession) {
                CallSessionManager.getInstance().setCall(callSession);
                if (view != null) {
                    view.hideProgress();
                    view.startMeet(meet);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "startCall: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.showError(message);
                }
            }
        });
    }

    /**
     * The host's Start: starts the scheduled meet (the detail screen hands it back without the
     * join flag); the meet screen opens once it runs.
     */
    @Override
    public void cancelMeet(final UserBoard meet) {
        if (view != null) {
            view.showStarting();
        }
        MeetManager.getInstance().startScheduledMeet(meet, null, new MeetManager.SessionCallback() {
            @Override
            public void onStarted(String sessionKey) {
                if (view != null) {
                    view.hideProgress();
                    view.startMeet(meet);
                }
            }

            @Override
            public void onStartFailed(int errorCode, String message) {
                Log.w(TAG, "startMeet: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.showError(message);
                }
            }
        }, null);
    }

    /**
     * Asks whether to write to the meet's host (a private chat with them).
     */
    @Override
    public void leaveMessage(UserBoard meet, InviteesVO host) {
        if (view != null) {
            // The view does the asking and opens the chat; the presenter does nothing further.
            view.openLeaveMessage(host);
        }
    }

    /**
     * Deletes the meet's recording from its binder, then lists the meets again.
     */
    @Override
    public void removeMeetRecord(UserBoard meet) {
        // A null meet, or a meet without a recording, returns at once and sends no request.
        BinderFile record = meet == null ? null : meet.getMeetRecordResource();
        if (record == null) {
            return;
        }
        Board binder = new Board();
        binder.setObjectId(record.getObjectId());
        // A new repository is created for each deletion and is not kept in a field. Both callbacks
        // call cleanup on it once the request finishes.
        final FileRepositoryImpl files = new FileRepositoryImpl();
        files.setListeners(binder, null, null);
        files.deleteFiles(Collections.singletonList(record), new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                files.cleanup();
                // Reloading refreshes the list so that meet's recording controls reflect the
                // deletion. On error the failure is only logged and no reload happens.
                loadMeets(false);
            }

            @Override
            public void onError(int errorCode, String message) {
                files.cleanup();
                Log.w(TAG, "removeMeetRecord: errorCode={}, message={}", errorCode, message);
            }
        });
    }
}
