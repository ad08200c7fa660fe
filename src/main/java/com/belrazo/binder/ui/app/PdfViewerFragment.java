/*
 * Shows a PDF read-only with the Radaee reader library. The path, title and password come from the
 * fragment arguments PDFPath, PDFName and PDFPwd. onCreate initialises the library. onViewCreated
 * opens the document and routes the result code: success attaches the document to the layout view
 * and builds a view controller, while recognised failures show a toast and finish the activity.
 * onDestroy releases the controller, view and document and removes temporary files. Plugin
 * callbacks bracket the reader's showing and closing, and didShowReader fires once, on the first
 * rendered page.
 */
package com.belrazo.binder.ui.app;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.reader.PDFViewController;
import com.radaee.util.RadaeePluginCallback;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;
import com.radaee.viewlib.R;

public class PdfViewerFragment extends BaseFragment2 implements PDFLayoutView.PDFLayoutListener, ActionBarProvider, View.OnClickListener {

    private final static String TAG = PdfViewerFragment.class.getSimpleName();

    private Document document;
    private PDFLayoutView layoutView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialising here in onCreate means the library is ready before onViewCreated opens a
        // Document.
        Global.Init(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mRootView because openDocument later casts it to RelativeLayout for the view
        // controller.
        mRootView = inflater.inflate(com.belrazo.sdk.R.layout.fragment_pdf_view, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutView = (PDFLayoutView) view.findViewById(R.id.pdf_view);
        // Sent before anything is opened; the matching didShowReader comes later from
        // onPDFPageRendered.
        RadaeePluginCallback.getInstance().willShowReader();

        String url = getPdfPath();
        // With no path, no document is created and the view stays empty. onDestroy then skips the
        // view and document close steps.
        if (!TextUtils.isEmpty(url)) {
            document = new Document();

            // Open returns an int status that handleOpenResult turns into the next step. The
            // password is null when the argument is absent.
            int ret = document.Open(url, getPdfPassword());
            Log.i(TAG, "onViewCreated: ret={}", ret);
            handleOpenResult(ret);
        }
    }

    private String getPdfPath() {
        // Each argument getter returns null when the fragment has no arguments at all.
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("PDFPath");
    }

    private String getPdfName() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("PDFName");
    }

    private String getPdfPassword() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("PDFPwd");
    }

    private void openDocument() {
        // Attaches the opened document with this fragment as its listener and turns off editing.
        // It then wraps the root layout and the view in a PDFViewController, which onDestroy looks
        // for.
        layoutView.PDFOpen(document, this);
        layoutView.setReadOnly(true);
        viewController = new PDFViewController((RelativeLayout) mRootView, layoutView);
    }

    private void handleOpenResult(int ret) {
        // Zero opens the document. -1 takes no action and leaves the document field set. -2, -3
        // and -10 each show their own message. Any other code shows the generic failure message.
        switch (ret) {
            case 0:
                openDocument();
                break;
            case -1:
                break;
            case -2:
                showErrorAndClose(getString(R.string.failed_encryption));
                break;
            case -3:
                showErrorAndClose(getString(R.string.failed_invalid_format));
                break;
            case -10:
                showErrorAndClose(getString(R.string.failed_invalid_path));
                break;
            default:
                showErrorAndClose(getString(R.string.failed_unknown));
                break;
        }
    }

    private void showErrorAndClose(String text) {
        // The document is closed and nulled before finishing, so onDestroy, which runs after
        // finish, skips closing it again. The fragment must still be attached, because getActivity
        // is used without a check.
        document.Close();
        document = null;
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void OnPDFPageModified(int pageno) {

    }

    @Override
    public void OnPDFPageChanged(int pageno) {

    }

    @Override
    public void OnPDFBlankTapped() {

    }

    @Override
    public void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot) {

    }

    @Override
    public void OnPDFOpenURI(String uri) {

    }

    @Override
    public void OnPDFOpenMovie(String path) {

    }

    @Override
    public void OnPDFOpenSound(int[] type, String path) {

    }

    @Override
    public void OnPDFOpen3D(String path) {

    }

    @Override
    public void OnPDFOpenJS(String js) {

    }

    @Override
    public void OnPDFZoomStart() {

    }

    @Override
    public void OnPDFZoomEnd() {

    }

    @Override
    public void OnPDFOpenAttachment(String path) {

    }

    /**
     * Set only by openDocument; it stays null whenever the document never opened.
     */
    private PDFViewController viewController;

    @Override
    public void onDestroy() {
        // willCloseReader is sent before any teardown and didCloseReader only after
        // super.onDestroy, so the two plugin calls bracket the release.
        RadaeePluginCallback.getInstance().willCloseReader();
        if (viewController != null) {
            viewController.onDestroy();
        }

        if (document != null) {
            // The view is closed before the document it shows, and the field is then nulled.
            layoutView.PDFClose();
            document.Close();
            document = null;
        }

        // Runs even when no document was opened.
        Global.RemoveTmp();
        super.onDestroy();
        RadaeePluginCallback.getInstance().didCloseReader();
    }

    /**
     * Ensures didShowReader is sent for the first rendered page only, not for every later render.
     */
    private boolean readerShown;

    @Override
    public void onPDFPageRendered(int pageno) {
        if (!readerShown) {
            RadaeePluginCallback.getInstance().didShowReader();
            readerShown = true;
        }
    }

    @Override
    public void onPDFPageDisplayed(Canvas canvas, VPage vpage) {

    }

    @Override
    public void onPDFSearchFinished(boolean found) {

    }

    @Override
    public boolean OnPDFDoubleTapped(PDFLayout pdf_layout, float x, float y) {
        return false;
    }

    @Override
    public void onPDFCacheRendered(int pageno) {

    }

    @Override
    public void OnPDFLongPressed(PDFLayout pdf_layout, float x, float y) {

    }

    @Override
    public void OnPDFSelectEnd(String word) {

    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean showChecked) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView v) {
                // The name is read each time configure runs. With no name, setTitle is skipped.
                if (!TextUtils.isEmpty(getPdfName())) {
                    v.setTitle(getPdfName());
                }
                v.setRightButtonText(com.belrazo.sdk.R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the right text button, which the action bar config labels Close, finishes the
        // activity; every other click is ignored.
        if (v.getId() == com.belrazo.sdk.R.id.btn_right_text) {
            getActivity().finish();
        }
    }

}
