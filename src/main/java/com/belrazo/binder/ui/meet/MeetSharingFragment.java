package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;

/**
 * The in-meet screen's sharing pane: under the shared pages, a bar of annotation tools (annotate,
 * undo, signature, image, save a snapshot) shown to the presenter while pages are shared and the
 * screen's controls are up. A tap on the pane goes to the screen.
 */
public class MeetSharingFragment extends AbsSharingFragment implements View.OnClickListener {

    private View toolsBar;
    private View annotateButton;
    private View undoButton;
    /** The view was restored with the screen: the annotation is linked again when the pane resumes. */
    private boolean restored;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_sharing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolsBar = view.findViewById(R.id.meet_sharing_tools);
        annotateButton = view.findViewById(R.id.btn_sharing_annotate);
        undoButton = view.findViewById(R.id.btn_sharing_undo);
        annotateButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        view.findViewById(R.id.btn_sharing_signature).setOnClickListener(this);
        view.findViewById(R.id.btn_sharing_image).setOnClickListener(this);
        view.findViewById(R.id.btn_sharing_snap).setOnClickListener(this);
        view.setOnClickListener(this);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (restored) {
            restored = false;
            reloadAnnotation();
        }
    }

    @Override
    public void onDestroyView() {
        toolsBar = null;
        annotateButton = null;
        undoButton = null;
        super.onDestroyView();
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    @Override
    public void refresh() {
        if (toolsBar == null) {
            return;
        }
        MeetManager meetManager = MeetManager.getInstance();
        boolean canAnnotate = meetManager.hasSharedContent() && meetManager.isPresenter()
                && (callback == null || callback.isHeaderVisible());
        toolsBar.setVisibility(canAnnotate ? View.VISIBLE : View.GONE);
        annotateButton.setSelected(pageController.isAnnotating());
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
        }
    }

    /** The shared page views undo only (they have no redo), so the pane shows no redo button. */
    public void setRedoEnabled(boolean enabled) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_sharing_annotate) {
            toggleAnnotation();
        } else if (id == R.id.btn_sharing_undo) {
            undo();
        } else if (id == R.id.btn_sharing_signature) {
            if (callback != null) {
                callback.onAddSignature();
            }
        } else if (id == R.id.btn_sharing_image) {
            if (callback != null) {
                callback.onAddImage();
            }
        } else if (id == R.id.btn_sharing_snap) {
            onSnap();
        } else if (callback != null) {
            callback.onSharingUISingleTapped();
        }
    }

    /** Annotating starts with the laser pointer and ends with no tool; the screen is told either way. */
    private void toggleAnnotation() {
        boolean start = !pageController.isAnnotating();
        selectTool(start ? AnnotationTool.LaserPointer : AnnotationTool.None);
        if (actionListener != null) {
            if (start) {
                actionListener.onAnnotationStarted();
            } else {
                actionListener.onAnnotationStopped();
            }
        }
        refresh();
    }

    /** Saves the shared page; with no shared page there is nothing to save or preview. */
    private void onSnap() {
        if (actionListener != null && actionListener.getCurrentPage() != null) {
            actionListener.onSnapClick();
        } else if (callback != null) {
            callback.onPreviewNotAvailable();
        }
    }
}
