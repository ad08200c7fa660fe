package com.belrazo.binder.ui.util;

import java.io.File;
import java.io.IOException;

/**
 * Dumps the device log (logcat) of this app into a file.
 */
public class LogFileUtils {

    /**
     * Runs "logcat -d -f file" and waits for it; a missing logcat is an IOException.
     */
    public static void dumpLog(File file) throws IOException {
        Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-f", file.getAbsolutePath()});
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
