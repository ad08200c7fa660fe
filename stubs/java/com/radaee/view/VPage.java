/*
 * Stand-in for RadaeePDF (com.radaee.*, a native PDF renderer not on Maven Central; see Global): a page as
 * laid out in a document view.
 */
package com.radaee.view;

public class VPage {
}
