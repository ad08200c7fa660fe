/*
 * Callback surface through which the page-view controls report user actions to their host. It
 * covers page navigation and selection, zoom and fit, page editing such as adding, deleting and
 * rotating, and toolbar and annotation state. It also covers sharing, bookmarking, printing and
 * each step of a signing flow. A few methods return booleans instead, so the controls can ask the
 * host whether it is locked, signing, editable or full screen.
 */
package com.belrazo.binder.ui.pageview;

import android.view.View;

public interface PageActionListener {
    public void onToolClick(View v, int type);

    public void onToolToggled(View v, boolean enabled);

    public void onToolSelected(int type);

    public void onAnnotationTypeChanged(int type);

    public void onPageAction();

    public void onPreviousPage();

    public void onRefresh();

    public void onFirstPage();

    public void onZoomIn();

    public void onLastPage();

    public boolean isLocked();

    public void onEditModeChanged(boolean enabled);

    public void onAddPage();

    public void onNextPage();

    public void onDeletePage();

    public void onRotatePage();

    public void onFitToScreen();

    public void onZoomOut();

    public void onPageSelected(int pageNum);

    public void onShowToolbar();

    public boolean isSigning();

    public boolean isEditable();

    public void onHideToolbar();

    public void onPrintPage();

    public void onCopyLink();

    public void onShowInfo();

    public void onShowComments();

    public void onEditClick(View v);

    public void onClose();

    public void onClearAnnotations();

    public boolean isFullScreen();

    public void onUndoClick(View v);

    public void onRedoClick(View v);

    public void onLockClick(View v);

    public void onLeaveClick(View v);

    public void onOpenInClick(View v);

    public void onPageActionView(View v);

    public void onMoreClick(View v);

    public void onShareClick(View v);

    public void onBookmarkClick(View v);

    public void onAnnotationsVisibilityChanged(boolean enabled);

    /**
     * These three take a page model from the SDK's SharedPages type rather than a View.
     */
    public void onAddToBinder(com.belrazo.meetsdk.SharedPages.Page page);

    public void onAddToGroup(com.belrazo.meetsdk.SharedPages.Page page);

    public void onShareAsFile(com.belrazo.meetsdk.SharedPages.Page page);

    public void onSignClick(View v);

    public void onSubmitForSign();

    public void onCancelSignClick(View v);

    public void onRejectSignClick(View v);

    public void onFinishSignClick(View v);

    public void onSaveAsClick(View v);

    /**
     * Reports a page number together with the new size of the page list.
     */
    public void onPageCountChanged(int pageNum, int newListSize);

}
