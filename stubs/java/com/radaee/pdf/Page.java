/*
 * Stand-in for RadaeePDF (com.radaee.*, a native PDF renderer not on Maven Central; see Global): a page
 * of a document and its annotations. The stand-in has neither.
 */
package com.radaee.pdf;

public class Page {
    public class Annotation {
    }
}
