/*
 * Stand-in for RadaeePDF (com.radaee.*, a native PDF renderer not on Maven Central; see Global): the page
 * layout of a document view.
 */
package com.radaee.view;

public class PDFLayout {
}
