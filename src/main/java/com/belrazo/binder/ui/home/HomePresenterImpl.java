/*
 * Drives the home screen: it turns HomeView actions into calls on the session, binder repository,
 * loaders and meet services, and turns their asynchronous results back into view calls. attachView
 * registers it with two event buses, the session and the SDK sync listener, and detachView undoes
 * those and nulls the view, which is why most callbacks check mView before touching it. initialize
 * must run before the methods that call mBinderHelper, and cleanup releases that helper and the
 * room loader. It also tracks pending waiting-room entries for the user's personal meet room in
 * mRoomUsers, denying those older than ten minutes by timer, by sync sweep or on load. Bus events
 * with numeric codes route invitations, tokens and file imports into the matching private flows.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.config.SdkService;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.core.BinderHandle;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.support.WaitingRoomStatus;
import com.belrazo.binder.support.AnonymousBinderApi;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ChatApi;
import com.belrazo.binder.account.CategoryManager;
import com.belrazo.binder.account.KeyValueEntity;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.CategoryVo;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.ResultCallback;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Acts as presenter for HomeView, as a Session.Listener for upgrade, user and meet-room callbacks,
 * and as an SdkService.SyncListener so that coming online triggers the waiting-room sweep.
 */
public class HomePresenterImpl
        implements com.belrazo.binder.ui.home.HomePresenter,
        Session.Listener,
        SdkService.SyncListener {
    static final String LOG_TAG = "HomePresenterImpl";
    /**
     * Set by attachView and cleared by detachView. Results from the services arrive later and may
     * land after detach, so callbacks test it for null rather than assume it is still attached.
     */
    HomeView mView;
    /**
     * Created in initialize and released and nulled in cleanup. Several methods call it without a
     * null check, so initialize must come first and nothing should run after cleanup until
     * initialize runs again.
     */
    private MemberService mBinderHelper;

    /**
     * Returns early, with progress already shown, until onReady has stored mMeetRoom. After that
     * there are three paths: join the personal room's meet by its session key if one is running,
     * leave some other running meet and only then start a new session, or start a new session
     * straight away.
     */
    @Override
    public void startPersonalMeet(String meetTopic) {
        if (mView != null)
            mView.showProgress();
        if (mMeetRoom == null)
            return;
        // Join meet
        UserBoard userBoard = AppSession.getInstance().getPersonalRoom();
        if (userBoard.isMeetInProgress()) {
            // Success is signalled through onSessionKey, which hides progress and opens the call
            // screen. State changes are ignored, and a failed join only hides progress.
            MeetManager.getInstance().joinMeetByKey(userBoard.getMeetSessionKey(), new MeetManager.MeetStateCallback() {
                @Override
                public void onStateChanged(MeetManager.JoinState state) {

                }

                @Override
                public void onSessionKey(String s) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showCall(null);
                    }

                }

                @Override
                public void onJoinFailed(int i, String s) {
                    if (mView != null)
                        mView.hideProgress();
                }
            }, null);
        } else {
            // This is the static check for any meet in progress, not the personal room's (that
            // case was handled above). joinMeeting runs only from onCompleted, so a failed leave
            // starts nothing and leaves the progress indicator as it was.
            if (MeetManager.isMeetInProgress()) {
                MeetManager.getInstance().leaveMeetGracefully(new ResultCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        joinMeeting(meetTopic);
                    }

                    @Override
                    public void onFailed(MeetError error) {

                    }
                });
            } else
                joinMeeting(meetTopic);

        }
    }
    /**
     * Starts a fresh meet session with the given topic. On start the call screen is shown and
     * progress hidden, and on failure only progress is hidden.
     */
    private void joinMeeting(String meetTopic) {
        MeetManager.getInstance().startMeetSession(meetTopic, null, null, true, new MeetManager.SessionCallback() {
            @Override
            public void onStarted(String s) {
                if (mView != null) {
                    mView.showCall(null);
                    mView.hideProgress();
                }

            }

            @Override
            public void onStartFailed(int i, String s) {
                if (mView != null)
                    mView.hideProgress();
            }
        });
    }


    /**
     * Reached from bus code 175. The token resolves to a map read under the keys "group_user_id"
     * and "group_id", and a lookup error is dropped without telling the view.
     */
    private void queryGroupByToken(String token) {
        AnonymousBinderApi.queryAnonymousGroupByToken(token, new Callback<Map<String, String>>() {
            @Override
            public void onCompleted(Map<String, String> golangResult) {
                String group_user_id = golangResult.get("group_user_id");
                String group_id = golangResult.get("group_id");
                // The group id and group user id build the UserInfo that is compared with the
                // current user and, on a match, handed to joinContactOrg.
                UserInfo userInfo = new UserInfo(group_id, group_user_id);
                // The current user id is compared with the UserInfo built from the token. A
                // mismatch shows the account error, and a match joins the contact's org.
                if (!AppSession.getInstance().getCurrentUser().getUserId().equals(userInfo.getUserId())) {
                    if (mView != null) {
                        mView.showAccountError(null);
                    }
                } else {
                    if (mView != null)
                        mView.joinContactOrg(userInfo);
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    /**
     * Reached from bus code 176. The three bundle keys may be absent and then pass null on. The
     * progress shown here stays up through importPagesToBinder, which hides it when that chain
     * ends, so only the load error hides it here.
     */
    private void queryBinderForFile(Bundle bundle) {
        if (bundle == null || mView == null)
            return;
        mView.showProgress();
        final String binderId = bundle.getString("key_binder_id");
        final String fileSequence = bundle.getString("key_file_sequence");
        final String clientId = bundle.getString("key_client_id");

        SessionUtils.loadBinderByUrl(binderId, new Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard binder) {
                if (mView != null) {
                    // The file sequence becomes importPagesToBinder's start time and the client id
                    // its file id.
                    importPagesToBinder(binder, fileSequence, clientId);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "querytBinder errorCode {} message {}", errorCode, message);
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }


    // accept invitation
    @Override
    public void acceptInvitation(final UserBoard binder) {
        if (mView != null) {
            mView.showProgress();
        }

        // force to join binder
        mBinderHelper.acceptBinder(binder, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

                if (binder != null && !binder.isDeleted()) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showBinder(binder);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "acceptBinder errorCode {} message {}", errorCode, message);
                if (mView != null)
                    mView.hideProgress();
            }
        });
    }

    @Override
    public void detachView() {
        // Reverses attachView's registrations and clears the sticky CallEvent, so a later attach
        // does not replay an old incoming call through onCallEvent.
        AppSession.getInstance().removeListener(this);
        EventBusHolder.getBus().unregister(this);
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeStickyEvent(CallManager.CallEvent.class);
        SdkProvider.getInstance().removeSyncListener(this);
        // Nulling the view last turns every pending callback's view update into a no-op.
        mView = null;
    }

    @Override
    public void initialize(Void aVoid) {
        // The only place mBinderHelper is created, so cleanup followed by use without initialize
        // leaves it null.
        mBinderHelper = new BinderRepositoryImpl();
    }

    @Override
    public void attachView(HomeView homeView) {
        // homeView must be non-null, since showMyAvatar below calls it without a check.
        mView = homeView;
        EventBusHolder.getBus().register(this);
        // Registering with the default EventBus delivers any sticky CallEvent to onCallEvent at
        // once, so an incoming call posted before attach still reaches the view.
        EventBus.getDefault().register(this);
        AppSession.getInstance().addListener(this);
        // Upgrade progress is shown for the NONE and UPGRADE_COMPLETED states, and the later
        // onUpgrading and onUpgradeCompleted callbacks show and hide it again.
        if (AppSession.getInstance().getUpgradeState() == Session.UpgradeState.NONE
                || AppSession.getInstance().getUpgradeState() == Session.UpgradeState.UPGRADE_COMPLETED) {

            if (mView != null) {
                mView.showUpgradeProgress();
            }
        }
        mView.showMyAvatar(AppSession.getInstance().getCurrentUser());
        // Makes onSync receive sync state changes. detachView removes it again.
        SdkProvider.getInstance().setSyncListener(this);
    }

    @Override
    public void logout(final Intent intent) {
        // A view is required here, unlike in the other actions, which just skip the view when it
        // is gone.
        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }
        mView.showProgress();
        Session session = AppSession.getInstance();
        if (session != null) {
            // On success the view is told first and the session is released after, the same order
            // as bus code 170. A logout error only hides progress.
            session.logout(new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.onLoggedOut(intent);
                    }
                    AppSession.getInstance().release();
                }

                @Override
                public void onError(int i, String s) {
                    if (mView != null)
                        mView.hideProgress();
                }
            });
        }
    }
    /**
     * Does nothing without invitees or a helper. Otherwise it creates the private chat directly
     * and opens it.
     */
    private void inviteUsers(InviteesVO inviteesVO, boolean filesOnly) {
        if (inviteesVO == null) {
            return;
        }

        if (mBinderHelper == null) {
            return;
        }

        if (mView != null) {
            mView.showProgress();
        }
        // create private chat directly
        mBinderHelper.startConversation(inviteesVO, filesOnly, new Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard binder) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.openPrivateChat(binder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (mView != null)
                    mView.hideProgress();
            }
        });
    }
    /**
     * Uses a throwaway BinderLoader that acts on only two callbacks: onStateChanged shows the
     * binder with the caller's bundle, and onWarning just hides progress. Both release the loader,
     * and every other callback is a no-op.
     */
    @Override
    public void openBinderByUrl(String url, final Bundle bundle) {
        if (mView != null) {
            mView.showProgress();
        }
        final BinderApi loader = new BinderLoader();
        loader.setListener(new BinderApi.BinderListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onPagesChanged(List<BoardUser> pages) {

            }

            @Override
            public void onPagesLoaded(List<BoardUser> pages) {

            }

            @Override
            public void onStateChanged(boolean b) {
                if (mView != null) {
                    mView.hideProgress();
                }
                // The binder is read from the loader's session before cleanup, because cleanup
                // releases that loader.
                UserBoard binder = loader.getSession().getBinder();
                if (mView != null) {
                    mView.showBinderWithState(binder, bundle);
                }
                loader.cleanup();
            }

            @Override
            public void onItemAdded(BinderApi.ItemInfo itemInfo) {

            }

            @Override
            public void onWarning(int i, String s) {
                if (mView != null) {
                    mView.hideProgress();
                }
                loader.cleanup();
            }

            @Override
            public void onSyncStarted() {

            }

            @Override
            public void onSyncFinished() {

            }

            @Override
            public void onPageUpdated(BoardUser page, long pageNo) {

            }

            @Override
            public void onError2(int code, String message) {

            }

            @Override
            public void onBoardsLoaded(List<BoardUser> boards) {

            }

            @Override
            public void onCompleted2() {

            }
        });
        // The listener is already in place, so the state callback set off by this fetch has a
        // target.
        loader.fetchBinderMeta(url, null);
    }

    @Override
    public void createBinder(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return;

        String topic = savedInstanceState.getString("topic_for_create_binder");
        boolean isPublicConversation = savedInstanceState.getBoolean("is_public_conversation");
        if (TextUtils.isEmpty(topic)) {
            // no topic to create binder
            Log.e(LOG_TAG, "Topic is empty when create binder.");
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }
        boolean team_members_only = savedInstanceState.getBoolean("org_member_only");
        // A public conversation overrides the org-only flag. For example, org_member_only true
        // with is_public_conversation true creates the binder with team_members_only false.
        if (isPublicConversation) {
            team_members_only = false;
        }
        mBinderHelper.createBinder(topic, team_members_only, new Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard binder) {
                if (mView != null) {
                    mView.hideProgress();
                }
                InviteesVO inviteesVO = null;
                if (isPublicConversation) {
                    // For a public conversation the invitees are the current user, by email or by
                    // user id when the email is empty, plus that user's org as the one team id.
                    inviteesVO = new InviteesVO();
                    OrgUser currentUser = AppSession.getInstance().getCurrentUser();
                    if (TextUtils.isEmpty(currentUser.getEmail())) {
                        inviteesVO.setUserIds(Collections.singletonList(currentUser.getUserId()));
                    } else {
                        inviteesVO.setEmails(Collections.singletonList(currentUser.getEmail()));
                    }
                    inviteesVO.setTeamIds(Collections.singletonList(currentUser.getOrgId()));
                } else if (savedInstanceState.containsKey("invitee_vo")) {
                    // Only consulted when the conversation is not public, so a public request
                    // ignores any invitee_vo in the bundle.
                    inviteesVO = savedInstanceState.getParcelable("invitee_vo");
                }
                if (inviteesVO != null) {
                    addInviteesToBinder(binder, inviteesVO);
                }

                if (savedInstanceState.containsKey("cover_path_create_binder")) {
                    String coverPath = savedInstanceState.getString("cover_path_create_binder");
                    String coverTitle = savedInstanceState.getString("binder_cover_image");
                    // importCoverImage returns on an empty path, so the key being present with an
                    // empty value does nothing.
                    importCoverImage(binder, coverPath, coverTitle);
                }

                if (savedInstanceState.containsKey("UserCategoryVO")) {
                    // Parcels.unwrap turns the parceled CategoryVo back into an object, and its
                    // entity form is what gets assigned.
                    CategoryVo category = Parcels.unwrap(savedInstanceState.getParcelable("UserCategoryVO"));
                    addBinderMember(binder, category.toEntity());
                }

                // Add team stream
                if (isPublicConversation) {
                    // Fired with a null callback, like the invitee and category steps before it.
                    // None of them is awaited or reported, and showBinder below runs regardless of
                    // their outcome.
                    mBinderHelper.setNotificationLevel(binder, 20, null);
                }

                if (mView != null) {
                    mView.showBinder(binder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                // Every create error code goes through the usage-limit handler before progress is
                // hidden.
                UsageLimits.handleBoardLimitError(errorCode);

                if (mView != null) {
                    mView.hideProgress();
                }

            }
        });
    }
    @Override
    public void startPrivateChat(Intent intent) {
        Bundle bundle = intent.getExtras();
        final InviteesVO inviteesVO = bundle.getParcelable(InviteesVO.TAG);
        final boolean createBinderDirectly = bundle.getBoolean("key_start_conversation_directly", false);

        Session session = AppSession.getInstance();
        String account = session.getCurrentUser().getEmail();
        String userId = session.getCurrentUser().getUserId();
        List<String> emails = inviteesVO.getEmails();
        // Emails are used whenever the email list is non-empty. Otherwise the user id list is
        // walked directly, so it must be non-null in that case.
        if (emails != null && !emails.isEmpty()) {
            boolean found = false;
            for (String email : emails) {
                if (email.equals(account)) {
                    found = true;
                    break;
                }
            }
            // Example: emails [a@x] while the account is b@x becomes [a@x, b@x] and passes the
            // size test. Emails [b@x] already contain the account, stay at size 1 and return.
            if (!found) {
                // add the current user
                emails.add(account);
            }

            // must have more one user for private chat
            if (emails.size() <= 1) {
                Log.e(LOG_TAG, "Error startPrivateChat emails is less than one");
                return;
            }
        } else {
            List<String> userIds = inviteesVO.getUserIds();
            boolean found = false;
            for (String id : userIds) {
                if (id.equals(userId)) {
                    found = true;
                    break;
                }
            }
            // Same rule by id: [u1] for current user u2 becomes [u1, u2], while [u2] alone stays
            // at size 1 and the method returns.
            if (!found) {
                userIds.add(userId);
            }

            // must have more one user for private chat
            if (userIds.size() <= 1) {
                Log.e(LOG_TAG, "Error startPrivateChat user ids is less than one");
                return;
            }
        }

        // check exists first
        mBinderHelper.retrieveConversations(inviteesVO, new Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> binders) {
                if (mView != null) {
                    mView.hideProgress();
                }
                if (binders == null || binders.isEmpty()) {
                    // not exists
                    inviteUsers(inviteesVO, createBinderDirectly);
                } else {
                    // already exists
                    if (mView != null) {
                        // When several conversations match, the first in the returned list is
                        // opened.
                        mView.openPrivateChat(binders.get(0));
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }

    /**
     * Add the invitees to the binder
     */
    private void addInviteesToBinder(UserBoard binder, InviteesVO inviteesVO) {
        // Needs the helper, a binder and invitees. The invite is sent with a null callback, so its
        // failure is never seen here.
        if (mBinderHelper == null || binder == null || inviteesVO == null)
            return;

        mBinderHelper.inviteMembers(binder, inviteesVO, 200, null, false, false, null);
    }

    /**
     * Import the cover image into the binder
     */
    private void importCoverImage(UserBoard binder, final String coverPath, final String coverTitle) {
        if (TextUtils.isEmpty(coverPath) || binder == null)
            return;

        final BinderApi loader = new BinderLoader();
        loader.setListener(new BinderApi.BinderListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onPagesLoaded(List<BoardUser> pages) {

            }

            @Override
            public void onPagesChanged(List<BoardUser> pages) {

            }

            @Override
            public void onStateChanged(boolean opened) {
                loader.renameBinder(coverPath, coverTitle, new Callback<Void>() {
                    @Override
                    public void onError(int errorCode, String message) {

                        // release the binder loader
                        loader.cleanup();
                    }

                    @Override
                    public void onCompleted(Void aVoid) {
                        // release the binder loader
                        loader.cleanup();
                    }
                });
            }

            @Override
            public void onItemAdded(BinderApi.ItemInfo itemInfo) {

            }

            @Override
            public void onWarning(int i, String s) {
                loader.cleanup();
            }

            @Override
            public void onSyncStarted() {

            }

            @Override
            public void onSyncFinished() {

            }

            @Override
            public void onPageUpdated(BoardUser page, long pageNo) {

            }

            @Override
            public void onError2(int code, String message) {

            }

            @Override
            public void onBoardsLoaded(List<BoardUser> boards) {

            }

            @Override
            public void onCompleted2() {

            }
        });

        // open it
        loader.openBinder(binder, null);
    }

    /**
     * Add category as the member of binder
     */
    private void addBinderMember(UserBoard binder, TeamCategory category) {
        // Assigns the binder to the category through a fresh CategoryManager with no chat
        // listener. The manager is released after either outcome, and the view is never told.
        if (binder == null || category == null) {
            return;
        }

        final ChatApi chat = new CategoryManager();
        chat.setListener((ChatApi.ChatListener) null);
        chat.assignToCategory(binder, category, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (chat != null)
                    chat.cleanup();
            }

            @Override
            public void onError(int i, String s) {
                if (chat != null)
                    chat.cleanup();
            }
        });
    }
    /**
     * Turns a numeric string into a long for the sequence and start-time arguments. "12345" gives
     * 12345, while null, "" or "12a" (whose NumberFormatException is caught and printed) all give
     * 0.
     */
    final long parseLongSafe(String time) {
        if (!TextUtils.isEmpty(time)) {
            try {
                return Long.parseLong(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void declineInvitation(UserBoard binder) {
        if (binder == null) {
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }
        mBinderHelper.declineBinder(binder, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }

    @Override
    public void joinBinderAndImportFiles(final String files, final UserBoard binder, final String fromId,
                                     final String sequence, final String extra) {
        if (mView != null) {
            mView.showProgress();
        }
        // force to join binder
        mBinderHelper.acceptBinder(binder, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // binder is dereferenced here without a check, so callers must pass a non-null
                // binder.
                AnonymousBinderApi.copyAllFilesTo(files, binder.getBoardId(), fromId, parseLongSafe(sequence),
                        extra, new Callback<String>() {
                            @Override
                            public void onCompleted(String result) {
                                if (mView != null) {
                                    importPagesToBinder(binder, sequence, result);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                if (mView != null) {
                                    mView.hideProgress();
                                    // Every copy error hides progress. Error code 406 also passes
                                    // the message to showDocumentUnavailable.
                                    if (errorCode == 406) {
                                        mView.showDocumentUnavailable(message);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "acceptBinder errorCode {} message {}", errorCode, message);
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }

    @Override
    public void importFiles(String files, final UserBoard binder, String fromId, final String sequence, String extra) {
        if (files != null && binder != null) {
            if (mView != null) {
                mView.showProgress();
            }
            AnonymousBinderApi.copyAllFilesTo(files, binder.getBoardId(), fromId, parseLongSafe(sequence), extra,
                    new Callback<String>() {
                        @Override
                        public void onCompleted(String result) {
                            if (mView != null) {
                                importPagesToBinder(binder, sequence, result);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            if (mView != null) {
                                mView.hideProgress();
                                if (errorCode == 406) {
                                    mView.showDocumentUnavailable(message);
                                }
                            }
                        }
                    });
            return;
        }
        Log.e(LOG_TAG, "Error, files or binder is null when import pages from binder.");
    }

    /**
     * Handles only invitees given by user id. A null or empty id list does nothing. The same
     * self-inclusion and minimum-size rule as startPrivateChat applies.
     */
    @Override
    public void startPrivateChatWithFiles(Intent intent, final String files, final String fromId, final String sequence,
                                  final String extra) {
        InviteesVO inviteesVO = intent.getExtras().getParcelable(InviteesVO.TAG);
        String userId = AppSession.getInstance().getCurrentUser().getUserId();
        // This list gains the current user if absent, exactly as in startPrivateChat, and a null
        // or empty list falls through and ends the method.
        List<String> userIds = inviteesVO.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            boolean found = false;
            for (String id : userIds) {
                if (id.equals(userId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                userIds.add(userId);
            }

            // must have more one user for private chat
            if (userIds.size() <= 1) {
                Log.e(LOG_TAG, "Error startPrivateChat emails is less than one");
                return;
            }
            // With null files nothing is created and no progress is shown, even though the id list
            // may already have gained the current user.
            if (inviteesVO != null && mBinderHelper != null && files != null) {
                if (mView != null) {
                    mView.showProgress();
                }
                // Creates the conversation, copies the files into it, then opens the copied
                // document. The copy result is used as the file id, as in importFiles.
                mBinderHelper.startConversation(inviteesVO, new Callback<UserBoard>() {
                    @Override
                    public void onCompleted(final UserBoard binder) {
                        AnonymousBinderApi.copyAllFilesTo(files, binder.getBoardId(), fromId,
                                parseLongSafe(sequence), extra, new Callback<String>() {
                                    @Override
                                    public void onCompleted(String result) {
                                        if (mView != null) {
                                            importPagesToBinder(binder, sequence, result);
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        if (mView != null) {
                                            mView.hideProgress();
                                            if (errorCode == 406) {
                                                mView.showDocumentUnavailable(message);
                                            }
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (mView != null) {
                            mView.hideProgress();
                        }
                    }
                });
            }
            return;
        }
    }


    /**
     * Stored by onReady once the personal meet room subscription returns a Board.
     * startPersonalMeet refuses to run while it is null.
     */
    private Board mMeetRoom;
    @Override
    public void openBinder(UserBoard binder, final String fileId, final String startTime, final String coverName) {
        // force to join binder
        mBinderHelper.acceptBinder(binder, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

                if (binder != null && !binder.isDeleted() && mView != null) {
                    // import page

                    importPagesToBinder(binder, startTime, coverName);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "acceptBinder errorCode {} message {}", errorCode, message);

                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }

    /**
     * Opens the binder in its own loader, then queries the anonymous file by the board id, the
     * parsed start time and the file id. A non-null result hides progress and opens the document.
     * Every path releases the loader. A null file result hides nothing, while both error paths
     * hide progress.
     */
    final void importPagesToBinder(final UserBoard binder, final String startTime, final String fileId) {
        final BinderLoader loader = new BinderLoader();
        loader.openBinder(binder, new Callback<BinderHandle>() {
            @Override
            public void onCompleted(BinderHandle binderHandle) {
                // The Board handed to openBoardDocument carries only the board id copied from the
                // UserBoard.
                final Board newBinderObject = new Board();
                newBinderObject.setBoardId(binder.getBoardId());

                AnonymousBinderApi.queryAnonymousFile(newBinderObject.getBoardId(), parseLongSafe(startTime), fileId,
                        new Callback<Document2>() {
                            @Override
                            public void onCompleted(Document2 fileObject) {
                                if (fileObject != null && mView != null) {
                                    mView.hideProgress();
                                    mView.openBoardDocument(newBinderObject, fileObject);
                                }
                                // release the binder loader
                                if (loader != null) {
                                    loader.cleanup();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                if (mView != null) {
                                    mView.hideProgress();
                                }
                                if (loader != null) {
                                    loader.cleanup();
                                }
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "errorCode=" + errorCode + " ,message=" + message);
                if (mView != null) {
                    mView.hideProgress();
                }

                if (loader != null) {
                    loader.cleanup();
                }
            }
        });
    }

    /**
     * Decodes an invitation token to an email and a board id, then loads the board when the email
     * matches the current user. A null board triggers a retry of the whole method, re-decoding the
     * token, after 1000 ms. The retries share mRetryCount with queryBinderWithRetry.
     */
    final void queryBinder(final String token) {
        if (mView != null) {
            mView.showProgress();
        }
        AnonymousBinderApi.decodeInvitationToken(token, new Callback<Map<String, String>>() {
            @Override
            public void onCompleted(Map<String, String> golangResult) {
                String email = golangResult.get("email");
                final String boardId = golangResult.get("boardid");
                // The binder is loaded only when the email in the token matches the current user.
                // Any other user gets the account error.
                if (AppSession.getInstance().getCurrentUser().getEmail().equals(email)) {


                    SessionUtils.loadBinderByUrl(boardId, new Callback<UserBoard>() {
                        @Override
                        public void onCompleted(UserBoard binder) {
                            // Trace: nulls one to five raise the count to 1 through 5 and each
                            // schedules a retry. The sixth null makes it 6, resets it to 0 and
                            // shows the invitation with the null binder. That is five retries, six
                            // attempts in all.
                            if (binder == null) {
                                mRetryCount++;
                                if (mRetryCount <= 5) {
                                    // The no-argument Handler binds to the looper of the thread
                                    // delivering this callback, so that thread must have one.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            queryBinder(token);
                                        }
                                    }, 1000);
                                } else {
                                    mRetryCount = 0;
                                    if (mView != null) {
                                        mView.hideProgress();
                                        mView.showInvitation(binder);
                                    }
                                }
                                return;
                            }
                            if (mView != null) {
                                // The count is reset here only when a view is still attached. The
                                // error path below resets it unconditionally.
                                mRetryCount = 0;
                                mView.hideProgress();
                                mView.showInvitation(binder);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(LOG_TAG, "querytBinder errorCode {} message {}", errorCode, message);
                            mRetryCount = 0;
                            if (mView != null)
                                mView.hideProgress();
                        }
                    });
                } else {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showAccountError(null);

                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Failing to decode the token is treated like a mismatched account.
                if (mView != null) {
                    mView.hideProgress();
                    mView.showAccountError(null);

                }
            }
        });
    }


    /**
     * Shared retry counter for queryBinderWithRetry and queryBinder. It is reset on each success,
     * on giving up, and on a load error.
     */
    int mRetryCount = 0;

    /**
     * Reached from bus code 174. Error 404 shows the invalid-token message at once. Any other
     * error retries every 1000 ms, up to five times, before showing the same message. Success
     * resets the counter so that queryBinder starts its own five retries from zero.
     */
    final void queryBinderWithRetry(final String token) {
        AnonymousBinderApi.queryInviteInfoByToken(token, 2, new Callback<Object>() {
            @Override
            public void onCompleted(Object result) {
                mRetryCount = 0;
                queryBinder(token);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(LOG_TAG, "errorCode==" + errorCode + "  ,message==" + message);
                if (errorCode == 404) {
                    if (mView != null)
                        mView.showInvalidToken();
                } else {
                    mRetryCount++;
                    if (mRetryCount <= 5) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryBinderWithRetry(token);
                            }
                        }, 1000);
                    } else {
                        mRetryCount = 0;
                        if (mView != null)
                            mView.showInvalidToken();
                    }
                }

            }
        });
    }

    /**
     * At most one Timer is live, because resetRoomTimer cancels the previous one before creating
     * the next.
     */
    private Timer mTimer;
    private RoomUsersTimeoutTask mTimerTask;
    /**
     * Fires on the java.util.Timer thread and posts its work to the main thread, where the roster
     * callbacks change the list. It denies everything still pending, clears the list, then shows
     * the now-empty list.
     */
    class RoomUsersTimeoutTask extends TimerTask {
        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The size test stops the timeout from redrawing an already empty list.
                    if (mRoomUsers.size() > 0) {
                        // The entries are denied and then cleared here directly, without waiting
                        // for the roster callbacks to report the status change.
                        denyWaitingUsers(mRoomUsers);
                        mRoomUsers.clear();
                        if (mView != null)
                            mView.showWaitingUsers(mRoomUsers);
                    }
                }
            });
        }
    }

    /**
     * Cancel and purge discard the pending task, so the ten minutes restart from the latest call.
     * Example: one user knocks at minute 0 and another at minute 4, so the task fires at minute 14
     * and denies both. A user who joined at minute 0 therefore waits fourteen minutes, not ten.
     */
    private void resetRoomTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimerTask = new RoomUsersTimeoutTask();
        // pending room users are denied after 10 minutes
        mTimer.schedule(mTimerTask, 600000L); //执行任务
    }


    /**
     * Fetches version.txt under the given domain. OkHttp runs these callbacks on a background
     * thread, so the view is told on the main thread. Only a 200 reply is parsed, and a missing
     * field is passed on as an empty string by optString.
     */
    @Override
    public void checkForUpdate(String domain) {
        // domain must include the scheme, since Request.Builder.url throws
        // IllegalArgumentException for a string OkHttp cannot parse as an HTTP URL.
        String url = domain + "/client/android/version.txt";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only printed, and the view is never told that the check
                // failed.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    try {
                        // The body is read and parsed on OkHttp's thread, and only the ready
                        // values cross to the main thread. Non-200 replies are ignored.
                        final JSONObject json = new JSONObject(response.body().string());
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mView != null) {
                                    mView.showNewVersion(json.optString("version"), json.optString("name"));
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onUpgradeCompleted() {
        if (mView != null)
            mView.hideUpgradeProgress();
    }

    @Override
    public void onUpgrading() {
        if (mView != null) {
            mView.showUpgradeProgress();
        }
    }

    @Override
    public void onSync(SdkService.SyncState state, int type) {
        // Only the ONLINE state acts, sweeping entries that reached the ten-minute limit. Any
        // other state or type is ignored.
        if (state == SdkService.SyncState.ONLINE) {
            removeTimedOutUsers();
        }
    }

    /**
     * The meet room stored here is required by startPersonalMeet, which returns early while it is null.
     */
    @Override
    public void onReady() {
        UserBoard userBoard = AppSession.getInstance().getPersonalRoom();
        if (userBoard != null) {
            // Subscribes by the personal room's meet session key. A null board is ignored, and an
            // error is only logged, so mMeetRoom stays unset.
            AppSession.getInstance().subscribeMeetRoom(userBoard.getMeetSessionKey(),
                    new Callback<Board>() {
                        @Override
                        public void onCompleted(Board board) {
                            if (board != null) {
                                mMeetRoom = board;
                                subscribeMeetRoomUsers(board);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(LOG_TAG, "onError subscribeMeetRoom with: errorCode = {}, message = {}", errorCode, message);
                        }
                    });
        }
    }

    @Override
    public void onMeetRoomUpdated(Board personalRoom) {
        if (personalRoom == null)
            return;
        subscribeMeetRoomUsers(personalRoom);
    }

    /**
     * The loader for the currently subscribed meet room. denyWaitingUsers needs it, and
     * subscribeMeetRoomUsers and cleanup release it.
     */
    private BinderLoader mRoomUserManager;
    /**
     * The pending waiting-room entries that the view shows. It is filled by loadRoomUsers and
     * onItemsAdded and pruned by removals, non-pending updates, the timer task and
     * removeTimedOutUsers.
     */
    List<Roster> mRoomUsers = new ArrayList<>();

    @Override
    public void denyWaitingUsers(List<Roster> users) {
        if (mRoomUserManager == null) {
            return;
        }
        for (Roster user : users) {
            mRoomUserManager.setRosterStatus(user, WaitingRoomStatus.denied, new Callback<Void>() {
                @Override
                public void onCompleted(Void aBoolean) {
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void showEmptyState() {
        // onSubscribeEvent has no case for code 200, so if it gets this event the switch falls to
        // default.
        BusEvent event = new BusEvent(200);
        //发送事件
        EventBusHolder.getBus().post(event);
    }

    /**
     * Denies every pending waiting-room entry that is 600000 ms (10 minutes) old or older by the
     * local clock. For example, an entry created at 1,000,000 ms is due from 1,600,000 ms on,
     * because the test is >=. Due entries are removed through the iterator, so the list is not
     * changed under the loop. They are gathered into a separate list so that denyWaitingUsers works on
     * its own copy.
     */
    public void removeTimedOutUsers() {
        if (mRoomUsers.size() > 0) {
            Iterator<Roster> it = mRoomUsers.iterator();
            List<Roster> dels = new ArrayList<>();
            while (it.hasNext()) {
                Roster user = it.next();
                // The sweep measures age with the local clock, while loadRoomUsers uses the
                // approximate server time and a strict > test.
                long endTime = System.currentTimeMillis() - user.getCreatedTime();
                if (endTime >= 600000L) {
                    dels.add(user);
                    it.remove();
                }
            }
            denyWaitingUsers(dels);
        }

    }

    /**
     * Session.Listener callbacks this presenter does not act on.
     */
    @Override
    public void onEmailVerified() {
    }

    @Override
    public void onOrgChanged() {
    }

    @Override
    public void onOrgUpToDate() {

    }

    @Override
    public void onTagUpdated(KeyValueEntity entity) {
    }

    @Override
    public void onLocalUserUpdated() {
        if (mView != null) {
            mView.showMyAvatar(AppSession.getInstance().getCurrentUser());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallManager.CallEvent callEvent) {
        if (callEvent.getType() == CallManager.CallEventType.INCOMING) {
            Log.i(LOG_TAG, "onCallsReceived");
            if (mView != null)
                mView.onIncomingCall(callEvent.getCall());
        }
    }

    @Override
    public void cleanup() {
        if (mBinderHelper != null) {
            mBinderHelper.cleanup();
            mBinderHelper = null;
        }

        if (mRoomUserManager != null) {
            mRoomUserManager.cleanup();
            mRoomUserManager = null;
        }
    }

    /**
     * Only one room loader is live at a time, because the old one is released before the new one
     * is built. It sets the item listener before loading the current users, so changes that arrive
     * while the load runs still reach the listener.
     */
    private void subscribeMeetRoomUsers(Board personalRoom) {
        if (mRoomUserManager != null) {
            mRoomUserManager.cleanup();
            mRoomUserManager = null;
        }
        mRoomUserManager = new BinderLoader(personalRoom);
        // listener for room user changes
        mRoomUserManager.setItemListener(new BinderApi.ItemListener() {
            @Override
            public void onItemsAdded(List<Roster> rosters) {
                Log.i(LOG_TAG, "onRoomUsersCreated()" + rosters);
                // Runs for every addition, even when the check below returns before the new
                // entries are recorded.
                resetRoomTimer();
                // All four room callbacks share this test: when the current meet session is the
                // personal room's, the waiting list is not shown. For additions, the new entries
                // are not even recorded.
                if (MeetManager.isMeetInProgress() && MeetManager.getInstance().getSessionId().equals(AppSession.getInstance().getPersonalRoom().getMeetSessionKey())) {
                    return;
                }
                if (rosters != null && rosters.size() > 0) {
                    mRoomUsers.addAll(rosters);
                    if (mView != null)
                        mView.showWaitingUsers(mRoomUsers);
                }
            }

            @Override
            public void onItemsRemoved(List<Roster> rosters) {
                Log.i(LOG_TAG, "onRoomUsersDeleted()" + rosters);
                // Matches by getId and removes every copy of a departed user. This runs before the
                // meet check, so the list stays accurate even while the dialog is not redrawn.
                for (Roster user : rosters) {
                    Iterator<Roster> it = mRoomUsers.iterator();
                    while (it.hasNext()) {
                        Roster u = it.next();
                        if (u.getId().equals(user.getId())) {
                            it.remove();
                        }
                    }
                }
                if (MeetManager.isMeetInProgress() && MeetManager.getInstance().getSessionId().equals(AppSession.getInstance().getPersonalRoom().getMeetSessionKey())) {
                    return;
                }
                if (mView != null)
                    mView.showWaitingUsers(mRoomUsers);
            }

            @Override
            public void onItemsUpdated(List<Roster> rosters) {
                Log.i(LOG_TAG, "onRoomUsersUpdated()" + rosters);
                // An update that is still pending keeps its entry. Any other status removes every
                // entry with that id. For example, a status change to denied after
                // denyWaitingUsers drops the user here.
                for (Roster user : rosters) {
                    Iterator<Roster> it = mRoomUsers.iterator();
                    while (it.hasNext()) {
                        Roster u = it.next();
                        if (u.getId().equals(user.getId())) {
                            if (user.getWaitingRoomStatus() == WaitingRoomStatus.pending) {

                            } else {
                                it.remove();
                            }
                        }
                    }
                }
                if (MeetManager.isMeetInProgress() && MeetManager.getInstance().getSessionId().equals(AppSession.getInstance().getPersonalRoom().getMeetSessionKey())) {
                    return;
                }
                if (mView != null) {
                    // Updates redraw the waiting users only while a knock dialog is up. Additions
                    // and removals redraw whenever a view is attached.
                    if (mView.isKnocking())
                        mView.showWaitingUsers(mRoomUsers);
                }
            }

        });
        // Rebuilds the list from scratch: it clears it, returns empty if the personal meet is in
        // progress, then sorts pending rosters by age against the approximate server time.
        // Non-pending rosters are skipped, and without a view nothing is added.
        mRoomUserManager.loadRoomUsers(new Callback<List<Roster>>() {
            @Override
            public void onCompleted(List<Roster> users) {
                Log.i(LOG_TAG, "onCompleted==" + users);
                mRoomUsers.clear();
                if (MeetManager.isMeetInProgress() && MeetManager.getInstance().getSessionId().equals(AppSession.getInstance().getPersonalRoom().getMeetSessionKey())) {
                    return;
                }
                if (users != null && users.size() > 0) {
                    if (mView != null) {

                        List<Roster> outOfTimeRoster = new ArrayList<>();
                        List<Roster> inWaitingRoomRoster = new ArrayList<>();
                        for (Roster roster : users) {
                            if (roster.getWaitingRoomStatus() == WaitingRoomStatus.pending) {
                                if (AppSession.getInstance().getCurrentUser() == null)
                                    continue;
                                // Example: server time 2,000,000 with creation at 1,300,000 gives
                                // an age of 700,000, above 600,000, so that roster is denied.
                                // Creation at 1,500,000 gives 500,000, so it is kept.
                                long endTime = AppSession.getInstance().getCurrentUser().getAppproxyServerTime() - roster.getCreatedTime();
                                if (endTime > 600000L) {
                                    outOfTimeRoster.add(roster);
                                } else {
                                    inWaitingRoomRoster.add(roster);
                                }
                            }
                        }
                        if (outOfTimeRoster.size() > 0) {
                            denyWaitingUsers(outOfTimeRoster);
                        }
                        if (inWaitingRoomRoster.size() > 0) {
                            mRoomUsers.addAll(inWaitingRoomRoster);
                            // The timer restarts only when some pending entries remain, so they
                            // are checked again ten minutes from this load.
                            resetRoomTimer();
                        }
                    }
                }
                // Shown even when empty, so a reload clears any list the view still holds.
                if (mView != null)
                    mView.showWaitingUsers(mRoomUsers);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "onError subscribeMeetRoomUser with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            case 148:
                // data must be an Integer for code 148, because the cast and unboxing throw on
                // anything else, including null.
                int index = (Integer) event.getData();
                if (mView != null) {
                    mView.setBadgeCount(index);
                }
                break;
            case 170:
                if (mView != null)
                    mView.onLoggedOut((Intent) null);
                AppSession.getInstance().release();
                break;
            case 172:
                if (mView != null) {
                    mView.showOpenBinderConfirm(event.getExtras());
                }
                break;
            case 178:
                if (mView != null) {
                    Bundle bundle = event.getExtras();
                    // Loads the binder named in the extras, wraps a ChannelVo of it under
                    // "UserBinderVO" into the same bundle, then asks for confirmation. A load
                    // error is dropped.
                    SessionUtils.loadBinderByUrl(bundle.getString("key_binder_id"), new Callback<UserBoard>() {
                        @Override
                        public void onCompleted(UserBoard binder) {
                            ChannelVo entry = new ChannelVo();
                            entry.applyEntity(binder);
                            bundle.putParcelable("UserBinderVO", Parcels.wrap(entry));
                            if (mView != null)
                                mView.showOpenBinderConfirm(bundle);
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });
                }
                break;
            case 173:
                if (mView != null) {
                    mView.showAcceptBinderConfirm(event.getExtras());
                }
                break;
            case 177:
                if (mView != null) {
                    mView.showAddFileConfirm(event.getExtras());
                }
                break;
            case 176:
                // queryBinderForFile itself ignores a null bundle or a detached view.
                queryBinderForFile(event.getExtras());
                break;
            case 195:
                if (mView != null)
                    mView.showHighlightsBadge((Boolean) event.getPayload());
                break;

            case 175:
                Bundle groupBundle = event.getExtras();
                if (groupBundle != null)
                    queryGroupByToken(groupBundle.getString("key_view_token"));
                break;
            case 174:
                Bundle bundle2 = event.getExtras();
                if (bundle2 != null)
                    queryBinderWithRetry(bundle2.getString("key_view_token"));
                break;
            case 199:
                // Looks up the meet named by the event data. The knock dialog opens only when that
                // meet is not running, its waiting room is enabled and there are pending entries.
                // Otherwise the intent is cleared. A null result or an error does nothing.
                UserBinderUtils.queryMeetByMeetId((String) event.getData(), new ApiCallback<UserBoard>() {
                    @Override
                    public void onCompleted(UserBoard binder) {
                        if (binder != null) {
                            if (!binder.isMeetInProgress() && binder.isWaitingRoomEnabled()) {
                                if (mRoomUsers.size() > 0) {
                                    if (mView != null) {
                                        mView.showMeetKnock(event.getExtras(), mRoomUsers);
                                    }
                                } else if (mView != null) {
                                    mView.clearIntent();
                                }
                            } else if (mView != null) {
                                mView.clearIntent();
                            }
                        }
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
                break;
            default:
                break;
        }
    }
}
