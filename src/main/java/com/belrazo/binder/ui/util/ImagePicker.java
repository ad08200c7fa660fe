package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Picks pictures from the device's gallery; the result comes back to the fragment's onActivityResult with the
 * picked image's Uri as the data.
 */
public class ImagePicker {

    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** A gallery pick of one picture, or of several when multiple. */
    public static void pickImage(Fragment fragment, int requestCode, boolean multiple) {
        pick(fragment, "image/*", requestCode, multiple);
    }

    public static void pickVideo(Fragment fragment, int requestCode, boolean multiple) {
        pick(fragment, "video/*", requestCode, multiple);
    }

    /** Any file of the device's documents. */
    public static void pickFile(Fragment fragment, int requestCode, boolean multiple) {
        pick(fragment, "*/*", requestCode, multiple);
    }

    private static void pick(Fragment fragment, String type, int requestCode, boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Saves a picture (a snapshot of a shared page or screen) as name.png in the app's Pictures folder on external storage. */
    public static void saveImage(Activity activity, Bitmap bitmap, String name) {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        BitmapUtils.saveBitmap(bitmap, new File(folder, name + ".png"), 100);
    }
}
