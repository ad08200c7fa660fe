/*
 * Drives a calendar invite screen that starts, joins or reaches meetings and calls for a set of
 * selected contacts, passing every outcome back to a CalendarInviteView. initialize registers on
 * the event bus, creates the operations object and seeds members and selectedItems from NoteVo
 * entries; attachView then shows those items, and later bus events with code 166 replace them in
 * the view. startMeet either places a one-to-one audio call or falls through to the private
 * joinMeet, which starts a session, sends invitations and may rename the meeting. A 409 conflict
 * on a retry routes to inviteToMeet, which joins the personal room instead, while joinMeet(String)
 * checks and subscribes to a room by id.
 */
package com.belrazo.binder.ui.calendar;

import android.text.TextUtils;

import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.BinderOperations;
import com.belrazo.binder.account.BinderOperationsImpl;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.SimpleUserInfo;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;
import com.belrazo.binder.ui.vo.NoteVo;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import app.meet.call.CallSession;
import app.meet.call2.CallMeetSession;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CalendarInvitePresenter implements MeetJoinPresenter {
    /**
     * Created in initialize and cleared in cleanup; the topic update in joinMeet runs only while
     * this is non-null.
     */
    BinderOperations meetingService;
    /**
     * Loader for the joined room's users; subscribeRoomUsers replaces it after cleaning up any
     * previous one, and cleanup releases it.
     */
    BinderLoader roomUsers;
    /**
     * Null between detachView and attachView; every callback checks it before touching the screen,
     * because results can arrive after the view is gone.
     */
    CalendarInviteView view;
    /**
     * Set to the AppSession instance in initialize and cleared in cleanup.
     */
    private Session dataManager;

    /**
     * Contacts pre-selected by initialize, one per kept NoteVo; this same list is handed to the
     * view in attachView.
     */
    List<ListItem<?>> selectedItems = new ArrayList<>();
    /**
     * Entities kept alongside selectedItems; startMeet compares them with the chosen items to
     * decide whether userBoard's board can be reused.
     */
    List<BoardUser> members = new ArrayList<>();

    static final String logTag = "k";

    /**
     * Releases the service and loader, then unregisters from the bus. After this, meetingService
     * is null, so the meeting topic is not set until initialize runs again.
     */
    @Override
    public void cleanup() {
        if(meetingService != null) {
            meetingService.cleanup();
            meetingService = null;
        }
        if(dataManager != null) {
            dataManager = null;
        }

        if(roomUsers != null) {
            roomUsers.cleanup();
            roomUsers = null;
        }
        EventBusHolder.getBus().unregister(this);
    }

    /**
     * Factory used by initialize, so a subclass can supply a different BinderOperations.
     */
    BinderOperations createMeetingService() {
        return new BinderOperationsImpl();
    }

    /**
     * Only code 166 is handled. Its payload must be a list of ListItem, because the cast is
     * unchecked. Events arrive only after initialize has registered this object.
     */
    @Subscribe
    public void onSubscribeEvent(BusEvent busEvent) {
        switch (busEvent.getCode()) {
            case 166:
                List<ListItem<?>> selectedContacts = (List<ListItem<?>>) busEvent.getPayload();
                if (view != null) {
                    view.refreshUsers(selectedContacts);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void createPersonalRoom(String itfDefName) {
        AppSession.getInstance().createPersonalRoom(new Callback<String>() {
            @Override
            public void onCompleted(String teamName) {
                if (teamName == null) {
                    return;
                }
                if (view != null) {
                    view.showPersonalUrl(teamName);
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        }, itfDefName);
    }

    /**
     * Joins the personal room's meet session and, once a session key arrives, invites the items,
     * then launches and closes the view. Does nothing when no personal room exists. The view
     * launches without waiting for the invite result.
     */
    final void inviteToMeet(List<ListItem<?>> items) {
        if (AppSession.getInstance().getPersonalRoom() != null) {
            MeetManager.getInstance().joinMeetByKey(AppSession.getInstance().getPersonalRoom().getMeetSessionKey(), true, new MeetManager.MeetStateCallback() {

                @Override
                public void onSessionKey(String sessionKey) {
                    if (view != null) {
                        // Invitations are sent only for a non-empty list; the meet still launches
                        // and the view closes when there is nobody to invite.
                        if (items != null && items.size() > 0) {
                            List<String> emails = new ArrayList<>();
                            List<String> userIds = new ArrayList<>();
                            List<String> teamIds = new ArrayList<>();
                            List<String> uniqueIds = new ArrayList<>();

                            for (ListItem<?> listItem : items) {
                                if (listItem == null)
                                    continue;
                                Object item = listItem.getItem();
                                // A team, or an internal BoardUser standing for its group, is
                                // invited by team id; an internal user whose group is null adds
                                // nothing.
                                if (item instanceof Team) {
                                    teamIds.add(((Team) item).getTeamId());
                                    continue;
                                }
                                if (item instanceof BoardUser) {
                                    if (((BoardUser) item).isInternal()) {
                                        Team team = ((BoardUser) item).getGroup();
                                        if (team != null) {
                                            teamIds.add(team.getTeamId());
                                        }
                                        continue;
                                    }

                                }
                                // Other items use the first non-empty of email, getTeamId2 and
                                // getUniqueId3. For example, an item with both an email and a user
                                // id goes only to emails, and one with none of the three is
                                // dropped.
                                String email = listItem.getEmail3();
                                String userId = listItem.getTeamId2();
                                String uniqueId = listItem.getUniqueId3();
                                if (!TextUtils.isEmpty(email)) {
                                    emails.add(email);
                                } else if (!TextUtils.isEmpty(userId)) {
                                    userIds.add(userId);
                                } else if (!TextUtils.isEmpty(uniqueId)) {
                                    uniqueIds.add(uniqueId);
                                }

                            }
                            InviteesVO inviteesVO = new InviteesVO();
                            inviteesVO.setEmails(emails);
                            inviteesVO.setUserIds(userIds);
                            inviteesVO.setTeamIds(teamIds);
                            inviteesVO.setUniqueIds(uniqueIds);
                            // Failures are logged and passed to the usage-limit handler; success
                            // needs no action because the view is launched right after this call.
                            MeetManager.getInstance().inviteInvitees(inviteesVO, null, new MeetCallback<Void>() {

                                @Override
                                public void onFailed(MeetError error) {
                                    Log.e(logTag, "onError called with: errorCode = {}, message = {}", error.getErrorCode(), error.getErrorMessage());
                                    UsageLimits.handleMeetLimitError(error.getErrorCode());
                                }

                                @Override
                                public void onCompleted(Void aVoid) {

                                }
                            });
                        }
                        view.launchMeet();
                        view.onClose();
                    }
                }

                @Override
                public void onStateChanged(MeetManager.JoinState state) {

                }

                @Override
                public void onJoinFailed(int errorCode, String errorMessage) {
                    // Hides the global progress as well as the view's, then reports the meet
                    // error.
                    ProgressHelper.hide();
                    if (view != null) {
                        view.showMeetError();
                        view.hideProgress();
                    }
                }
            }, null);

        }
    }

    @Override
    public void initialize(List<StringPair> items) {
        EventBusHolder.getBus().register(this);
        meetingService = createMeetingService();
        dataManager = AppSession.getInstance();
        if (items != null) {
            for (StringPair stringPair : items) {
                if (stringPair instanceof NoteVo) {
                    BoardUser userInfo = ((NoteVo) stringPair).toEntity();
                    if (userInfo.isInternal() || !userInfo.isMyself()) {
                        members.add(userInfo);
                        selectedItems.add(ListItem.ofUser(userInfo));
                    }
                }
            }
        }

    }

    /**
     * Shows the contacts gathered by initialize, so initialize must run first for the list to be
     * filled.
     */
    @Override
    public void attachView(CalendarInviteView view) {
        this.view = view;
        if (view != null) {
            view.setContacts(selectedItems);
        }
    }


    @Override
    public void startMeet(String topic, UserBoard userBoard, String topic1, boolean isRetryForConflict, CallConfig.MeetOptions callOptions, List<ListItem<?>> itemList) {

        UserInfo startCallFreeUser = null;
        boolean isPeerUser = false;
        // A single team or internal user stays a group invite, so isPeerUser stays false and the
        // meeting path is taken.
        if (itemList != null && itemList.size() == 1) {
            Object item = itemList.get(0).getItem();
            if (item instanceof Team) {
                //Invite to team.
            } else if (item instanceof BoardUser && ((BoardUser) item).isInternal()) {
                //Invite to team.
            } else if (item instanceof UserInfo) {
                isPeerUser = true;
                startCallFreeUser = (UserInfo) item;
            } else if (item instanceof MemberInfo) {
                isPeerUser = true;
                // A MemberInfo is wrapped with its subtitle and title in the third and fourth
                // constructor slots; the other fields are empty strings.
                startCallFreeUser = new SimpleUserInfo("", "", ((MemberInfo) item).getSubtitle(), ((MemberInfo) item).getTitle(), "");
            }
        }

        if (isPeerUser && MeetPermissions.isVoIPAllowed() && !isRetryForConflict && startCallFreeUser != null) {
            if (view != null) {
                view.showMeetingStarting();
            }
            // The board travels inside the call options, so with null callOptions no board is
            // attached to the call.
            if (callOptions != null) {
                callOptions.board = userBoard;
            }
            // Copied to a final local so the callback can pass the same user to callUser.
            final UserInfo finalStartCallFreeUser = startCallFreeUser;
            MeetManager.getInstance().startAudioCall(topic, new UserImpl(startCallFreeUser), callOptions, new ApiCallback<CallSession>() {

                @Override
                public void onCompleted(CallSession callSession) {
                    // The started call is stored in CallSessionManager before the view switches to
                    // it.
                    CallSessionManager.getInstance().setCall(callSession);
                    if (view != null) {
                        view.callUser(finalStartCallFreeUser);
                        view.hideProgress();
                        view.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            // The limit check counts every selected item; when it returns true the method stops
            // before showing anything or starting a meeting.
            if (itemList != null && itemList.size() > 0) {
                if (UsageLimits.checkActiveUsersLimit(true, itemList.size())) {
                    return;
                }
            }

            if (view != null) {
                view.showPreparing();
            }
            // Holds the board to reuse. It is set to userBoard's ID only when the members from
            // initialize match the selected items; otherwise it stays null.
            final String[] privateBoardId = new String[1];
            if(userBoard != null && SessionUtils.containsAllMembers(members, itemList)) {
                privateBoardId[0] = userBoard.getBoardId();
            }

            // Reached with a peer user only when VoIP is not allowed or this is a conflict retry;
            // a failed private-chat lookup still starts the meeting, just without a board.
            if(privateBoardId[0] == null && startCallFreeUser != null) {
                CallMeetSession meetSession = (CallMeetSession) null;
                meetSession.checkPrivateChat(new UserImpl(startCallFreeUser), new Callback<UserBoard>() {
                    @Override
                    public void onCompleted(UserBoard binderInfo) {
                        String boardId = binderInfo.getBoardId();
                        joinMeet(topic, boardId, isRetryForConflict, itemList, topic1, callOptions);
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.i(logTag, "checkPrivateChatExisting: error, errorCode={}, message={}", i, s);
                        joinMeet(topic, null, isRetryForConflict, itemList, topic1, callOptions);
                    }
                });
             } else {
                // Passes either the reused board id or null when there is no matching board and no
                // single peer user.
                joinMeet(topic, privateBoardId[0], isRetryForConflict, itemList, topic1, callOptions);
            }
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    private void joinMeet(String topic, String privateBoardId,
                          boolean isRetryForConflict, List<ListItem<?>> items, String topic1, CallConfig.MeetOptions callOptions) {
        boolean videoOn;
        if(callOptions != null && callOptions.videoOn) {
            videoOn =true;
        } else {
            videoOn = false;
        }
        MeetManager.getInstance().startMeetSession(topic, null, privateBoardId,
                isRetryForConflict, videoOn, new MeetManager.SessionCallback() {
                    @Override
                    public void onStarted(String sessionId) {
                        // Items are split into id lists as in inviteToMeet; progress is hidden
                        // when the invite finishes or fails, or at once when there is nobody to
                        // invite.
                        if (items != null && items.size() > 0) {
                            List<String> emails = new ArrayList<>();
                            List<String> userIds = new ArrayList<>();
                            List<String> teamIds = new ArrayList<>();
                            List<String> uniqueIds = new ArrayList<>();

                            for (ListItem<?> listItem : items) {
                                if (listItem == null)
                                    continue;
                                Object item = listItem.getItem();
                                if (item instanceof Team) {
                                    teamIds.add(((Team) item).getTeamId());
                                    continue;
                                }
                                if (item instanceof BoardUser) {
                                    if (((BoardUser) item).isInternal()) {
                                        Team team = ((BoardUser) item).getGroup();
                                        if (team != null) {
                                            teamIds.add(team.getTeamId());
                                        }
                                        continue;
                                    }
                                }
                                String email = listItem.getEmail3();
                                String userId = listItem.getTeamId2();
                                String uniqueId = listItem.getUniqueId3();
                                if (!TextUtils.isEmpty(email)) {
                                    emails.add(email);
                                } else if (!TextUtils.isEmpty(userId)) {
                                    userIds.add(userId);
                                } else if (!TextUtils.isEmpty(uniqueId)) {
                                    uniqueIds.add(uniqueId);
                                }
                            }
                            InviteesVO inviteesVO = new InviteesVO();
                            inviteesVO.setEmails(emails);
                            inviteesVO.setUserIds(userIds);
                            inviteesVO.setTeamIds(teamIds);
                            inviteesVO.setUniqueIds(uniqueIds);
                            MeetManager.getInstance().inviteInvitees(inviteesVO, null, new MeetCallback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {
                                    if (view != null) {
                                        view.hideProgress();
                                    }
                                }

                                @Override
                                public void onFailed(MeetError error) {
                                    if (view != null) {
                                        view.hideProgress();
                                    }
                                    Log.e(logTag, "onError called with: errorCode = {}, message = {}", error.getErrorCode(), error.getErrorMessage());
                                    UsageLimits.handleMeetLimitError(error.getErrorCode());
                                }
                            });
                        } else if (view != null) {
                            view.hideProgress();
                        }

                        // The rename runs only for a non-empty topic1: the board for sessionId is
                        // fetched with queryMeet, then updateBinder sets topic1 with the same
                        // video flag. A failed fetch is ignored and a failed update is only
                        // logged.
                        if (!TextUtils.isEmpty(topic1)) {
                            BinderRepositoryImpl repository = new BinderRepositoryImpl();
                            repository.queryMeet(sessionId, new Callback<UserBoard>() {
                                @Override
                                public void onCompleted(UserBoard binderInfo) {
                                    if (meetingService != null && !TextUtils.isEmpty(topic1)) {
                                        meetingService.updateBinder(binderInfo, null, 0L, 0L,
                                                topic1, videoOn, null, new Callback<UserBoard>() {
                                            @Override
                                            public void onError(int errorCode, String errorMessage) {
                                                Log.e(logTag, "onError updateMeet: errorCode = {}, message = {}",
                                                        errorCode, errorMessage);
                                            }

                                            @Override
                                            public void onCompleted(UserBoard binderInfo) {
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(int i, String s) {

                                }
                            });
                        }
                        if (view != null) {
                            view.launchMeet();
                            view.onClose();
                        }
                    }

                    @Override
                    public void onStartFailed(int errorCode, String errorMessage) {
                        // For example, code 409 with isRetryForConflict true joins the personal
                        // room and invites there; 409 without the retry flag, or any other code,
                        // ends in the error path.
                        if (errorCode == 409 && isRetryForConflict) {
                            inviteToMeet(items);
                        } else {
                            ProgressHelper.hide();
                            if (view != null) {
                                view.showMeetError();
                                view.hideProgress();
                            }
                        }
                    }
                });
    }
    @Override
    public void joinMeet(String roomId) {
        if (view != null) {
            view.showProgress();
        }
        AppSession.getInstance().checkIsMeetRoom(roomId, new Callback<Board>() {
            @Override
            public void onCompleted(Board room) {
                AppSession.getInstance().subscribeMeetRoom(roomId, new Callback<Board>() {
                    @Override
                    public void onCompleted(Board board) {
                        if (board != null && board.isPersonalRoom()) {
                            if (board.isLocked()) {
                                if (view != null) {
                                    view.showRoom(board);
                                }
                            } else {
                                subscribeRoomUsers(board, roomId);
                            }
                        } else if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(logTag, "onError checkJoin with: errorCode = {}, message = {}", errorCode, errorMessage);
                        if (view != null) {
                            view.hideProgress();
                            view.showRoomError(errorCode, errorMessage);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                joinMeetWithOptions(roomId, null);
            }
        });

    }

    /**
     * Loads the room's users and only then calls createRoomUser; onRoomJoined is reported only
     * when both steps succeed, and a failure at either step hides progress and shows the room
     * error. The item listener only logs changes.
     */
    private void subscribeRoomUsers(Board board, String roomId) {
        // Cleaning up the previous loader first means this presenter holds at most one loader when
        // the method runs again.
        if (roomUsers != null) {
            roomUsers.cleanup();
        }
        roomUsers = new BinderLoader(board);
        roomUsers.addItemListener(new BinderApi.ItemListener() {
            @Override
            public void onItemsAdded(List<Roster> items) {
                Log.i(logTag, "onRoomUsersCreated==" + items);
            }

            @Override
            public void onItemsUpdated(List<Roster> items) {
                Log.i(logTag, "onRoomUsersDeleted==" + items);
            }

            @Override
            public void onItemsRemoved(List<Roster> items) {
                Log.i(logTag, "onRoomUsersUpdated==" + items);
            }

        });
        roomUsers.loadUsers(new Callback<List<Roster>>() {
            @Override
            public void onCompleted(List<Roster> rosters) {
                roomUsers.createRoomUser(null, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        if (view != null) {
                            view.hideProgress();
                            view.onRoomJoined(board, roomId);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(logTag, "onError createRoomUser with: errorCode = {}, message = {}", errorCode, errorMessage);
                        if (view != null) {
                            view.hideProgress();
                            view.showRoomError(errorCode, errorMessage);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showRoomError(errorCode, errorMessage);
                }
            }
        });

    }

    @Override
    public void joinMeetWithOptions(String meetId, CallConfig.MeetOptions options) {

        if (view != null) {
            view.showProgress();
        }

        MeetManager.getInstance().joinMeetByKey(meetId, new MeetManager.MeetStateCallback() {

            @Override
            public void onSessionKey(String sessionKey) {
                if (view != null) {
                    view.hideProgress();
                    view.onMeetStarted();
                }
            }

            @Override
            public void onStateChanged(MeetManager.JoinState state) {

            }

            @Override
            public void onJoinFailed(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                    view.showJoinError(errorCode, errorMessage);
                }
            }
        }, null);
    }
}
