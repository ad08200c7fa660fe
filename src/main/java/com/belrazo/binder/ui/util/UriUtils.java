package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Uris from pickers, and handing a Uri to the app that opens it.
 */
public class UriUtils {
    private static final String TAG = "UriUtils";

    /** Every Uri a picker returned: the several of a multiple pick, else the one. */
    public static List<Uri> getUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** Opens the Uri (a mail or message address) with the text filled in. */
    public static void openUri(Activity activity, Uri uri, String text) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("sms_body", text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "openUri(), no app for " + uri);
        }
    }
}
