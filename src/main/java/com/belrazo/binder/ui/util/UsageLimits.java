/*
 * Reads usage caps from UserCapService and checks counts, sizes, elapsed time and history age
 * against them. Most getters read scope 1, while the ...ByType helpers read scope 0, which some
 * user-count checks use during a meet or for non-hosts. A cap of 0 turns its check off. When a
 * check trips, it returns true and, depending on the check, notifies the listener held by
 * MeetState, shows a dialog through BinderSdkManager or posts a BusEvent on the shared bus. The
 * handle...Error methods turn server error codes into the same user-limit notifications.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.account.UserCapService;
import com.belrazo.binder.meet.AbstractMeetEventListener;
import com.belrazo.binder.meet.MeetEventListener;
import com.belrazo.binder.meet.MeetState;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.EventListener;

import java.util.List;

/**
 * Check the usage control limits for binders and meets
 */
public class UsageLimits {

    /**
     * Scope 1 is the default scope here; getLongConfigByType reads the same keys at a chosen
     * scope.
     */
    private static long getLongConfig(String key, long defaultValue) {
        return UserCapService.getInstance().getCap(1, key, defaultValue);
    }

    /**
     * A null feed counts as beyond the limit. With history on, a feed is over the limit when its
     * timestamp is earlier than the window start from getHistoryWindowMillis. Both the caller's
     * listener and the meet listener receive the raw history cap.
     */
    public static boolean checkBoardHistoryLimit(Feed feed, final EventListener<Long> eventListener) {
        if (feed == null) {
            return true;
        }
        final long boardHistoryLimit = UsageLimits.getBoardHistoryMax();
        long limitWindow = getHistoryWindowMillis();
        // A window of 0 means no history cap, so a non-null feed never trips it. Example: now =
        // 1,000,000 and history max = 200,000 give a window start of 800,000, so a feed stamped
        // 799,999 returns true.
        if (limitWindow != 0 && feed.getTimestamp() < limitWindow) {
            if (eventListener != null) {
                eventListener.onEvent(boardHistoryLimit);
            }
            if (MeetState.getEventListener() != null) {
                MeetState.getEventListener().onDurationChanged(boardHistoryLimit);
            }
            return true;
        }
        return false;
    }

    /**
     * The scope 1 session cap is replaced by the scope 0 cap while a meet is in progress. The test
     * count > limit - 1 means count >= limit. For example, with a limit of 10 a count of 10 trips
     * it and the listener gets 9. A notify value of false only suppresses the callback; the result
     * is still true.
     */
    public static boolean checkActiveUsersLimit(boolean notify, long participantCount) {
        long sessionUsersLimit;
        sessionUsersLimit = getSessionUsersMax();
        if (MeetManager.isMeetInProgress()) {
            sessionUsersLimit = UsageLimits.getSessionUsersLimit();
        }
        //check user limit
        if ((sessionUsersLimit > 0 && participantCount > sessionUsersLimit - 1)) {
            if (notify && MeetState.getEventListener() != null) {
                MeetState.getEventListener().onTimeChanged(sessionUsersLimit - 1);
            }
            return true;
        }
        return false;
    }

