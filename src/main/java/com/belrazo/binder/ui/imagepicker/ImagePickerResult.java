/*
 * Writes the picked image paths and the original-size flag as extras onto the Intent it wraps,
 * under key_path_list and key_original_size; getIntent returns that same Intent.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.Intent;

import java.util.ArrayList;

public class ImagePickerResult {
    private Intent intent;

    public ImagePickerResult(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public void setPathList(ArrayList<String> pathList) {
        this.intent.putStringArrayListExtra("key_path_list", pathList);
    }

    public void setOriginalSize(boolean original) {
        this.intent.putExtra("key_original_size", original);
    }
}
