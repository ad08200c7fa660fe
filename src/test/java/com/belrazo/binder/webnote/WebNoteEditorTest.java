package com.belrazo.binder.webnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.model.WebNoteModel;
import com.belrazo.binder.model.entity.UserBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * B6: a new web note is opened from a binder, edited in the editor and saved: the editor writes the page
 * as an .html file and returns it to the binder screen, which adds it (request 300).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebNoteEditorTest {

    @Test
    public void savedNoteComesBackAsHtmlFile() throws Exception {
        FragmentActivity binderScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment caller = new Fragment();
        binderScreen.getSupportFragmentManager().beginTransaction().add(caller, "caller").commitNow();
        WEditorFragment.launchCreate(binderScreen, caller, 300, new UserBoard());

        Intent started = shadowOf(binderScreen).getNextStartedActivityForResult().intent;
        assertEquals(MXWebNoteActivity.class.getName(), started.getComponent().getClassName());
        MXWebNoteActivity editorScreen = Robolectric.buildActivity(MXWebNoteActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        WEditorFragment editor = (WEditorFragment) editorScreen.getSupportFragmentManager().findFragmentByTag("WEditorFragment");
        assertNotNull(editor);

        // Done on the action bar asks the page for its HTML; the page answers through the "HtmlEditor" bridge.
        editor.onClick(editorScreen.findViewById(R.id.btn_right_text) != null
                ? editorScreen.findViewById(R.id.btn_right_text) : fakeView(editorScreen, R.id.btn_right_text));
        editor.new CWJavaScriptInterface(editorScreen).saveHtml(
                "<html><head></head><body contenteditable=\"true\"><p>Shopping list</p><p>milk</p></body></html>");

        ShadowActivity shadow = shadowOf(editorScreen);
        assertTrue(editorScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        File note = new File(shadow.getResultIntent().getData().getPath());
        assertEquals("Shopping list.html", note.getName());
        String html = new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8);
        assertTrue(html.startsWith("<!--WEBDOCFORMOXTRA-->"));
        assertTrue(html.contains("<body><p>Shopping list</p>"));
        assertTrue(WebNoteModel.getInstance().dirty);
    }

    private static android.view.View fakeView(Activity activity, int id) {
        android.view.View v = new android.view.View(activity);
        v.setId(id);
        return v;
    }
}
