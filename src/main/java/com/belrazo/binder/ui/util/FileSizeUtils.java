package com.belrazo.binder.ui.util;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Sizes of local files as the pickers show them.
 */
public class FileSizeUtils {

    /**
     * The files' combined size in megabytes with two decimals, e.g. "1.50"; missing files count 0.
     */
    public static String formatTotalSize(List<String> paths) {
        long total = 0;
        if (paths != null) {
            for (String path : paths) {
                if (path != null) {
                    total += new File(path).length();
                }
            }
        }
        return String.format(Locale.US, "%.2f", total / (1024.0 * 1024.0));
    }
}
