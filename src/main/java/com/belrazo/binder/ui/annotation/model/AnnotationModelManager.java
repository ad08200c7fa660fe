package com.belrazo.binder.ui.annotation.model;

/**
 * The annotation state shared by the page views: the current mode (0 none, 1 drawing only,
 * 2 viewing, 4 annotating).
 */
public class AnnotationModelManager {
    private static AnnotationModelManager instance;

    private int mode;

    public static synchronized AnnotationModelManager getInstance() {
        if (instance == null) {
            instance = new AnnotationModelManager();
        }
        return instance;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
