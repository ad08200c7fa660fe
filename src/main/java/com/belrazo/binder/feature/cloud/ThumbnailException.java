package com.belrazo.binder.feature.cloud;

/**
 * Thrown by a FileProvider when a cloud call fails.
 */
public class ThumbnailException extends Exception {
    public ThumbnailException(String message) {
        super(message);
    }
}
