package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.BaseEntity;

/**
 * The interface of retrieving of global configuration settings and constants.
 */
public interface ConfigProvider {

    /**
     * Add property change listener to listen property change event.
     *
     * @param listener
     */
    void addListener(BaseEntity.PropertyListener listener);

    /**
     * Get the base URL.
     *
     * @return
     */
    String getApiHost();

    /**
     * Get API Key
     *
     * @return
     */
    String getWebHost();

    /**
     * Check whether we are in Debug mode.
     *
     * @return
     */
    boolean isReady();

    /**
     * Retrieve string value of the given key.
     *
     * @param key
     * @param defaultValue
     * @return
     */
    String getString(String key, String defaultValue);

    String getTag(String key, String defaultValue);

    /**
     * Retrieve int value of the given key.
     *
     * @param key
     * @param defaultValue
     * @return
     */
    int getInt(String key, int defaultValue);

    /**
     * Cleanup
     */
    void cleanup();
}
