/*
 * Hosts the note editor in a stack activity that is not full screen and follows device rotation.
 * On Back it shows progress and makes the fragment tagged WEditorFragment push its HTML into the
 * shared WebNoteModel synchronously. It then asks the user to confirm discarding when the model is
 * dirty, or closes at once.
 */
package com.belrazo.binder.webnote;

import android.util.Log;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.model.WebNoteModel;
import com.belrazo.binder.ui.util.MXAlertDialog;

/**
 * MXWebNoteEditor activity, for create/update WebNote.
 */
public class MXWebNoteActivity extends MXStackActivity {
    private boolean exitPending = false;
    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    /**
     * On pressing back, we need to confirm with user whether to discard the changes.
     */
    @Override
    public void onBackPressed() {
        showProgress();
        WEditorFragment editor = (WEditorFragment) findFragmentByTag("WEditorFragment");
        if (editor != null) {
            // This must return before the dirty flag is read, because the page's call into the
            // bridge's saveHtml is what sets that flag.
            editor.saveHtmlBlocking();
            if (WebNoteModel.getInstance().dirty) {
                // dirty
                Log.d("MXWebNoteActivity", "The editor is dirty.");
                MXAlertDialog.showConfirm(this, null,
                        getString(R.string.discard_changes_confirm), R.string.YES,
                        new DiscardChangesListener(this, this, editor)
                );
            } else {
                hideProgress();
                closeWithoutPrompt();
            }
        } else {
            hideProgress();
            closeWithoutPrompt();
        }
    }

    /**
     * Runs the stack activity's normal back handling without the discard check, so code outside
     * this override can close the screen.
     */
    public void closeWithoutPrompt() {
        super.onBackPressed();
    }
}
