/*
 * Drives a conversation screen for one board: initBinder creates the board object, its loader, the
 * file uploader and the folder repository, and attachView then fetches the org tag flags into
 * binderSettings and opens the board through refreshBinder. Loader callbacks from the
 * BinderListener side keep the cached member list and peerMember current, pass member changes on
 * to a registered chat controller, and recompute whether the call button is enabled. File
 * additions go through confirmOverwrite, which looks for a same-named file in the target folder
 * and, if one exists, parks a prompt in the static pendingCallbacks map until resolveFileConflict
 * answers it. Batch uploads share the pendingUploads counter and hide the keyboard once it falls
 * to zero. Calls and meetings are started or joined through MeetManager, and cleanup releases the
 * helpers and this instance's open prompts.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.meet.call.CallSession;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.org.OrgCapabilities;
import com.belrazo.binder.core.vcard.MediaFileInfo;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderFolderLoader;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ChatFileCreator;
import com.belrazo.binder.account.FileRepositoryImpl;
import com.belrazo.binder.account.FileUploader;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.TeamService2;
import com.belrazo.binder.logic.account.TeamService2Impl;
import com.belrazo.binder.support.EntityFilter;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.meet.MeetState;
import com.belrazo.binder.model.entity.AgentDevice;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.call.CallConfig.MeetOptions;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BatchHandler;
import com.belrazo.binder.ui.util.FileLimits;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.NoteVo;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Presenter for the screen and listener of its own loader at once. initBinder has to run before
 * attachView, because attachView calls fetchBinderTags, which reads currentMeeting without a null
 * check.
 */
public class BinderChatPresenter extends BasePresenter<ConversationView, UserBoard> implements ConversationPresenter, BinderApi.BinderListener {
    private static final String TAG = "BinderChatPresenter";
    /**
     * Static, so every presenter instance shares it. Keys are each prompt callback's toString(). A
     * cleanup() drops only the prompts that instance registered.
     */
    private static final HashMap<String,ConfirmCallback> pendingCallbacks = new HashMap<>();
    /**
     * Keys this instance put into the shared pendingCallbacks map, so that cleanup removes only
     * its own prompts and leaves those of other instances in place.
     */
    private final List<String> ownCallbackKeys = new ArrayList<>();
    /**
     * Board created in initBinder holding only the board id; the same object is handed to
     * fileUploader and subFileManager, and is read by updateCallButton, startAudioCall and the
     * upload hand-offs.
     */
    private Board binder;
    /**
     * The UserBoard passed to initBinder; source of the board id, the owner, the public and
     * conversation flags, and the target of refreshBinder.
     */
    private UserBoard currentMeeting;
    /**
     * Outstanding uploads in the current batch. uploadFilePaths and uploadUris set it to the batch
     * size, and each finished, cancelled, failed or missing file lowers it by one. For example, 3
     * paths give 3, and the third completion reaches 0 and hides the keyboard.
     */
    private int pendingUploads = 0;
    /**
     * Retry helper started by onError2 for error code 3000; cancelled and set to null once it
     * reports 1, when it is replaced, or in cleanup.
     */
    private BatchHandler batchHandler;
    /**
     * Cached member list: replaced by the loadPages result in onStateChanged, extended by
     * onPagesChanged and trimmed by onBoardsLoaded. It may hold hidden entries, which getMembers
     * and updateCallButton filter out through EntityFilter.
     */
    private List<BoardUser> members;
    /**
     * The other party of a conversation. Set by onStateChanged or startAudioCall, and cleared by
     * cleanup or when a conversation falls below two members in onBoardsLoaded.
     */
    private BoardUser peerMember;
    /**
     * Looked up by board id in initBinder. When it supplies the matching listener, uploads, the
     * more-files action and member changes are handed to it instead of being handled here.
     */
    private ChatControllerImpl chatController;
    /**
     * Creates and uploads files into the board; set to null in cleanup, after which the upload
     * paths return before uploading.
     */
    private FileUploader fileUploader;
    /**
     * Folder file repository, used by findExistingFile to list a folder and by the replace answer
     * to delete the old file.
     */
    private BinderFolderLoader subFileManager;
    /**
     * Tag map from fetchBinderTags. It is null until the tags arrive, and every flag check here
     * treats a null map or a missing key as enabled.
     */
    private Map<String, String> binderSettings;
    /**
     * The BinderApi returned by createBinderHelper; this presenter is registered as its listener
     * in initBinder, and cleanup releases it.
     */
    private BinderApi binderController;
    /**
     * One of the three answers to the same-name prompt. Delivered through resolveFileConflict, keyed by
     * the string handed to showAlert.
     */
    private interface ConfirmCallback {
        void onKeep();
        void onReplace();
        void onCancel();
    }

    /**
     * Recomputes the enabled state of the call control through view.setEditable. It does nothing
     * without a board, a controller or a view. Public boards and boards with one visible member
     * are disabled; conversations need a peer with a user id and the Start_Meet_From_Binder flag;
     * other boards need the controller to be ready plus that flag.
     */
    private void updateCallButton() {
        if (binder == null || binderController == null) {
            Log.w(TAG, "checkCallButton: no binder object!");
            return;
        }

        if (view == null) {
            Log.w(TAG, "checkCallButton: mView is null!");
            return;
        }

        // reset the call button
        if (isPublic()) {
            view.setEditable(false);
        } else {
            // A null member list skips this check and falls through to the conversation and group
            // branches.
            if (members != null && EntityFilter.removeHidden(members).size() == 1) {
                view.setEditable(false);
            } else if (binder.isConversation()) {
                // For example, a conversation whose peer has a user id but whose settings hold
                // Start_Meet_From_Binder = "0" ends up disabled.
                if (peerMember == null || StringUtils.isEmpty(peerMember.getUserId())) {
                    view.setEditable(false);
                } else {
                    view.setEditable(shouldStartMeetFromBinder());
                }
            } else {
                view.setEditable(binderController.isReady() && shouldStartMeetFromBinder());
            }
        }
    }

