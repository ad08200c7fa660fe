/*
 * Wraps one row of a file list around either a folder or file entity, or around a label-only row.
 * It answers the questions the adapter and view holders ask: which kind the row is, how it sorts
 * through the priority checks, whether it can be opened, and what name, time and stable id to
 * show. Rows with an entity are equal when their kind and entity are equal; label rows are equal
 * only to themselves.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * One row of a file list: a folder, a file, a sign file, a section header or the "add" row.
 */
public class FileItem {
    /**
     * Folder and file rows share kind 0. The other three kinds have no entity and only a label.
     * The kind also feeds getItemId for label rows.
     */
    private static final int KIND_ENTITY = 0;
    private static final int KIND_FOLDER_HEADER = 1;
    private static final int KIND_FILE_HEADER = 2;
    private static final int KIND_ADD = 3;

    private final int kind;
    private final BaseEntity entity;
    private final String label;

    private FileItem(int kind, BaseEntity entity, String label) {
        this.kind = kind;
        this.entity = entity;
        this.label = label;
    }

    public static FileItem createFolderHeader(String label) {
        return new FileItem(KIND_FOLDER_HEADER, null, label);
    }

    public static FileItem createFileHeader(String label) {
        return new FileItem(KIND_FILE_HEADER, null, label);
    }

    public static FileItem createAddItem(String label) {
        return new FileItem(KIND_ADD, null, label);
    }

    public static FileItem fromFolder(Folder folder) {
        return new FileItem(KIND_ENTITY, folder, null);
    }

    public static FileItem fromFile(Document2 file) {
        return new FileItem(KIND_ENTITY, file, null);
    }

    public BaseEntity getEntity() {
        return entity;
    }

    public boolean isFolderHeader() {
        return kind == KIND_FOLDER_HEADER;
    }

    public boolean isFileHeader() {
        return kind == KIND_FILE_HEADER;
    }

    public boolean isAddItem() {
        return kind == KIND_ADD;
    }

    public boolean isFolder() {
        return entity instanceof Folder;
    }

    public boolean isSignFile() {
        return entity instanceof SignatureFile;
    }

    /**
     * The "add" row comes before everything else; the sign folder comes right after it.
     */
    public boolean isTopPriority() {
        return isAddItem();
    }

    public boolean isHighPriority() {
        return isFolder() && ((Folder) entity).isSignFolder();
    }

    public boolean isPrimary() {
        return isSignFile();
    }

    /**
     * A sign file that is out for signing (status 20).
     */
    public boolean isPending() {
        return isSignFile() && ((SignatureFile) entity).getStatus() == 20;
    }

    /**
     * A file still on its way up: known locally but not yet a server file.
     */
    public boolean isUploading() {
        // A sign file never counts as uploading or loading, whatever its server state, so it never
        // gets the progress bar.
        return entity instanceof Document2 && !isSignFile() && !((Document2) entity).isServerFile();
    }

    /**
     * A file the server is still converting into pages.
     */
    public boolean isLoading() {
        return entity instanceof Document2 && !isSignFile() && ((Document2) entity).isConverting();
    }

    public boolean isOpenable() {
        // Openable only when it is a file that has finished both upload and conversion; folders
        // and label rows never are.
        return entity instanceof Document2 && !isUploading() && !isLoading();
    }

    public BinderFile getBinderFile() {
        // Folders, label rows and sign files all give null.
        if (entity instanceof Document2 && !isSignFile()) {
            return ((Document2) entity).getOriginalResource();
        }
        return null;
    }

    public String getName() {
        if (entity instanceof Folder) {
            return ((Folder) entity).getName();
        }
        if (entity instanceof Document2) {
            return ((Document2) entity).getName();
        }
        // Label rows fall back to their label; an entity that is neither a Folder nor a Document2
        // also ends up here.
        return label;
    }

    /**
     * The folder type (10 is the emails folder); files are 0.
     */
    public int getType() {
        return entity instanceof Folder ? ((Folder) entity).getFolderType() : 0;
    }

    /**
     * The last change, or the creation when the item was never changed.
     */
    public long getTimestamp() {
        long updated = 0;
        long created = 0;
        if (entity instanceof Folder) {
            updated = ((Folder) entity).getUpdatedTime();
            created = ((Folder) entity).getCreatedTime();
        } else if (entity instanceof Document2) {
            updated = ((Document2) entity).getUpdatedTime();
            created = ((Document2) entity).getCreatedTime();
        }
        // Zero means unset, so updated 0 with created 1500 gives 1500. Label rows give 0.
        return updated > 0 ? updated : created;
    }

    public long getItemId() {
        if (entity == null) {
            // Label rows get negative ids from their kind: folder header -2, file header -3, add
            // row -4, so they never clash with each other.
            return -1 - kind;
        }
        // The class name's hash goes in the upper 32 bits and the id's hash, masked to 32 unsigned
        // bits, in the lower ones. So a folder and a file with the same id string still get
        // different ids, and a null id gives 0 in the low half.
        return ((long) entity.getClass().getName().hashCode() << 32) | (entity.getId() == null ? 0 : entity.getId().hashCode() & 0xffffffffL);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileItem)) {
            return false;
        }
        FileItem other = (FileItem) o;
        // A null entity makes this false, so a label row equals only its own instance, which the
        // identity check above catches.
        return entity != null && kind == other.kind && entity.equals(other.entity);
    }

    @Override
    public int hashCode() {
        // Matches equals: entity rows hash as their entity, and label rows by identity.
        return entity == null ? System.identityHashCode(this) : entity.hashCode();
    }
}
