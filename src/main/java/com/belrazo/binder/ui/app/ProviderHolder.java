/*
 * Implemented by hosts that supply their ViewObjectConverter through getProvider.
 */
package com.belrazo.binder.ui.app;

public interface ProviderHolder {
    ViewObjectConverter getProvider();
}
