package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.ui.files.FileDataProvider;

/**
 * Whether a file itself, not only its link, can be shared.
 */
public class ShareUtils {

    /**
     * Only a file that is on the server and has its original content can go along.
     */
    public static boolean canShare(FileDataProvider provider, Document2 file) {
        if (provider == null || provider.getBoard() == null || file == null || !file.isServerFile()) {
            return false;
        }
        BinderFile original = file.getOriginalResource();
        return original != null;
    }
}
