package com.belrazo.binder.ui.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/**
 * What a file name tells about a file: its extension, whether its pages can be shown in the app,
 * whether it plays as audio or video.
 */
public final class FileNameUtil {
    private static final Set<String> PREVIEWABLE = new HashSet<>(Arrays.asList(
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "ods", "odp", "csv",
            "png", "jpg", "jpeg", "gif", "bmp", "webp", "heic", "tif", "tiff"));
    private static final Set<String> MEDIA = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "ogg", "amr", "mp4", "m4v", "mov", "3gp", "webm", "mkv", "avi"));

    private FileNameUtil() {
    }

    /**
     * The extension in lower case without the dot; "" for none.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        return FilenameUtils.getExtension(name).toLowerCase(Locale.US);
    }

    public static boolean isPreviewableExtension(String extension) {
        return extension != null && PREVIEWABLE.contains(extension.toLowerCase(Locale.US));
    }

    public static boolean isMediaFile(String name) {
        return MEDIA.contains(getExtension(name));
    }

    /**
     * A file the app can open itself: previewable or media.
     */
    public static boolean isSupportedExtension(String extension) {
        return isPreviewableExtension(extension)
                || (extension != null && MEDIA.contains(extension.toLowerCase(Locale.US)));
    }
}
