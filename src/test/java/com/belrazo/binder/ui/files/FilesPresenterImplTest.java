/*
 * A Robolectric test of the files-tab presenter against a signed-in SDK session, with a FilesView
 * stub that records what the presenter reports. A binder is created through a raw CREATE_BOARD
 * request and handed to the presenter before the view is attached; the presenter then creates,
 * renames, deletes and opens folders while the test reloads the root with navigateToFolder(null)
 * and reads the result. onFilesLoaded replaces the shown folders and their sorted names, while the
 * add, change, remove, current-folder and generic-error callbacks append to events. The calls run
 * as setBinder, attachView, the operations, then cleanup.
 */
package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;

import app.config.sdk.protocol.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The files tab's presenter lists a binder's folders, creates (a blank name is refused), renames and deletes them, and opens one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilesPresenterImplTest {

    /**
     * Sorted names of the folders last passed to onFilesLoaded; comparing its toString, such as
     * "[Photos, Plans]", does not depend on the order the presenter lists them in.
     */
    private final List<String> folders = new ArrayList<>();
    /**
     * The Folder objects last loaded, which give the instances that rename, delete and navigate
     * take.
     */
    private final List<Folder> shown = new ArrayList<>();
    /**
     * Callback log in arrival order; the test counts its "error" entries and reads its last entry
     * after opening a folder.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Both lists are cleared first, so they hold only the latest listing.
     */
    private void show(List<Folder> list) {
        shown.clear();
        shown.addAll(list);
        folders.clear();
        for (Folder folder : list) {
            folders.add(folder.getName());
        }
        Collections.sort(folders);
    }

    /**
     * Only the load, folder add/change/remove, current-folder and generic-error callbacks record
     * anything; the others are left empty.
     */
    private final FilesView view = new FilesView() {
        // A null folder is logged as "in root".
        @Override public void onCurrentFolderChanged(Folder folder) { events.add("in " + (folder == null ? "root" : folder.getName())); }
        @Override public void onFolderSelected(Folder folder) { }
        @Override public void onFilesLoaded(List<Folder> list, List<Document2> files, boolean first, boolean more, long revision) { show(list); }
        @Override public void onFoldersAdded(List<Folder> list) { events.add("added"); }
        @Override public void onFoldersChanged(List<Folder> list) { events.add("changed"); }
        @Override public void onFoldersRemoved(List<Folder> list) { events.add("removed"); }
        @Override public void onFolderMoved(Folder from, Folder to) { }
        @Override public void onFilesConverted(List<Document2> files) { }
        @Override public void onFilesUpdated(List<Document2> files) { }
        @Override public void onFilesDeleted(List<Document2> files) { }
        @Override public void onSignFilesChanged(List<SignatureFile> files) { }
        @Override public void onSignFileDeleted() { }
        @Override public void onPagesSelected(List<BinderPage> pages) { }
        @Override public void onMembersUpdated(List<BoardUser> members) { }
        @Override public void updateMentionBots(List<Bot> bots) { }
        @Override public void onEditPermissionChanged() { }
        @Override public void onPanelClosed() { }
        @Override public void onPanelVisibilityChanged(boolean visible) { }
        @Override public void refreshList() { }
        @Override public void cancelSelection() { }
        @Override public void onStatus(int pageNo, String content) { }
        @Override public <T> void onShare(T entity, String content, String title, String description) { }
        @Override public <T> void onShareError(T entity, int errorCode, String errorMessage) { }
        @Override public void openDownloadedFile(String uri, String type) { }
        @Override public void onCopyCompleted(UserBoard binder) { }
        @Override public void onMoveCompleted(UserBoard binder) { }
        @Override public void onCopyFailed() { }
        @Override public void onMoveFailed() { }
        @Override public void showGenericError() { events.add("error"); }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    /**
     * Returns a Board holding only the new id; the callback writes the id into a one-element array
     * because a lambda can only write through an effectively final reference, and the id is read
     * after idle().
     */
    private Board newBinder(String name) {
        final String[] id = new String[1];
        Request req = new Request("CREATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("name", name);
        SdkProvider.getSdk().requestAsync(req, (response, tag) -> id[0] = response.getData().getString("board_id"));
        CoreTestSupport.idle();
        Board board = new Board();
        board.setObjectId(id[0]);
        return board;
    }

    /**
     * Returns the first loaded folder whose name equals name exactly, or null.
     */
    private Folder shownFolder(String name) {
        for (Folder folder : shown) {
            if (name.equals(folder.getName())) {
                return folder;
            }
        }
        return null;
    }

    @Test
    public void foldersAreCreatedRenamedDeletedAndOpened() {
        CoreTestSupport.start();
        CoreTestSupport.signUp("Finn", "folders1");
        FilesPresenterImpl presenter = new FilesPresenterImpl();
        presenter.setBinder(newBinder("Project"));
        presenter.attachView(view);
        CoreTestSupport.idle();
        // A new binder has no folders, so the first load shows an empty list.
        assertEquals("[]", folders.toString());

        presenter.createFolder("Plans");
        presenter.createFolder("Photos");
        // The name of spaces is refused: exactly one generic error is logged across the three
        // calls.
        presenter.createFolder("   ");
        CoreTestSupport.idle();
        assertEquals(1, Collections.frequency(events, "error"));
        // The root is reloaded before the names are read, so the list holds both created folders.
        presenter.navigateToFolder(null);
        CoreTestSupport.idle();
        assertEquals("[Photos, Plans]", folders.toString());
        Folder photos = shownFolder("Photos");
        Folder plans = shownFolder("Plans");
        // plans keeps the same object after the rename and is used below to open the folder now
        // named Drawings.
        presenter.renameFolder(plans, "Drawings");
        presenter.deleteFolder(photos);
        CoreTestSupport.idle();
        presenter.navigateToFolder(null);
        CoreTestSupport.idle();
        assertEquals("[Drawings]", folders.toString());

        // Opening the renamed folder loads its empty contents, and the last event names the folder
        // as Drawings.
        presenter.navigateToFolder(plans);
        CoreTestSupport.idle();
        assertEquals("[]", folders.toString());
        assertEquals("in Drawings", events.get(events.size() - 1));
        // cleanup runs on the presenter before the SDK is stopped.
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
