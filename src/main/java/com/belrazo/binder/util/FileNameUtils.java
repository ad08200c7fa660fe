package com.belrazo.binder.util;

/**
 * File names made from free text.
 */
public class FileNameUtils {

    /**
     * The text with each character a file name may not hold (path separators, : * ? " < > | and
     * control characters) replaced by '_', trimmed.
     */
    public static String toFileName(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }
}
