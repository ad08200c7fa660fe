/*
 * Copies a file between two binders through the files tab and the destination picker. Both binders
 * and two files are made with SDK requests through send. A FilesPresenterImpl on the source lists
 * the files and marks one for copying. A SelectFilesPresenterImpl on the target creates a folder
 * there and confirms the copy. A second files tab on the target must then list just the copied
 * file. Each view fake writes into a shared list that the assertions read, and idle() follows each
 * asynchronous step.
 */
package com.belrazo.binder.fileselect;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.files.FilesPresenterImpl;
import com.belrazo.binder.ui.files.FilesView;

import app.config.sdk.protocol.Request;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A file of one binder is copied into another binder picked as the destination (the picker also makes a folder there). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectFilesPresenterImplTest {

    /**
     * Replaced on every onFilesLoaded call, so it holds the listing of the last files tab that
     * loaded.
     */
    private final List<Document2> files = new ArrayList<>();
    private final List<Folder> pickedFolders = new ArrayList<>();
    /**
     * Collects "copied" or "copy failed" in the order the files view hears them.
     */
    private final List<String> events = new ArrayList<>();

    /** A files view that keeps the listed files and the copy result; other calls do nothing. */
    private FilesView filesView() {
        // A dynamic proxy stands in for FilesView. Every method returns null, and only the three
        // names checked below record anything.
        return (FilesView) Proxy.newProxyInstance(FilesView.class.getClassLoader(), new Class<?>[]{FilesView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onFilesLoaded")) {
                        files.clear();
                        // The second argument of onFilesLoaded is the file list.
                        files.addAll((List<Document2>) args[1]);
                    } else if (method.getName().equals("onCopyCompleted")) {
                        events.add("copied");
                    } else if (method.getName().equals("onCopyFailed")) {
                        events.add("copy failed");
                    }
                    return null;
                });
    }

    private final SelectFilesView picker = new SelectFilesView() {
        @Override public void showFolder(Folder folder) { }
        @Override public void onCurrentFolderChanged(Folder folder) { }
        @Override public void onFolderUpdated(Folder old, Folder folder) { }
        @Override public void showFolderContents(List<Folder> folders, List<Document2> documents) { }
        // Folders added in the picker are collected so that the created folder's name can be
        // checked.
        @Override public void onFoldersAdded(List<Folder> folders) { pickedFolders.addAll(folders); }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    /**
     * Sends a request and returns the response field named by key, or null if no response arrived
     * before idle returns. Params are read as name and value pairs.
     */
    private String send(final String key, String type, String objectId, String... params) {
        // The callback writes into a one-element array because a lambda cannot assign a local
        // variable.
        final String[] id = new String[1];
        Request req = new Request(type);
        req.setRequestId(UUID.randomUUID().toString());
        if (objectId != null) {
            req.setObjectId(objectId);
        }
        for (int i = 0; i < params.length; i += 2) {
            req.addParam(params[i], params[i + 1]);
        }
        SdkProvider.getSdk().requestAsync(req, (response, tag) -> id[0] = response.getData().getString(key));
        CoreTestSupport.idle();
        return id[0];
    }

    /**
     * Only the object id is set. That is what the presenters here are given to find the binder.
     */
    private static Board board(String id) {
        Board board = new Board();
        board.setObjectId(id);
        return board;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Document2 file : files) {
            names.add(file.getName());
        }
        // Sorted so that the assertions do not depend on the order in which the files load.
        Collections.sort(names);
        return names;
    }

    @Test
    public void copiesAFileIntoAnotherBinder() {
        CoreTestSupport.start();
        CoreTestSupport.signUp("Pia", "copyto55");
        // The response field read differs by request: "board_id" for binders and "id" for files.
        String source = send("board_id", "CREATE_BOARD", null, "name", "Source");
        String target = send("board_id", "CREATE_BOARD", null, "name", "Target");
        send("id", "CREATE_FILE", source, "name", "notes.txt");
        send("id", "CREATE_FILE", source, "name", "plan.pdf");

        FilesPresenterImpl filesTab = new FilesPresenterImpl();
        filesTab.setBinder(board(source));
        filesTab.attachView(filesView());
        CoreTestSupport.idle();
        assertEquals("[notes.txt, plan.pdf]", names().toString());
        // The file list's order is not fixed, so notes.txt is picked out by name.
        Document2 notes = files.get(0).getName().equals("notes.txt") ? files.get(0) : files.get(1);
        // The copy starts on the source tab. The destination is chosen afterwards in the picker.
        filesTab.copyFiles(Collections.singletonList(notes));

        SelectFilesPresenterImpl pick = new SelectFilesPresenterImpl();
        pick.initialize(board(target));
        pick.attachView(picker);
        CoreTestSupport.idle();
        // The picker makes an "Inbox" folder in the target, and it reaches the picker view through
        // onFoldersAdded.
        pick.createFolder("Inbox");
        CoreTestSupport.idle();
        assertEquals("Inbox", pickedFolders.get(0).getName());
        UserBoard targetBinder = new UserBoard();
        targetBinder.setBoardId(target);
        Bundle extras = new Bundle();
        extras.putInt("action_id", 125);
        // The target binder and an extras bundle carrying action_id 125 are passed in. The files
        // view must then record exactly one "copied" and no failure.
        pick.confirmAction(targetBinder, extras);
        CoreTestSupport.idle();
        assertEquals("[copied]", events.toString());

        FilesPresenterImpl targetTab = new FilesPresenterImpl();
        targetTab.setBinder(board(target));
        // A fresh proxy fills the same files list, so the earlier source listing is replaced.
        targetTab.attachView(filesView());
        CoreTestSupport.idle();
        // Only notes.txt may appear in the target. plan.pdf must stay behind.
        assertEquals("[notes.txt]", names().toString());
        pick.cleanup();
        filesTab.cleanup();
        targetTab.cleanup();
        CoreTestSupport.stop();
    }
}
