package com.belrazo.sdk.appearance.model;

/**
 * Colours an embedding app sets for the chat or meet screens; -1 leaves the branding's colour.
 */
public class Appearance {
    private final int navBackgroundColor;
    private final int navForegroundColor;

    public Appearance(int navBackgroundColor, int navForegroundColor) {
        this.navBackgroundColor = navBackgroundColor;
        this.navForegroundColor = navForegroundColor;
    }

    public int getNavBackgroundColor() {
        return navBackgroundColor;
    }

    public int getNavForegroundColor() {
        return navForegroundColor;
    }
}
