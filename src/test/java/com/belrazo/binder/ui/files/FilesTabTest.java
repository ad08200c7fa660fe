/*
 * Three Robolectric tests of a binder's Files tab reached from the home list: each signs up,
 * creates a board, seeds files or a folder with CoreTestSupport.send scoped to the board's id,
 * taps the board on home, follows to BinderActivity and taps Files. They then move a file into a
 * folder through the picker activity, add a to-do from a file's menu, and create a file at the
 * root while a folder is open, checking the list's adapter count or the latest toast.
 * pickFromRowMenu opens a row's menu dialog and picks an entry by its text.
 */
package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the launcher, a binder's Files tab lists its folder and files; a file moved (its row's menu, Move to, the
 * folder, Move here) into the folder leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {

    @Test
    public void binderScreenShowsItsFilesAndMovesOneIntoAFolder() {
        CoreTestSupport.signUp("Tom", "files2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Project").getData().getString("board_id");
        for (String name : new String[]{"notes.txt", "plan.pdf"}) {
            CoreTestSupport.send(SdkProvider.getSdk(), binderId, "CREATE_FILE", "name", name);
        }
        CoreTestSupport.send(SdkProvider.getSdk(), binderId, "CREATE_FOLDER", "name", "Drafts");
        CoreTestSupport.tap(CoreTestSupport.openHome(), "Project");
        BinderActivity binder = CoreTestSupport.follow(BinderActivity.class);
        CoreTestSupport.tap(binder, "Files");
        RecyclerView list = (RecyclerView) binder.findViewById(R.id.recyclerView);
        // Two files and one folder give three items, the folder counted as a row.
        assertEquals(3, list.getAdapter().getItemCount());

        pickFromRowMenu(list, "notes.txt", "Move to");
        // The Move to choice starts the folder picker, which the test follows as an
        // MXStackActivity.
        MXStackActivity picker = CoreTestSupport.follow(MXStackActivity.class);
        CoreTestSupport.tap(picker, "Drafts");
        CoreTestSupport.tap(picker, "Move here");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        // After the move the list holds Drafts and one file, two rows; on failure the message
        // lists the shown texts.
        assertEquals(CoreTestSupport.texts(list).toString(), 2, list.getAdapter().getItemCount());
    }

    /** A file row's menu, Add a To-Do, a name and Done adds the to-do to the binder. */
    @Test
    public void fileRowMenuAddsATodo() {
        CoreTestSupport.signUp("Tom", "files2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Project").getData().getString("board_id");
        CoreTestSupport.send(SdkProvider.getSdk(), binderId, "CREATE_FILE", "name", "notes.txt");
        CoreTestSupport.tap(CoreTestSupport.openHome(), "Project");
        BinderActivity binder = CoreTestSupport.follow(BinderActivity.class);
        CoreTestSupport.tap(binder, "Files");
        RecyclerView list = (RecyclerView) binder.findViewById(R.id.recyclerView);
        pickFromRowMenu(list, "notes.txt", "Add a To-Do");
        // The Add a To-Do choice shows a dialog whose editText takes the to-do's name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Review notes");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();
        // Success is judged only by the text of the latest toast.
        assertEquals("New To-Do added", ShadowToast.getTextOfLatestToast());
    }

    /** A file added to the binder's root while a folder is open does not show in that folder. */
    @Test
    public void fileAddedElsewhereStaysOutOfTheOpenFolder() {
        CoreTestSupport.signUp("Tom", "files2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Project").getData().getString("board_id");
        CoreTestSupport.send(SdkProvider.getSdk(), binderId, "CREATE_FOLDER", "name", "Drafts");
        CoreTestSupport.tap(CoreTestSupport.openHome(), "Project");
        BinderActivity binder = CoreTestSupport.follow(BinderActivity.class);
        CoreTestSupport.tap(binder, "Files");
        CoreTestSupport.tap(binder, "Drafts");
        CoreTestSupport.idle();
        RecyclerView list = (RecyclerView) binder.findViewById(R.id.recyclerView);
        // Inside the empty Drafts folder the list has no items.
        assertEquals(0, list.getAdapter().getItemCount());

        // The request names no folder, so the file goes to the board's root.
        CoreTestSupport.send(SdkProvider.getSdk(), binderId, "CREATE_FILE", "name", "notes.txt");
        CoreTestSupport.idle();
        // The count must stay 0 after the new file arrives, since it belongs to the root and not
        // to Drafts.
        assertEquals(CoreTestSupport.texts(list).toString(), 0, list.getAdapter().getItemCount());
    }

    /** Opens the menu of the file row that shows name and picks the item that says action. */
    private static void pickFromRowMenu(RecyclerView list, String name, String action) {
        // Starts from the shown view holding name and climbs until its parent is the RecyclerView,
        // which gives the row itself.
        View row = CoreTestSupport.shown(list, name);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // The row's accessory view opens the menu as an AlertDialog list.
        row.findViewById(R.id.accessory).performClick();
        CoreTestSupport.idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item is clicked by its adapter position, found from the shown view with the action
        // text; the view argument is null.
        menu.performItemClick(null, menu.getPositionForView(CoreTestSupport.shown(menu, action)), 0);
        CoreTestSupport.idle();
    }
}
