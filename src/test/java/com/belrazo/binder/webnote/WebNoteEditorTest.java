/*
 * Runs the web-note path under Robolectric: openEditor signs a user up, opens a new board, clicks
 * Note in the binder screen's add list and builds the editor from the intent that click started
 * for a result. Each test then taps Done, calls saveHtml on the page's JavaScript bridge with
 * fixed HTML, as the page's script would, and checks the editor's result.
 */
package com.belrazo.binder.webnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.conversation.BinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * From the launcher: the chat's "+" Note opens the editor; Done on its bar saves the page as an .html file,
 * which the binder screen adds to the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class WebNoteEditorTest {

    /**
     * These are kept from openEditor so the result can go back to the same binder screen;
     * receiveResult needs the exact intent that was started to match it to its request.
     */
    private BinderActivity binder;
    private Intent started;

    private MXWebNoteActivity openEditor() {
        CoreTestSupport.signUp("Ana", "notes2026");
        CoreTestSupport.send("CREATE_BOARD", "name", "Garden");
        CoreTestSupport.tap(CoreTestSupport.openHome(), "Garden");
        binder = CoreTestSupport.follow(BinderActivity.class);
        binder.findViewById(R.id.iv_addbutton).performClick();
        RecyclerView entries = binder.findViewById(R.id.add_file_recyclerView);
        // Each position is bound into a new view holder by hand, so every entry is reached even if
        // the list has laid out no rows.
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder entry = entries.getAdapter().createViewHolder(entries, entries.getAdapter().getItemViewType(i));
            entries.getAdapter().bindViewHolder(entry, i);
            if ("Note".contentEquals(((TextView) entry.itemView.findViewById(R.id.item_text)).getText())) {
                entry.itemView.performClick();
            }
        }
        CoreTestSupport.idle();
        // Robolectric only records the started activity, so the editor is built from the recorded
        // intent.
        started = shadowOf(binder).getNextStartedActivityForResult().intent;
        MXWebNoteActivity editor = Robolectric.buildActivity(MXWebNoteActivity.class, started).setup().get();
        CoreTestSupport.idle();
        return editor;
    }

    @Test
    public void noteSavedWithDoneShowsInTheChat() throws Exception {
        MXWebNoteActivity editor = openEditor();

        // Done on the bar asks the page for its HTML; the page's script answers through the "HtmlEditor" bridge.
        CoreTestSupport.tap(editor, "Done");
        WEditorFragment page = (WEditorFragment) editor.getSupportFragmentManager().findFragmentByTag("WEditorFragment");
        // CWJavaScriptInterface is an inner class and needs the fragment as its outer instance,
        // hence page.new.
        page.new CWJavaScriptInterface(editor).saveHtml(
                "<html><head></head><body contenteditable=\"true\"><p>Shopping list</p><p>milk</p></body></html>");
        assertTrue(editor.isFinishing());
        File note = new File(shadowOf(editor).getResultIntent().getData().getPath());
        // The saved file must begin with this marker comment ahead of the page's HTML.
        assertTrue(new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8).startsWith("<!--WEBDOCFORMOXTRA-->"));
        shadowOf(binder).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The chat shows the file under the first paragraph's text plus .html, here "Shopping
        // list.html".
        assertTrue(CoreTestSupport.await(() -> CoreTestSupport.shown(binder.getWindow().getDecorView(), "Shopping list.html") != null));
    }

    @Test
    public void noteWithOnlyARuleIsSavedWithDone() {
        MXWebNoteActivity editor = openEditor();
        // The bar's horizontal-rule button puts a line in the new note; it holds no text.
        CoreTestSupport.tap(editor, "Done");
        WEditorFragment page = (WEditorFragment) editor.getSupportFragmentManager().findFragmentByTag("WEditorFragment");
        // A body holding only an hr has no text for a name, yet Done must still end with
        // RESULT_OK.
        page.new CWJavaScriptInterface(editor).saveHtml("<html><head></head><body contenteditable=\"true\"><hr></body></html>");
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }
}
