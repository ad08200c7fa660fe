package com.belrazo.binder.model;

import android.webkit.WebView;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;

import java.io.File;

/**
 * The web note being edited, shared by the editor screen and its caller: the HTML, whether it changed,
 * and where it comes from or goes to. reset() starts a new note.
 */
public class WebNoteModel {
    private static WebNoteModel instance;

    public WebView webView;
    public boolean saveRequested;
    public boolean dirty;

    private String html;
    private BaseEntity target;
    private BinderFile sourceFile;
    private File outputFile;

    public static synchronized WebNoteModel getInstance() {
        if (instance == null) {
            instance = new WebNoteModel();
        }
        return instance;
    }

    public void reset() {
        webView = null;
        saveRequested = false;
        dirty = false;
        html = null;
        target = null;
        sourceFile = null;
        outputFile = null;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setTarget(BaseEntity target) {
        this.target = target;
    }

    public void setSourceFile(BinderFile sourceFile) {
        this.sourceFile = sourceFile;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }
}
