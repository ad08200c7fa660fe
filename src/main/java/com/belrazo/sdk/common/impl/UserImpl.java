/*
 * Adapts a UserInfo entity to the User interface, answering each getter with null or false when no
 * entity is held. fetchAvatar turns the entity's picture download into an ApiCallback: a string
 * change is the result and an int change is an error. For parcelling, writeToParcel writes the
 * entity's class name, object id and id, and CREATOR reads them back in that order. It then
 * rebuilds the entity reflectively through a (String, String) constructor.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

/**
 * A user backed by a user entity. In a parcel the entity travels as its class and ids and is made again
 * on the other side.
 */
public class UserImpl implements User {
    private final UserInfo userObject;

    public UserImpl(UserInfo userObject) {
        this.userObject = userObject;
    }

    public UserInfo getUserObject() {
        return userObject;
    }

    @Override
    public String getEmail() {
        return userObject != null ? userObject.getEmail() : null;
    }

    @Override
    public String getUniqueId() {
        return userObject != null ? userObject.getUniqueId() : null;
    }

    @Override
    public String getOrgId() {
        return userObject != null ? userObject.getOrgId() : null;
    }

    @Override
    public boolean isMyself() {
        return userObject != null && userObject.isMyself();
    }

    /**
     * Without a user entity the callback hears error -3000, as Call.loadAvatar reports no peer.
     */
    @Override
    public void fetchAvatar(final ApiCallback<String> callback) {
        if (userObject == null) {
            if (callback != null) {
                callback.onError(-3000, "No user");
            }
            return;
        }
        userObject.downloadPicture(new BaseEntity.PropertyListener() {
            @Override
            public void onStringChanged(String key, String value) {
                if (callback != null) {
                    callback.onCompleted(value);
                }
            }

            @Override
            public void onIntChanged(String key, int value, String info) {
                if (callback != null) {
                    // The int value becomes the error code and the info string the message.
                    callback.onError(value, info);
                }
            }

            @Override
            public void onLongChanged(String key, long oldValue, long newValue) {
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel must read these three strings in this same order. With no entity, all
        // three are null, and the reader checks only the first.
        dest.writeString(userObject == null ? null : userObject.getClass().getName());
        dest.writeString(userObject == null ? null : userObject.getObjectId());
        dest.writeString(userObject == null ? null : userObject.getId());
    }

    public static final Creator<UserImpl> CREATOR = new Creator<UserImpl>() {
        @Override
        public UserImpl createFromParcel(Parcel in) {
            String className = in.readString();
            String objectId = in.readString();
            String id = in.readString();
            // A null class name means the writer held no entity, so the rebuilt user holds none
            // either.
            if (className == null) {
                return new UserImpl(null);
            }
            try {
                // Only works for a class that has a (String, String) constructor.
                return new UserImpl((UserInfo) Class.forName(className)
                        .getConstructor(String.class, String.class).newInstance(objectId, id));
            } catch (ReflectiveOperationException e) {
                // If the class can't be found or lacks that constructor, a base UserInfo with the
                // same two ids is built instead, so the ids survive but not the subclass.
                return new UserImpl(new UserInfo(objectId, id));
            }
        }

        @Override
        public UserImpl[] newArray(int size) {
            return new UserImpl[size];
        }
    };
}
