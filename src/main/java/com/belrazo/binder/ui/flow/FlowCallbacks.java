package com.belrazo.binder.ui.flow;

/**
 * A flow item's details screen: what its presenter tells it (FlowView) and what its host asks of
 * it: close, and pause or resume while another screen covers it.
 */
public interface FlowCallbacks extends FlowView {
    void onCloseRequested();

    void onClose();

    void clearPaused();

    void onSuspend();

    void showImportingDialog();
}
