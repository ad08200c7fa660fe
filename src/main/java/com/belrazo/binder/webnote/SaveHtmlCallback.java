package com.belrazo.binder.webnote;

import android.webkit.ValueCallback;

import com.belrazo.binder.model.WebNoteModel;

/**
 * Told when the page has run the save script, which has handed the HTML to the bridge: the save request
 * is then done.
 */
class SaveHtmlCallback implements ValueCallback<String> {
    private final WEditorFragment editor;

    SaveHtmlCallback(WEditorFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onReceiveValue(String value) {
        WebNoteModel.getInstance().saveRequested = false;
    }
}
