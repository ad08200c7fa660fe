package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.belrazo.util.Log;


import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Local files the screens hand around: reading a picked file, its path, and a shareable Uri for one of ours.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readFileContent(String path) {
        try {
            return org.apache.commons.io.FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readFileContent " + path, e);
            return null;
        }
    }

    /** A content Uri for one of the app's files, under its file provider, for other apps to read. */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".mxfileprovider", file);
    }

    /** The local path behind a picked Uri (a file Uri, or a content Uri whose provider tells its data path); else null. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "getFilePath " + uri, e);
            }
        }
        return null;
    }
}
