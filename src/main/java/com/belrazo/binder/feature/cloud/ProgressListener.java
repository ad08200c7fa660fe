package com.belrazo.binder.feature.cloud;

/**
 * Download progress: bytes done of the total (-1 when the total is not known).
 */
public interface ProgressListener {
    void onProgress(long done, long total);
}
