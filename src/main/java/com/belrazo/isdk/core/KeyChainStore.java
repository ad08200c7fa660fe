/*
 * String key-value store; the wrapper keeps database passwords through it.
 */
package com.belrazo.isdk.core;

public interface KeyChainStore {

    String getValue(String key);

    boolean setValue(String key, String Value);

    boolean removeValue(String key);
}
