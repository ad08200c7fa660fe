/*
 * Navigation works by subscribing to the current folder. openFolder swaps currentFolder, clears
 * the cached sub-folder and file lists and asks folderLoader for both. Each result fills its
 * AtomicReference and redraws through showContents, so the view can be drawn with a null list
 * until both answers are in. The first folder is opened when binderApi reports a state change
 * after attachView's fetchBinderMeta, starting from a null currentFolder. Folders created later
 * come back through onFoldersCreated, filtered to children of the current folder, and
 * confirmAction posts the user's choice on the event bus with the current folder attached.
 */
package com.belrazo.binder.fileselect;

import android.os.Bundle;

import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderFolderLoader;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.FileRepositoryImpl;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.vo.TaskVo;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Presenter for picking files inside one binder: it tracks the current folder and forwards folder
 * and file changes to the view. initialize must run before attachView, because attachView uses the
 * binderApi that initialize creates.
 */
public class SelectFilesPresenterImpl extends BasePresenter<SelectFilesView, Board> implements SelectFilesPresenter, BinderFolderLoader.FileChangeListener {

    private final static String TAG = "SelectFilesPresenterImpl";

    /**
     * Supplies the folder and file subscriptions and folder creation. It is given this presenter
     * as its FileChangeListener in initialize.
     */
    private BinderFolderLoader folderLoader;
    private BinderApi binderApi;
    private String binderId;
    /**
     * Latest subscription results for currentFolder. They are null until the matching callback
     * arrives and are reset to null on each openFolder.
     */
    private AtomicReference<List<Folder>> subFolders = new AtomicReference<>();
    private AtomicReference<List<Document2>> subFiles = new AtomicReference<>();
    /**
     * null means the top level. There, folders whose parent folder is null count as children, as
     * isChildOfCurrentFolder shows.
     */
    private Folder currentFolder;

    @Override
    public void cleanup() {
        // Unregistering from the event bus pairs with the register call in initialize. Without it,
        // the bus would keep delivering events to a presenter that has been cleaned up.
        super.cleanup();
        if (folderLoader != null) {
            folderLoader.cleanup();
            folderLoader = null;
        }
        if (binderApi != null) {
            binderApi.cleanup();
            binderApi = null;
        }
        // Reset so that a later initialize and attachView start again from the top level.
        currentFolder = null;
        binderId = null;
        subFolders.set(null);
        subFiles.set(null);
        EventBusHolder.getBus().unregister(this);
    }

    /**
     * Removes entries from the list it is given, in place, before passing it to the view, so the
     * caller's list is changed too. Example: with currentFolder A, created folders [B under A, C
     * at top level] reach the view as [B].
     */
    @Override
    public void onFoldersCreated(final List<Folder> folders) {
        if (folders == null || folders.isEmpty()) {
            return;
        }
        // keep only the sub-folders of the current folder
        Iterator<Folder> it = folders.iterator();
        while (it.hasNext()) {
            if (!isChildOfCurrentFolder(it.next())) {
                it.remove();
            }
        }
        if (view != null) {
            view.onFoldersAdded(folders);
        }
    }

    /**
     * Sets up the loader and the bus registration; binderId is kept for the fetchBinderMeta call
     * in attachView.
     */
    @Override
    public void initialize(Board binder) {
        folderLoader = new FileRepositoryImpl();
        folderLoader.setListeners(binder, this, null);
        EventBusHolder.getBus().register(this);
        binderApi = new BinderLoader();
        binderId = binder.getObjectId();
    }

