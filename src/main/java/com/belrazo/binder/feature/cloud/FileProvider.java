package com.belrazo.binder.feature.cloud;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Lists, downloads and thumbnails the files of one cloud service. Each mode says whether the call
 * answers through its return value (Synchronous) or later through the listener (Asynchronous).
 */
public interface FileProvider {

    enum ProviderMode {
        Synchronous,
        Asynchronous
    }

    interface ThumbnailListener {
        void onThumbnailLoaded(RemoteEntry entry, String thumbnailFile);
    }

    void initialize(Context context);

    ProviderMode getListMode();

    ProviderMode getDownloadMode();

    ProviderMode getThumbnailMode();

    void release();

    ArrayList<RemoteEntry> listFiles(String path, Object marker) throws ProviderException;

    void downloadFile(RemoteEntry entry, String localFile, ProgressListener progressListener, Bundle params) throws DownloadException;

    void downloadThumbnail(RemoteEntry entry, String thumbnailFile, ThumbnailListener thumbnailListener) throws ThumbnailException;
}
