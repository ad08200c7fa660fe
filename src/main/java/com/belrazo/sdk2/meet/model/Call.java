/*
 * Wraps one call log entry and derives caller details from it: the peer user, a display name,
 * address parts, and the call's state and type. Several getters read a log value once and keep it
 * in a field. After that, the kept value is returned without going back to the log. getPeer looks
 * the peer up through the call manager, by user id or else by address name. setPeer marks the peer
 * as resolved, which stops that search. Equality and hashing follow the wrapped log, isSameCaller
 * compares callers across different logs, and parceling carries only the log's id and object id.
 */
package com.belrazo.sdk2.meet.model;

import org.apache.commons.lang3.StringUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.calls.CallManager;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.support.NameFormatter;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;


public class Call implements Parcelable {

    /**
     * The call log
     */
    private UserCallLog callLog;

    /*
     * Peer user information
     */
    private User peer;
    /**
     * Underlying user object of the peer, taken from the UserImpl cast; null while no peer is
     * found.
     */
    private UserInfo peerEntity;
    /**
     * Set only by setPeer; once true, getPeer stops searching even if the peer is still null.
     */
    private boolean peerResolved;

    /*
     * Cache information for quick access
     */
    private String address;
    /**
     * Zero means not yet read, so a log whose created time is 0 is read again on every call.
     */
    private long createdTime;
    private long startTime;
    /**
     * Holds the log's peer user id; read again from the log while it is empty.
     */
    private String peerEmail;
    /**
     * Parsed form of the address value, built on first use by getContactAddress, getAddressName or
     * getDisplayName.
     */
    private AppSession.AddressInfo addressInfo;

    /**
     * Almost every getter dereferences callLog, so it must be non-null; writeToParcel is the only
     * method that checks for null.
     */
    public Call(UserCallLog callLog) {
        this.callLog = callLog;
    }

    private UserInfo getPeerEntity() {
        // Called for its side effect of filling peerEntity.
        getPeer();
        return peerEntity;
    }

    private String getContactAddress() {
        if (addressInfo == null) {
            addressInfo = AppSession.parseAddressInfo(getAddressValue());
        }
        return addressInfo.getContactAddress();
    }

    /**
     * Resolves the peer first; with no peer, reports code -3000 to the callback, or does nothing
     * when the callback is null.
     */
    public void loadAvatar(ApiCallback<String> callback) {
        getPeer();
        if (peer != null) {
            peer.fetchAvatar(callback);
        } else {
            if (callback != null) {
                callback.onError(-3000, "No peer user");
            }
        }
    }

    public String getTitle() {
        return callLog.getSessionKey();
    }

    public User getPeer() {
        // The lookup repeats on every call while the peer is null and not resolved, so a failed
        // search is retried each time.
        if (peer == null && !peerResolved) {
            String email = getEmail();
            // A non-empty user id is searched with getUserByNumber; otherwise the address name is
            // searched with getUserByPhone.
            if (!TextUtils.isEmpty(email)) {
                peer = CallManager.getInstance().getUserByNumber(email);
            } else {
                peer = CallManager.getInstance().getUserByPhone(getAddressName());
            }
        }

        if (peerEntity == null && !peerResolved) {
            // Casts to UserImpl, so a User of any other class throws ClassCastException here.
            peerEntity = peer != null ? ((UserImpl) peer).getUserObject() : null;
        }

        return peer;
    }

    public CallType getCallType() {
        return CallType.fromType(callLog.getPeerClientType());
    }

    /**
     * Fallback order: the found peer's formatted name, then the log's peer first and last names,
     * then the parsed address value, then the display address, then "". A found peer's formatted
     * name is returned even if it is empty.
     */
    public String getDisplayName() {
        //if user id is available
        if (!StringUtils.isEmpty(getEmail())) {
            //if user is in the system
            UserInfo peerInfo = getPeerEntity();
            if (peerInfo != null) {
                return NameFormatter.formatName(peerInfo.getFirstName(), peerInfo.getLastName(),
                        peerInfo.getEmail(), "");
            }
        } else {
            //if user address name is not empty
            if (!StringUtils.isEmpty(getAddressName())) {
                //if user is in the system
                UserInfo peerInfo = getPeerEntity();
                if (peerInfo != null) {
                    return NameFormatter.formatName(peerInfo.getFirstName(), peerInfo.getLastName(),
                            peerInfo.getEmail(), "");
                }
            }
        }

        // Passes a null email here, unlike the peer-entity branch, which passes the peer's email.
        String name = NameFormatter.formatName(callLog.getPeerFirstName(),
                callLog.getPeerLastName(), null, "");

        if (!StringUtils.isEmpty(name)) {
            return name;
        }

        if (addressInfo == null) {
            addressInfo = AppSession.parseAddressInfo(getAddressValue());
        }
        String addressValue = addressInfo.value;
        if (!StringUtils.isEmpty(addressValue)) {
            return addressValue;
        }

        addressValue = AppSession.getDisplayAddress(addressInfo);
        if (!StringUtils.isEmpty(addressValue)) {
            return addressValue;
        }

        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class check, so a subclass instance never equals a Call.
        if (o == null || Call.class != o.getClass()) return false;

        Call call = (Call) o;
        return callLog.equals(call.callLog);
    }

    public String getAddressValue() {
        // Cached only once non-null; a null SIP address from the log is read again on each call.
        if (address == null) {
            address = callLog.getPeerSipAddress();
        }
        return address;
    }

