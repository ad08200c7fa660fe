/*
 * Contract for one binder's folders, files, pages and signature files. A caller binds the binder
 * and its two change listeners with setListeners, then subscribes to signature files, subfolders
 * or files under a parent folder; each callback receives the listing. The remaining methods each
 * issue one operation on folders, files or public links and report through a Callback or
 * ResultCallback. BinderLoader calls cleanup on an implementation before it drops or replaces it.
 */
package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.model.ChatContent;

import java.util.List;

/**
 * A binder's folders, files and signature files: subscriptions whose later changes go to the
 * listeners given in setListeners, and the file and folder requests. FileRepositoryImpl serves it.
 */
public interface BinderFolderLoader {

    /**
     * Changes to folders, files and pages arrive in batches, one list per call. onPageOrderUpdated
     * carries no items: it only signals that the page order changed.
     */
    interface FileChangeListener {
        void onFoldersCreated(List<Folder> folders);

        void onFoldersUpdated(List<Folder> folders);

        void onFoldersDeleted(List<Folder> folders);

        void onFileOrderUpdated(List<BinderFile> files);

        void onPageOrderUpdated();

        void onFilesCreated(List<BinderFile> files);

        void onFilesUpdated(List<BinderFile> files);

        void onFilesDeleted(List<BinderFile> files);

        void onPagesCreated(List<BinderPage> pages);

        void onPagesUpdated(List<BinderPage> pages);

        void onPagesDeleted(List<BinderPage> pages);
    }

    /**
     * Signature-file changes come through their own listener, apart from the FileChangeListener
     * batches.
     */
    interface SignatureChangeListener {
        void onSignatureFilesCreated(List<SignatureFile> files);

        void onSignatureFilesUpdated(List<SignatureFile> files);

        void onSignatureFilesDeleted(List<SignatureFile> files);
    }

    /**
     * BinderLoader calls this when its binder changes or when it is cleaned up, and then discards
     * the instance.
     */
    void cleanup();

    void setCustomChatContentListener(OnCustomChatContentListener listener);

    /**
     * BinderLoader passes null for both listeners when it needs only one-off file requests, so an
     * implementation can be handed no listeners at all.
     */
    void setListeners(Board binder, FileChangeListener changeListener, SignatureChangeListener signatureListener);

    void subscribeSignatureFiles(Callback<List<SignatureFile>> callback);

    void subscribeSubFolders(Folder parentFolder, Callback<List<Folder>> callback);

    void subscribeFiles(Folder parentFolder, Callback<List<BinderFile>> callback);

    void createFolder(String name, Folder parentFolder, Callback<Folder> callback);

    void renameFolder(Folder folder, String newName, Callback<Void> callback);

    void deleteFolder(Folder folder, boolean recursively, Callback<Void> callback);

    /**
     * The copy overloads differ only in the options they take. The shortest names the destination
     * as a UserBoard; copyFilesWithBinderId names it by a plain binder id.
     */
    void copyFiles(List<BinderFile> files, UserBoard destUserBinder, Folder folder, Callback<List<BinderFile>> callback);

    void copyFiles(List<BinderFile> files, UserBoard destUserBinder, Folder folder, boolean suppressFeed, Callback<List<BinderFile>> callback);

    void copyFilesInternal(List<BinderFile> files, UserBoard destUserBinder, Folder folder, boolean enableSuppressFeed, boolean suppressFeed, List<ChatContent> listChatContent, Callback<List<BinderFile>> callback);

    void copyFilesWithBinderId(List<BinderFile> files, String destBinderId, Folder folder, boolean suppressFeed, List<ChatContent> listChatContent, Callback<List<BinderFile>> callback);

    void renameFile(BinderFile file, String newName, Callback<Void> callback);

    void deleteFiles(List<BinderFile> files, Callback<Void> callback);

    void cancelUploadFile(BinderFile file, Callback<Void> callback);

    void moveFiles(List<BinderFile> files, Folder destFolder, UserBoard destUserBinder, Callback<Void> callback);

    /**
     * The public-link requests answer through a ResultCallback rather than a typed Callback. They
     * come in single and list forms for folders and files; the file-list form also takes pages.
     */
    void requestFolderPublicViewUrl(Folder folder, ResultCallback callback);

    void requestFoldersPublicViewUrl(List<Folder> folders, ResultCallback callback);

    void requestFilePublicViewUrl(BinderFile file, ResultCallback callback);

    void requestFilesPublicViewUrl(List<BinderFile> files, List<BinderPage> pages, ResultCallback callback);

    /**
     * Folders, files and pages can be mixed in one email; BinderLoader passes null for the kinds
     * it does not send.
     */
    void emailPublicViewUrl(List<Folder> folders, List<BinderFile> files, List<BinderPage> pages, List<String> emails, String message, Callback<Void> callback);

    void rotateFile(BinderFile file, long degree);
}
