/*
 * Sets up a content provider under the authority "media" whose rows are three image files written
 * to the app's cache directory, grants storage permissions and builds the picker activity. It then
 * runs the main looper until the grid has loaded. Pressing OK with nothing selected must leave the
 * picker open. Clicking grid positions 0 and 2 and pressing OK must return RESULT_OK with exactly
 * those two paths in the "key_path_list" extra. The static paths list is shared by the test, which
 * fills it, and by the provider's query, which reads it, so it must be filled before the provider
 * is registered and queried.
 */
package com.belrazo.binder.ui.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.sdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Two of the device's images are picked and come back as paths; OK with nothing picked keeps the picker open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiImagePickerActivityTest {

    /** The device's media store with the images this test made. */
    public static class Media extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates sees the entries the test
         * added; the test clears it first so entries from earlier runs in the same JVM don't pile
         * up.
         */
        static final ArrayList<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Ignores the projection, selection and sort order and returns one row per stored path,
         * with _ID counting from 1; the three test paths give (1, beach), (2, hills) and (3,
         * city).
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < paths.size(); i++) {
                cursor.addRow(new Object[]{i + 1, paths.get(i)});
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Writes 2048 zero bytes to a named file in the cache directory and returns its path, so every
     * path the provider lists points at a file that exists.
     */
    private static String image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file.getPath();
    }

    @Test
    public void picksTwoImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestSupport.startApp();
        Media.paths.clear();
        Media.paths.add(image("beach.png"));
        Media.paths.add(image("hills.png"));
        Media.paths.add(image("city.png"));
        // Registered only after paths holds all three files, because query reads the list each
        // time it is called.
        Robolectric.buildContentProvider(Media.class).create("media");
        // Granted before the activity is built, so the permissions are already in place from its
        // first lifecycle call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityController<MultiImagePickerActivity> controller = Robolectric.buildActivity(MultiImagePickerActivity.class).setup();
        MultiImagePickerActivity picker = controller.get();
        // Twenty rounds of a 20 ms sleep followed by idling the main looper, about 400 ms in all,
        // so results posted back to the main thread from other threads are handled before the grid
        // is read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        picker.findViewById(R.id.buttonOk).performClick();
        // With nothing picked, OK must not finish the picker.
        assertEquals(false, picker.isFinishing());

        GridView grid = picker.findViewById(R.id.gridView);
        // One grid item for each provider row.
        assertEquals(3, grid.getAdapter().getCount());
        // Positions 0 and 2 select the first and third paths, beach and city; no view is passed
        // and the id equals the position.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        picker.findViewById(R.id.buttonOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("key_path_list");
        // Sorted so the result order doesn't matter; beach sorts before city in the same folder,
        // so the sorted list matches paths.get(0) followed by paths.get(2).
        java.util.Collections.sort(picked);
        assertEquals("[" + Media.paths.get(0) + ", " + Media.paths.get(2) + "]", picked.toString());
    }
}
