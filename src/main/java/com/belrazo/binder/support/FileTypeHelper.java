/*
 * Chooses file-type icons and handles small file and name tasks. getFileIconRes checks for a null
 * file and a protected PDF first. It then takes an extension from a SignatureFile's own value or
 * from the original resource's raw name or content type. It passes that extension, with the first
 * page, to getIconResForExtension, which matches known extensions case-insensitively and otherwise
 * falls back on the page type. copyToDirectory and removeExtension work on paths and names on
 * their own.
 */
package com.belrazo.binder.support;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public class FileTypeHelper {
    private static final String TAG = "FileTypeHelper";

    /**
     * The target is the directory joined with the source's file name. When that resolves to the
     * source itself, it returns at once, since FileUtils.copyFile refuses to copy a file onto
     * itself.
     */
    public static File copyToDirectory(String srcPath, String targetPath) {
        File src = new File(srcPath);
        File target = new File(targetPath, src.getName());
        if (src.getAbsolutePath().equals(target.getAbsolutePath())) {
            return target;
        }
        try {
            FileUtils.copyFile(src, target);
        } catch (IOException e) {
            Log.e(TAG, "copyFileToDirectory: ", e);
        }
        return target;
    }

    // Convert status 80 marks a protected PDF
    public static boolean isProtectedPdf(Document2 file) {
        return file != null && file.getConvertStatus() == 80;
    }

    /**
     * Example: raw name "report.PDF" gives "PDF" with its case kept. A raw name with no extension
     * and content type "application/pdf" gives "pdf". Returns null when the file or its original
     * resource is missing.
     */
    public static String getFileExtension(Document2 file) {
        if (file == null) {
            return null;
        }
        BinderFile resource = file.getOriginalResource();
        if (resource != null) {
            String ext = FilenameUtils.getExtension(resource.getRawName());
            if (!TextUtils.isEmpty(ext)) {
                return ext;
            }
            String contentType = resource.getContentType();
            // 47 is the char code of '/'. Without a usable content type, the empty or null value
            // from the name lookup is returned.
            if (TextUtils.isEmpty(contentType) || contentType.indexOf(47) == -1) {
                return ext;
            }
            // Only the text after the first '/' is kept, so "image/svg+xml" yields "svg+xml",
            // which matches no icon and falls back on the page type.
            return contentType.substring(contentType.indexOf(47) + 1);
        }
        return null;
    }

    public static String getSignatureExtension(SignatureFile signatureFile) {
        return signatureFile != null ? signatureFile.getExtension() : null;
    }

    /**
     * The protected-PDF check comes before any extension lookup, so such a file gets its own icon
     * whatever its extension is.
     */
    public static int getFileIconRes(Document2 file, boolean isLargeIcon) {
        String ext;
        if (file == null) {
            return isLargeIcon ? R.drawable.file_type_default_large : R.drawable.file_type_default;
        } else if (isProtectedPdf(file)) {
            return isLargeIcon ? R.drawable.file_type_protected_pdf_large : R.drawable.file_type_protected_pdf;
        } else {
            // A SignatureFile supplies its own extension and skips the original-resource lookup.
            if (file instanceof SignatureFile) {
                ext = getSignatureExtension((SignatureFile) file);
            } else {
                ext = getFileExtension(file);
            }
            return getIconResForExtension(file.getFirstPage(), ext, isLargeIcon);
        }
    }

    /**
     * Every match ignores case, and a null extension matches nothing and drops to the page-type
     * fallback. The flag picks the _large drawable, except for eml and html, which have one size
     * only. Example: "MOV" gives the mp4 icon, and "png" and "jpg" share the image icon.
     */
    public static int getIconResForExtension(BinderPage page, String extension, boolean isLargeIcon) {
        if ("docx".equalsIgnoreCase(extension) || "doc".equalsIgnoreCase(extension) || "pages".equalsIgnoreCase(extension) || "txt".equalsIgnoreCase(extension)) {
            return isLargeIcon ? R.drawable.file_type_text_large : R.drawable.file_type_text;
        } else if ("jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension)) {
            return isLargeIcon ? R.drawable.file_type_image_large : R.drawable.file_type_image;
        } else if ("wav".equalsIgnoreCase(extension) || "mp3".equalsIgnoreCase(extension) || "wma".equalsIgnoreCase(extension) || "ra".equalsIgnoreCase(extension) || "midi".equalsIgnoreCase(extension) || "ogg".equalsIgnoreCase(extension) || "ape".equalsIgnoreCase(extension) || "flac".equalsIgnoreCase(extension)) {
            return isLargeIcon ? R.drawable.file_type_mp3_large : R.drawable.file_type_mp3;
        } else if ("mpg".equalsIgnoreCase(extension) || "mpeg".equalsIgnoreCase(extension) || "avi".equalsIgnoreCase(extension) || "mov".equalsIgnoreCase(extension) || "asf".equalsIgnoreCase(extension) || "wmv".equalsIgnoreCase(extension) || "navi".equalsIgnoreCase(extension) || "3gp".equalsIgnoreCase(extension) || "ram".equalsIgnoreCase(extension) || "mkv".equalsIgnoreCase(extension) || "flv".equalsIgnoreCase(extension) || "f4v".equalsIgnoreCase(extension) || "rmvb".equalsIgnoreCase(extension) || "mp4".equalsIgnoreCase(extension) || "m4v".equalsIgnoreCase(extension)) {
            return isLargeIcon ? R.drawable.file_type_mp4_large : R.drawable.file_type_mp4;
        } else if ("pdf".equalsIgnoreCase(extension)) {
            return isLargeIcon ? R.drawable.file_type_pdf_large : R.drawable.file_type_pdf;
        } else if ("png".equalsIgnoreCase(extension)) {
            return isLargeIcon ? R.drawable.file_type_image_large : R.drawable.file_type_image;
        } else if ("pptx".equalsIgnoreCase(extension) || "ppt".equalsIgnoreCase(extension) || "key".equalsIgnoreCase(extension)) {
            return isLargeIcon ? R.drawable.file_type_ppt_large : R.drawable.file_type_ppt;
        } else if ("xlsx".equalsIgnoreCase(extension) || "xls".equalsIgnoreCase(extension) || "numbers".equalsIgnoreCase(extension)) {
            return isLargeIcon ? R.drawable.file_type_xls_large : R.drawable.file_type_xls;
        } else if ("rar".equalsIgnoreCase(extension) || "zip".equalsIgnoreCase(extension) || "7z".equalsIgnoreCase(extension) || "gz".equalsIgnoreCase(extension)) {
            return isLargeIcon ? R.drawable.file_type_zip_large : R.drawable.file_type_zip;
        } else if ("vcf".equalsIgnoreCase(extension)) {
            return isLargeIcon ? R.drawable.file_type_contact_large : R.drawable.file_type_contact;
        } else if ("eml".equalsIgnoreCase(extension)) {
            return R.drawable.file_type_eml;
        } else {
            if ("html".equalsIgnoreCase(extension)) {
                return R.drawable.file_type_html;
            }
            // Unknown extension: fall back to the first page's type
            if (page != null) {
                // Types 30 and 70 share the video icon; a null page or any type not listed gets
                // the default icon.
                switch (page.getPageType()) {
                    case 0:
                        return isLargeIcon ? R.drawable.file_type_whiteboard_large : R.drawable.file_type_whiteboard;
                    case 10:
                        return isLargeIcon ? R.drawable.file_type_image_large : R.drawable.file_type_image;
                    case 20:
                        return isLargeIcon ? R.drawable.file_type_note_large : R.drawable.file_type_note;
                    case 30:
                    case 70:
                        return isLargeIcon ? R.drawable.file_type_mp4_large : R.drawable.file_type_mp4;
                    case 40:
                        return isLargeIcon ? R.drawable.file_type_mp3_large : R.drawable.file_type_mp3;
                    case 60:
                        return isLargeIcon ? R.drawable.file_type_url_large : R.drawable.file_type_url;
                    default:
                        break;
                }
            }
            return isLargeIcon ? R.drawable.file_type_default_large : R.drawable.file_type_default;
        }
    }

    // Names ending in digits are returned unchanged
    public static String removeExtension(String originalName) {
        // Example: "notes.txt" gives "notes", and "archive.tar.gz" gives "archive.tar" because
        // only the last '.' (char code 46) counts. A null, empty or dot-free name comes back
        // unchanged.
        String fileName = originalName;
        if (fileName != null && fileName.length() > 0 && !Pattern.compile("\\d+$").matcher(fileName).find()) {
            int dot = fileName.lastIndexOf(46);
            if (dot > -1 && dot < fileName.length()) {
                fileName = fileName.substring(0, dot);
            }
        }
        return fileName;
    }
}
