/*
 * Writes the given files into one zip archive, each as an entry named by the file's bare name with
 * no folder path, copying bytes through one reused 8 KB buffer.
 */
package com.belrazo.binder.ui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip archive, each under its own name.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    public static void zip(File[] files, File zipFile) throws IOException {
        // Closing the stream at the end writes the archive's central directory; the target file is
        // created or overwritten.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    // read returns -1 at end of file, which stops the loop.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        }
    }
}
