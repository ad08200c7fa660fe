package com.belrazo.binder.ui.annotation.model;

/**
 * A text tag placed on a page.
 */
public class TextTagData {
}
