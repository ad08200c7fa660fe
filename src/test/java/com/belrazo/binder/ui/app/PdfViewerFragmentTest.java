/*
 * Opens fragments inside MXStackActivity the way the app's navigation does, by naming the fragment
 * class and its argument bundle in the intent, then checks what each one shows. A minimal PDF file
 * opens under its given title and closes by the action bar button. The same bundle pointed at a
 * missing file finishes the screen and shows a toast. The BBCode preview loads its text into the
 * WebView unchanged and closes the same way.
 */
package com.belrazo.binder.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The PDF viewer, opened in the app's fragment screen, shows a readable file under its name and its
 * Close button closes it; a path that is no file shows the message and closes. The BBCode preview shows the text
 * and closes by its Close button.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerFragmentTest {

    /**
     * Builds the activity through setup, so the fragment's views exist, and drains pending work
     * before callers look at the views.
     */
    private static MXStackActivity open(Class<? extends Fragment> fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, fragment.getName())
                .putExtra(NavigationUtils.EXTRA_ARGS, args);
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();
        return activity;
    }

    /** The action bar's Close button is shown and closes the screen. */
    private static void close(MXStackActivity activity) {
        android.view.View button = activity.findViewById(R.id.btn_right_text);
        assertTrue(button.isShown());
        button.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsAPdfAndClosesOnABadPath() throws Exception {
        File pdf = new File(CoreTestSupport.cacheDir(), "minutes.pdf");
        // The file holds only a header and an end marker written in ASCII, so it exists and is
        // readable.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        Bundle args = new Bundle();
        args.putString("PDFPath", pdf.getPath());
        args.putString("PDFName", "Minutes");
        MXStackActivity viewer = open(PdfViewerFragment.class, args);
        assertFalse(viewer.isFinishing());
        assertEquals("Minutes", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        close(viewer);

        // Reusing the bundle changes only the path; the name argument is still Minutes.
        args.putString("PDFPath", new File(pdf.getParentFile(), "gone.pdf").getPath());
        assertTrue(open(PdfViewerFragment.class, args).isFinishing());
        assertEquals("Invalid file path", ShadowToast.getTextOfLatestToast());

        Bundle bbcode = new Bundle();
        bbcode.putString("bbcode", "<b>Agenda</b>");
        MXStackActivity preview = open(BbcodePreviewFragment.class, bbcode);
        // The shadow WebView records the last loadData call, so the markup can be compared exactly
        // as given.
        assertEquals("<b>Agenda</b>", shadowOf((WebView) preview.findViewById(R.id.webView)).getLastLoadData().data);
        close(preview);
    }
}
