package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * The device's images, newest first, with their file path in the "_data" column.
 */
public class ImageCursorLoader extends CursorLoader {

    public ImageCursorLoader(Context context) {
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }
}
