package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.belrazo.binder.ui.app.BinderSdkManager;
import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * Starts the camera and crop screens for pictures; files it makes are shared under this package's
 * file provider.
 */
public class ImageLauncher {
    public static String packageName;

    /** The camera writes its picture here; the caller reads it back on the result. */
    public static File takenPicture() {
        return new File(BinderSdkManager.getDataFolderPath(), "taken_picture.jpg");
    }

    private static File croppedPicture() {
        return new File(BinderSdkManager.getDataFolderPath(), "cropped_picture.jpg");
    }

    /** Opens the camera; the picture goes to taken_picture.jpg in the data folder. */
    public static void takePhoto(Fragment fragment, int requestCode) {
        File file = takenPicture();
        file.getParentFile().mkdirs();
        Uri output = FileProvider.getUriForFile(fragment.getContext(), packageName + ".mxfileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The camera writes its video here; the caller reads it back on the result. */
    public static File takenVideo() {
        return new File(BinderSdkManager.getDataFolderPath(), "taken_video.mp4");
    }

    /** Opens the camera for a video; it goes to taken_video.mp4 in the data folder. */
    public static void takeVideo(Fragment fragment, int requestCode) {
        File file = takenVideo();
        file.getParentFile().mkdirs();
        Uri output = FileProvider.getUriForFile(fragment.getContext(), packageName + ".mxfileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Square crop of the picture file; the result (Crop.REQUEST_CROP) comes to the fragment. */
    public static void cropImageFile(Activity activity, Fragment fragment, String path) {
        cropImageUri(activity, fragment, Uri.fromFile(new File(path)));
    }

    /** Square crop of the picture; the result (Crop.REQUEST_CROP) comes to the fragment, Crop.getOutput reads it. */
    public static void cropImageUri(Activity activity, Fragment fragment, Uri source) {
        Crop.of(source, Uri.fromFile(croppedPicture())).asSquare().start(activity, fragment);
    }
}