    /**
     * Does nothing while folderLoader is null, that is before initialize or after cleanup. The new
     * folder is created inside currentFolder, and the folder handed to onCompleted is not passed
     * to the view; onCompleted only hides progress.
     */
    @Override
    public void createFolder(final String folderName) {
        if (folderLoader != null) {
            if (view != null) {
                view.showProgress();
            }
            folderLoader.createFolder(folderName, currentFolder, new Callback<Folder>() {
                @Override
                public void onCompleted(Folder folder) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Progress stays visible until showContents first runs. Only onStateChanged acts: each call
     * reopens currentFolder, which re-subscribes and redraws the view. The other listener methods
     * do nothing.
     */
    @Override
    public void attachView(SelectFilesView v) {
        super.attachView(v);
        view.showProgress();
        binderApi.setListener(new BinderApi.BinderListener() {

            @Override
            public void onStateChanged(boolean isReady) {
                openFolder(currentFolder);
            }

            @Override
            public void onBoardsLoaded(List<BoardUser> list) {

            }

            @Override
            public void onReady() {

            }

            @Override
            public void onPagesLoaded(List<BoardUser> boardList) {

            }

            @Override
            public void onPageUpdated(BoardUser boardUser, long pageIndex) {

            }

            @Override
            public void onPagesChanged(List<BoardUser> boardList) {

            }

            @Override
            public void onSyncStarted() {

            }

            @Override
            public void onSyncFinished() {

            }

            @Override
            public void onItemAdded(BinderApi.ItemInfo itemInfo) {

            }

            @Override
            public void onError2(int errorCode, String errorMessage) {

            }

            @Override
            public void onWarning(int errorCode, String errorMessage) {

            }

            @Override
            public void onCompleted2() {

            }
        });
        // The binder must have been set through initialize first; otherwise binderId is null here.
        binderApi.fetchBinderMeta(binderId, null);
    }

    @Override
    public void confirmAction(UserBoard userBoard, Bundle extras) {
        // extras must be non-null and hold action_id. When a folder is open, it is wrapped as a
        // TaskVo under BinderFolderVO, the same key OneDriveFragment passes on to the file
        // browser.
        BusEvent event = new BusEvent(userBoard, extras.getInt("action_id"));
        if (currentFolder != null) {
            TaskVo binderFolderVO = new TaskVo();
            binderFolderVO.applyEntity(currentFolder);
            extras.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVO));
        }
        event.setExtras(extras);
        EventBusHolder.getBus().post(event);
    }

    /**
     * The identity check covers the top level, where both sides are null; equals covers separate
     * instances of the same folder. While a folder is open, a folder with a null parent is
     * rejected.
     */
    private boolean isChildOfCurrentFolder(Folder folder) {
        if (folder == null) {
            return false;
        }
        BaseEntity fParent = folder.getParentFolder();
        if (currentFolder == fParent) {
            return true;
        }
        if (fParent != null && fParent.equals(currentFolder)) {
            return true;
        }
        return false;
    }

    @Override
    public void openFolder(Folder folder) {
        // The previous folder is kept so the view gets both sides of the change in
        // onFolderUpdated.
        Folder old = currentFolder;
        currentFolder = folder;
        if (view != null) {
            view.onCurrentFolderChanged(currentFolder);
            view.onFolderUpdated(old, currentFolder);
        }
        // Cached lists are cleared so that results from the previous folder are not shown with the
        // new one.
        subFolders.set(null);
        subFiles.set(null);
        // load the folder content
        folderLoader.subscribeSubFolders(currentFolder, new Callback<List<Folder>>() {
            @Override
            public void onCompleted(List<Folder> folders) {
                subFolders.set(folders);
                showContents();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });

        folderLoader.subscribeFiles(currentFolder, new Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                // Each BinderFile is reduced to a Document2 that holds only its objectId and id.
                List<Document2> documents = new ArrayList<>();
                for (BinderFile file : files) {
                    Document2 document = new Document2();
                    document.setObjectId(file.getObjectId());
                    document.setId(file.getId());
                    documents.add(document);
                }
                subFiles.set(documents);
                showContents();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });

        // Draws at once with whatever lists are set now, so the view updates even before either
        // subscription has answered.
        showContents();
    }

    /**
     * Hides progress on every call and passes both lists as they stand; either one may be null.
     */
    private void showContents() {
        if (view != null) {
            view.hideProgress();
            view.showFolderContents(subFolders.get(), subFiles.get());
        }
    }

    @Override
    public void onPageOrderUpdated() {

    }

    @Override
    public void onPagesCreated(List<BinderPage> pages) {

    }

    @Override
    public void onPagesDeleted(List<BinderPage> pages) {

    }

    @Override
    public void onPagesUpdated(List<BinderPage> pages) {

    }

    @Override
    public void onFoldersUpdated(List<Folder> folders) {

    }

    @Override
    public void onFileOrderUpdated(List<BinderFile> files) {

    }

    @Override
    public void onFoldersDeleted(List<Folder> folders) {

    }

    @Override
    public void onFilesCreated(List<BinderFile> files) {

    }

    @Override
    public void onFilesUpdated(List<BinderFile> files) {

    }

    @Override
    public void onFilesDeleted(List<BinderFile> files) {

    }
}
