/*
 * Caches capability limits in two maps, one for the signed-in user and one for a meet owner, and
 * answers getCap lookups from them with a caller default. Both fetch methods send a request tagged
 * with the SDK version and hand the reply to applyCaps together with the map it should fill. Until
 * a fetch succeeds, the map stays empty and getCap returns the default. Flags are stored as 1 or 0
 * so every cap reads as a long. A single shared instance comes from getInstance.
 */
package com.belrazo.binder.account;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.util.Log;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserCapService implements UserCapApi {
    private final static String TAG = "l1";

    /**
     * volatile so that a thread passing the unlocked check in getInstance sees a fully built
     * service.
     */
    private static volatile UserCapApi instance;

    /**
     * Filled by fetchUserCap; sessionCaps below is filled by fetchSessionOwnerCap2, and both use
     * the key names written in applyCaps.
     */
    private Map<String, Long> userCaps;
    private Map<String, Long> sessionCaps;

    private SdkService sdk;

    /**
     * Private, so getInstance is the only way to obtain the service.
     */
    private UserCapService() {
        userCaps = new HashMap<>();
        sessionCaps = new HashMap<>();

        sdk = SdkProvider.getSdk();
    }

    public static UserCapApi getInstance() {
        // Checked once without the lock and again inside it, so racing first callers still create
        // only one instance.
        if (instance == null) {
            synchronized (UserCapService.class) {
                if (instance == null) {
                    instance = new UserCapService();
                }
            }
        }
        return instance;
    }

    @Override
    public void fetchUserCap(final Callback<Void> callback) {
        Request req = new Request("GET_USER_CAP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setSdkVersion(sdk.getSdkVersion());

        Log.i(TAG, "fetchUserCap(), req={}", req);

        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String tag) {
                applyCaps(response, userCaps, callback);
            }
        });
    }

    @Override
    public void fetchSessionOwnerCap2(String sessionKey, final Callback<Void> callback) {
        // A null or empty key reports onError(404, ...) and sends no request; unlike applyCaps,
        // this path calls the callback without a null check.
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "fetchSessionOwnerCap(), <sessionKey> cannot be empty!");

            callback.onError(404, "sessionKey cannot be empty!");

            return;
        }

        Request req = new Request("GET_MEET_OWNER_USER_CAP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setSdkVersion(sdk.getSdkVersion());
        req.addParam("session_key", sessionKey);

        Log.i(TAG, "fetchSessionOwnerCap(), req={}", req);

        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String tag) {
                applyCaps(response, sessionCaps, callback);
            }
        });
    }

    /**
     * For example, getCap(1, "board_users_max", 50) returns the stored user limit, or 50 if no
     * successful fetch has stored it yet.
     */
    @Override
    public long getCap(int capType, String key, long defaultValue) {
        // capType 1 reads the user caps, any other value the session owner caps
        Map<String, Long> caps = (capType == 1) ? userCaps : sessionCaps;

        Long value = caps.get(key);
        if (value == null) {
            return defaultValue;
        } else {
            return value.longValue();
        }
    }

    /**
     * On success, writes the same eighteen keys into the given map, overwriting earlier values and
     * never removing any. A success whose data or "user_cap" object is absent leaves the map
     * unchanged and still reports completion.
     */
    protected void applyCaps(Response response, Map<String, Long> caps, Callback<Void> callback) {
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            if (data != null) {
                ResponseData cap = data.getObject("user_cap");
                if (cap != null) {
                    caps.put("board_history_max", Long.valueOf(cap.getLong("board_history_max")));
                    // Flags become 1L for true and 0L for false, so a true allow_meet_voip reads
                    // back as 1 from getCap.
                    caps.put("allow_meet_voip", cap.getBoolean("allow_meet_voip") ? 1L : 0L);
                    caps.put("allow_meet_telephony", cap.getBoolean("allow_meet_telephony") ? 1L : 0L);
                    caps.put("team_members_max", Long.valueOf(cap.getLong("team_members_max")));
                    caps.put("user_boards_max", Long.valueOf(cap.getLong("user_boards_max")));
                    caps.put("board_users_max", Long.valueOf(cap.getLong("board_users_max")));
                    caps.put("board_pages_max", Long.valueOf(cap.getLong("board_pages_max")));
                    caps.put("session_users_max", Long.valueOf(cap.getLong("session_users_max")));
                    caps.put("user_cloud_max", Long.valueOf(cap.getLong("user_cloud_max")));
                    caps.put("monthly_upload_max", Long.valueOf(cap.getLong("monthly_upload_max")));
                    caps.put("monthly_upload_current", Long.valueOf(cap.getLong("monthly_upload_current")));
                    caps.put("monthly_upload_time_left", Long.valueOf(cap.getLong("monthly_upload_time_left")));
                    caps.put("client_max_body_size", Long.valueOf(cap.getLong("client_max_body_size")));
                    caps.put("meet_duration_max", Long.valueOf(cap.getLong("meet_duration_max")));
                    caps.put("allow_meet_recording", cap.getBoolean("allow_meet_recording") ? 1L : 0L);
                    caps.put("user_agent_max", Long.valueOf(cap.getLong("user_agent_max")));
                    caps.put("require_domain_suffix", cap.getBoolean("require_domain_suffix") ? 1L : 0L);
                    caps.put("group_boards_max", Long.valueOf(cap.getLong("group_boards_max")));
                }
            }

            // Completion is reported only after the map has been updated, so getCap inside
            // onCompleted already sees the new values.
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            // On failure, the map keeps whatever values it held before.
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

}
