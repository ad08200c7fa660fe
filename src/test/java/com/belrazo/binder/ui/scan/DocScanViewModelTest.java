/*
 * Feeds a DocScanViewModel with pictures from a CameraView. The camera callback passes each
 * picture's bytes to addPage, and its completion is logged next to the model's listener calls. Two
 * captures must give two successful pages backed by non-empty files, and removing one by its path
 * must leave only the other. The SDK manager is initialized before the model is created.
 */
package com.belrazo.binder.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.cameraview.CameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Pictures from the camera become scanned pages (image files); a deleted page leaves the document. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocScanViewModelTest {

    /**
     * Polls up to 200 times, 20 ms apart (about four seconds), idling the main looper each round.
     * It returns quietly on timeout, so the assertions that follow report the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void picturesBecomePages() throws Exception {
        com.belrazo.binder.ui.app.BinderSdkManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        final DocScanViewModel model = new DocScanViewModel();
        final List<String> results = new ArrayList<>();
        model.setListener(new DocScanViewModel.Listener() {
            @Override
            public void onCanceled() {
                results.add("canceled");
            }

            @Override
            public void onFileCreated(String filePath) {
                results.add(filePath);
            }
        });
        CameraView camera = new CameraView(RuntimeEnvironment.getApplication());
        camera.addCallback(new CameraView.Callback() {
            @Override
            public void onPictureTaken(CameraView cameraView, byte[] data) {
                // Each picture taken is added as a page, and the lambda records whether the
                // addition succeeded.
                model.addPage(data, success -> results.add("page " + success));
            }
        });
        camera.start();
        camera.takePicture();
        camera.takePicture();
        // Page additions complete asynchronously, so the test waits for both results before
        // asserting on the order and the page count.
        waitFor(() -> results.size() == 2);
        assertEquals("[page true, page true]", results.toString());
        assertEquals(2, model.getPages().size());

        String first = model.getPages().get(0);
        assertTrue(new File(first).length() > 0);
        // Pages are identified by their file path, which is what removePage takes; the removal
        // also completes asynchronously, hence the wait.
        model.removePage(first);
        waitFor(() -> model.getPages().size() == 1);
        assertEquals(1, model.getPages().size());
        assertTrue(!model.getPages().contains(first));
    }
}
