package com.belrazo.binder.feature.cloud;

/**
 * Thrown by a FileProvider when a cloud call fails.
 */
public class ProviderException extends Exception {
    public ProviderException(String message) {
        super(message);
    }
}
