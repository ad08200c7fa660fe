/*
 * Supplies Glide with a fetcher that asks the page to download its thumbnail and hands back a
 * stream over the local file. loadData registers a property listener on the page. A non-empty path
 * is opened as a FileInputStream and passed to onDataReady. An empty path, a missing file, or an
 * int-change callback carrying an error is reported through onLoadFailed. The opened stream is
 * kept in a field so that cleanup can close it after Glide has read it.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BinderFileFetcher implements DataFetcher<InputStream> {

    private InputStream stream;
    private final BinderPage binder;

    public BinderFileFetcher(BinderPage binder) {
        this.binder = binder;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        // With a null page the callback is never called, so Glide gets neither data nor a failure.
        if (binder != null) {
            binder.downloadThumbnail(new BaseEntity.PropertyListener() {
                @Override
                public void onStringChanged(String property, String newValue) {
                    // An empty path fails the load.
                    if (!TextUtils.isEmpty(newValue)) {
                        try {
                            // The stream is stored before it is delivered, because cleanup closes
                            // this field rather than anything the callback holds.
                            stream = new FileInputStream(newValue);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onLoadFailed(e);
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onDataReady(stream);
                        }
                    } else if (callback != null) {
                        callback.onLoadFailed(new GlideException("Empty file path"));
                    }
                }

                @Override
                public void onLongChanged(String property, long oldValue, long newValue) {
                }

                @Override
                public void onIntChanged(String property, int newValue, String error) {
                    // Every int change is treated as a failure, and its error string becomes the
                    // exception message.
                    if (callback != null) {
                        callback.onLoadFailed(new GlideException(error));
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        try {
            // The field is null when the load failed or never ran, so only a stream that was
            // actually opened gets closed.
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // Reported as LOCAL because the bytes are read from a file on disk once the download has
        // finished.
        return DataSource.LOCAL;
    }
}
