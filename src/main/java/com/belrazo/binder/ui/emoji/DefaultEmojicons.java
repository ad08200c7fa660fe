package com.belrazo.binder.ui.emoji;

/**
 * The emojicons a grid shows when it is created without arguments: the people category.
 */
public class DefaultEmojicons {
    public static final Emojicon[] emojicons = Emojicon.getEmojicons(1);
}
