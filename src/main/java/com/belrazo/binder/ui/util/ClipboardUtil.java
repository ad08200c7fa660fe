/*
 * Copies text to the system clipboard as a plain-text clip with no label, replacing whatever clip
 * was there before.
 */
package com.belrazo.binder.ui.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts a text on the device's clipboard.
 */
public class ClipboardUtil {

    public static void copyText(Context context, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
