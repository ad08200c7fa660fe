package com.belrazo.sdk.appearance;

import com.belrazo.sdk.appearance.model.Appearance;

/**
 * The appearance an embedding app gives the chat and the meet screens.
 */
public interface AppearanceManager {
    Appearance getChatAppearance();

    Appearance getMeetAppearance();
}
