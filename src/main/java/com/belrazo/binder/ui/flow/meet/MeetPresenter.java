/*
 * Drives a meet editing screen by keeping one meet, an operations service, a member loader and an
 * optional view. attachMeet must run before attachView, because attachView uses the loader that
 * attachMeet creates; attachView then wires loader events to member reloads and meet redraws, and
 * opens the binder. updateMeet either only removes and invites members (non-owners), updates the
 * existing meet, or schedules a new one, then closes the view. pendingCount is shared by
 * removeMembers and inviteMembers so the view closes once the last counted request reports back.
 * cleanup releases the service and loader and unregisters from the event bus.
 */
package com.belrazo.binder.ui.flow.meet;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.BinderOperations;
import com.belrazo.binder.account.BinderOperationsImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.account.UserCapService;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.ProviderHolder;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.util.Log;

import com.squareup.otto.Subscribe;
import org.apache.commons.lang3.time.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MeetPresenter implements MeetEditPresenter {
    private static final String TAG = "MeetPresenter";

    /**
     * Null until attachView and again after detachView; every callback checks it before touching
     * the UI, because requests can finish after the screen is gone.
     */
    private MeetView view;
    /**
     * Original board id of the meet, set in attachMeet; used for the default title and as the
     * board to reuse when scheduling.
     */
    private String meetId;
    private UserBoard meet;
    private BinderOperations meetService;
    private BinderApi memberLoader;
    private Session binderHelper;
    /**
     * Last member list delivered by reloadMembers; null until the first load completes.
     * scheduleMeet checks it against the invitees to decide whether the board can be reused.
     */
    private List<BoardUser> members = null;
    /**
     * Count of remove and invite requests still in flight. Each is incremented before its request
     * and decremented in both success and error, and whichever callback brings it to zero or below
     * hides progress and closes the view. Example: two removals plus one invite call give 3, and
     * the view closes on the third reply.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Cleared when a recurring meet's start time is moved, so the update's success path skips
     * member changes and scheduleMeet's success skips onClose.
     */
    boolean canCloseOnSuccess = true;

    /**
     * Registers on the bus first so onSubscribeEvent can receive events, then builds the service
     * through createService and a new loader. The capability fetch result is not used here; both
     * of its callbacks do nothing.
     */
    @Override
    public void attachMeet(UserBoard meet) {
        EventBusHolder.getBus().register(this);
        this.meetService = createService();
        this.binderHelper = AppSession.getInstance();
        this.meet = meet;
        this.meetId = meet.getMeetOriginalBoardId();
        memberLoader = new BinderLoader();
        UserCapService.getInstance().fetchSessionOwnerCap2(meet.getMeetSessionKey(),
                new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
    }

    /**
     * Package-private factory, so the service construction can be replaced by overriding it within
     * the package.
     */
    BinderOperations createService() {
        return new BinderOperationsImpl();
    }

    /**
     * Otto delivers bus events here. Code 105 carries a list of invitee items, which is cast and
     * shown; code 194 closes the view; every other code is ignored.
     */
    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
        case 105:
            List<ListItem<?>> invitees = (List<ListItem<?>>) event.getPayload();
            if (view != null) {
                view.showInvitees(invitees);
            }
            break;
        case 194:
            if (view != null) {
                view.onClose();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Only drops the view; the loader listener stays set, which is why its callbacks check view
     * for null.
     */
    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Archives the meet through the service and ignores the outcome. It does nothing before
     * attachMeet or after cleanup, because the service is null then.
     */
    @Override
    public void deleteMeet() {
        if (meetService != null && meet != null) {
            Log.i(TAG, "deleteMeet");
            meetService.archiveBinder(meet, new Callback<UserBoard>() {
                @Override
                public void onCompleted(UserBoard result) {
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    /**
     * Issues one deletePage call per removed invitee. If the loader is null nothing is counted, so
     * the caller's pendingCount check sees zero and closes the view itself.
     */
    private void removeMembers(MeetInfo meetInfo, List<ListItem<?>> myInvitees, List<ListItem<?>> myAttendees, List<BoardUser> removedInvitees) {
        for (BoardUser attendee : removedInvitees) {
            if (memberLoader != null) {
                pendingCount.incrementAndGet();
                memberLoader.deletePage(attendee, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(TAG, "removeMember success");
                        // Success and failure both decrement, so a failed removal still lets the
                        // view close once the other requests finish.
                        if (pendingCount.decrementAndGet() <= 0) {
                            if (view != null) {
                                view.hideProgress();
                                view.onClose();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "removeMember errorCode{} message{}", errorCode, message);
                        if (pendingCount.decrementAndGet() <= 0) {
                            if (view != null) {
                                view.hideProgress();
                                view.onClose();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets the listener before openBinder so that events triggered by opening reach it. Throws if
     * attachMeet has not created the loader yet.
     */
    @Override
    public void attachView(MeetView meetView) {
        this.view = meetView;
        memberLoader.setListener(new BinderApi.BinderListener() {

            @Override
            public void onSyncStarted() {
            }

            @Override
            public void onSyncFinished() {
                Log.d(TAG, "onBinderDeleted");
                if (view != null) {
                    view.onClose();
                }
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onCompleted2() {
            }

            // Errors and warnings only redraw the meet, taking the lock state from the loader's
            // isActive.
            @Override
            public void onError2(int errorCode, String errorMessage) {
                if (view != null) {
                    view.showMeet(meet, memberLoader.isActive());
                }
            }

            @Override
            public void onWarning(int errorCode, String errorMessage) {
                if (view != null) {
                    view.showMeet(meet, memberLoader.isActive());
                }
            }


            // Every load or change notification refetches the full member list through
            // reloadMembers rather than using the list passed in.
            @Override
            public void onBoardsLoaded(List<BoardUser> boards) {
                reloadMembers();
            }

            @Override
            public void onStateChanged(boolean isActive) {
                if (view != null) {
                    view.showMeet(meet, memberLoader.isActive());
                }
                reloadMembers();
            }

            @Override
            public void onItemAdded(BinderApi.ItemInfo itemInfo) {
            }

            @Override
            public void onPageUpdated(BoardUser page, long eventTimeStamp) {
            }


            @Override
            public void onPagesLoaded(List<BoardUser> pageList) {
                reloadMembers();
            }

            @Override
            public void onPagesChanged(List<BoardUser> pageList) {
                reloadMembers();
            }

        });
        memberLoader.openBinder(meet, null);
    }

    /**
     * Builds a fresh Board holding only the id and returns its name; returns an empty string when
     * no meet id is known.
     */
    @Override
    public String getDefaultTitle() {
        if (!TextUtils.isEmpty(meetId)) {
            Board meetBoard = new Board();
            meetBoard.setBoardId(meetId);
            return meetBoard.getName();
        }
        return "";
    }

    /**
     * Compares topic, start, end, agenda, lock and recurrence rule. Times use
     * DateUtils.isSameInstant, so the check is exact to the millisecond, and the lock flag is read
     * from the loader rather than the meet. Any single difference makes the result true.
     */
    @Override
    public boolean hasMeetChanged(MeetInfo info) {
        boolean changed = false;

        Date startTime = new Date(meet.getScheduledStartTime());
        Date endTime = new Date(meet.getScheduledEndTime());
        String desc = meet.getAgenda();
        boolean isMeetLocked = memberLoader.isActive();


        if (!TextUtils.equals(info.getTopic(), meet.getName())
                || !DateUtils.isSameInstant(info.getStartDate(), startTime)
                || !DateUtils.isSameInstant(info.getEndDate(), endTime)
                || !TextUtils.equals(desc, info.getAgenda())
                || (isMeetLocked != info.isLocked())
                || !TextUtils.equals(info.getRrule(), meet.getRrule())) {
            changed = true;
        }

        return changed;
    }

    @Override
    public void updateMeet(MeetInfo info, List<ListItem<?>> myInvitees, List<ListItem<?>> myAttendees, List<BoardUser> removedInvitees) {

        // Nothing happens before attachMeet or after cleanup.
        if (meet == null || meetService == null) {
            return;
        }

        // Non-owners never change topic, times or recurrence; only member removals and invites are
        // sent.
        if (!meet.isOwner()) {
            //Invitee should be able to remove invitee from the current invitee list.
            //Invite others.
            //remove others.
            if (removedInvitees != null && !removedInvitees.isEmpty()) {
                removeMembers(info, myInvitees, myAttendees, removedInvitees);
            }
            if (myAttendees != null && !myAttendees.isEmpty()) {
                inviteMembers(info, myInvitees, myAttendees);
            }

            // Covers the case where no request was counted, e.g. both lists empty; otherwise the
            // last request callback closes the view.
            if (pendingCount.get() <= 0) {
                if (view != null) {
                    view.hideProgress();
                    view.onClose();
                }
            }
            return;
        }

        // Both stay 0 when none of the branches below applies, e.g. when only topic, agenda or
        // lock changed.
        long newStartTime = 0;
        long newEndTime = 0;

        // The limit check takes seconds: 10:00 to 11:30 is 5,400,000 ms, giving 5400. When the
        // check returns true the update stops before any progress is shown.
        if (UsageLimits.checkMeetDurationLimit((info.getEndDate().getTime() - info.getStartDate().getTime()) / 1000)) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        Date originalStartTime = new Date(meet.getScheduledStartTime());
        Date originalEndTime = new Date(meet.getScheduledEndTime());

        // An ended one-off meet that is given a recurrence rule becomes a new scheduled meet
        // instead of being updated.
        if (meet.isMeetEnded() && !meet.isRecurring() && !TextUtils.isEmpty(info.getRrule())) { // update from start meet -> schedule meet
            scheduleMeet(info, myInvitees, meetId);
            return;
        }

        // Only the first changed field among start time, end time and rule decides how the new
        // times are chosen.
        if (!DateUtils.isSameInstant(info.getStartDate(), originalStartTime)) {
            // For a recurring series this schedules a new series from the edited info, then ends
            // the old series by rewriting its rule to stop just before the original start. The old
            // meet is then updated with its own topic, agenda, lock state and next-occurrence
            // times, so only its rule changes.
            if (meet.isRecurring() && !SessionUtils.isSameMeeting(meet.copyForRecurrence(), meet)) {
                canCloseOnSuccess = false;
                scheduleMeet(info, myInvitees, meetId);
                ProviderHolder providerHolder = BinderSdkManager.getInstance().getMeetHandler();
                if (providerHolder != null) {
                    PageState state = providerHolder.getProvider().toViewObject(meet.getRrule());
                    Calendar currentTime = Calendar.getInstance();
                    // Example: an original start at 09:00 on day D gives a cut-off of 23:59:59.999
                    // on day D-1.
                    currentTime.setTimeInMillis(originalStartTime.getTime());
                    currentTime.add(Calendar.DAY_OF_MONTH, -1);
                    currentTime.set(Calendar.HOUR_OF_DAY, 23); //调整时间为前一天的23:59:59.99
                    currentTime.set(Calendar.MINUTE, 59);
                    currentTime.set(Calendar.SECOND, 59);
                    currentTime.set(Calendar.MILLISECOND, 999);
                    state.setDate(currentTime.getTime());
                    state.setTotal(PageState.TYPE_5);
                    info.setRrule(providerHolder.getProvider().toKey(state));
                }
                // Times come from the next-occurrence copy so the old series keeps its own
                // schedule.
                newStartTime = meet.copyForRecurrence().getScheduledStartTime();
                newEndTime = meet.copyForRecurrence().getScheduledEndTime();
                info.setTopic(meet.getName());
                info.setAgenda(meet.getAgenda());
                if (info != null) {
                    info.setLocked(memberLoader.isActive());
                }
            } else {
                newStartTime = info.getStartDate().getTime();
                newEndTime = info.getEndDate().getTime();
            }
        } else if (!DateUtils.isSameInstant(info.getEndDate(), originalEndTime)) {
            // For a recurring meet only the duration changes: the end delta is added to the next
            // occurrence's end. Example: original end 11:00, new end 11:30, so 30 minutes are
            // added.
            if (meet.isRecurring()) {
                newStartTime = meet.copyForRecurrence().getScheduledStartTime();
                newEndTime = meet.copyForRecurrence().getScheduledEndTime()
                        + (info.getEndDate().getTime() - originalEndTime.getTime());
            } else {
                newStartTime = info.getStartDate().getTime();
                newEndTime = info.getEndDate().getTime();
            }
        } else if (!TextUtils.equals(info.getRrule(), meet.getRrule())) {
            if (meet.isRecurring()) {
                newStartTime = meet.copyForRecurrence().getScheduledStartTime();
                newEndTime = meet.copyForRecurrence().getScheduledEndTime();
            } else {
                newStartTime = info.getStartDate().getTime();
                newEndTime = info.getEndDate().getTime();
            }
        }

        String binderId = meet.getMeetOriginalBoardId();
        meetService.updateBinderInfo(meet, binderId, info.getTopic(),
                newStartTime, newEndTime, info.getAgenda(), info.isLocked(), info.getRrule(), new Callback<UserBoard>() {
                    @Override
                    public void onCompleted(UserBoard result) {
                        //Do not notify invitees if meet is recurrence and change the start time.
                        if (canCloseOnSuccess) {
                            // Member changes run only after the info update succeeds, so a failed
                            // update leaves membership untouched.
                            if (removedInvitees != null && !removedInvitees.isEmpty()) {
                                removeMembers(info, myInvitees, myAttendees, removedInvitees);
                            }
                            if (myAttendees != null && !myAttendees.isEmpty()) {
                                inviteMembers(info, myInvitees, myAttendees);
                            }

                            if (pendingCount.get() <= 0) {
                                if (view != null) {
                                    view.hideProgress();
                                    view.onClose();
                                }
                            }
                        } else if (view != null) {
                            view.hideProgress();
                            view.onClose();
                        }
                    }

                    // On failure progress is hidden but the view stays open and no member changes
                    // are sent.
                    @Override
                    public void onError(final int errCode, final String errMsg) {
                        Log.e(TAG, "updateMeetInfo errorCode{} message{}", errCode, errMsg);
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
        // The calendar event is updated right after the request is issued, without waiting for its
        // result.
        if (view != null) {
            view.updateCalendarEvent(info, true);
        }

    }

    /**
     * Teams and internal board users contribute team ids, internal users through their group.
     * Other items contribute their email when present, else the id from getTeamId2, and items with
     * neither are dropped. Example: one team, one item with an email and one with only an id give
     * one entry in each list.
     */
    public void inviteMembers(MeetInfo info, List<ListItem<?>> myInvitees, List<ListItem<?>> myAttendees) {
        if (myAttendees == null || meet == null) {
            return;
        }
        List<String> inviteEmails = new ArrayList<>();
        List<String> inviteUserIds = new ArrayList<>();
        List<String> inviteTeamIds = new ArrayList<>();

        for (ListItem<?> item : myAttendees) {
            if (item == null) {
                continue;
            }

            if (item.getItem() instanceof Team) {
                inviteTeamIds.add(((Team) item.getItem()).getTeamId());
            } else if (item.getItem() instanceof BoardUser && ((BoardUser) item.getItem()).isInternal()) {
                inviteTeamIds.add(((BoardUser) item.getItem()).getGroup().getTeamId());
            } else {
                String email = item.getEmail3();
                String userId = item.getTeamId2();
                if (!TextUtils.isEmpty(email)) {
                    inviteEmails.add(email);
                } else if (!TextUtils.isEmpty(userId)) {
                    inviteUserIds.add(userId);
                }
            }
        }

        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(inviteEmails);
        invitees.setUserIds(inviteUserIds);
        invitees.setTeamIds(inviteTeamIds);
        // One request is counted per call, whatever the list size, even when all three lists end
        // up empty.
        pendingCount.incrementAndGet();
        meetService.inviteMembers(meet, null, invitees,
                new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(TAG, "inviteToMeet success");
                        if (pendingCount.decrementAndGet() <= 0) {
                            if (view != null) {
                                view.hideProgress();
                                view.onClose();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "inviteToMeet errorCode{} message{}", errorCode, message);
                        if (pendingCount.decrementAndGet() <= 0) {
                            if (view != null) {
                                view.hideProgress();
                                view.onClose();
                            }
                        }
                    }
                });
    }

    /**
     * Creates a binder from the edited info, reusing boardId when possible. myInvitees must be
     * non-null here because its size is read.
     */
    private void scheduleMeet(final MeetInfo info, final List<ListItem<?>> myInvitees, String boardId) {
        if (meetService == null || info == null) {
            return;
        }

        int myInviteesSize = myInvitees.size();
        // Example: four invitees with a board id count as three against the active-user limit.
        if (!TextUtils.isEmpty(boardId)) { // the Me user should be existed
            myInviteesSize--;
        }

        if (UsageLimits.checkActiveUsersLimit(true, myInviteesSize)) {
            return;
        }

        if (UsageLimits.checkMeetDurationLimit((info.getEndDate().getTime() - info.getStartDate().getTime()) / 1000)) {
            return;
        }

        // A null board id makes createBinder produce a new binder instead of reusing the current
        // one.
        if (!TextUtils.isEmpty(boardId)) {
            if (!SessionUtils.containsAllMembers(this.members, myInvitees)) {
                boardId = null;
            } // if the invitees not contains all current members, then need to create a new binder
        }

        if (view != null) {
            view.showProgress();
        }
        meetService.createBinder(info.getTopic(), info.getStartDate().getTime(),
                info.getEndDate().getTime(), boardId, info.getAgenda(),
                info.isLocked(), info.getRrule(), new Callback<UserBoard>() {
                    @Override
                    public void onCompleted(UserBoard binder) {
                        Log.i(TAG, "schedule onCompleted()");
                        // These invites go to the newly created binder without a callback, so they
                        // are not counted in pendingCount.
                        if (myInvitees != null) {
                            List<String> inviteEmails = new ArrayList<>();
                            List<String> inviteUserIds = new ArrayList<>();
                            List<String> inviteTeamIds = new ArrayList<>();

                            for (ListItem item : myInvitees) {
                                if (item == null) {
                                    continue;
                                }

                                if (item.getItem() instanceof Team) {
                                    inviteTeamIds.add(((Team) item.getItem()).getTeamId());
                                } else if (item.getItem() instanceof BoardUser && ((BoardUser) item.getItem()).isInternal()) {
                                    inviteTeamIds.add(((BoardUser) item.getItem()).getGroup().getTeamId());
                                } else {
                                    String email = item.getEmail3();
                                    String userId = item.getTeamId2();
                                    if (!TextUtils.isEmpty(email)) {
                                        inviteEmails.add(email);
                                    } else if (!TextUtils.isEmpty(userId)) {
                                        inviteUserIds.add(userId);
                                    }
                                }
                            }

                            InviteesVO invitees = new InviteesVO();
                            invitees.setEmails(inviteEmails);
                            invitees.setUserIds(inviteUserIds);
                            invitees.setTeamIds(inviteTeamIds);
                            if (meetService != null) {
                                meetService.inviteMembers(binder, null, invitees, null);
                            }
                        }

                        // The toast is shown even when the view has been detached.
                        NavigationUtils.showToast(BinderSdkManager.getAppContext(), BinderSdkManager.getLocalizedString(R.string.Schedule_Meet_successfully));

                        if (view != null) {
                            // if schedule new meet, then go to this meet now
                            if (info.shouldOpenMeet()) {
                                if (binder != null) {
                                    view.addToCalendar(binder);
                                }
                            }

                            // Progress is always hidden, but the view only closes when
                            // canCloseOnSuccess is still set.
                            view.hideProgress();
                            if (canCloseOnSuccess) {
                                view.onClose();
                            }
                        }
                    }

                    @Override
                    public void onError(final int errorCode, final String errMsg) {
                        Log.i(TAG, "schedule onError(), errorCode={}, message={}", errorCode, errMsg);
                        if (view != null) {
                            view.hideProgress();
                        }

                        // Limit errors are handled by UsageLimits; any other error shows the
                        // server message as a toast.
                        if (!UsageLimits.handleMeetLimitError(errorCode)) {
                            NavigationUtils.showToast(BinderSdkManager.getAppContext(), errMsg);
                        }
                    }
                });
    }

    /**
     * After this deleteMeet and updateMeet return early, reloadMembers does nothing, and
     * isMembersLoaded reports false. Unregistering stops further bus events from reaching this
     * presenter.
     */
    @Override
    public void cleanup() {
        if (meetService != null) {
            meetService.cleanup();
            meetService = null;
        }
        if (binderHelper != null) {
            binderHelper = null;
        }
        if (memberLoader != null) {
            memberLoader.cleanup();
            memberLoader = null;
        }
        EventBusHolder.getBus().unregister(this);
    }


    /**
     * Refetches members, shows them, and caches them for scheduleMeet. Errors are ignored, so the
     * previous list and display stay as they were.
     */
    private void reloadMembers() {
        if (memberLoader != null) {
            memberLoader.loadPages(new Callback<List<BoardUser>>() {
                @Override
                public void onCompleted(List<BoardUser> userList) {
                    if (view != null) {
                        view.showMembers(userList);
                    }
                    members = userList;
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    /**
     * False before attachMeet and after cleanup, because there is no loader then.
     */
    @Override
    public boolean isMembersLoaded() {
        return memberLoader != null ? memberLoader.isReady() : false;
    }
}
