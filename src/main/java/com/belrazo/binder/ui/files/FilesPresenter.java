/*
 * Declares the files tab presenter's contract: which binder it serves, the rights checks the view
 * uses to decide which actions to offer, folder navigation, folder and file edits, sharing,
 * to-dos, declining a sign file, and download handling. It is a Presenter over FilesView with a
 * Board as its data.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TodoItem3;

import java.util.List;

/**
 * What the files tab asks of its presenter: folder navigation, file and folder operations, and the
 * binder's rights that decide which of them are offered.
 */
public interface FilesPresenter extends Presenter<FilesView, Board> {

    /**
     * In FilesPresenterImpl, this also creates the folder loader and joins the event bus, so it
     * has to run before attachView for any contents to load.
     */
    void setBinder(Board binder);

    boolean isEditable();

    boolean isShareAllowed();

    boolean isSignFolder();

    boolean canMoveFiles();

    boolean canAddTodo();

    boolean isMultiBinderCopy();

    void navigateToFolder(Folder folder);

    void navigateToParent();

    void createFolder(String name);

    void renameFolder(Folder folder, String newName);

    void deleteFolder(Folder folder);

    void renameFile(Document2 file, String newName);

    void deleteFiles(List<Document2> files);

    void rotateFile(Document2 file);

    void cancelUpload(Document2 file);

    /**
     * In FilesPresenterImpl, moveFiles and copyFiles only record the files. The transfer waits for
     * the destination picker's event, and resetSelection forgets the recorded files.
     */
    void moveFiles(List<Document2> files);

    void copyFiles(List<Document2> files);

    void resetSelection();

    void shareFile(Document2 file);

    void shareFiles(List<Document2> files);

    void shareFolder(Folder folder);

    void createTodo(String name, List<String> mentions, Callback<TodoItem3> callback);

    void attachEntitiesToTodo(TodoItem3 todo, List<BaseEntity> entities);

    void declineSignFile(SignatureFile file, String reason);

    void saveDownloadedFile(String uri, BinderFile file);

    void saveDownloadedPages(String uri, List<BinderPage> pages, boolean isDir);

    void reportError(int errorCode, String errorMessage);
}
