package com.belrazo.binder.ui.annotation.model;

/**
 * An audio bubble placed on a page.
 */
public class BubbleTagData {
}
