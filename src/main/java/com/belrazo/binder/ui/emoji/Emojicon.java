package com.belrazo.binder.ui.emoji;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One emoji of the keyboard: the text it inserts. Grid pages pass arrays of these through fragment
 * arguments, so it is Parcelable; two emojicons are equal when their text is.
 */
public class Emojicon implements Parcelable {
    /**
     * Code point ranges of the five categories shown by EmojiconPagerFragment (1 people, 2 nature,
     * 3 objects, 4 cars and places, 5 symbols).
     */
    private static final int[][][] RANGES = {
            {},
            {{0x1F600, 0x1F64F}},
            {{0x1F400, 0x1F43F}, {0x1F331, 0x1F33F}},
            {{0x1F380, 0x1F393}, {0x1F4A1, 0x1F4B8}},
            {{0x1F680, 0x1F6A4}},
            {{0x2600, 0x2604}, {0x2614, 0x2615}, {0x2648, 0x2653}, {0x2764, 0x2764}},
    };

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    protected Emojicon(Parcel in) {
        emoji = in.readString();
    }

    public String getEmoji() {
        return emoji;
    }

    /**
     * The emojicons of a category; an unknown category gives an empty array.
     */
    public static Emojicon[] getEmojicons(int type) {
        if (type <= 0 || type >= RANGES.length) {
            return new Emojicon[0];
        }
        int count = 0;
        for (int[] range : RANGES[type]) {
            count += range[1] - range[0] + 1;
        }
        Emojicon[] list = new Emojicon[count];
        int i = 0;
        for (int[] range : RANGES[type]) {
            for (int cp = range[0]; cp <= range[1]; cp++) {
                list[i++] = new Emojicon(new String(Character.toChars(cp)));
            }
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emojicon && (emoji == null ? ((Emojicon) o).emoji == null : emoji.equals(((Emojicon) o).emoji));
    }

    @Override
    public int hashCode() {
        return emoji == null ? 0 : emoji.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(emoji);
    }

    public static final Creator<Emojicon> CREATOR = new Creator<Emojicon>() {
        @Override
        public Emojicon createFromParcel(Parcel in) {
            return new Emojicon(in);
        }

        @Override
        public Emojicon[] newArray(int size) {
            return new Emojicon[size];
        }
    };
}
