package com.belrazo.sdk.client;

import com.belrazo.sdk.appearance.AppearanceManager;

/**
 * What an app that embeds the chat SDK hands the SDK.
 */
public interface ChatClientDelegate {
    AppearanceManager getAppearanceManager();
}
