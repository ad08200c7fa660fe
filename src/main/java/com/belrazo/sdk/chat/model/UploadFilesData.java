package com.belrazo.sdk.chat.model;

import android.net.Uri;

import java.util.List;

/**
 * Files the user asked to upload that the host app is to handle, with the largest size allowed.
 */
public class UploadFilesData {
    private final long maxFileSize;
    private final List<String> paths;
    private final List<Uri> uris;

    public UploadFilesData(long maxFileSize, List<String> paths) {
        this(maxFileSize, paths, null);
    }

    public UploadFilesData(long maxFileSize, List<String> paths, List<Uri> uris) {
        this.maxFileSize = maxFileSize;
        this.paths = paths;
        this.uris = uris;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public List<String> getPaths() {
        return paths;
    }

    public List<Uri> getUris() {
        return uris;
    }
}
