/*
 * Builds a display name from first and last names, putting the last name first with no space when
 * it starts with a CJK character. When both names are empty, it falls back to an anonymous chat
 * name or a view token.
 */
package com.belrazo.binder.support;

import org.apache.commons.lang3.StringUtils;

import java.lang.Character.UnicodeBlock;

public class NameFormatter {
    /**
     * Besides the CJK ideograph, symbol and fullwidth blocks, any General Punctuation character
     * such as an em dash also counts.
     */
    public static boolean isCjkChar(char ch) {
        UnicodeBlock unicodeBlock = UnicodeBlock.of(ch);
        if (unicodeBlock == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || unicodeBlock == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || unicodeBlock == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || unicodeBlock == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || unicodeBlock == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || unicodeBlock == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return unicodeBlock == UnicodeBlock.GENERAL_PUNCTUATION;
    }

    // CJK names are written last name first, without a space
    public static String formatName(String firstName, String lastName, String viewToken, String anonymousChatName) {
        firstName = firstName == null ? "" : firstName;
        lastName = lastName == null ? "" : lastName;
        boolean isCjk = false;
        if (!StringUtils.isEmpty(lastName)) {
            isCjk = isCjkChar(lastName.charAt(0));
        }
        if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
            // Fallback order: the trimmed anonymousChatName if it isn't empty, else viewToken if
            // it isn't empty, else "". Example: both names null and a chat name of " Guest " give
            // "Guest".
            return StringUtils.isEmpty(anonymousChatName) ? !StringUtils.isNotEmpty(viewToken) ? "" : viewToken : anonymousChatName.trim();
        } else {
            // Only the last name's first character decides the order. Example: first "Ming", last
            // "王" gives "王Ming"; first "Ada", last "Lovelace" gives "Ada Lovelace"; a first name
            // alone loses its trailing space to trim.
            return isCjk ? String.format("%s%s", new Object[]{lastName, firstName}).trim() : String.format("%s %s", new Object[]{firstName, lastName}).trim();
        }
    }
}
