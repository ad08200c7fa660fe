/*
 * Pairs a display label with an integer code.
 */
package com.belrazo.binder.ui.app;

public interface Labeled {

    public String getLabel();

    public int getCode();

}
