/*
 * Glide data fetcher that turns a LocalFile into an InputStream. loadData asks the file to load
 * itself, opens the resulting path and hands the stream to Glide's callback, keeping it so that
 * cleanup can close it after decoding.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.framework.file.LocalFile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LocalStreamFetcher implements DataFetcher<InputStream> {
    private final LocalFile model;
    /**
     * Set only on success in onFileReady and closed by cleanup; it stays null when loading failed.
     */
    private InputStream stream;

    public LocalStreamFetcher(LocalFile model) {
        this.model = model;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        // With a null model, neither callback method is ever invoked.
        if (model != null) {
            model.loadFile(new LocalFile.LoadListener() {
                @Override
                public void onFileReady(String filePath) {
                    if (!TextUtils.isEmpty(filePath)) {
                        try {
                            // Stored in the field before being reported, so the stream Glide
                            // receives is the one cleanup will close.
                            LocalStreamFetcher.this.stream = new FileInputStream(filePath);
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
                        // An empty path counts as a failure rather than an empty image.
                        callback.onLoadFailed(new GlideException("Empty file path"));
                    }
                }

                @Override
                public void onFileError(String path, int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onLoadFailed(new GlideException(errorMsg));
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing; a load already requested from the LocalFile is not stopped here.
     */
    @Override
    public void cancel() {
    }

    @Override
    public DataSource getDataSource() {
        // Tells Glide the data came from the device rather than a remote source, which Glide
        // consults in its disk-cache choices.
        return DataSource.LOCAL;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }
}
