/*
 * Holds two nullable strings that can pass through a Parcel. Writing and reading must keep one
 * order, id first and objectId second, or the values come back in each other's fields.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The ids of a page (its binder's object id and its own id) carried in a Bundle, as the page
 * viewer's "entity" argument.
 */
public class CorePageVO implements Parcelable {
    private String id;
    private String objectId;

    public CorePageVO() {
    }

    /**
     * Mirrors writeToParcel's order; a null written out reads back as null.
     */
    protected CorePageVO(Parcel in) {
        id = in.readString();
        objectId = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(objectId);
    }

    /**
     * Android looks up this CREATOR to rebuild the object from a Parcel, as when the Bundle
     * carrying it is restored.
     */
    public static final Creator<CorePageVO> CREATOR = new Creator<CorePageVO>() {
        @Override
        public CorePageVO createFromParcel(Parcel in) {
            return new CorePageVO(in);
        }

        @Override
        public CorePageVO[] newArray(int size) {
            return new CorePageVO[size];
        }
    };
}
