/*
 * Works out what to share for a chat item, a document or a page and hands it to the callback,
 * either at once or after the user picks from a two-item dialog. Each supported entity yields its
 * pages, its original resource and its name, and any other kind returns without a callback. The
 * provider's annotation check decides whether the dialog is offered.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.files.EntityListProvider;

import java.util.Collections;
import java.util.List;

/**
 * Picks what of a file, a page or a chat item is shared as a link. A file kept as uploaded goes as
 * that original file, other content as its pages. When the pages carry annotations, the user
 * chooses between that and the pages with their annotations (a PDF: original false). The path
 * handed on is "/" and the encoded name of the file or the first page.
 */
public final class FileActionHelper {

    /**
     * Gets at most one call per pickTarget, and none when the user cancels the dialog.
     */
    public interface TargetCallback {
        void onFileSelected(String path, BinderFile file);

        void onFilesSelected(String path, List<BinderPage> pages, boolean original);
    }

    private FileActionHelper() {
    }

    public static void pickTarget(Activity activity, EntityListProvider provider, BaseEntity entity,
            final TargetCallback callback) {
        final List<BinderPage> pages;
        final BinderFile originalFile;
        String name;
        if (entity instanceof Feed) {
            Feed feed = (Feed) entity;
            // A feed without a document falls back to the feed's own pages, with no original file
            // and no name.
            Document2 document = feed.getDocument();
            pages = document != null ? document.getPages() : feed.getPages();
            originalFile = document != null ? document.getOriginalResource() : null;
            name = document != null ? document.getName() : null;
        } else if (entity instanceof Document2) {
            Document2 document = (Document2) entity;
            pages = document.getPages();
            originalFile = document.getOriginalResource();
            name = document.getName();
        } else if (entity instanceof BinderPage) {
            BinderPage page = (BinderPage) entity;
            // A single page is shared as a one-element list.
            pages = Collections.singletonList(page);
            originalFile = page.getOriginalResource();
            name = page.getName();
        } else {
            return;
        }
        if (name == null || name.isEmpty()) {
            // A nameless document whose first page has sequence 3 gives the path "/3"; with no
            // pages at all, the path is just "/".
            name = pages.isEmpty() ? "" : String.valueOf(pages.get(0).getSequence());
        }
        // Uri.encode escapes spaces and slashes, so the name "a b/c" becomes "/a%20b%2Fc".
        final String path = "/" + Uri.encode(name);

        boolean annotated = false;
        // Any page with at least one child entity counts as annotated, and the scan stops at the
        // first such page. Without a provider, nothing counts as annotated.
        for (BinderPage page : pages) {
            List<?> annotations = provider != null ? provider.getChildEntities(page) : null;
            if (annotations != null && !annotations.isEmpty()) {
                annotated = true;
                break;
            }
        }
        // With nothing annotated, the original is shared at once and no dialog is shown.
        if (!annotated) {
            shareOriginal(path, originalFile, pages, callback);
            return;
        }
        // Item 0 is the original and item 1 the annotated pages; onClick relies on this order.
        String[] choices = {BinderSdkManager.getLocalizedString(R.string.files_share_original),
                BinderSdkManager.getLocalizedString(R.string.files_share_with_annotations)};
        new AlertDialog.Builder(activity)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            shareOriginal(path, originalFile, pages, callback);
                        } else {
                            // The pages are handed on with their annotations, so they are flagged
                            // as not original.
                            callback.onFilesSelected(path, pages, false);
                        }
                    }
                })
                .show();
    }

    private static void shareOriginal(String path, BinderFile originalFile, List<BinderPage> pages,
            TargetCallback callback) {
        // The uploaded file is shared when there is one; otherwise the pages are shared, flagged
        // as original.
        if (originalFile != null) {
            callback.onFileSelected(path, originalFile);
        } else {
            callback.onFilesSelected(path, pages, true);
        }
    }
}
