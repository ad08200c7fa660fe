/*
 * Drives DocScanActivity through its navigation host. shown picks the resumed fragment among the
 * host's children, and settle alternates short sleeps with main-looper idles so that callbacks
 * from background work get run. The first test goes from the camera fragment, through the shutter,
 * to the page manager with one page, then renames the scan through the rename dialog. The second
 * test recreates the activity after a capture and checks that the page survives and can be deleted
 * from the view model.
 */
package com.belrazo.binder.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import androidx.navigation.fragment.NavHostFragment;

/**
 * The scanner opens on the camera (no pages yet); a picture taken there returns to the page manager with it as a
 * page; tapping the title renames the scan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocScanActivityTest {

    /**
     * Thirty rounds of a 20 ms sleep followed by an idle give background work about 600 ms,
     * running whatever it posts back after each round.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the first resumed fragment under the nav host, skipping null entries and fragments
     * that are not resumed; it returns null when none is resumed.
     */
    private static Fragment shown(DocScanActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.doc_scan_nav_host);
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isResumed()) {
                return fragment;
            }
        }
        return null;
    }

    @Before
    public void startSdk() {
        CoreTestSupport.startApp();
    }

    @Test
    public void aPictureBecomesAPage() throws Exception {
        DocScanActivity activity = Robolectric.buildActivity(DocScanActivity.class).setup().get();
        settle();
        assertEquals(ScanDocFragment.class, shown(activity).getClass());

        shown(activity).getView().findViewById(R.id.scan_doc_shutter).performClick();
        settle();
        assertEquals(ManageDocFragment.class, shown(activity).getClass());
        ViewPager pages = shown(activity).getView().findViewById(R.id.manage_doc_page);
        assertEquals(1, pages.getAdapter().getCount());

        // the title renames the scan
        Fragment pageManager = shown(activity);
        pageManager.getView().findViewById(R.id.tv_title).performClick();
        settle();
        // The rename dialog is a child of the page manager fragment, so it is looked up in that
        // fragment's child manager under the tag dlg_rename.
        AlertDialogFragment rename = (AlertDialogFragment) pageManager.getChildFragmentManager().findFragmentByTag("dlg_rename");
        ((EditText) rename.getContentView().findViewById(R.id.editText)).setText("Receipts");
        ((AlertDialog) rename.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Receipts", ((TextView) pageManager.getView().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aPageCanBeDeletedAfterTurning() throws Exception {
        ActivityController<DocScanActivity> screen = Robolectric.buildActivity(DocScanActivity.class).setup();
        settle();
        shown(screen.get()).getView().findViewById(R.id.scan_doc_shutter).performClick();
        settle();
        // turned, the page manager still shows the page, and deleting it leaves none
        DocScanActivity activity = screen.recreate().get();
        settle();
        assertEquals("1 / 1", ((TextView) shown(activity).getView().findViewById(R.id.manage_doc_info)).getText().toString());
        shown(activity).getView().findViewById(R.id.manage_doc_delete).performClick();
        settle();
        // The view model is taken from the recreated activity, so an empty page list shows the
        // deletion reached the model that outlived the rebuild.
        assertEquals(0, ViewModelProviders.of(activity).get(DocScanViewModel.class).getPages().size());
    }
}
