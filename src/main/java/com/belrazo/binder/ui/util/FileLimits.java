package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.vo.FileInfo;

import java.io.File;
import java.util.List;

/**
 * The upload limits of files added to a binder: a file or a batch larger than the org's client_max_body_size
 * (no limit when it is not set), and files with nothing to read.
 */
public final class FileLimits {

    private FileLimits() {
    }

    public static boolean isOverSizeLimit(long[] sizes) {
        long max = UsageLimits.getMaxBodySize();
        if (max <= 0) {
            return false;
        }
        for (long size : sizes) {
            if (size > max) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOverBatchLimit(List<FileInfo> files) {
        long total = 0;
        for (FileInfo file : files) {
            total += file.getSize();
        }
        return isOverSizeLimit(new long[]{total});
    }

    public static boolean isOverPathBatchLimit(List<String> paths) {
        long total = 0;
        for (String path : paths) {
            total += new File(path).length();
        }
        return isOverSizeLimit(new long[]{total});
    }

    public static boolean isValidFile(FileInfo file) {
        return file != null && file.isAvailable();
    }
}
