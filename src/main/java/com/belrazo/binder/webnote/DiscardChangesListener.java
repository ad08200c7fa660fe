package com.belrazo.binder.webnote;

import android.content.Context;

import com.belrazo.binder.ui.util.MXAlertDialog;

/**
 * The answer to "discard your changes?": yes closes the editor without saving, no keeps editing.
 */
class DiscardChangesListener implements MXAlertDialog.AlertListener {
    private final Context context;
    private final MXWebNoteActivity activity;
    private final WEditorFragment editor;

    DiscardChangesListener(Context context, MXWebNoteActivity activity, WEditorFragment editor) {
        this.context = context;
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onPositive() {
        activity.hideProgress();
        activity.closeWithoutPrompt();
    }

    @Override
    public void onNegative() {
        activity.hideProgress();
    }
}
