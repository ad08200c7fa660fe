package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserInfo;

import java.util.Locale;

/**
 * How people are named on screen: a user's display name (first and last name, else the email),
 * the initials on an avatar without a picture, and the keys and section letters contact lists
 * sort by.
 */
public final class DisplayNames {

    private DisplayNames() {
    }

    /**
     * The user's name as the core formats it; empty for no user.
     */
    public static String getDisplayName(UserInfo user) {
        if (user == null) {
            return "";
        }
        String name = user.getName();
        return name != null ? name : "";
    }

    /**
     * First and last name joined by a space; either may be missing.
     */
    public static String getDisplayName(String firstName, String lastName) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        if (first.isEmpty()) {
            return last;
        }
        if (last.isEmpty()) {
            return first;
        }
        return first + " " + last;
    }

    public static String getInitials(UserInfo user) {
        if (user == null) {
            return "";
        }
        String initials = getInitials(user.getFirstName(), user.getLastName());
        return initials.isEmpty() ? getInitials(getDisplayName(user), null) : initials;
    }

    /**
     * The first letter of each of the two names, upper case. With only a full name (second
     * argument null) the first letters of its first and last word are used.
     */
    public static String getInitials(String first, String last) {
        StringBuilder sb = new StringBuilder();
        if (last == null && first != null) {
            String[] words = first.trim().split("\\s+");
            first = words[0];
            last = words.length > 1 ? words[words.length - 1] : null;
        }
        if (!TextUtils.isEmpty(first) && !first.trim().isEmpty()) {
            sb.appendCodePoint(first.trim().codePointAt(0));
        }
        if (!TextUtils.isEmpty(last) && !last.trim().isEmpty()) {
            sb.appendCodePoint(last.trim().codePointAt(0));
        }
        return sb.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * The key contact lists sort by: the name in lower case, null for no name.
     */
    public static String toSortKey(String name) {
        return name == null ? null : name.trim().toLowerCase(Locale.getDefault());
    }

    public static boolean startsWithLetter(String name) {
        return !TextUtils.isEmpty(name) && Character.isLetter(name.trim().codePointAt(0));
    }

    public static boolean isNumeric(String name) {
        return !TextUtils.isEmpty(name) && Character.isDigit(name.trim().codePointAt(0));
    }

    /**
     * The section a name is listed under: its first letter in upper case, or "#".
     */
    public static String getFirstLetter(String name) {
        if (!startsWithLetter(name)) {
            return "#";
        }
        return new String(Character.toChars(name.trim().codePointAt(0))).toUpperCase(Locale.getDefault());
    }
}
