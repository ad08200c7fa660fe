package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is defined for getting user call log entry
 */
public class UserCallLog extends BaseEntity {
    /**
     * callId and sessionKey hold the values cached by getMeetId and getSessionKey. Each is read
     * again from the entity only while StringUtils.isEmpty holds for it.
     */
    private String callId;

    private String sessionKey;

    /**
     * The class check is exact, so a subclass instance never equals a UserCallLog. Equality rests
     * only on the meet ids as compared by StringUtils.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || UserCallLog.class != obj.getClass()) {
            return false;
        }
        UserCallLog o = (UserCallLog) obj;
        return org.apache.commons.lang3.StringUtils.equals(getMeetId(), o.getMeetId());
    }

    /**
     * Get the call log created time
     * 
     * @return the time that this call log entry is created
     */
    public long getCreatedTime() {
        return getLong("created_time");
    }

    /**
     * Get the call identifier. The value is cached once it is not empty.
     *
     * @return the call identifier
     */
    public String getMeetId() {
        if (org.apache.commons.lang3.StringUtils.isEmpty(callId)) {
            callId = getString("call_id");
        }
        return callId;
    }

    /**
     * Get the meet start time
     * 
     * @return the time that the meet is started
     */
    public long getStartTime() {
        return getLong("start_time");
    }

    /**
     * Get the call status
     * 
     * @return the status of the call
     */
    public int getStatus() {
        return getInt("status");
    }

    public int getType() {
        return getInt("type");
    }

    /**
     * Get the client type
     *
     * @return the type of the client on caller side.
     */
    public int getClientType() {
        return getInt("client_type");
    }

    /**
     * Get meet session key. The value is cached once it is not empty.
     *
     * @return the session key
     */
    public String getSessionKey() {
        if (org.apache.commons.lang3.StringUtils.isEmpty(sessionKey)) {
            sessionKey = getString("session_key");
        }
        return sessionKey;
    }

    /**
     * Get callee client type
     *
     * @return the client type of the callee side.
     */
    public int getPeerClientType() {
        return getInt("peer_client_type");
    }

    /**
     * Get callee first name
     *
     * @return the first name of the callee
     */
    public String getPeerFirstName() {
        return getString("peer_first_name");
    }

    /**
     * Get callee last name
     *
     * @return the last name of the callee
     */
    public String getPeerLastName() {
        return getString("peer_last_name");
    }

    /**
     * Get callee sip address
     * 
     * @return the sip address of the callee
     */
    public String getPeerSipAddress() {
        return getString("peer_sip_address");
    }

    /**
     * Get callee user identifier
     * 
     * @return the user identifier of the callee
     */
    public String getPeerUserId() {
        return getString("peer_user_id");
    }

    public long getSequence() {
        return getLong("sequence");
    }

    /**
     * is the call in-progress?
     * 
     * @return true if the call is in-progress, otherwise return false
     */
    public boolean isInCall() {
        // Only the five listed codes count as in a call. Any other status value gives false.
        int status = getStatus();
        return status == 200 || status == 210
                || status == 220 || status == 230
                || status == 240;
    }

    @Override
    public String toString() {
        return "UserCallLog{" + "sequence='" + getSequence() + '\'' + ", meetId='"
                + getSessionKey() + '\'' + ", callState='" + getStatus() + '\'' + ", callType='"
                + getType() + '\'' + ", clientType='" + getClientType() + '\''
                + ", peerClientType='" + getPeerClientType() + '\'' + ", peerUserId='"
                + getPeerUserId() + '\'' + '}';
    }

    public String getSourceId() {
        return getString("source_id");
    }

    public String getTargetId() {
        return getString("target_id");
    }

    public boolean isValid() {
        return !StringUtils.isEmpty(id);
    }
}
