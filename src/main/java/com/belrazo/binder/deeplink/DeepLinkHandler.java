/*
 * Routes an incoming deep-link Intent by reading its Uri query parameters in getUriAction and
 * dispatching on the result in process. Meeting links go through checkJoinSession and
 * SessionJoinCallback. From there they knock into another user's personal room via
 * subscribeAndJoin, start a session through MeetManager, or fall back to joinMeet. File-share
 * links chain viewFile, openBoard, BoardViewCallback, AccessCheckCallback and BoardLoadCallback
 * into handleInvite, while binder and org joins post a BusEvent carrying the token. Most outcomes
 * leave as numbered BusEvents on EventBusHolder's bus, activity launches or alert dialogs. Static
 * retry counters and the shared mainHandler pace retries one second apart, so they are shared by
 * every link handled in the process.
 */
package com.belrazo.binder.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.support.AnonymousBinderApi;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.files.sign.SignFileActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.waiting.WaitingRoomActivity;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.ReminderVo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

import app.config.SdkService;

/**
 * Holds no instance state: every method and nested class is static, so the static counters and
 * mainHandler are shared by all deep links in flight at once.
 */
public class DeepLinkHandler {
    static final String TAG = "DeepLinkHandler";

    public static String APP_NAME = "belrazo";

    /**
     * The no-argument Handler binds to the Looper of whichever thread first initializes this
     * class, and every mainHandler post or delayed retry below runs on that thread.
     */
    static Handler mainHandler = new Handler();


    /**
     * These counters are used by joinMeet and viewFile respectively. Each one is incremented on a
     * retry and reset to 0 on success or when its path gives up.
     */
    private static int meetRetryCount = 0;
    private static int viewRetryCount = 0;

