package com.belrazo.binder.feature.cloud;

/**
 * Thrown by a FileProvider when a cloud call fails.
 */
public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
