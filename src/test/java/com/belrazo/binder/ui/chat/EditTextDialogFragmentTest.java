/*
 * Drives the binder's edit-description dialog from the chat list: openEditor clicks the action
 * button in the list's first child row, lets queued work run, and returns the dialog's text field,
 * while close presses one button of the latest dialog and idles again. The test saves a
 * description with the positive button, then reopens the dialog to check that the field is
 * prefilled and that the negative button keeps the saved text.
 */
package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.ui.conversation.BinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The chat's first row ("This conversation was started ...") opens the edit-description dialog with the binder's
 * description; Done saves the edited text as the binder's description, Cancel leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTextDialogFragmentTest {

    private static EditText openEditor(BinderActivity activity) {
        ListView list = activity.findViewById(R.id.lv_chat_content_list);
        // getChildAt(0) is the first laid-out child, so this depends on the list showing its top
        // row.
        list.getChildAt(0).findViewById(R.id.btn_action).performClick();
        CoreTestSupport.idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.editText);
    }

    private static void close(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        CoreTestSupport.idle();
    }

    @Test
    public void doneSavesTheEditedDescription() {
        CoreTestSupport.signUp("Dee", "plans2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Plans").getData().getString("board_id");
        BinderActivity activity = CoreTestSupport.openBinder(binderId);
        // A fresh Board holding only the id is expected to read the saved description, so the
        // check goes through no object that the dialog touched.
        Board binder = new Board();
        binder.setObjectId(binderId);

        openEditor(activity).setText("Plans for Q3");
        close(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Plans for Q3", binder.getDescription());

        EditText input = openEditor(activity);
        assertEquals("Plans for Q3", input.getText().toString());
        input.setText("x");
        // Typing "x" and then pressing the negative button must leave "Plans for Q3" as it was.
        close(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Plans for Q3", binder.getDescription());
    }
}
