/*
 * Parceler-annotated StringPair that adds no fields or methods of its own.
 */
package com.belrazo.binder.ui.vo;

@org.parceler.Parcel
public class EmptyVo extends StringPair {

}