    /**
     * Posts BusEvent 175 with the Uri's token under key_view_token and returns. A null Uri makes
     * it a no-op, and the work of joining is left to whoever subscribes to that event id.
     */
    public static void joinOrg(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            // getQueryParameter returns null when token is absent. Through process this method is
            // reached only when the token is non-empty.
            String token = uri.getQueryParameter("token");
            BusEvent busEvent = new BusEvent(175);
            Bundle mBundle = new Bundle();
            mBundle.putString("key_view_token", token);
            busEvent.setExtras(mBundle);
            EventBusHolder.getBus().post(busEvent);
        }
    }


    /**
     * Unlike joinOrg and joinBinder, this passes the whole data string of the Intent, not the
     * token query parameter, as key_view_token, and sets the chat flag before starting
     * SignFileActivity from the application context.
     */
    private static void openEsign(Intent intent) {
        String token = intent.getDataString();
        Bundle args = new Bundle();
        args.putString("key_view_token", token);
        args.putBoolean("chat", true);
        NavigationUtils.startActivity(BinderSdkManager.getAppContext(), SignFileActivity.class, args);
    }

    /**
     * Returns true only for JOIN_MEET with a non-null Uri. VIEW, JOIN_BINDER, JOIN_ORG and ESIGN
     * are handled but still return false. ADD_CONTACT, MEET_SCHEDULE, VIEW_FROM_DIGEST_EMAIL and
     * NONE do nothing and return false, as does a null intent.
     */
    public static boolean process(final Context context, final Intent intent) {
        if (intent == null) {
            Log.w(TAG, "process(), intent is empty");
            return false;
        }
        final UriAction action = DeepLinkHandler.getUriAction(intent);

        switch (action) {
            case JOIN_MEET: {
                final Uri uri = intent.getData();
                // getUriAction already returns NONE for a null Uri, so this only guards against
                // getData changing between the two calls.
                if (uri == null) {
                    return true;
                }
                // The spinner is shown through mainHandler so it runs on that handler's thread.
                // The callbacks of SessionJoinCallback, subscribeAndJoin and joinMeet are what
                // hide it again.
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ProgressHelper.show(context, BinderSdkManager.getLocalizedString(R.string.Joining));
                    }
                });
                // Non-empty here: getUriAction picks JOIN_MEET only when no earlier action matched
                // and sessioncode is set. For example, action=join with an empty token and
                // sessioncode=123 still lands in this case.
                String sessionCode = uri.getQueryParameter("sessioncode");
                checkJoinSession(context, intent, sessionCode);
                return true;
            }

            case VIEW: {
                // getUriAction only yields VIEW for a non-null Uri, so viewFile can dereference it
                // directly.
                viewFile(intent.getData());
                break;
            }
            case JOIN_BINDER: {
                joinBinder(intent);
                break;
            }
            case JOIN_ORG: {
                joinOrg(intent);
                break;
            }
            // The break that ends this case sits after the closing brace, which has the same
            // effect as one inside it.
            case ESIGN: {
                openEsign(intent);
            }
            break;

            default:
                break;
        }

        return false;
    }

    /**
     * Fallback meeting join, reached when checkIsMeetRoom fails with any code other than 300. A
     * signed-in user, when the core SDK is active, joins by key once sync is online. Otherwise the
     * user joins anonymously with the username extra taken from the Intent.
     */
    private static void joinMeet(final Context context, String email, final Intent intent) {
        if (context == null || intent == null) {
            Log.w(TAG, "joinMeet(), <context> or <intent> cannot be null!");
            return;
        }

        final Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        String meetKey = uri.getQueryParameter("sessioncode"); //$NON-NLS-1$
        Log.i(TAG, "joinMeet(), session_key = {}", meetKey);

        if (BinderSdkManager.isCoreSdkActive()) {
            if (SdkProvider.getSdkService().getSyncState() != SdkService.SyncState.ONLINE) {
                // Pre-increment compared with more than 5: checks one to five each post a retry
                // 1000 ms later, and the sixth offline check resets the count, hides the spinner
                // and shows the not-online alert, about five seconds after the first try.
                if (++meetRetryCount > 5) {
                    Log.w(TAG, "joinMeet: try 5 times, failed!");
                    meetRetryCount = 0;
                    ProgressHelper.hide();
                    MXAlertDialog.show(context, BinderSdkManager.getLocalizedString(R.string.Err_User_Not_Online), null);
                } else {
                    mainHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            joinMeet(context, email, intent);
                        }
                    }, 1000);
                }
            } else {
                // Resetting on reaching ONLINE means a later deep link starts with the full retry
                // budget again.
                meetRetryCount = 0;
                MeetManager.getInstance().joinMeetByKey(meetKey, new MeetManager.MeetStateCallback() {
                    @Override
                    public void onSessionKey(String meetId) {
                        Log.i(TAG, "onMeetJoined(), meetId={}", meetId);
                        ProgressHelper.hide();
                        ActivityLauncher.openMeeting(context, null);
                    }

                    @Override
                    public void onJoinFailed(int errCode, String errMsg) {
                        Log.w(TAG, "onMeetJoinFailed(), errCode={}, errMsg={}", errCode, errMsg);
                        ProgressHelper.hide();
                        // On this signed-in path, error codes 413 and 130 close the spinner
                        // without any dialog. The anonymous path below shows a participant-limit
                        // message for those same codes instead.
                        if (errCode != 413 && errCode != 130) {
                            MXAlertDialog.show(context, BinderSdkManager.getLocalizedString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again), R.string.OK, null);
                        }
                    }

                    @Override
                    public void onStateChanged(MeetManager.JoinState state) {
                        // Only the WAITING state acts here. It opens WaitingRoomActivity with no
                        // extras, unlike subscribeAndJoin, which passes BinderObjectVO and
                        // sessioncode.
                        if (state == MeetManager.JoinState.WAITING) {
                            ProgressHelper.hide();
                            NavigationUtils.startActivity(BinderSdkManager.getAppContext(), WaitingRoomActivity.class, null);
                        }
                    }
                }, null);
            }
        } else {
            // a guest joins under the name the log-in screen's join dialog asked ("username")
            MeetManager.getInstance().joinSessionAnonymously(meetKey, intent.getStringExtra("username"), new MeetManager.MeetStateCallback() {
                @Override
                public void onSessionKey(String meetId) {
                    Log.i(TAG, "onMeetJoined(), meetId={}", meetId);
                    ProgressHelper.hide();
                    ActivityLauncher.openMeeting(context, null);
                }

                @Override
                public void onJoinFailed(int errCode, String errMsg) {
                    Log.w(TAG, "onMeetJoinFailed(), errCode={}, errMsg={}", errCode, errMsg);
                    ProgressHelper.hide();
                    if (errCode != 413 && errCode != 130) {
                        MXAlertDialog.show(context, BinderSdkManager.getLocalizedString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again), R.string.OK, null);
                    } else {
                        MXAlertDialog.show(context, BinderSdkManager.getLocalizedString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo), R.string.OK, null);
                    }
                }

                // Left empty, so on the anonymous path a WAITING state neither hides the spinner
                // nor opens the waiting room.
                @Override
                public void onStateChanged(MeetManager.JoinState state) {

                }
            });
        }
    }

    /**
     * Exchanges the Uri's token for a server map through readViewBinder. On success the retry
     * count is reset and the map plus the original Uri go to openBoard. Each retry calls this
     * method again with the same Uri.
     */
    private static void viewFile(final Uri uri) {
        AnonymousBinderApi.readViewBinder(uri.getQueryParameter("token"), new Callback<Map<String, String>>() {
            @Override
            public void onCompleted(Map<String, String> stringStringMap) {
                viewRetryCount = 0;
                DeepLinkHandler.openBoard(uri, stringStringMap);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(TAG, "errorCode=" + errorCode + " message==" + message);
                viewRetryCount++;
                // Post-increment against 5: errors one to four retry after 1000 ms and the fifth
                // error shows the alert. That gives at most four retries, one fewer than
                // joinMeet.
                if (viewRetryCount < 5) {
                    // The retry is scheduled on a Handler created on whichever thread delivers
                    // onError, not on mainHandler.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewFile(uri);
                        }
                    }, 1000);
                } else {
                    viewRetryCount = 0;
                    MXAlertDialog.show(BinderSdkManager.getAppContext(),
                            BinderSdkManager.getLocalizedString(R.string.Something_went_wrong_Please_try_again), null);
                }
            }
        });
    }


    /**
     * Matches the action parameter in a fixed order and returns the first hit. fileShare, join,
     * joinOrg and signature compare ignoring case, while add_contact and meetschedule must match
     * exactly. For example, action=ADD_CONTACT&token=x matches nothing, then falls through to the
     * sessioncode and binderid checks, and yields NONE if both are absent.
     */
    public static UriAction getUriAction(Intent intent) {
        UriAction ret = UriAction.NONE;

        Uri uri = intent.getData();
        if (uri == null) {
            return ret;
        }
        String action = uri.getQueryParameter("action"); //$NON-NLS-1$
        Log.i(TAG, "getUriAction(), action = " + action);

        if ("fileShare".equalsIgnoreCase(action)) {
            ret = UriAction.VIEW;
        } else if ("join".equalsIgnoreCase(action) && !TextUtils.isEmpty(uri.getQueryParameter("token"))) {
            ret = UriAction.JOIN_BINDER;
        } else if ("joinOrg".equalsIgnoreCase(action) && !TextUtils.isEmpty(uri.getQueryParameter("token"))) {
            ret = UriAction.JOIN_ORG;
        } else if ("signature".equalsIgnoreCase(action)) {
            ret = UriAction.ESIGN;
        } else if ("add_contact".equals(action) && !TextUtils.isEmpty(uri.getQueryParameter("token"))) {
            ret = UriAction.ADD_CONTACT;
        } else if ("meetschedule".equals(action)) {
            ret = UriAction.MEET_SCHEDULE;
        } else {
            // Only reached when no action string matched. A non-empty sessioncode wins over
            // binderid, so a link carrying both becomes JOIN_MEET.
            String meetkey = uri.getQueryParameter("sessioncode"); //$NON-NLS-1$
            if (!TextUtils.isEmpty(meetkey)) {
                ret = UriAction.JOIN_MEET;
            } else {
                String binderId = uri.getQueryParameter("binderid"); //$NON-NLS-1$
                if (!TextUtils.isEmpty(binderId)) {
                    ret = UriAction.VIEW_FROM_DIGEST_EMAIL;
                }
            }
        }

        return ret;
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input: "42" gives 42, while "4x" or
     * "99999999999999999999" prints a stack trace and gives 0.
     */
    private static long parseLong(String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                return Long.parseLong(key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * original_board_id comes from the server map, while sequence and client_uuid come from the
     * link itself. A missing map key or query parameter is passed on as null.
     */
    private static void openBoard(final Uri uri, final Map<String, String> stringStringMap) {
        final String originalBoardId = stringStringMap.get("original_board_id");
        final String sequence = uri.getQueryParameter("sequence");
        final String clientUuid = uri.getQueryParameter("client_uuid");
        SessionUtils.loadBinderByUrl(originalBoardId, new BoardViewCallback(stringStringMap, sequence, clientUuid, originalBoardId, uri));
    }

    /**
     * Builds an invitee list from the current user's id and the accessor's email, each skipped
     * when empty, and asks for the conversations among them. The outcome picks the BusEvent: 173
     * when none exist, otherwise 177 or 172 by the first conversation's status.
     */
    private static void handleInvite(final BoardUser accessor, final Uri uri, final String binderId) {
        MemberService memberService = new BinderRepositoryImpl();
        String currentUserId = AppSession.getInstance().getCurrentUser().getUserId();
        InviteesVO result = new InviteesVO();
        List<String> userIds = new ArrayList<String>();
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(currentUserId)) {
            userIds.add(currentUserId);
        }
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(accessor.getEmail())) {
            userIds.add(accessor.getEmail());
        }
        result.setUserIds(userIds);
        memberService.retrieveConversations(result, new Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> userBoards) {
                // No existing conversation, so event 173 carries the inviter's name and email
                // rather than a ChannelVo, along with the binder id and the link's token, sequence
                // and client_uuid.
                if (userBoards == null || userBoards.isEmpty()) {
                    BusEvent busEvent = new BusEvent(173);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("key_inviter_name", accessor.getName());
                    mBundle.putString("key_inviter_email", accessor.getEmail());
                    mBundle.putString("key_binder_id", binderId);
                    mBundle.putString("key_view_token", uri.getQueryParameter("token"));
                    mBundle.putString("key_file_sequence", uri.getQueryParameter("sequence"));
                    mBundle.putString("key_client_id", uri.getQueryParameter("client_uuid"));
                    busEvent.setExtras(mBundle);
                    EventBusHolder.getBus().post(busEvent);
                } else {
                    // When several conversations come back, only the first one decides the event
                    // and fills the ChannelVo.
                    UserBoard user = userBoards.get(0);
                    // Status 10 selects event 177 and any other status selects 172. Both bundles
                    // carry the same keys, so only the event id differs.
                    if (user.getStatus() == 10) {
                        BusEvent busEvent = new BusEvent(177);
                        ChannelVo channelVO = new ChannelVo();
                        channelVO.applyEntity(user);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("key_inviter_name", accessor.getName());
                        mBundle.putParcelable("UserBinderVO", Parcels.wrap(channelVO));
                        mBundle.putString("key_binder_id", binderId);
                        mBundle.putString("key_view_token", uri.getQueryParameter("token"));
                        mBundle.putString("key_file_sequence", uri.getQueryParameter("sequence"));
                        mBundle.putString("key_client_id", uri.getQueryParameter("client_uuid"));
                        busEvent.setExtras(mBundle);
                        EventBusHolder.getBus().post(busEvent);
                    } else {
                        BusEvent busEvent = new BusEvent(172);
                        ChannelVo channelVO = new ChannelVo();
                        channelVO.applyEntity(user);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("key_inviter_name", accessor.getName());
                        mBundle.putParcelable("UserBinderVO", Parcels.wrap(channelVO));
                        mBundle.putString("key_binder_id", binderId);
                        mBundle.putString("key_view_token", uri.getQueryParameter("token"));
                        mBundle.putString("key_file_sequence", uri.getQueryParameter("sequence"));
                        mBundle.putString("key_client_id", uri.getQueryParameter("client_uuid"));
                        busEvent.setExtras(mBundle);
                        EventBusHolder.getBus().post(busEvent);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError: errorCode={}, message={}", errorCode, message);
                MXAlertDialog.show(BinderSdkManager.getAppContext(),
                        BinderSdkManager.getLocalizedString(R.string.Something_went_wrong_Please_try_again), null);
            }
        });
    }

    /**
     * Same shape as joinOrg but posts BusEvent 174. A null Uri does nothing.
     */
    public static void joinBinder(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            // As in joinOrg, the token is guaranteed non-empty only when this method is reached
            // through process.
            String token = uri.getQueryParameter("token");
            BusEvent busEvent = new BusEvent(174);
            Bundle mBundle = new Bundle();
            mBundle.putString("key_view_token", token);
            busEvent.setExtras(mBundle);
            EventBusHolder.getBus().post(busEvent);
        }
    }

    /**
     * Counts consecutive checkIsMeetRoom failures with code 300 across all SessionJoinCallback
     * instances. It is static because each retry builds a fresh callback, and it is reset on
     * success or when retries give up.
     */
    static int joinRetryCount = 0;

    /**
     * Entry point for meeting links and for RetryJoinRunnable. Each call creates a new
     * SessionJoinCallback holding the same session code, context and intent.
     */
    public static void checkJoinSession(final Context context, final Intent intent, final String sessionCode) {
        AppSession.getInstance().checkIsMeetRoom(sessionCode, new SessionJoinCallback(sessionCode, context, intent));
    }

    /**
     * Subscribes to the room's users, then creates this user's room user. On success it opens
     * WaitingRoomActivity with the board as a ReminderVo and the session code. Every terminal
     * branch, success or error, hides the spinner and calls loader.cleanup.
     */
    public static void subscribeAndJoin(final String sessionCode, final Board board, String email) {
        final BinderLoader loader = new BinderLoader(board);
        loader.subscribeRoomUsers(new Callback<List<Roster>>() {
            @Override
            public void onCompleted(List<Roster> rosters) {
                // Whoever else already waits in the room (the roster list), the user knocks: a room
                // user is created and the waiting room opens.
                loader.createRoomUser(null, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Bundle bundle = new Bundle();
                        ReminderVo reminderVo = new ReminderVo();
                        reminderVo.applyEntity(board);
                        bundle.putParcelable("BinderObjectVO", Parcels.wrap(reminderVo));
                        bundle.putString("sessioncode", sessionCode);
                        // The activity is started before the spinner is hidden and the loader
                        // cleaned up, so the loader is released only after the navigation request
                        // is made.
                        NavigationUtils.startActivity(BinderSdkManager.getAppContext(), WaitingRoomActivity.class, bundle);
                        ProgressHelper.hide();
                        if (loader != null) {
                            loader.cleanup();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError createRoomUser with: errorCode = {}, message = {}", errorCode, message);
                        ProgressHelper.hide();
                        if (loader != null) {
                            loader.cleanup();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, message);
                ProgressHelper.hide();
                if (loader != null) {
                    loader.cleanup();
                }
            }
        });
    }

    /**
     * Keeps the session code, context and intent so a retry can repeat checkIsMeetRoom with
     * exactly the same inputs, and so the joinMeet fallback gets the original Intent.
     */
    static class SessionJoinCallback implements Callback<Board> {
        final String sessionCode;
        final Context context;
        final Intent intent;

        SessionJoinCallback(String sessionCode, Context context, Intent intent) {
            this.sessionCode = sessionCode;
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void onCompleted(Board board) {
            DeepLinkHandler.joinRetryCount = 0;
            // The Board passed to the outer onCompleted is not used. checkIsMeetRoom is queried again
            // with the same session code.
            AppSession.getInstance().checkIsMeetRoom(sessionCode, new Callback<Board>() {
                @Override
                public void onCompleted(Board board) {
                    if (board != null) {
                        // A personal room owned by someone else goes through the knock flow. A
                        // personal room of the current user, or any other room, is started
                        // directly by its board id. A null board leads to no further call.
                        if (board.isPersonalRoom() && !board.getOwner().isMyself()) {
                            subscribeAndJoin(sessionCode, board, "");
                        } else {
                            MeetManager.getInstance().startMeetSession("", null, board.getId(), true, new MeetManager.SessionCallback() {
                                @Override
                                public void onStarted(String boardId) {
                                    ProgressHelper.hide();
                                    ActivityLauncher.openMeeting(context, null);
                                }

                                @Override
                                public void onStartFailed(int errCode, String errMsg) {
                                    ProgressHelper.hide();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError checkJoin with: errorCode = {}, message = {}", errorCode, message);
                    ProgressHelper.hide();
                }
            });
        }

        @Override
        public void onError(int errorCode, String message) {
            if (errorCode == 300) {
                // Only error 300 retries, again 1000 ms later through checkJoinSession. Retries
                // happen while the pre-incremented count stays below 5, so at most four. After
                // that the count is reset and an alert is shown.
                if (++joinRetryCount < 5) {
                    // retry a few times, one second apart
                    mainHandler.postDelayed(new RetryJoinRunnable(this), 1000);
                } else {
                    joinRetryCount = 0;
                    MXAlertDialog.show(context, BinderSdkManager.getLocalizedString(R.string.Something_went_wrong_Please_try_again), null);
                }
            } else {
                DeepLinkHandler.joinMeet(context, "", intent);
            }
            // Runs on every error branch, including after a retry has been scheduled or joinMeet
            // has started, so the spinner is hidden while those continue.
            ProgressHelper.hide();
        }

        /**
         * Static nested class that only reads its parent's three fields. The retry therefore goes
         * back through checkJoinSession and gets a new callback, while joinRetryCount carries the
         * count forward.
         */
        static class RetryJoinRunnable implements Runnable {
            final SessionJoinCallback parent;

            RetryJoinRunnable(SessionJoinCallback parent) {
                this.parent = parent;
            }

            @Override
            public void run() {
                DeepLinkHandler.checkJoinSession(parent.context, parent.intent, parent.sessionCode);
            }
        }

    }


    /**
     * Receives the binder loaded by loadBinderByUrl and then queries the file. That query uses
     * access_board_id from the server map, not originalBoardId, together with the link's sequence
     * and client_uuid.
     */
    static class BoardViewCallback implements Callback<UserBoard> {
        final Map map;
        final String sequence;
        final String clientUuid;
        final String originalBoardId;
        final Uri uri;

        BoardViewCallback(Map map, String sequence, String clientUuid, String originalBoardId, Uri uri) {
            this.map = map;
            this.sequence = sequence;
            this.clientUuid = clientUuid;
            this.originalBoardId = originalBoardId;
            this.uri = uri;
        }

        @Override
        public void onCompleted(final UserBoard board) {
            // parseLong turns a missing or non-numeric sequence into 0 before the query.
            AnonymousBinderApi.queryAnonymousFile((String) this.map.get("access_board_id"), parseLong(sequence), clientUuid, new AccessCheckCallback(this, board));
        }

        @Override
        public void onError(int errorCode, String message) {
            MXAlertDialog.show(BinderSdkManager.getAppContext(),
                    BinderSdkManager.getLocalizedString(R.string.Something_went_wrong_Please_try_again), null);
        }

        /**
         * Runs once the file query succeeds and branches on the UserBoard from loadBinderByUrl.
         * Status 10 posts event 178 with the token, and status 0 posts 176 without it. A null
         * board or any other status looks up the anonymous user of the access board and continues
         * in handleInvite.
         */
        static class AccessCheckCallback implements Callback<Document2> {
            final BoardViewCallback parent;
            final UserBoard board;

            AccessCheckCallback(BoardViewCallback parent, final UserBoard board) {
                this.parent = parent;
                this.board = board;
            }

            @Override
            public void onCompleted(Document2 document2) {
                if (board != null && board.getStatus() == 10) {
                    BusEvent busEvent = new BusEvent(178);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("key_binder_id", parent.originalBoardId);
                    mBundle.putString("key_file_sequence", parent.sequence);
                    mBundle.putString("key_client_id", parent.clientUuid);
                    mBundle.putString("key_view_token", parent.uri.getQueryParameter("token"));
                    busEvent.setExtras(mBundle);
                    EventBusHolder.getBus().post(busEvent);
                } else if (board != null && board.getStatus() == 0) {
                    BusEvent busEvent = new BusEvent(176);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("key_binder_id", parent.originalBoardId);
                    mBundle.putString("key_file_sequence", parent.sequence);
                    mBundle.putString("key_client_id", parent.clientUuid);
                    busEvent.setExtras(mBundle);
                    EventBusHolder.getBus().post(busEvent);
                } else {
                    AnonymousBinderApi.fetchAnonymousUser((String) parent.map.get("access_board_id"), new BoardLoadCallback(this));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                MXAlertDialog.show(BinderSdkManager.getAppContext(),
                        BinderSdkManager.getLocalizedString(R.string.Sorry_this_document_is_not_available_anymore), R.string.OK, null);
            }

            /**
             * Reaches the link Uri and the server map through parent.parent, the outer
             * BoardViewCallback. A null accessor ends the chain without an event or dialog.
             */
            static class BoardLoadCallback implements Callback<BoardUser> {
                final AccessCheckCallback parent;

                BoardLoadCallback(AccessCheckCallback parent) {
                    this.parent = parent;
                }

                @Override
                public void onCompleted(BoardUser accessor) {
                    if (accessor != null) {
                        DeepLinkHandler.handleInvite(accessor, parent.parent.uri, (String) parent.parent.map.get("access_board_id"));
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    MXAlertDialog.show(BinderSdkManager.getAppContext(),
                            BinderSdkManager.getLocalizedString(R.string.Something_went_wrong_Please_try_again), null);
                }
            }
        }
    }


    /**
     * Produced only by getUriAction. In process, only VIEW, JOIN_BINDER, JOIN_ORG, JOIN_MEET and
     * ESIGN have cases; the rest fall to the default branch.
     */
    public enum UriAction {
        NONE,
        VIEW,
        JOIN_BINDER,
        JOIN_ORG,
        JOIN_MEET,
        ADD_CONTACT,
        VIEW_FROM_DIGEST_EMAIL,
        MEET_SCHEDULE,
        ESIGN
    }
}
