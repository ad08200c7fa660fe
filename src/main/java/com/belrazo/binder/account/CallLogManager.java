package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserInfo;

import java.util.List;

/**
 * The user's PBX call log: listing it and following its changes, and creating, updating and
 * deleting its entries.
 */
public interface CallLogManager {

    interface CallLogManagerListener {
        void onCallLogsCreated(List<UserCallLog> callLogs);

        void onCallLogsUpdated(List<UserCallLog> callLogs);

        void onCallLogsDeleted(List<UserCallLog> callLogs);
    }

    /** A new entry: its status and type, the client, the meet and binder behind it, the peer's address. */
    class CallLogRequest {
        public int status;
        public int type;
        public int clientType;
        public String sessionId;
        public String boardId;
        public String sipAddress;
    }

    void init(UserInfo user, CallLogManagerListener listener);

    /** Lists the entries and keeps the listener told of their changes. */
    void subscribeCallLogs(Callback<List<UserCallLog>> callback);

    void retrieveCallLogs(Callback<List<UserCallLog>> callback);

    void createCallLog(CallLogRequest request, Callback<UserCallLog> callback);

    void updateStatus(UserCallLog callLog, int status, Callback<Void> callback);

    /** The status with the meet's session key and topic. */
    void updateStatusAndInfo(UserCallLog callLog, int status, String sessionKey, String topic, Callback<Void> callback);

    void deleteCallLog(UserCallLog callLog, Callback<Void> callback);

    /** Stops following the changes and forgets the entries. */
    void reset();

    void cleanup();
}
