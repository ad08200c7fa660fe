/*
 * Stand-in for RadaeePDF (com.radaee.*, a native PDF renderer not on Maven Central; see Global): the view
 * that draws a document's pages. Without the renderer it draws nothing and reports no page events.
 */
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

/**
 * Only stores what PDFOpen and setReadOnly are given, and PDFClose drops the document and
 * listener; nothing reads these fields, so no listener callback is ever called.
 */
public class PDFLayoutView extends View {

    public interface PDFLayoutListener {
        void OnPDFPageModified(int pageno);

        void OnPDFPageChanged(int pageno);

        void OnPDFBlankTapped();

        void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot);

        void OnPDFOpenURI(String uri);

        void OnPDFOpenMovie(String path);

        void OnPDFOpenSound(int[] type, String path);

        void OnPDFOpen3D(String path);

        void OnPDFOpenJS(String js);

        void OnPDFZoomStart();

        void OnPDFZoomEnd();

        void OnPDFOpenAttachment(String path);

        void onPDFPageRendered(int pageno);

        void onPDFPageDisplayed(Canvas canvas, VPage vpage);

        void onPDFSearchFinished(boolean found);

        boolean OnPDFDoubleTapped(PDFLayout layout, float x, float y);

        void onPDFCacheRendered(int pageno);

        void OnPDFLongPressed(PDFLayout layout, float x, float y);

        void OnPDFSelectEnd(String word);
    }

    private Document document;
    private PDFLayoutListener listener;
    private boolean readOnly;

    public PDFLayoutView(Context context) {
        super(context);
    }

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void PDFOpen(Document document, PDFLayoutListener listener) {
        this.document = document;
        this.listener = listener;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void PDFClose() {
        document = null;
        listener = null;
    }
}
