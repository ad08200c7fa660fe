/*
 * Prepares the schedule-meet screen with a default one-hour slot. On scheduleMeet it checks usage
 * limits, creates the meet through BinderOperations and, once the meet exists, invites the chosen
 * people and reports the outcome to the view. setStartTime affects the default slot only when it
 * is called before attachView. The view may be detached while the create request runs, so each
 * callback checks it for null. After cleanup drops the service, scheduleMeet does nothing.
 */
package com.belrazo.binder.ui.calendar;

import android.text.TextUtils;

import com.belrazo.binder.account.BinderOperations;
import com.belrazo.binder.account.BinderOperationsImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Schedules a meet (SCHEDULE_MEET) and invites the chosen people into it. A meet scheduled from a
 * binder reuses that binder when the invitees are exactly its members.
 */
public class MeetPresenterImpl implements MeetPresenter {
    private static final String TAG = "MeetPresenterImpl";
    /** A new meet lasts an hour unless the user picks another end. */
    private static final long DEFAULT_DURATION = 60 * 60 * 1000L;

    private MeetView view;
    /**
     * Read only in attachView, so changing it afterwards leaves the slot already shown as it was.
     */
    private long startTime = System.currentTimeMillis();
    private BinderOperations meetService = new BinderOperationsImpl();

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void attachView(MeetView view) {
        this.view = view;
        MeetInfo info = new MeetInfo();
        info.setStartDate(new Date(startTime));
        // For a start of 9:00 the default end is 10:00. The second argument to showMeetInfo is the
        // current user's name.
        info.setEndDate(new Date(startTime + DEFAULT_DURATION));
        view.showMeetInfo(info, AppSession.getInstance().getCurrentUser().getName());
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void scheduleMeet(final MeetInfo info, final List<ListItem<?>> invitees, UserBoard binder,
                             List<BoardUser> binderMembers) {
        // After cleanup the service is null, so nothing is scheduled.
        if (meetService == null || info == null) {
            return;
        }
        // A null invitee list counts as zero people for the active-users check.
        int inviteeCount = invitees == null ? 0 : invitees.size();
        // A true result from either limit check stops here, before the progress indicator shows or
        // any request goes out.
        if (UsageLimits.checkActiveUsersLimit(true, inviteeCount)) {
            return;
        }
        // The duration is passed in seconds: 9:00 to 10:30 gives 5,400,000 ms / 1000 = 5400.
        if (UsageLimits.checkMeetDurationLimit((info.getEndDate().getTime() - info.getStartDate().getTime()) / 1000)) {
            return;
        }
        String boardId = null;
        // The binder's id is passed only when binder is non-null and containsAllMembers holds for
        // its members and the invitees. Otherwise boardId stays null.
        if (binder != null && SessionUtils.containsAllMembers(binderMembers, invitees)) {
            boardId = binder.getBoardId();
        }
        if (view != null) {
            view.showProgress();
        }
        meetService.createBinder(info.getTopic(), info.getStartDate().getTime(), info.getEndDate().getTime(),
                boardId, info.getAgenda(), info.isLocked(), info.getRrule(), new Callback<UserBoard>() {
                    @Override
                    public void onCompleted(UserBoard meet) {
                        Log.i(TAG, "scheduleMeet: completed");
                        // Invitations need the created meet, so they go out only now. No callback
                        // is passed, so success is reported without waiting for them. The null
                        // check covers cleanup having run while the request was pending.
                        if (meetService != null && invitees != null && !invitees.isEmpty()) {
                            meetService.inviteMembers(meet, null, toInvitees(invitees), null);
                        }
                        if (view != null) {
                            view.hideProgress();
                            view.onScheduleSuccess();
                            // With add-to-calendar chosen, the view gets the meet and is not told
                            // to close here.
                            if (info.isAddToCalendar()) {
                                view.addToCalendar(meet);
                            } else {
                                view.onClose();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.w(TAG, "scheduleMeet: errorCode={}, message={}", errorCode, message);
                        if (view != null) {
                            view.hideProgress();
                            view.onMeetError(errorCode, message);
                        }
                    }
                });
    }

    /**
     * Teams (and a binder's team entries) by team id, everyone else by email, or by id without one.
     */
    private static InviteesVO toInvitees(List<ListItem<?>> items) {
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        // Each item goes to at most one list, checked in this order: a Team, then an internal
        // BoardUser (by its group's team id), then a non-empty getEmail3 as an email, then a
        // non-empty getTeamId2 as a user id. Null items and items matching none of these are
        // dropped.
        for (ListItem<?> item : items) {
            if (item == null) {
                continue;
            }
            if (item.getItem() instanceof Team) {
                teamIds.add(((Team) item.getItem()).getTeamId());
            } else if (item.getItem() instanceof BoardUser && ((BoardUser) item.getItem()).isInternal()) {
                teamIds.add(((BoardUser) item.getItem()).getGroup().getTeamId());
            } else if (!TextUtils.isEmpty(item.getEmail3())) {
                emails.add(item.getEmail3());
            } else if (!TextUtils.isEmpty(item.getTeamId2())) {
                userIds.add(item.getTeamId2());
            }
        }
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(emails);
        invitees.setUserIds(userIds);
        invitees.setTeamIds(teamIds);
        return invitees;
    }

    @Override
    public void cleanup() {
        // A second call finds the service null and does nothing.
        if (meetService != null) {
            meetService.cleanup();
            meetService = null;
        }
    }
}
