/*
 * Presenter contract for the signature screen, attached to a SignatureView and initialized with a
 * Board. Beyond the base presenter calls, it groups role and permission queries, file, entry and
 * page operations, and sharing by email. It also covers the signing lifecycle: creating or
 * extending a signature file, starting, finishing, declining, cancelling and exiting signing.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.AnnotationPosition;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.vo.FlagBits;

import java.util.List;

public interface SignatureContract extends Presenter<SignatureView, Board> {

    boolean canEdit();

    boolean isOwner();

    boolean isEditor();

    boolean isSigner();

    boolean isViewer();

    FlagBits getFlagBits();

    boolean canShare();

    boolean canDownload();

    void renameFile(Document2 document2);

    void reload();

    boolean isSigningStarted();

    void startSigning();

    void deleteFile(Document2 file);

    void downloadFile(Document2 file);

    void declineSigning();

    void cancelSigning();

    boolean canEditEntry(BaseEntity entry);

    boolean isFavorite(BaseEntity entry);

    boolean isBlockEditable(String blockId);

    void deleteEntry(BaseEntity entry);

    void copyEntry(BaseEntity entry);

    void moveEntry(BaseEntity entry);

    void setFavorite(BaseEntity entry, boolean isExist);

    void downloadEntry(BaseEntity entry, boolean needConversion);

    void openEntry(BaseEntity entry, Bundle extras, boolean toPage);

    void openFile(Document2 file);

    void shareFileByEmail(Document2 file, String email);

    void unlockFile(Document2 file, String password);

    void deletePage(BinderPage page);

    boolean canEditPage(BinderPage page);

    void sharePageByEmail(BinderPage page, String email);

    void requestPageSignature(BinderPage page, String email);

    void duplicatePage(BinderPage page);

    void rotatePage(BinderPage page);

    void sharePagesByEmail(BinderPage page, String email, boolean allPages);

    void copyPages(String target, List<BinderPage> pages, boolean move);

    void finishSigning();

    void printPage(BinderPage page);

    int getSigneeCount();

    /**
     * Unlike the other mutating operations, this one returns a boolean result to its caller.
     */
    boolean addSignee(String email, String firstName, String lastName);

    boolean isActionAllowed(int action, String id);

    /**
     * Places a signature element on a page at the given position, with rotation and scale passed
     * as floats.
     */
    void addSignatureElement(BinderPage page, AnnotationPosition position, float rotation, float scale);

    void insertPageImage(BinderPage page, int pageNo, int width, String path, String filePath, long length, List<String> fileIds);

    BinderPage findPage(SignatureElement element);

    SignatureElement findSignatureElement(String id);

    SignatureElement getSignatureElement(String id);

    SignatureFile getSignatureFile();

    void openSignatureFile(SignatureFile file);

    void submitSignatureFile(SignatureFile file, String message);

    void emailPage(String message, List<String> emails, BinderPage page);

    void emailFile(String message, List<String> emails, Document2 file);

    void exitSigning(boolean canceled);

    String getSignerName();

    String getOwnerName();

    void openAttachment(String attachmentId, BinderFile file);

    /**
     * The only operation in this contract that takes a Callback. Every other method returns its
     * result directly or returns nothing.
     */
    void deleteSignatureFile(SignatureFile file, Callback<Void> callback);

    /**
     * These two take the selected files and the selected pages as separate string arrays.
     */
    void createSignatureFile(String[] selectedFiles, String[] selectedPages);

    void addToSignatureFile(SignatureFile file, String[] selectedFiles, String[] selectedPages);
}