    /**
     * Same pattern as every flag helper here: true unless the key is present with a value other
     * than "1". So a missing key gives true, "1" gives true, and "0" gives false.
     */
    private boolean shouldShowBinderOptions() {
        return binderSettings == null || !binderSettings.containsKey("Show_Binder_Options") || binderSettings.get("Show_Binder_Options").equals("1");
    }

    private boolean shouldStartMeetFromBinder() {
        return binderSettings == null || !binderSettings.containsKey("Start_Meet_From_Binder") || binderSettings.get("Start_Meet_From_Binder").equals("1");
    }

    /**
     * Re-opens the board through the controller; its results come back through the listener
     * callbacks. Called by attachView and by the retry in onError2, and it does nothing after
     * cleanup has cleared the controller.
     */
    private void refreshBinder() {
        if (binderController != null) {
            binderController.openBinder(currentMeeting, null);
        }
    }

    /**
     * Empties the list so that the sync that is starting can fill it again.
     */
    @Override
    public void onSyncStarted() {
        Log.d(TAG, "onBinderThumbnailUpdated");
        if (view != null) {
            view.clearList();
        }
    }

    /**
     * Controlled by the Show_Meet_Now tag, enabled unless that tag is present and not "1".
     */
    @Override
    public boolean isMeetNowEnabled() {
        return binderSettings == null || !binderSettings.containsKey("Show_Meet_Now") || binderSettings.get("Show_Meet_Now").equals("1");
    }

    /**
     * Controlled by the Show_Schedule_Meet tag, with the same default as the other flags.
     */
    @Override
    public boolean isScheduleMeetEnabled() {
        return binderSettings == null || !binderSettings.containsKey("Show_Schedule_Meet") || binderSettings.get("Show_Schedule_Meet").equals("1");
    }

    /**
     * Builds one NoteVo per board member, with the object id as primary and the id as secondary.
     * Returns null before initBinder. startAudioCall shows this list when it cannot call a single
     * peer directly.
     */
    @Override
    public ArrayList<StringPair> getItems() {
        if (binder != null) {
            List<BoardUser> all = binder.fetchMembers(true);
            ArrayList<StringPair> result = new ArrayList<>();
            NoteVo vo;
            for (BoardUser info : all) {
                vo = new NoteVo();
                vo.setPrimary(info.getObjectId());
                vo.setSecondary(info.getId());
                result.add(vo);
            }
            return result;
        }
        return null;
    }

    /**
     * The super call runs first, then the helpers are released. pendingUploads is reset so that a
     * later batch starts from a clean count, and the retry handler is cancelled so that it no
     * longer triggers refreshBinder.
     */
    @Override
    public void cleanup() {
        super.cleanup();

        peerMember = null;

        if (binderController != null) {
            binderController.cleanup();
            binderController = null;
        }

        if (fileUploader != null) {
            fileUploader = null;
        }

        if (subFileManager != null) {
            subFileManager.cleanup();
            subFileManager = null;
        }

        // This discards the open prompts of this instance. Their uploads are then never
        // continued.
        for (String key : ownCallbackKeys) {
            pendingCallbacks.remove(key);
        }
        ownCallbackKeys.clear();
        pendingUploads = 0;

        if (batchHandler != null) {
            batchHandler.cancel();
            batchHandler = null;
        }
    }

    /**
     * Returns the cached members with hidden entries filtered out by EntityFilter, or null while
     * no member list has arrived.
     */
    @Override
    public List<BoardUser> getMembers() {
        if (members != null) {
            return EntityFilter.removeHidden(members);
        }
        return null;
    }

