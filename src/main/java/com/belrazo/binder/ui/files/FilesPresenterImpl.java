/*
 * Drives the files tab. It loads the shown folder's sub-folders and files, plus sign files at the
 * top level, through a FileRepositoryImpl and hands them to the view. It turns view actions into
 * loader calls or SDK requests, and forwards the loader's change callbacks, filtered to the shown
 * folder where that matters. setBinder must run first to create the loader and join the event bus;
 * attachView then loads the current folder, and cleanup releases both. Copy and move take two
 * steps: the call records the files, and the destination picker's bus event sends them.
 */
package com.belrazo.binder.ui.files;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.belrazo.binder.account.BinderFolderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.FileRepositoryImpl;
import com.belrazo.binder.account.ResultCallback;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.data.interactor.ItemOperationsImpl;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;

/**
 * The files tab's presenter. Folder contents come from the binder's folder/file subscriptions
 * (FileRepositoryImpl); copy and move wait for the destination picker's bus event (125 copy, 126
 * move) and then send the pending files there.
 */
public class FilesPresenterImpl extends FilesPresenterBase implements FileDataProvider,
        BinderFolderLoader.FileChangeListener, BinderFolderLoader.SignatureChangeListener {

    private static final String TAG = "FilesPresenterImpl";

    /**
     * Created in setBinder and set to null in cleanup. Every loader-based operation checks it and
     * does nothing while it is null.
     */
    private FileRepositoryImpl folderLoader;
    /**
     * The three lists hold the latest result of each subscription for the shown folder, and
     * showContents merges them. navigateToFolder resets them to empty.
     */
    private List<Folder> folders = new ArrayList<>();
    private List<Document2> files = new ArrayList<>();
    private List<Document2> signFiles = new ArrayList<>();
    /**
     * Files waiting for a copy or move destination, or null when nothing is pending. pendingMove
     * tells which of the two was asked for.
     */
    private List<Document2> pendingFiles;
    private boolean pendingMove;

    @Override
    public void setBinder(Board binder) {
        this.binder = binder;
        folderLoader = new FileRepositoryImpl();
        folderLoader.setListeners(binder, this, this);
        // Registering is what lets onBusEvent receive the picker's copy and move events; cleanup
        // unregisters.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void attachView(FilesView view) {
        super.attachView(view);
        // Attaching reloads whatever folder was current (null being the top level), so a
        // re-attached view is filled again.
        navigateToFolder(currentFolder);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (folderLoader != null) {
            folderLoader.cleanup();
            folderLoader = null;
        }
        EventBusHolder.getBus().unregister(this);
    }

    private UserBoard getUserBoard() {
        return binder != null ? binder.getUserBoard() : null;
    }

    @Override
    public Board getBoard() {
        return binder;
    }

    @Override
    public boolean isEditable() {
        UserBoard userBoard = getUserBoard();
        return userBoard != null && userBoard.isHighAccess();
    }

    @Override
    public boolean isShareAllowed() {
        return isEditable();
    }

    @Override
    public boolean isSignFolder() {
        return currentFolder != null && currentFolder.isSignFolder();
    }

    /**
     * In the sign folder only the binder's owner moves or deletes files.
     */
    @Override
    public boolean canMoveFiles() {
        UserBoard userBoard = getUserBoard();
        return userBoard != null && userBoard.isOwner();
    }

    @Override
    public boolean canAddTodo() {
        return BooleanResourceCache.getInstance().isEnabled(R.bool.enable_todo);
    }

    @Override
    public boolean isMultiBinderCopy() {
        return true;
    }

    @Override
    public void navigateToFolder(final Folder folder) {
        currentFolder = folder;
        if (view != null) {
            view.onCurrentFolderChanged(folder);
            view.onFolderSelected(folder);
            // The view is updated before the loader check, so it shows the folder change even when
            // there is no loader.
            view.showProgress();
        }
        if (folderLoader == null) {
            return;
        }
        // Fresh lists keep the previous folder's rows out of the first showContents call for the
        // new folder.
        folders = new ArrayList<>();
        files = new ArrayList<>();
        signFiles = new ArrayList<>();
        if (folder == null) {
            // the binder's sign files are listed at its top
            folderLoader.subscribeSignatureFiles(new Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> result) {
                    // SignatureFile rows are copied into a Document2 list so showContents can
                    // append them to the files.
                    signFiles = result != null ? new ArrayList<Document2>(result) : new ArrayList<Document2>();
                    showContents();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // A sign-file error is only logged; the other two subscriptions still call
                    // showContents.
                    Log.e(TAG, "subscribeSignatureFiles(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
        folderLoader.subscribeSubFolders(folder, new Callback<List<Folder>>() {
            @Override
            public void onCompleted(List<Folder> result) {
                folders = result != null ? new ArrayList<>(result) : new ArrayList<Folder>();
                showContents();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, errorMessage);
                // Errors still call showContents, so progress is hidden and whatever lists are
                // held are shown.
                showContents();
            }
        });
        folderLoader.subscribeFiles(folder, new Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                files = toDocuments(result);
                showContents();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeFiles(), errorCode={}, message={}", errorCode, errorMessage);
                showContents();
            }
        });
    }

    private void showContents() {
        if (view != null) {
            view.hideProgress();
            List<Document2> all = new ArrayList<>(files);
            all.addAll(signFiles);
            // Each call sends the whole merged list as a first page, with no more pages and
            // revision 0, so the adapter replaces all its rows whenever any subscription reports.
            // Sign files are appended after files here, but the adapter re-sorts them.
            view.onFilesLoaded(folders, all, true, false, 0);
        }
    }

    @Override
    public void navigateToParent() {
        // At the top level, with no current folder, this reloads the top level.
        navigateToFolder(currentFolder != null ? currentFolder.getParentFolder() : null);
    }

    @Override
    public void createFolder(String name) {
        if (folderLoader == null) {
            return;
        }
        folderLoader.createFolder(name, currentFolder, new Callback<Folder>() {
            @Override
            public void onCompleted(Folder folder) {
                // Success only logs; the view is not changed here.
                Log.i(TAG, "createFolder(), done");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                reportError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void renameFolder(Folder folder, String newName) {
        if (folderLoader != null) {
            folderLoader.renameFolder(folder, newName, errorReporter());
        }
    }

    @Override
    public void deleteFolder(Folder folder) {
        if (folderLoader != null) {
            folderLoader.deleteFolder(folder, true, errorReporter());
        }
    }

    @Override
    public void renameFile(Document2 file, String newName) {
        if (folderLoader != null) {
            folderLoader.renameFile(toBinderFile(file), newName, errorReporter());
        }
    }

    @Override
    public void deleteFiles(List<Document2> files) {
        if (folderLoader != null && files != null && !files.isEmpty()) {
            folderLoader.deleteFiles(toBinderFiles(files), errorReporter());
        }
    }

    @Override
    public void rotateFile(Document2 file) {
        if (folderLoader != null) {
            // Passes 90 to the loader with no callback, so no error from a rotation reaches the
            // view.
            folderLoader.rotateFile(toBinderFile(file), 90);
        }
    }

    @Override
    public void cancelUpload(Document2 file) {
        if (folderLoader != null) {
            folderLoader.cancelUploadFile(toBinderFile(file), errorReporter());
        }
    }

    @Override
    public void moveFiles(List<Document2> files) {
        // A later copyFiles or moveFiles call replaces the pending list and the mode.
        pendingFiles = files;
        pendingMove = true;
    }

    @Override
    public void copyFiles(List<Document2> files) {
        pendingFiles = files;
        pendingMove = false;
    }

    @Override
    public void resetSelection() {
        // With the list dropped, the next picker event does nothing.
        pendingFiles = null;
    }

    /**
     * The destination picker posts 125 (copy) or 126 (move) with the target binder and, under
     * "BinderFolderVO", the target folder.
     */
    @Subscribe
    public void onBusEvent(BusEvent event) {
        if (event == null || pendingFiles == null || folderLoader == null) {
            return;
        }
        if (event.getCode() != 125 && event.getCode() != 126) {
            return;
        }
        // The payload is cast to UserBoard without a check, so a 125 or 126 event must carry one.
        final UserBoard target = (UserBoard) event.getPayload();
        Folder destFolder = null;
        Bundle extras = event.getExtras();
        // Without the folder extra, destFolder stays null and is passed on as null.
        if (extras != null && extras.containsKey("BinderFolderVO")) {
            StringPair vo = Parcels.unwrap(extras.getParcelable("BinderFolderVO"));
            if (vo != null) {
                destFolder = new Folder();
                // The StringPair carries the folder's object id first and its id second.
                destFolder.setObjectId(vo.getPrimary());
                destFolder.setId(vo.getSecondary());
            }
        }
        List<BinderFile> sources = toBinderFiles(pendingFiles);
        // Pending files are cleared before the request is sent, so a repeated event does not send
        // them twice, even when the request fails.
        pendingFiles = null;
        // A move needs both code 126 and a pending move: 126 after copyFiles sends nothing, yet
        // the files have already been cleared. Code 125 copies whatever was pending, even after
        // moveFiles.
        if (event.getCode() == 126 && pendingMove) {
            folderLoader.moveFiles(sources, destFolder, target, new Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    if (view != null) {
                        view.onMoveCompleted(target);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "moveFiles(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.onMoveFailed();
                    }
                }
            });
        } else if (event.getCode() == 125) {
            // copyFiles takes the target binder before the folder, the reverse of the moveFiles
            // call above.
            folderLoader.copyFiles(sources, target, destFolder, new Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> data) {
                    if (view != null) {
                        view.onCopyCompleted(target);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "copyFiles(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.onCopyFailed();
                    }
                }
            });
        }
    }

    @Override
    public void shareFile(final Document2 file) {
        if (folderLoader == null) {
            return;
        }
        // The file's name becomes the share title.
        folderLoader.requestFilePublicViewUrl(toBinderFile(file), shareCallback(file, file.getName()));
    }

    @Override
    public void shareFiles(List<Document2> files) {
        if (folderLoader == null || files == null || files.isEmpty()) {
            return;
        }
        // Several files are shared with a null title and a null second argument to the loader.
        folderLoader.requestFilesPublicViewUrl(toBinderFiles(files), null, shareCallback(files, null));
    }

    @Override
    public void shareFolder(Folder folder) {
        if (folderLoader == null) {
            return;
        }
        folderLoader.requestFolderPublicViewUrl(folder, shareCallback(folder, folder.getName()));
    }

    /**
     * The entity passed in comes back to the view on both success and failure, so the view can
     * tell which share finished. The picture URL is not used.
     */
    private <T> ResultCallback shareCallback(final T entity, final String title) {
        return new ResultCallback() {
            @Override
            public void onSuccess(String url, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.onShare(entity, url, title, downloadUrl);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (view != null) {
                    view.onShareError(entity, errorCode, message);
                }
            }
        };
    }

    @Override
    public void createTodo(String name, List<String> mentions, Callback<TodoItem3> callback) {
        // Each call makes a new ItemOperationsImpl, binds it to the binder, and hands the result
        // to the caller's callback.
        ItemOperationsImpl todoCreator = new ItemOperationsImpl();
        todoCreator.subscribeBoard(binder, null);
        todoCreator.createItem(name, null, mentions, callback);
    }

    /**
     * Adds the files or pages to the to-do as its references.
     */
    @Override
    public void attachEntitiesToTodo(TodoItem3 todo, List<BaseEntity> entities) {
        if (todo == null || entities == null || entities.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (BaseEntity entity : entities) {
            // Only each entity's id is sent as a reference.
            ids.add(entity.getId());
        }
        Request req = new Request("UPDATE_TODO");
        // Each request gets a random UUID as its request id.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        req.addArg("references", ids);
        SdkProvider.getService().sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                // Only a non-success status is acted on; success needs no view change here.
                if (response.getStatus() != Response.ResponseStatus.SUCCESS) {
                    reportError(response.getErrorCode(), response.getMessage());
                }
            }
        });
    }

    @Override
    public void declineSignFile(SignatureFile file, String reason) {
        if (file == null) {
            return;
        }
        Request req = new Request("BOARD_DECLINE_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(file.getObjectId());
        req.setItemId(file.getId());
        // The decline reason goes in the "message" argument.
        req.addArg("message", reason);
        SdkProvider.getService().sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.getStatus() != Response.ResponseStatus.SUCCESS) {
                    reportError(response.getErrorCode(), response.getMessage());
                } else {
                    // SignDeclineReceiver opens the result page (SignFragment) that says the user declined
                    LocalBroadcastManager.getInstance(BinderSdkManager.getAppContext())
                            .sendBroadcast(new Intent(IntentActions.ACTION_DECLINE_SIGN));
                }
            }
        });
    }

    @Override
    public void saveDownloadedFile(String uri, BinderFile file) {
        if (view != null) {
            // The content type comes from the BinderFile, or is null when no file is given.
            view.openDownloadedFile(uri, file != null ? file.getContentType() : null);
        }
    }

    @Override
    public void saveDownloadedPages(String uri, List<BinderPage> pages, boolean isDir) {
        // Only a single download is opened, never a directory, and it is always opened as a PDF.
        if (view != null && !isDir) {
            view.openDownloadedFile(uri, "application/pdf");
        }
    }

    @Override
    public void reportError(int errorCode, String errorMessage) {
        // Every failure shows the same generic error; the code and message only reach the log.
        Log.e(TAG, "reportError(), errorCode={}, message={}", errorCode, errorMessage);
        if (view != null) {
            view.showGenericError();
        }
    }

    /**
     * For loader calls that need no result: success is ignored and failures go to reportError.
     */
    private Callback<Void> errorReporter() {
        return new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                reportError(errorCode, errorMessage);
            }
        };
    }

    private boolean inCurrentFolder(Folder parent) {
        // The identity check comes first, so two nulls (the top level) match; otherwise equals
        // decides.
        return currentFolder == parent || (parent != null && parent.equals(currentFolder));
    }

    @Override
    public void onFoldersCreated(List<Folder> created) {
        List<Folder> shown = new ArrayList<>();
        for (Folder folder : created) {
            // Only folders whose parent is the shown folder are passed to the view.
            if (inCurrentFolder(folder.getParentFolder())) {
                shown.add(folder);
            }
        }
        if (view != null && !shown.isEmpty()) {
            view.onFoldersAdded(shown);
        }
    }

    @Override
    public void onFoldersUpdated(List<Folder> updated) {
        if (view != null) {
            view.onFoldersChanged(updated);
        }
    }

    @Override
    public void onFoldersDeleted(List<Folder> deleted) {
        if (view != null) {
            view.onFoldersRemoved(deleted);
        }
        for (Folder folder : deleted) {
            // If the shown folder itself was deleted, the view goes back to the top level; one
            // match is enough.
            if (folder.equals(currentFolder)) {
                navigateToFolder(null);
                break;
            }
        }
    }

    @Override
    public void onFilesCreated(List<BinderFile> created) {
        List<BinderFile> shown = new ArrayList<>();
        for (BinderFile file : created) {
            // belongsTo decides folder membership; files in other folders are ignored.
            if (file.belongsTo(currentFolder)) {
                shown.add(file);
            }
        }
        if (view != null && !shown.isEmpty()) {
            // New files reach the view's onFilesConverted as id-only Document2 references.
            view.onFilesConverted(toDocuments(shown));
        }
    }

    /**
     * A listed file that no longer belongs to the shown folder (moved to another folder: the binder's file updates
     * name it with its new folder) leaves the list.
     */
    @Override
    public void onFilesUpdated(List<BinderFile> updated) {
        List<BinderFile> movedOut = new ArrayList<>();
        for (BinderFile file : updated) {
            if (!file.belongsTo(currentFolder)) {
                movedOut.add(file);
            }
        }
        // removeAll changes the list the loader passed in, leaving only the files still in the
        // shown folder.
        updated.removeAll(movedOut);
        if (view != null) {
            view.onFilesUpdated(toDocuments(updated));
            // Moved-out files reach the view as deletions, sent even when that list is empty.
            view.onFilesDeleted(toDocuments(movedOut));
        }
    }

    @Override
    public void onFilesDeleted(List<BinderFile> deleted) {
        if (view != null) {
            view.onFilesDeleted(toDocuments(deleted));
        }
    }

    @Override
    public void onFileOrderUpdated(List<BinderFile> files) {
        if (view != null) {
            // Order, page and new sign-file changes only ask the view to redraw; nothing is
            // reloaded here.
            view.refreshList();
        }
    }

    @Override
    public void onPageOrderUpdated() {
    }

    @Override
    public void onPagesCreated(List<BinderPage> pages) {
        if (view != null) {
            view.refreshList();
        }
    }

    @Override
    public void onPagesUpdated(List<BinderPage> pages) {
        if (view != null) {
            view.refreshList();
        }
    }

    @Override
    public void onPagesDeleted(List<BinderPage> pages) {
        if (view != null) {
            view.refreshList();
        }
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> files) {
        if (view != null) {
            view.refreshList();
        }
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        if (view != null) {
            // Updated sign files go to the view as they are, while a deletion only reports that
            // one happened, without the files.
            view.onSignFilesChanged(files);
        }
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        if (view != null) {
            view.onSignFileDeleted();
        }
    }
}
