package com.belrazo.binder.ui.vo;

/**
 * An EmailContact travelling in a Bundle: its object id and id.
 */
@org.parceler.Parcel
public class EmailContactVO extends StringPair {
}
