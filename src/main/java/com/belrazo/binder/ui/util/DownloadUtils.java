/*
 * Fetches a document's original resource through the entity's own download call and reports the
 * local file as a file URI, and opens a URI in whichever app handles its MIME type. The download
 * result arrives later through a property listener whose string callback carries the local path.
 * Of the callback interface, downloadFile uses only the file method.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.ui.files.FileDataProvider;

import java.io.File;
import java.util.List;

/**
 * Downloads a file's original content to the device and opens downloaded files.
 */
public class DownloadUtils {

    public interface DownloadCallback {
        void onFileDownloaded(String downloadedUri, BinderFile file);

        void onPagesDownloaded(String downloadedUri, List<BinderPage> pages, boolean isDir);
    }

    /**
     * Fetches the file's original content; the callback gets its local file uri.
     */
    public static void downloadFile(Activity activity, FileDataProvider provider, Document2 file, final DownloadCallback callback) {
        // A missing document, or one with no original resource, ends the call without ever
        // reaching the callback.
        final BinderFile original = file != null ? file.getOriginalResource() : null;
        if (original == null) {
            return;
        }
        original.downloadContent(new BaseEntity.PropertyListener() {
            @Override
            public void onStringChanged(String key, String value) {
                if (value != null && callback != null) {
                    callback.onFileDownloaded(Uri.fromFile(new File(value)).toString(), original);
                }
            }

            // Int and long property changes are ignored; only the string change carries the path.
            @Override
            public void onIntChanged(String key, int value, String info) {
            }

            @Override
            public void onLongChanged(String key, long oldValue, long newValue) {
            }
        });
    }

    /**
     * Opens uri with an app that shows type; nothing happens when no app can.
     */
    public static void openFile(Context context, Uri uri, String type) {
        if (context == null || uri == null) {
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, type != null ? type : "*/*");
        // Lets the chosen app read a content URI that it could not otherwise open.
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a context that is not an activity needs a new task, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(view);
        } catch (ActivityNotFoundException e) {
            com.belrazo.util.Log.w("DownloadUtils", "openFile(), no app for {}", type);
        }
    }
}
