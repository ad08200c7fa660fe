package com.belrazo.binder.ui.app;

/**
 * Gives the server settings the app talks to.
 */
public interface ServerConfig {
    ServerConfigProvider getProvider();
}
