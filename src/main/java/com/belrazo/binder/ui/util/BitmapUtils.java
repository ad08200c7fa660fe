package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;

import com.belrazo.binder.ui.app.BinderSdkManager;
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
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, quality, out)) {
                throw new IOException("compress failed");
            }
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap " + file, e);
            file.delete();
        }
    }

    /** Saves the bitmap scaled down to at most THUMBNAIL_SIZE pixels a side in the folder; returns its path. */
    public static String saveThumbnail(String folder, Bitmap bitmap) {
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File file = new File(folder, "Thumb_" + System.currentTimeMillis() + ".png");
        saveBitmap(thumb, file, 100);
        return file.exists() ? file.getPath() : null;
    }

    /** The avatar at 1x (64 px), as a JPEG file in the data folder; returns its path. */
    public static String toSmallImage(Bitmap bitmap) {
        return saveAvatar(bitmap, 64, "avatar_small.jpg");
    }

    /** The avatar at 2x (128 px). */
    public static String toMediumImage(Bitmap bitmap) {
        return saveAvatar(bitmap, 128, "avatar_medium.jpg");
    }

    /** The avatar at 4x (256 px). */
    public static String toLargeImage(Bitmap bitmap) {
        return saveAvatar(bitmap, 256, "avatar_large.jpg");
    }

    private static String saveAvatar(Bitmap bitmap, int size, String name) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        File file = new File(BinderSdkManager.getDataFolderPath(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "saveAvatar " + file, e);
            return null;
        }
        return file.getPath();
    }

    /** Scaled down, keeping its proportions, to fit in maxWidth x maxHeight. */
    public static Bitmap scale(Bitmap bitmap, int maxWidth, int maxHeight) {
        float ratio = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    /** The bitmap as JPEG bytes; null for none. */
    public static byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
