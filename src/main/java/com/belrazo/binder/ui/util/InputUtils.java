package com.belrazo.binder.ui.util;

import android.util.Patterns;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks on what the user typed or the core returned.
 */
public final class InputUtils {

    private InputUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(CharSequence text) {
        return StringUtils.isBlank(text);
    }

    /**
     * Null equals only null.
     */
    public static boolean isEqual(CharSequence a, CharSequence b) {
        return StringUtils.equals(a, b);
    }

    /**
     * An address of the form name@domain.tld, surrounding spaces ignored.
     */
    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }

    /**
     * A web address, with or without its scheme.
     */
    public static boolean isUrl(CharSequence text) {
        return text != null && Patterns.WEB_URL.matcher(text).matches();
    }
}
