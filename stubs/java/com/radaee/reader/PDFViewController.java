/*
 * Stand-in for RadaeePDF (com.radaee.*, a native PDF renderer not on Maven Central; see Global): the
 * reader's toolbar controller over a document view. The stand-in adds no toolbar.
 */
package com.radaee.reader;

import android.widget.RelativeLayout;

public class PDFViewController {
    public PDFViewController(RelativeLayout parent, PDFLayoutView view) {
    }

    public void onDestroy() {
    }
}
