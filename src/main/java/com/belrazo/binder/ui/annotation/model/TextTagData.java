package com.belrazo.binder.ui.annotation.model;

/**
 * A text tag placed on a page.
 */
public class TextTagData {
    public int color;
    public String text;
    public int height;
}