    public String getAddressName() {
        if (addressInfo == null) {
            addressInfo = AppSession.parseAddressInfo(getAddressValue());
        }
        return addressInfo.name;
    }

    public long getCreatedTime() {
        if (createdTime == 0) {
            createdTime = callLog.getCreatedTime();
        }
        return createdTime;
    }

    public long getId() {
        return callLog.getSequence();
    }

    public long getStartTime() {
        if (startTime == 0) {
            startTime = callLog.getStartTime();
        }
        return startTime;
    }

    public CallState getState() {
        return CallState.fromCode(callLog.getStatus());
    }

    public String getEmail() {
        if (StringUtils.isEmpty(peerEmail)) {
            peerEmail = callLog.getPeerUserId();
        }
        return peerEmail;
    }

    @Override
    public int hashCode() {
        return callLog.hashCode();
    }

    boolean isPeerResolved() {
        return peerResolved;
    }

    /**
     * Checks the log's type field, not the peer client type that getCallType maps.
     */
    public boolean isPhoneCall() {
        return callLog.getType() == 20;
    }

    /**
     * Missed means a phone call ending in NO_ANSWER, CANCELED or DECLINED. For example, type 20
     * with status 210 maps to NO_ANSWER and counts as missed; the same status with type 10 does
     * not.
     */
    public boolean isMissed() {
        return isPhoneCall() &&
                (getState() == CallState.NO_ANSWER || getState() == CallState.CANCELED
                        || getState() == CallState.DECLINED);
    }

    public boolean isUcCall() {
        return callLog.getType() == 10;
    }

    @Override
    public String toString() {
        return "Call{" +
                "mCallLog=" + callLog +
                ", contactAddress=" + getContactAddress() +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (callLog != null) {
            // Writes two strings, id first, in the order createFromParcel reads them back.
            dest.writeString(callLog.getId());
            dest.writeString(callLog.getObjectId());
        }
    }

    /**
     * Marks the peer resolved even when peer is null, so a later getPeer will not search.
     */
    void setPeer(User peer) {
        this.peer = peer;
        peerEntity = peer != null ? ((UserImpl) peer).getUserObject() : null;
        peerResolved = true;
    }

    /**
     * Returns if the given call is same caller with current call
     *
     * @param otherCall The call to be checked
     * @return True if same caller, otherwise false.
     */
    public boolean isSameCaller(Call otherCall) {
        // Rules: when both calls have ids, they must be equal. When one has an id, it must match
        // the other side's peer user id, provided that side's address name is valid. When neither
        // has an id, both peer user ids must match. Failing all of these, equal non-empty contact
        // addresses still count.
        if (this == otherCall) {
            return true;
        }

        if (otherCall == null || Call.class != otherCall.getClass()) {
            return false;
        }

        String email = getEmail();
        String otherEmail = otherCall.getEmail();
        if (StringUtils.isEmpty(email)) {
            if (StringUtils.isEmpty(otherEmail)) {
                String thisAddressValue = getAddressName();
                String otherAddressValue = otherCall.getAddressName();
                if (AppSession.isValidAddress(thisAddressValue) && AppSession.isValidAddress(
                        otherAddressValue)) {
                    //if same user id
                    UserInfo thisUserInfo = getPeerEntity();
                    UserInfo otherUserInfo = otherCall.getPeerEntity();
                    if (thisUserInfo != null && otherUserInfo != null) {
                        if (StringUtils.equals(thisUserInfo.getUserId(),
                                otherUserInfo.getUserId())) {
                            return true;
                        }
                    }
                }
            } else {
                String thisAddressValue = getAddressName();
                if (AppSession.isValidAddress(thisAddressValue)) {
                    //if same user id
                    UserInfo thisUserInfo = getPeerEntity();
                    if (thisUserInfo != null) {
                        if (StringUtils.equals(thisUserInfo.getUserId(), otherEmail)) {
                            return true;
                        }
                    }
                }
            }
        } else {
            if (StringUtils.isEmpty(otherEmail)) {
                String otherAddressValue = otherCall.getAddressName();
                if (AppSession.isValidAddress(otherAddressValue)) {
                    //if same user id
                    UserInfo otherUserInfo = otherCall.getPeerEntity();
                    if (otherUserInfo != null) {
                        if (StringUtils.equals(email, otherUserInfo.getUserId())) {
                            return true;
                        }
                    }
                }
            } else {
                if (StringUtils.equals(email, otherEmail)) {
                    return true;
                }
            }
        }

        // Reached whenever the id checks above did not return true, including when they failed.
        String thisContactAddress = getContactAddress();
        String otherContactAddress = otherCall.getContactAddress();
        if (!StringUtils.isEmpty(thisContactAddress)
                && StringUtils.equals(thisContactAddress, otherContactAddress)) {
            return true;
        }

        return false;
    }

    UserCallLog getCallLog() {
        return callLog;
    }

    public static final Parcelable.Creator<Call> CREATOR = new Parcelable.Creator<Call>() {
        @Override
        public Call createFromParcel(Parcel source) {
            // The rebuilt log gets only id and object id, and only when both are non-empty; every
            // other log field keeps its default.
            UserCallLog callLog = new UserCallLog();
            String id = source.readString();
            String objectId = source.readString();
            if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(objectId)) {
                callLog.setId(id);
                callLog.setObjectId(objectId);
            }

            return new Call(callLog);
        }

        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };
}
