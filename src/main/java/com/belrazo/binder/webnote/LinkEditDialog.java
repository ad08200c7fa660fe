/*
 * Shows an alert with two stacked text fields, one for the link text and one for its address, and
 * on OK passes both to the editor given to newInstance through its insertLink. Cancel closes the
 * dialog and does nothing else.
 */
package com.belrazo.binder.webnote;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.R;

/**
 * Asks for a link's text and address and inserts it into the note.
 */
public class LinkEditDialog extends DialogFragment {
    /**
     * The editor is held only in this field, not in the fragment arguments, so a dialog that the
     * framework recreates has it null, and the OK handler then inserts nothing.
     */
    private WEditorFragment editor;

    public static LinkEditDialog newInstance(WEditorFragment editor) {
        LinkEditDialog dialog = new LinkEditDialog();
        dialog.editor = editor;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText textInput = new EditText(getActivity());
        textInput.setHint(R.string.web_note_link_text);
        final EditText urlInput = new EditText(getActivity());
        urlInput.setHint(R.string.web_note_link_url);
        layout.addView(textInput);
        layout.addView(urlInput);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.web_note_link)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The address is trimmed and must not be empty. The link text is passed as
                        // typed, even when empty, and the dialog closes in every case.
                        String url = urlInput.getText().toString().trim();
                        if (editor != null && url.length() > 0) {
                            editor.insertLink(url, textInput.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