    /**
     * The duration cap and elapsedSeconds are compared directly. The listener gets the cap
     * multiplied by 1000, so a cap of 3600 gives onTick(3,600,000). Only AbstractMeetEventListener
     * subclasses are told, but the result is true either way.
     */
    public static boolean checkMeetDurationLimit(long elapsedSeconds) {
        long meetTimeLimit = getMaxMeetDuration();
        if (meetTimeLimit > 0 && elapsedSeconds > meetTimeLimit) {
            if (MeetState.getEventListener() != null) {
                MeetEventListener listener = MeetState.getEventListener();
                if (listener instanceof AbstractMeetEventListener) {
                    ((AbstractMeetEventListener) listener).onTick(meetTimeLimit * 1000);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Takes the later of the device clock and the current user's updated time, so a device clock
     * behind that time cannot pull the window start earlier. Returns 0 when there is no cap, or
     * when the cap exceeds that time, so the result is never negative.
     */
    public static long getHistoryWindowMillis() {
        long currentTime = System.currentTimeMillis();
        UserBoard me = BinderSdkManager.getInstance().getCurrentUser();
        if (me != null) {
            long update = me.getUpdatedTime();
            if (currentTime <= update) {
                currentTime = update;
            }
        }
        long limitMillis = getBoardHistoryMax();
        if (limitMillis != 0 && currentTime >= limitMillis) {
            return currentTime - limitMillis;
        }
        return 0;
    }

    /**
     * The value of a cap the plan leaves unset: 0, no limit.
     */
    public static long getDefaultValue() {
        return 0;
    }

    public static long getMaxBoardUsers() {
        return getLongConfig("board_users_max", 0);
    }

    public static long getMaxBodySize() {
        return getLongConfig("client_max_body_size", 0);
    }

    /**
     * Scope 1 reading of the key that getMeetDurationLimit reads at scope 0.
     */
    public static long getMaxMeetDuration() {
        return getLongConfig("meet_duration_max", 0);
    }

    /**
     * Boolean caps are stored as numbers: the default true is sent as 1, and any nonzero result
     * means allowed.
     */
    public static boolean isMeetRecordingAllowed() {
        return getBooleanConfigByType(0, "allow_meet_recording",
                true);
    }

    public static boolean isMeetTelephonyAllowed() {
        return getBooleanConfigByType(0,
                "allow_meet_telephony", true);
    }

    public static boolean isMeetVoipAllowed() {
        return getBooleanConfigByType(0, "allow_meet_voip",
                true);
    }

    public static long getMeetDurationLimit() {
        return getLongConfigByType(0, "meet_duration_max", 0);
    }

    public static long getBoardHistoryMax() {
        return getLongConfig("board_history_max", 0);
    }

    /**
     * Unlike the other caps, an unset session cap defaults to 9999 rather than 0, so the
     * user-count checks stay active.
     */
    public static long getSessionUsersMax() {
        return getLongConfig("session_users_max", 9999);
    }

    public static long getSessionUsersLimit() {
        return getLongConfigByType(0, "session_users_max",
                9999);
    }

    public static long getUserCloudMax() {
        return getLongConfig("user_cloud_max", 0);
    }

    /**
     * Same test and notification as checkActiveUsersLimit, but it always uses the scope 0 cap.
     */
    public static boolean checkSessionUsersLimit(boolean notify, long participantCount) {
        long sessionUsersLimit = getSessionUsersLimit();
        //check user limit
        if ((sessionUsersLimit > 0 && participantCount > sessionUsersLimit - 1)) {
            if (notify && MeetState.getEventListener() != null) {
                MeetState.getEventListener().onTimeChanged(sessionUsersLimit - 1);
            }
            return true;
        }
        return false;
    }

    /**
     * Codes 413 and 130 are treated as session-size errors and always return true. The chosen cap
     * is passed as the participant count, so checkActiveUsersLimit notifies whenever its own cap
     * is positive and no greater than that count.
     */
    public static boolean handleMeetLimitError(int errorCode) {
        if (errorCode == 413 || errorCode == 130) {
            long sessionUsersLimit = UsageLimits.getSessionUsersMax();
            if (MeetManager.isMeetInProgress() && !MeetManager.getInstance().isHost()) {
                sessionUsersLimit = UsageLimits.getSessionUsersLimit();
            }
            UsageLimits.checkActiveUsersLimit(true, sessionUsersLimit);
            return true;
        }
        return false;
    }

    public static boolean isMeetVoipEnabled() {
        return getBooleanConfig("allow_meet_voip", true);
    }

    /**
     * Hosts are checked against the scope 1 cap and other users against the scope 0 cap. Hosts get
     * onTimeChanged with the full cap rather than cap - 1, as the other checks send. Non-hosts
     * with an AbstractMeetEventListener get onParticipantTick with the user name.
     */
    public static boolean checkMeetUsersLimit(String userName, long participantCount) {
        long sessionUsersLimit = getSessionUsersMax();
        if (!MeetManager.getInstance().isHost()) {
            sessionUsersLimit = getSessionUsersLimit();
        }

        if (sessionUsersLimit > 0 && participantCount > sessionUsersLimit - 1) {
            MeetEventListener listener = MeetState.getEventListener();
            if (listener != null) {
                if (MeetManager.getInstance().isHost()) {
                    listener.onTimeChanged(sessionUsersLimit);
                } else {
                    if (listener instanceof AbstractMeetEventListener) {
                        ((AbstractMeetEventListener) listener).onParticipantTick(userName,
                                sessionUsersLimit);
                    } else if (listener instanceof MeetEventListener) {
                        listener.onTimeChanged(sessionUsersLimit);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A non-positive size never trips. The body cap is checked before the cloud cap, so one call
     * posts at most one event: 190 for body size, 191 for cloud. For example, with a body cap of
     * 10 and a cloud cap of 8, a size of 12 posts only 190.
     */
    public static boolean checkBodySizeAndCloudLimit(long size) {
        if (size <= 0)
            return false;

        long bodySizeLimit = getMaxBodySize();
        long userCloudLimit = getUserCloudMax();

        if (bodySizeLimit > 0 && size > bodySizeLimit) {
            // The dialog path is taken only when the provider's client name equals the fixed name;
            // any other client is told through the meet listener instead.
            if ("Belrazo SDK".equals(
                    BinderSdkManager.getInstance().getBizServerFactory().getProvider().getClientName())) {
                BinderSdkManager.getInstance().showFileSizeLimitDialog(bodySizeLimit);
            } else {
                if (MeetState.getEventListener() != null)
                    MeetState.getEventListener().onParticipantUpdated(null, getMaxBodySize());
            }
            BusEvent event = new BusEvent(190);
            EventBusHolder.getBus().post(event);
            return true;
        }

        if (userCloudLimit > 0 && size > userCloudLimit) {
            if ("Belrazo SDK".equals(
                    BinderSdkManager.getInstance().getBizServerFactory().getProvider().getClientName())) {
                BinderSdkManager.getInstance().showUploadLimitDialog(userCloudLimit);
            } else {
                if (MeetState.getEventListener() != null)
                    MeetState.getEventListener().onStart();
            }
            BusEvent event = new BusEvent(191);
            EventBusHolder.getBus().post(event);
            return true;
        }

        return false;
    }

    /**
     * Trips when the count is at least the board cap, and then calls onStop on the meet listener.
     */
    public static boolean checkBoardUsersLimit(long participantCount) {
        long boardUsersLimit = getMaxBoardUsers();
        if (boardUsersLimit > 0 && participantCount > boardUsersLimit - 1) {
            if (MeetState.getEventListener() != null) {
                MeetState.getEventListener().onStop();
            }
            return true;
        }
        return false;
    }

    /**
     * Hosts get the active-users notification, and other users get checkMeetUsersLimit with their
     * participant id. In both cases the cap itself is passed as the count, so the notification
     * fires whenever that cap is positive.
     */
    public static boolean handleSessionLimitError(String participantId, int errorCode) {
        if (errorCode == 413 || errorCode == 130) {
            long sessionUsersLimit = getSessionUsersMax();
            if (!MeetManager.getInstance().isHost()) {
                sessionUsersLimit = UsageLimits.getSessionUsersLimit();
            }
            if (MeetManager.getInstance().isHost()) {
                checkActiveUsersLimit(true, sessionUsersLimit);
            } else {
                checkMeetUsersLimit(participantId, sessionUsersLimit);
            }
            return true;
        }
        return false;
    }

    /**
     * Each file is checked on its own first, which may post 190 or 191 and stop early. The sizes
     * are then summed and tested with >= rather than >. Example: a cloud cap of 100 and files of
     * 60 and 40 each pass alone, but the total of 100 posts 191.
     */
    public static boolean checkCloudUsageLimit(List<FileInfo> fileInfoList) {
        if (fileInfoList == null)
            return false;

        long cloudUsed = 0;
        for (FileInfo file : fileInfoList) {
            if (checkUsageItemLimit(file)) {
                return true;
            }

            cloudUsed += file.getSize();
        }
        long userCloudLimit = getUserCloudMax();
        if (userCloudLimit != 0 && cloudUsed >= userCloudLimit) {
            BusEvent event = new BusEvent(191);
            EventBusHolder.getBus().post(event);
            return true;
        }
        return false;
    }

    /**
     * Codes 413 and 120 always return true. Passing the board cap as the count makes onStop fire
     * whenever that cap is positive.
     */
    public static boolean handleBoardLimitError(int errorCode) {
        if (errorCode == 413 || errorCode == 120) {
            checkBoardUsersLimit(UsageLimits.getMaxBoardUsers());
            return true;
        }
        return false;
    }

    /**
     * Empty bodies skip the check. Otherwise the byte size from StringSizeUtils goes through the
     * same body and cloud test as a file.
     */
    public static boolean checkBodySizeLimit(String body) {
        if (InputUtils.isEmpty(body))
            return false;

        long bodySize = StringSizeUtils.getByteSize(body);
        return checkBodySizeAndCloudLimit(bodySize);
    }

    /**
     * Works like checkCloudUsageLimit, but for strings: each body is checked alone, then the byte
     * total is compared with >= against the cloud cap.
     */
    public static boolean checkBodySizeTotal(List<String> bodyList) {
        if (bodyList == null)
            return false;

        long cloudUsed = 0;
        for (String body : bodyList) {
            if (checkBodySizeLimit(body)) {
                return true;
            }

            cloudUsed += StringSizeUtils.getByteSize(body);
        }

        long userCloudLimit = getUserCloudMax();
        if (userCloudLimit != 0 && cloudUsed >= userCloudLimit) {
            BusEvent event = new BusEvent(191);
            EventBusHolder.getBus().post(event);
            return true;
        }

        return false;
    }

    public static boolean isMeetRecordingEnabled() {
        return getBooleanConfig("allow_meet_recording", true);
    }

    public static boolean isMeetTelephonyEnabled() {
        return getBooleanConfig("allow_meet_telephony", true);
    }

    public static boolean checkUsageItemLimit(FileInfo fileInfo) {
        if (fileInfo == null)
            return false;

        return checkBodySizeAndCloudLimit(fileInfo.getSize());
    }

    private static long getLongConfigByType(int scope, String key,
                                            long defaultValue) {
        return UserCapService.getInstance().getCap(scope, key,
                defaultValue);
    }

    /**
     * Scope-selectable form of the boolean encoding used by getBooleanConfig.
     */
    private static boolean getBooleanConfigByType(int scope, String key,
                                                  boolean defaultValue) {
        return UserCapService.getInstance().getCap(scope, key,
                defaultValue ? 1 : 0) != 0;
    }

    private static boolean getBooleanConfig(String key, boolean defaultValue) {
        return UserCapService.getInstance().getCap(1, key,
                defaultValue ? 1 : 0) != 0;
    }
}
