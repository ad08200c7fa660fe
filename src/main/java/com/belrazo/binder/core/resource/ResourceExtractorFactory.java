package com.belrazo.binder.core.resource;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.isdk.core.FileDescriptorProvider;
import com.belrazo.util.Log;

import java.io.FileNotFoundException;

/**
 * Gives the core a file descriptor number for a content URI it cannot open by path; any other
 * path, or a URI that cannot be opened, gives an empty string.
 */
public class ResourceExtractorFactory implements FileDescriptorProvider {
    private static final String TAG = "ResourceExtractorFactory";

    @Override
    public String getFileDescriptor(String path) {
        if (path == null || !path.startsWith("content://")) {
            return "";
        }
        try {
            ParcelFileDescriptor descriptor = BinderSdkManager.getAppContentResolver().openFileDescriptor(Uri.parse(path), "r");
            return descriptor == null ? "" : String.valueOf(descriptor.detachFd());
        } catch (FileNotFoundException e) {
            Log.w(TAG, "getFileDescriptor: {}", e.getMessage());
            return "";
        }
    }
}
