package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;

import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving bitmaps to files.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final int THUMBNAIL_SIZE = 240;

    /** Writes the bitmap as a PNG at the given quality. */
    public static void saveBitmap(Bitmap bitmap, File file, int quality) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap " + file, e);
        }
    }

    /** Saves the bitmap scaled down to at most THUMBNAIL_SIZE pixels a side in the folder; returns its path. */
    public static String saveThumbnail(String folder, Bitmap bitmap) {
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File file = new File(folder, "Thumb_" + System.currentTimeMillis() + ".png");
        saveBitmap(thumb, file, 100);
        return file.getPath();
    }
}
