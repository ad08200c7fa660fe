/*
 * Collects a display name and byte size for a file given either as a content Uri or as a
 * filesystem path. fromUri asks the content resolver for the OpenableColumns, and fromPath takes
 * the last path segment and measures the file on disk. Each factory sets only one of uri and path,
 * and isAvailable reports whether either is present. When a lookup cannot run, name stays null and
 * size stays 0.
 */
package com.belrazo.binder.model.vo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;

public class FileInfo {
    private Uri uri;
    private String path;
    private String name;
    private long size; // in Bytes

    private FileInfo(Uri uri) {
        this.uri = uri;
    }

    private FileInfo(String path) {
        this.path = path;
    }

    public static FileInfo fromUri(Context context, Uri uri) {
        FileInfo fileInfo = new FileInfo(uri);

        // To get file original name and size from content provider
        if (context != null && uri != null) {
            // A null projection asks for every column, so DISPLAY_NAME and SIZE are looked up by
            // name afterwards.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
            try {
                // An empty cursor makes moveToFirst false, leaving name and size unset.
                if (cursor != null && cursor.moveToFirst()) {
                    fileInfo.setName(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                    String fileSize = null;
                    int fileSizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    // Providers may report an unknown size as null; size then keeps its default of
                    // 0.
                    if (!cursor.isNull(fileSizeIndex)) {
                        fileSize = cursor.getString(fileSizeIndex);
                        // Long.valueOf throws NumberFormatException if the column text is not a
                        // plain number; the finally block still closes the cursor.
                        fileInfo.setSize(Long.valueOf(fileSize).longValue());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return fileInfo;
    }

    public static FileInfo fromPath(String path) {
        FileInfo fileInfo = new FileInfo(path);

        if (!TextUtils.isEmpty(path)) {
            // Takes the text after the last separator, e.g. "/sdcard/docs/b.pdf" gives "b.pdf".
            fileInfo.setName(org.apache.commons.io.FilenameUtils.getName(path));
            fileInfo.setSize(org.apache.commons.io.FileUtils.sizeOf(new File(path)));
        }

        return fileInfo;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * True when a path is non-empty or a Uri is set, whether or not name and size could be read.
     */
    public boolean isAvailable() {
        return (!TextUtils.isEmpty(path) || uri != null);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                "uri=" + uri +
                ", name='" + name + '\'' +
                ", size=" + size +
                '}';
    }
}