    /**
     * Picks the org whose tags apply. If the owner has an id, the owner's org is used; otherwise
     * the org is used only when all members share a single one, with a null org counted as "".
     * Members in orgs [A, A, null] give [A, ""], so orgId stays null.
     */
    public void fetchBinderTags() {
        String orgId = null;
        BoardUser owner = currentMeeting.getOwner();
        if (owner == null || StringUtils.isEmpty(owner.getId())) {
            //get orgId if binder group only have one
            List<String> orgIds = new ArrayList<>();
            List<BoardUser> result = currentMeeting.getBinder().fetchMembers(true);
            if (result != null) {
                for (BoardUser userInfo : result) {
                    String id = userInfo.getOrgId();
                    if (id == null) {
                        id = "";
                    }
                    if (!orgIds.contains(id)) {
                        orgIds.add(id);
                    }
                }
            }
            if (orgIds.size() == 1) {
                orgId = orgIds.get(0);
            }
        } else {
            orgId = owner.getOrgId();
        }

        // The tags map, when present, becomes binderSettings. Refreshing is turned off only when
        // Show_Todo is present and not "1"; in every other case, including errors, it is turned
        // on. This callback does not recompute the call button.
        OrgCapabilities.fetchGroupCap(orgId, new Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> map) {
                if (map.containsKey("tags")) {
                    Map<String, String> binderTags = (Map<String, String>) map.get("tags");
                    binderSettings = binderTags;
                    if (binderTags.containsKey("Show_Todo")) {
                        if (!binderTags.get("Show_Todo").equals("1")) {
                            if (view != null) {
                                view.setRefreshing(false);
                            }
                            return;
                        }
                    }
                }
                if (view != null) {
                    view.setRefreshing(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.setRefreshing(true);
                }
            }
        });
    }

    /**
     * Factory for the controller, called once from initBinder; being package-private and
     * non-final, it can be overridden within the package.
     */
    BinderApi createBinderHelper() {
        return new BinderLoader();
    }

    /**
     * Starts an audio call to the given member without the member-count and peer checks of
     * startAudioCall. On success the session is registered with CallSessionManager and the member
     * is shown; on failure the activity is finished.
     */
    private void startCallWith(BoardUser user) {
        if (view != null) {
            view.showChatView();
        }

        MeetOptions params = new MeetOptions();
        params.board = currentMeeting;
        MeetManager.getInstance().startAudioCall(null, new UserImpl(user), params, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession session) {
                // set the call object in session manager.
                CallSessionManager.getInstance().setCall(session);
                if (view != null) {
                    view.showMember(user);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.finishActivity();
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * The explicit name wins; otherwise the part of the path after the last separator is used;
     * with neither, the result is "". For example, path "/a/b/c.png" with a null name gives
     * "c.png".
     */
    private static String resolveFileName(String path,String name) {
        String fileName = "";
        if (!TextUtils.isEmpty(name)) {
            fileName = name;
        } else if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf(File.separator);
            if (index >= 0) {
                path = path.substring(index + 1);
            }
            fileName = path;
        }
        return fileName;
    }

    /**
     * Starts an already scheduled meet. The meet id from onStarted becomes the title, and progress
     * is hidden on both outcomes.
     */
    private void startMeet(final UserBoard meet) {
        if (view != null) {
            view.showBinderMenu();
        }

        MeetManager.SessionCallback cb = new MeetManager.SessionCallback() {
            @Override
            public void onStarted(String meetId) {
                if (view != null) {
                    view.showTitleText(meetId);
                    view.hideProgress();
                }
            }

            @Override
            public void onStartFailed(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        };
        MeetManager.getInstance().startScheduledMeet(meet, null, cb, null);
    }
    /**
     * Recomputes the call button only when the updated members include the current user, then
     * passes all of them on as UPDATED. A null list still sends an empty change list.
     */
    @Override
    public void onPagesLoaded(List<BoardUser> members) {
        Log.d(TAG, "onBinderMembersUpdated");
        if (members != null) {
            for (BoardUser member : members) {
                if (member.isMyself()) {
                    updateCallButton();
                    break;
                }
            }
        }

        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            chatController.getOnMembersChangedEventListener().onEvent(toChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.UPDATED));
        }
    }
    /**
     * Appends the joined members to the cache without removing duplicates; the argument must not
     * be null, because addAll throws on null. They are passed on as JOINED, and the new total is
     * shown.
     */
    @Override
    public void onPagesChanged(List<BoardUser> members) {
        Log.d(TAG, "onBinderMembersCreated");
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        this.members.addAll(members);

        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            chatController.getOnMembersChangedEventListener().onEvent(toChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.JOINED));
        }

        if (view != null) {
            updateCallButton();
            view.showErrorMessageRes(this.members.size());
        }
    }

    /**
     * Closes the dialog once the board sync has finished.
     */
    @Override
    public void onSyncFinished() {
        Log.d(TAG, "onBinderUpdated");
        if (view != null) {
            view.dismissDialog();
        }
    }
    /**
     * Ignored while another meet is running or when the meeting has no session key. Otherwise
     * progress is shown until the session key arrives or the join fails.
     */
    @Override
    public void joinMeet(final UserBoard meeting) {
        if (MeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        Log.d("CalendarPresenterImpl", "joinMeet meetId" + meeting.getMeetSessionKey());
        if (TextUtils.isEmpty(meeting.getMeetSessionKey())) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        MeetManager.MeetStateCallback cb = new MeetManager.MeetStateCallback() {
            @Override
            public void onSessionKey(String meetId) {
                if (view != null) {
                    view.showTitleText(meetId);
                    view.hideProgress();
                }
            }

            @Override
            public void onStateChanged(MeetManager.JoinState joinState) {

            }

            @Override
            public void onJoinFailed(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        };

        MeetManager.getInstance().joinMeetByKey(meeting.getMeetSessionKey(), cb, null);
    }
    /**
     * True only for a board that is set and public to its org; such boards disable the call
     * control.
     */
    @Override
    public boolean isPublic() {
        return currentMeeting != null && currentMeeting.isOrgPublicBoard();
    }

    /**
     * Shows the empty state when the user leaves the board.
     */
    @Override
    public void handleLeaveEvent(BusEvent event) {
        if (view != null) {
            view.showEmptyState();
        }
    }

    /**
     * Shows the no-data state when the board is deleted.
     */
    @Override
    public void handleDeleteEvent(BusEvent event) {
        if (view != null) {
            view.showNoData();
        }
    }

    @Override
    public void onWarning(int errorCode, String errorMsg) {

    }

    /**
     * Removes from the cache every member whose id matches one in the argument; Iterator.remove is
     * used so that the cache can shrink during iteration. For example, cache [a, b, c] minus [b]
     * leaves [a, c], and 2 is shown.
     */
    @Override
    public void onBoardsLoaded(List<BoardUser> members) {
        Log.d(TAG, "onBinderMembersDeleted");
        if (this.members == null) {
            this.members = new ArrayList<>();
        }

        for (Iterator<BoardUser> it = this.members.iterator(); it.hasNext();) {
            BoardUser member = it.next();
            for (BoardUser other : members) {
                if (member.getId().equals(other.getId())) {
                    it.remove();
                }
            }
        }

        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            chatController.getOnMembersChangedEventListener().onEvent(toChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.LEFT));
        }

        // A conversation left with fewer than two members loses its peer, which disables the call
        // button in the update below.
        if (currentMeeting != null && currentMeeting.isConversation() && this.members.size() < 2) {
            peerMember = null;
        }

        if (view != null) {
            updateCallButton();
            view.showErrorMessageRes(this.members.size());
        }
    }
    /**
     * The payload must be a Boolean; swiping is disabled while it is true and enabled again when
     * it is false.
     */
    @Override
    public void handleRecordingEvent(BusEvent event) {
        boolean shouldChecking = (boolean) event.getPayload();
        if (view != null) {
            view.setSwipeEnabled(!shouldChecking);
        }
    }

    /**
     * Called once the board is up to date; clears the page progress through showPageProgress.
     */
    @Override
    public void onReady() {
        Log.d(TAG, "onBinderUpToDate");
        if (view != null) {
            view.showPageProgress(null, -1L);
        }
    }

    /**
     * With a chat controller upload listener, the folder is bound to the board and the paths are
     * handed over together with the board's total size; otherwise the files are uploaded here
     * through uploadFilePaths.
     */
    @Override
    public void handleUploadFilesEvent(BusEvent event) {
        // 128 with a feed is the chat's jump to that feed (ChatPresenter2); only files for a folder are uploaded here
        if (!(event.getPayload() instanceof Folder)) {
            return;
        }
        Folder folder = (Folder) event.getPayload();
        List<String> paths = (List<String>) event.getData();
        if (chatController != null && chatController.getUploadFilesDataEventListener() != null) {
            MeetState.setEntityBinding(binder, folder);
            long maxFileSize = binder.getTotalSize();
            chatController.getUploadFilesDataEventListener().onEvent(new UploadFilesData(maxFileSize, paths));
        } else {
            uploadFilePaths(folder, paths);
        }
    }
    /**
     * Calls the one other member of a two-member board. Any other count, a board with internal
     * members, or no external peer shows the member list instead. If VoIP is allowed, a direct
     * audio call starts; otherwise a meet session starts and the peer is invited once it has
     * begun.
     */
    @Override
    public void startAudioCall() {
        Log.d(TAG, "startAudioCall: begin");
        if (binder == null) {
            Log.d(TAG, "startAudioCall: end");
            return;
        }
        // For example, a board with 3 members never calls directly and always gets the member
        // list.
        if (binder.getMembersCount() != 2) {
            view.showItems(getItems());
            Log.d(TAG, "startAudioCall: end");
            return;
        }

        // get the peer user info.
        boolean hasOrgMembers = false;
        List<BoardUser> members = binder.fetchMembers(true);
        if (members != null) {
            for (BoardUser member : members) {
                if (member.isInternal()) {
                    hasOrgMembers = true;
                } else {
                    // Only the first external member other than the current user is taken, and a
                    // peer that is already set is kept.
                    if (!member.isMyself() && (peerMember == null)) {
                        peerMember = member;
                    }
                }
            }
        }
        Log.d(TAG, "startAudioCall: mPeerMember={}", peerMember);

        if (peerMember == null || hasOrgMembers) {
            view.showItems(getItems());
            Log.d(TAG, "startAudioCall: end");
            return;
        }

        // The direct call follows the same success and failure handling as startCallWith.
        if (MeetPermissions.isVoIPAllowed()) {
            view.showChatView();

            MeetOptions params = new MeetOptions();
            params.board = currentMeeting;
            MeetManager.getInstance().startAudioCall(null, new UserImpl(peerMember), params, new ApiCallback<CallSession>() {
                    @Override
                    public void onCompleted(CallSession session) {
                        // set the call object in session manager.
                        CallSessionManager.getInstance().setCall(session);
                        if (view != null) {
                            view.showMember(peerMember);
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.finishActivity();
                            view.hideProgress();
                        }
                    }
                });
        } else {
            if (view != null) {
                view.showBinderMenu();
            }

            // The meet title is the formatted _Meet string filled with the current user's name.
            String title = BinderSdkManager.getFormattedString(R.string._Meet, AppSession.getInstance().getCurrentUser().getName());
            MeetManager.SessionCallback cb = new MeetManager.SessionCallback() {
                @Override
                public void onStarted(String meetId) {
                    InviteesVO inviteesVO = new InviteesVO();
                    List<String> mails = new ArrayList<>();
                    // The peer is invited by email when one is known; the user id is used only
                    // when there is no email.
                    if (!StringUtils.isEmpty(peerMember.getEmail())) {
                        mails.add(peerMember.getEmail());
                    }
                    inviteesVO.setEmails(mails);
                    if (mails.isEmpty()) {
                        List<String> userIds = new ArrayList<>();
                        userIds.add(peerMember.getUserId());
                        inviteesVO.setUserIds(userIds);
                    }
                    MeetManager.getInstance().inviteInvitees(inviteesVO, null, null);
                    if (view != null) {
                        view.showTitleText(meetId);
                        view.hideProgress();
                    }
                }

                @Override
                public void onStartFailed(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            };

            MeetManager.getInstance().startMeetSession(title, null, cb);
        }

        Log.d(TAG, "startAudioCall: end");
    }

    /**
     * Controlled by the Show_Add_File tag, with the same default-enabled rule as the other flags.
     */
    @Override
    public boolean isReady() {
        return binderSettings == null || !binderSettings.containsKey("Show_Add_File") || binderSettings.get("Show_Add_File").equals("1");
    }

    /**
     * Imports a file from a desktop agent into the loaded board. Null arguments return before
     * progress is shown. teamService is cleaned up on success, on error, and when no controller or
     * board is available; in that last case progress is hidden at once.
     */
    public void importDesktopFiles(AgentDevice device, FileItem selFile) {
        if (device == null || selFile== null) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        OrgUser loggedInUser = AppSession.getInstance().getCurrentUser();
        final TeamService2 teamService = new TeamService2Impl();
        teamService.addUser(loggedInUser, null);
        if (binderController != null) {
            Board target = binderController.getBinder();
            if (target != null) {
                teamService.setAgentPicture(device, selFile, target.getBoardId(), new Callback<Void>() {

                    @Override
                    public void onCompleted(Void object) {
                        Log.d(TAG, "import desktop files - import files successfully!");
                        if (view != null) {
                            view.hideProgress();
                        }

                        if (teamService != null) {
                            teamService.cleanup();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "import desktop files failed and error code is " + errorCode + ", error message is " + errorMsg);
                        if (view != null) {
                            view.hideProgress();
                        }
                        if (view != null) {
                            view.showErrorDialog(errorCode, errorMsg);
                        }

                        if (teamService != null) {
                            teamService.cleanup();
                        }
                    }
                });
                return;
            }
        }
        if (view != null) {
            view.hideProgress();
        }
        teamService.cleanup();
    }

    /**
     * Any payload other than a Boolean is cast to AgentDevice, with the data cast to FileItem, so
     * other types throw ClassCastException.
     */
    @Override
    public void handleSubscribeEvent(BusEvent event) {
        // 162 with a Boolean is the chat's voice button held or let go (ChatPresenter2.setRecording)
        if (event.getPayload() instanceof Boolean) {
            handleRecordingEvent(event);
            return;
        }
        importDesktopFiles((AgentDevice) event.getPayload(), (FileItem) event.getData());
    }

    /**
     * Runs when the board has loaded. A conversation takes its first non-self member as peer, then
     * the view is refreshed and the call button recomputed before the members are fetched.
     */
    @Override
    public void onStateChanged(boolean isReady) {
        Log.d(TAG, "The binder was loaded: {}" + currentMeeting.getBoardId());
        if (binder.isConversation()) {
            // get the peer member
            for (BoardUser member : binder.getMembers()) {
                if (!member.isMyself()) {
                    peerMember = member;
                    break;
                }
            }
        }

        if (view != null) {
            view.setTitle(SessionUtils.getBinderTitle(binder));
            view.dismissLoading();
            view.refreshList();
            view.setLoadingVisible(shouldShowBinderOptions());
            view.hideProgress();
            updateCallButton();
        }

        // The fetched list replaces the cache wholesale, including entries added earlier by
        // onPagesChanged, and the call button is then computed again; errors leave the cache
        // unchanged.
        binderController.loadPages(new Callback<List<BoardUser>>() {
            @Override
            public void onCompleted(List<BoardUser> members) {
                BinderChatPresenter.this.members = members;
                updateCallButton();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }
    /**
     * Ignored while a meet runs or for a null or non-meet board. A meet that has already started
     * is joined instead of being started again.
     */
    @Override
    public void startScheduledMeet(final UserBoard meeting) {
        if (MeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        if (meeting == null || !meeting.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            return;
        }

        if (meeting.isMeetStarted()) {
            joinMeet(meeting);
            return;
        }

        BoardUser peer = SessionUtils.getOtherParticipant(meeting);
        Log.d(TAG, "startScheduledMeet: peer={}", peer);

        startMeet(meeting);
    }
    /**
     * Order matters: the Board gets its id before the uploader and repository are bound to it, and
     * the controller gets this listener before refreshBinder can run. The chat controller is
     * looked up under the board id and the "ChatController" key; when found, its custom content
     * listener is passed to the uploader.
     */
    @Override
    public void initBinder(UserBoard binder) {
        ConversationEventDispatcher.init();

        this.currentMeeting = binder;
        this.binder = new Board();
        this.binder.setBoardId(currentMeeting.getBoardId());
        this.binderController = createBinderHelper();
        this.binderController.setListener(this);
        this.fileUploader = new ChatFileCreator();
        this.fileUploader.setBinder(this.binder);
        this.subFileManager = new FileRepositoryImpl();
        this.subFileManager.setListeners(this.binder, null, null);
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(currentMeeting.getBoardId(), "ChatController");
        if (chatController != null) {
            fileUploader.setCustomChatContentListener(chatController.getCustomChatContentListener());
        }
    }
    /**
     * Does nothing once cleanup has cleared the uploader. A created page is shown; a failure is
     * only logged.
     */
    @Override
    public void createWhiteboardFile(Folder folder, int width, int height, String name) {
        if (fileUploader != null) {
            fileUploader.createWhiteboardFile(folder, width, height, name, false, null, new Callback<Document2>() {
                @Override
                public void onCompleted(Document2 fileItem) {
                    if (view != null) {
                        view.showPage(fileItem);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }
    /**
     * Empties the list when the loader reports the board updated.
     */
    @Override
    public void onCompleted2() {
        Log.d(TAG, "onBinderUpdated");
        if (view != null) {
            view.clearList();
        }
    }
    /**
     * Only error code 3000 starts a retry. Any running handler is cancelled first, so at most one
     * is active. When the handler reports 1, the board is reopened and the handler stopped; other
     * values keep it running.
     */
    @Override
    public void onError2(int errorCode, String errorMsg) {
        if (errorCode == 3000) {
            if (batchHandler != null) {
                batchHandler.cancel();
            }
            batchHandler = new BatchHandler();
            batchHandler.start(new Callback<Integer>() {
                @Override
                public void onCompleted(Integer object) {
                    if (object == 1) {
                        refreshBinder();
                        if (batchHandler != null) {
                            batchHandler.cancel();
                            batchHandler = null;
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }

    /**
     * Applies only when the event's board matches the current one by external id; the event data,
     * a string, becomes the subtitle.
     */
    @Override
    public void handleSubtitleEvent(BusEvent event) {
        UserBoard meeting = (UserBoard) event.getPayload();
        if (meeting != null && currentMeeting != null && SessionUtils.isSameExternalId(meeting, currentMeeting)) {
            String duration = (String) event.getData();
            if (view != null) {
                view.showSubtitle(duration);
            }
        }
    }

    @Override
    public void handleTodoEvent(BusEvent event) {
        TodoItem3 todo = (TodoItem3) event.getPayload();
        if (todo != null) {
            if (view != null) {
                view.showTodo(todo);
            }
        }
    }

    /**
     * Same board match as the subtitle event; the event data becomes the title.
     */
    @Override
    public void handleTitleEvent(BusEvent event) {
        UserBoard meeting = (UserBoard) event.getPayload();
        if (meeting != null && currentMeeting != null && SessionUtils.isSameExternalId(meeting, currentMeeting)) {
            String title = (String) event.getData();
            if (view != null) {
                view.setTitle(title);
            }
        }
    }

    /**
     * super.attachView runs first so that view is set before progress is shown. The tag fetch and
     * the board open are both started here, so flags may still read as enabled when the first
     * call-button update runs.
     */
    @Override
    public void attachView(ConversationView mvpView) {
        super.attachView(mvpView);
        fetchBinderTags();
        view.showProgress();
        refreshBinder();
    }

    @Override
    public void handleCallEvent(BusEvent event) {
        // A null payload calls the board's peer through startAudioCall(). Otherwise the given member is
        // called.
        BoardUser member = (BoardUser) event.getPayload();
        if (member == null) {
            startAudioCall();
        } else {
            startCallWith(member);
        }
    }
    /**
     * This presenter never reports itself as subscribed.
     */
    @Override
    public boolean isSubscribed() {
        return false;
    }

    @Override
    public void onItemAdded(BinderApi.ItemInfo status) {

    }

    @Override
    public void onPageUpdated(BoardUser member, long timestamp) {

    }

    @Override
    public void uploadFiles(List<Uri> uris, Folder folder) {
        // Same hand-off as handleUploadFilesEvent, with URIs instead of paths.
        if (chatController != null && chatController.getUploadFilesDataEventListener() != null) {
            MeetState.setEntityBinding(binder, folder);
            long maxFileSize = binder.getTotalSize();
            // The path slot stays null, and the URIs are passed in the third argument.
            chatController.getUploadFilesDataEventListener().onEvent(new UploadFilesData(maxFileSize, null, uris));
        } else {
            uploadUris(folder, uris);
        }
    }

    /**
     * Wraps each member with the given status. A null or empty input gives an empty list, never
     * null, so listeners receive a list in every case.
     */
    private List<ChangedChatMemberInfo> toChangedMemberInfos(List<BoardUser> members, ChangedChatMemberInfo.ChangedStatus changedStatus) {
        List<ChangedChatMemberInfo> result = new ArrayList<>();
        if (members != null && !members.isEmpty()) {
            for (BoardUser member : members) {
                result.add(new ChangedChatMemberInfo(changedStatus, new ChatMemberImpl(member)));
            }
        }
        return result;
    }

    /**
     * Returns false without uploading when UsageLimits.checkBodySizeTotal is true. Going over the
     * path batch limit only updates the view, and every path is still uploaded.
     */
    private boolean uploadFilePaths(Folder folder, List<String> paths) {
        if (UsageLimits.checkBodySizeTotal(paths)) {
            return false;
        }

        if (FileLimits.isOverPathBatchLimit(paths)) {
            if (view != null) {
                view.showEmptyView();
            }
        }

        // Set before the loop because uploadFilePath lowers the counter at once for a missing
        // file. With paths [missing, x] the count goes 2, then 1, then 0 when x finishes.
        pendingUploads = paths.size();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            uploadFilePath(folder, path);
        }
        return true;
    }
    /**
     * Checks for a name clash first, then uploads the path under the given name. Each cancel,
     * success or failure lowers pendingUploads and hides the keyboard at zero; failures also show
     * an error dialog.
     */
    @Override
    public void addLocalFile(final Folder folder, final String path, final String nameOfFile) {
        confirmOverwrite(folder, resolveFileName(path, nameOfFile), new Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean object) {
                if (!object) {
                    pendingUploads--;
                    if (pendingUploads <= 0) {
                        if (view != null) {
                            view.hideKeyboard();
                        }
                    }
                    return; // Canceled by user
                }

                if (fileUploader == null) {
                    return;
                }

                fileUploader.uploadResourceFile(folder, path, nameOfFile, false, null, new Callback<Document2>() {
                    @Override
                    public void onCompleted(Document2 fileItem) {
                        Log.d(TAG, "uploadResourceFile onCompleted");
                        pendingUploads--;
                        if (pendingUploads <= 0) {
                            if (view != null) {
                                view.hideKeyboard();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                        pendingUploads--;
                        if (pendingUploads <= 0) {
                            if (view != null) {
                                view.hideKeyboard();
                            }
                        }
                        if (view != null) {
                            view.showErrorDialog(errorCode, errorMsg);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                pendingUploads--;
                if (pendingUploads <= 0) {
                    if (view != null) {
                        view.hideKeyboard();
                    }
                }
                if (view != null) {
                    view.showErrorDialog(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * A path with no file behind it counts as finished at once; otherwise the file's own name is
     * used for the upload.
     */
    private void uploadFilePath(Folder folder, String path) {
        File file = new File(path);
        if (!file.exists()) {
            pendingUploads--;
            if (pendingUploads <= 0) {
                if (view != null) {
                    view.hideKeyboard();
                }
            }
            return;
        }

        addLocalFile(folder, path, file.getName());
    }

    /**
     * remove makes each prompt single-use, so an unknown or already answered key is ignored. 0
     * means replace, 1 keep and 2 cancel; any other action removes the prompt without completing
     * it, so that upload does not continue.
     */
    @Override
    public void resolveFileConflict(String uuid, int action) {
        ConfirmCallback callback = pendingCallbacks.remove(uuid);
        if (callback != null) {
            switch (action) {
                case 0:
                    callback.onReplace();
                    break;
                case 1:
                    callback.onKeep();
                    break;
                case 2:
                    callback.onCancel();
                    break;
            }
        }
    }

    /**
     * After a successful invite, an owner loads the board settings. If has_board_owner_delegate is
     * true, the delegate option is offered; if it is false, missing, or the load fails,
     * onMembersInvited runs. An invite failure first goes to the board limit handling, then to the
     * view.
     */
    @Override
    public void inviteMembers(InviteesVO vo) {
        if (binderController != null) {
            binderController.inviteUsers(vo, 200, null, true, new Callback<Void>() {
                @Override
                public void onCompleted(Void object) {
                    Log.d(TAG, "inviteMembers onCompleted");
                    // Non-owners, or a controller already released, go straight to
                    // onMembersInvited.
                    if (binderController != null && currentMeeting.isOwner()) {
                        binderController.loadSettings(new Callback<Map<String, Object>>() {
                            @Override
                            public void onCompleted(Map<String, Object> map) {
                                if (map.containsKey("has_board_owner_delegate")) {
                                    boolean hasDelegate = (Boolean) map.get("has_board_owner_delegate");
                                    Log.d(TAG, "fetchOwnerCap: value={}", hasDelegate);
                                    if (view != null) {
                                        if (hasDelegate) {
                                            view.showDelegateOption();
                                        } else {
                                            view.onMembersInvited();
                                        }
                                    }
                                } else if (view != null) {
                                    view.onMembersInvited();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                if (view != null) {
                                    view.onMembersInvited();
                                }
                            }
                        });
                    } else if (view != null) {
                        view.onMembersInvited();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                    UsageLimits.handleBoardLimitError(errorCode);
                    if (view != null) {
                        view.showInviteError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Fetches one entity by type and timestamp and opens it by runtime type. The checks run in
     * this order and the first match wins; null results and other types are ignored, and errors
     * are only logged.
     */
    @Override
    public void fetchEntityBySequence(String type, long timestamp) {
        if (binderController != null) {
            binderController.fetchSession(type, timestamp, new Callback<BaseEntity>() {
                @Override
                public void onCompleted(BaseEntity entity) {
                    if (view != null && entity != null) {
                        if (entity instanceof Feed) {
                            Feed session = (Feed) entity;
                            view.showFeed(session);
                        } else if (entity instanceof TodoItem2) {
                            view.openFlow((TodoItem2) entity);
                        } else if (entity instanceof TodoItem) {
                            view.onTodoClick((TodoItem) entity);
                        } else if (entity instanceof BinderPage) {
                            view.showMemberInfo((BinderPage) entity);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchEntityBySequence onError(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Returns true only when the chat controller handles the action, after the folder has been
     * bound to the board; false tells the caller to handle it itself.
     */
    @Override
    public boolean hasMoreFilesAction(Context context, Folder folder) {
        boolean canOpen = false;
        if (chatController != null && chatController.getMoreFilesActionListener() != null) {
            MeetState.setEntityBinding(binder, folder);
            chatController.getMoreFilesActionListener().onAction(null, null);
            canOpen = true;
        }
        return canOpen;
    }

    /**
     * A null list is logged and ignored; each item goes through addFile in list order.
     */
    @Override
    public void addFiles(List<MediaFileInfo.GeoFileInfo> files, Folder folder) {
        if (files == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }

        if (files.size() > 0) {
            for (MediaFileInfo.GeoFileInfo info : files) {
                addFile(info, folder);
            }
        }
    }

    /**
     * Null URIs and URIs that resolve to no FileInfo are skipped. So 3 URIs with one null give
     * pendingUploads = 2, since the counter follows the resolved files and not the URIs.
     */
    private boolean uploadUris(Folder folder, List<Uri> uris) {
        List<FileInfo> files = new ArrayList<>(uris.size());
        for (Uri uri : uris) {
            if (uri != null) {
                FileInfo fileInfo = FileInfo.fromUri(BinderSdkManager.getAppContext(), uri);
                // A nameless file gets a random UUID as its name, so the same-name lookup and the
                // upload have a name to use.
                if (fileInfo != null && TextUtils.isEmpty(fileInfo.getName())) {
                    fileInfo.setName(UUID.randomUUID().toString());
                }
                if (fileInfo != null) {
                    files.add(fileInfo);
                }
            }
        }
        // Returns false without uploading when UsageLimits.checkCloudUsageLimit is true; the batch
        // limit below only updates the view.
        if (UsageLimits.checkCloudUsageLimit(files)) {
            return false;
        }

        if (FileLimits.isOverBatchLimit(files)) {
            if (view != null) {
                view.showEmptyView();
            }
        }

        pendingUploads = files.size();
        for (FileInfo fileInfo : files) {
            uploadFileInfo(folder, fileInfo, null);
        }
        return true;
    }

    /**
     * Files over the body size limit are dropped. Only when latitude and longitude are both
     * non-negative does the file upload as an image carrying location and address; latitude 10
     * with longitude -5 goes the plain path route.
     */
    @Override
    public void addFile(final MediaFileInfo.GeoFileInfo info, final Folder folder) {
        if (UsageLimits.checkBodySizeLimit(info.path)) {
            return;
        }

        if ((info.latitude >= 0) && (info.longitude >= 0)) {
            String fileName = resolveFileName(info.path, null);
            confirmOverwrite(folder, fileName, new Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean object) {
                    if (!object) {
                        return; // Canceled by user
                    }

                    if (fileUploader == null) {
                        return;
                    }

                    // The URL is used only if it is non-empty and passes KeyboardUtils.isUrl; this
                    // sets useUrl on the caller's info object.
                    if (!TextUtils.isEmpty(info.url) && KeyboardUtils.isUrl(info.url)) {
                        info.useUrl = true;
                    }

                    fileUploader.createImageFile(folder, info.path, null, info.latitude, info.longitude, info.address, info.useUrl ? info.url : null, false, null,
                            new Callback<Document2>() {
                                @Override
                                public void onCompleted(Document2 fileItem) {

                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                                    if (view != null) {
                                        view.showErrorDialog(errorCode, errorMsg);
                                    }
                                }
                            });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                    if (view != null) {
                        view.showErrorDialog(errorCode, errorMsg);
                    }
                }
            });
        } else {
            uploadFilePath(folder, info.path);
        }
    }
    /**
     * Creates a location file directly, without the same-name check; both outcomes are only
     * logged.
     */
    @Override
    public void addGeoLocation(MediaFileInfo.GeoFileInfo info, Folder folder, String name) {
        if (fileUploader != null) {
            fileUploader.createLocationFile(folder, info.path, name, info.latitude, info.longitude, info.address,
                    info.attributes, false, null, new Callback<Document2>() {
                        @Override
                        public void onCompleted(Document2 fileItem) {
                            Log.d(TAG, "createLocationFile onCompleted(),getName {}", fileItem.getName());
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG,"createLocationFile onError(), errorCode={}, message={}", errorCode, errorMsg);
                        }
                    });
        }
    }
    /**
     * Rejects a missing model or URI and files over the size and cloud limits. The name clash is
     * checked by the video's name, and the keyboard is hidden when the upload ends. This path does
     * not use pendingUploads.
     */
    @Override
    public void addVideo(MediaFileInfo.VideoFileInfo model, final Folder folder) {
        if (model == null || model.uri == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }

        if (UsageLimits.checkBodySizeAndCloudLimit(model.getSize())) {
            Log.w(TAG, "createVideoFile: exceed max file size!");
            return;
        }

        // Over the size limit, the view is updated but the upload still goes ahead.
        if (FileLimits.isOverSizeLimit(new long[]{model.getSize()})) {
            if (view != null) {
                view.showEmptyView();
            }
        }
        final MediaFileInfo.VideoFileInfo info = model;
        String fileName = info.getName();
        confirmOverwrite(folder, fileName, new Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean object) {
                if (!object) return; // Canceled by user

                if (fileUploader == null) {
                    return;
                }

                Callback<Document2> cb = new Callback<Document2>() {
                    @Override
                    public void onCompleted(Document2 fileItem) {
                        if (view != null) {
                            view.hideKeyboard();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMsg);
                        if (view != null) {
                            view.hideKeyboard();
                            view.showErrorDialog(errorCode, errorMsg);
                        }
                    }
                };
                // The URI is preferred; the path is used only when there is no URI and the path is
                // non-empty.
                if (info.uri != null) {
                    fileUploader.uploadResourceFile(folder, info.uri, info.getName(), false, null, cb);
                } else if (!TextUtils.isEmpty(info.path)) {
                    fileUploader.uploadResourceFile(folder, info.path, info.getName(), false, null, cb);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideKeyboard();
                    view.showErrorDialog(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * An invalid file reports 404 "invalid file" only through the callback, if given, and leaves
     * pendingUploads unchanged. Otherwise the upload waits for the same-name check.
     */
    private void uploadFileInfo(Folder parent, FileInfo info, Callback<Document2> callback) {
        Log.d(TAG, "uploadFile(), file={}", info);

        if (!FileLimits.isValidFile(info)) {
            Log.w(TAG, "uploadFile: invalid path");
            if (callback != null) {
                callback.onError(404, "invalid file");
            }
            return;
        }
        final FileInfo fileInfo = info;

        confirmOverwrite(parent, info.getName(), new Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean keep) {
                if (!keep) {
                    pendingUploads--;
                    if (pendingUploads <= 0) {
                        if (view != null) {
                            view.hideKeyboard();
                        }
                    }
                    return; // Canceled by user
                }

                if (fileUploader == null) {
                    return;
                }

                // The URI is preferred over the path. A file with neither is counted as finished
                // without uploading.
                if (fileInfo.getUri() != null) {
                    fileUploader.uploadResourceFile(parent, info.getUri(), info.getName(), false, null, new Callback<Document2>() {
                        @Override
                        public void onCompleted(Document2 fileItem) {
                            Log.d(TAG, "uploadResourceFile onCompleted");
                            pendingUploads--;
                            if (pendingUploads <= 0) {
                                if (view != null) {
                                    view.hideKeyboard();
                                }
                            }

                            if (callback != null) {
                                callback.onCompleted(fileItem);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                            pendingUploads--;
                            if (pendingUploads <= 0) {
                                if (view != null) {
                                    view.hideKeyboard();
                                }
                            }
                            if (view != null) {
                                view.showErrorDialog(errorCode, errorMsg);
                            }
                            if (callback != null) {
                                callback.onError(errorCode, errorMsg);
                            }
                        }
                    });
                } else {
                    if (!TextUtils.isEmpty(info.getPath())) {
                        fileUploader.uploadResourceFile(parent, info.getPath(), info.getName(), false, null, new Callback<Document2>() {
                            @Override
                            public void onCompleted(Document2 fileItem) {
                                Log.d(TAG, "uploadResourceFile onCompleted");
                                pendingUploads--;
                                if (pendingUploads <= 0) {
                                    if (view != null) {
                                        view.hideKeyboard();
                                    }
                                }
                                if (callback != null) {
                                    callback.onCompleted(fileItem);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                                pendingUploads--;
                                if (pendingUploads <= 0) {
                                    if (view != null) {
                                        view.hideKeyboard();
                                    }
                                }
                                if (view != null) {
                                    view.showErrorDialog(errorCode, errorMsg);
                                }
                                if (callback != null) {
                                    callback.onError(errorCode, errorMsg);
                                }
                            }
                        });
                    } else {
                        pendingUploads--;
                        if (pendingUploads <= 0) {
                            if (view != null) {
                                view.hideKeyboard();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                pendingUploads--;
                if (pendingUploads <= 0) {
                    if (view != null) {
                        view.hideKeyboard();
                    }
                }
                if (view != null) {
                    view.showErrorDialog(errorCode, errorMsg);
                }
            }
        });
    }

    // Looks up a file with the given name in the folder; completes with null when none exists.
    private void findExistingFile(Folder folder, final String fileName, final Callback<BinderFile> callback) {
        // After cleanup the repository is gone, and the lookup reports no existing file.
        if (subFileManager == null) {
            callback.onCompleted(null);
            return;
        }

        subFileManager.subscribeFiles(folder, new Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                BinderFile existing = null;
                if (files != null) {
                    // Matching is exact and case-sensitive. The loop does not stop at a match, so
                    // with several same-named files the last one in the list is returned.
                    for (BinderFile file : files) {
                        if (fileName.equals(file.getName())) {
                            existing = file;
                        }
                    }
                }
                callback.onCompleted(existing);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMsg);
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Completes true when no same-named file exists. Otherwise a prompt decides: keep completes
     * true so that both files remain, replace deletes the existing file and completes true, or
     * reports the delete error, and cancel completes false. A failed lookup is passed on as an
     * error.
     */
    private void confirmOverwrite(final Folder folder, final String fileName, final Callback<Boolean> callback) {
        findExistingFile(folder, fileName, new Callback<BinderFile>() {
            @Override
            public void onCompleted(final BinderFile object) {
                if (object == null) {
                    callback.onCompleted(true);
                    return;
                }

                final ConfirmCallback confirmCallback = new ConfirmCallback() {
                    @Override
                    public void onKeep() {
                        callback.onCompleted(true);
                    }

                    @Override
                    public void onReplace() {
                        subFileManager.deleteFiles(Arrays.asList(object), new Callback<Void>() {
                            @Override
                            public void onCompleted(Void object) {
                                callback.onCompleted(true);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                callback.onError(errorCode, errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        callback.onCompleted(false);
                    }
                };

                // Ask user if they want to skip/replace/keep both

                if (view != null) {
                    // The dialog receives the callback's toString() as its key, and resolveFileConflict
                    // looks the answer up by that same string. With no view attached nothing is
                    // registered or shown, so callback is never completed and the upload never
                    // starts.
                    pendingCallbacks.put(confirmCallback.toString(), confirmCallback);
                    // Recorded so that cleanup can remove exactly this instance's open prompts
                    // from the shared map.
                    ownCallbackKeys.add(confirmCallback.toString());
                    view.showAlert(fileName, confirmCallback.toString());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }
}
