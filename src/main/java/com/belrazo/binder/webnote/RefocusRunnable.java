package com.belrazo.binder.webnote;

/**
 * Gives the editor's web view the focus again (posted a moment after a toolbar tap).
 */
class RefocusRunnable implements Runnable {
    private final WEditorFragment editor;

    RefocusRunnable(WEditorFragment editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        if (editor.webView != null) {
            editor.webView.requestFocusFromTouch();
        }
    }
}
