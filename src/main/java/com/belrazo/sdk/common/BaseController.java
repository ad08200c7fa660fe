package com.belrazo.sdk.common;

/**
 * A controller the host app holds for one SDK screen; cleanup drops its listeners and registration.
 */
public interface BaseController {
    void cleanup();
}
