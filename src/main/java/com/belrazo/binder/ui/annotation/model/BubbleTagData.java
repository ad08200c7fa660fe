package com.belrazo.binder.ui.annotation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio bubble placed on a page: its caption, and whether this user may change it. Passed to the
 * bubble screens in their arguments and returned from them in the result ("BubbleTagData").
 */
public class BubbleTagData implements Parcelable {
    public boolean isEditable;
    public String text;

    public BubbleTagData() {
    }

    protected BubbleTagData(Parcel in) {
        isEditable = in.readByte() != 0;
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isEditable ? 1 : 0));
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BubbleTagData> CREATOR = new Creator<BubbleTagData>() {
        @Override
        public BubbleTagData createFromParcel(Parcel in) {
            return new BubbleTagData(in);
        }

        @Override
        public BubbleTagData[] newArray(int size) {
            return new BubbleTagData[size];
        }
    };
}
