package com.belrazo.binder.ui.meet;

import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.pageview.AbstractPageView;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.meetsdk.share.SharePagerFragment;

/**
 * The sharing pane of the in-meet screen: the annotation of the page shared in the meet. The page
 * itself is shown by the meet SDK's pager, which the in-meet screen (this pane's parent) puts in its
 * pager holder; the pane's tools act on that pager's current page view, and the page view reports
 * taps on its elements to the pane's PageController.
 */
public abstract class AbsSharingFragment extends Fragment implements LiveMeetFragmentContainer {

    /**
     * What the pane asks of the in-meet screen: the pickers for signatures and images, the
     * selection menu, the audio-bubble screens, and taps on the pane.
     */
    public interface Callback {
        void onPreviewNotAvailable();

        void onAddSignature();

        void onAddImage();

        boolean isHeaderVisible();

        void onToggleControls();

        void onSharingUISingleTapped();

        void showSelectContextMenu(RectF shapeRect, AnnotationTool shapeDrawStyle, boolean isMultipleSelect);

        void hideSelectContextMenu();

        void onBubbleEdit(Object tag);

        void onBubbleClick(Object tag);

        void showBubblePlayIndicator(boolean isShow, RectF rectF);

        void setUndoRedoEnabled(boolean undoEnabled, boolean redoEnabled);

        void onPageError(int errorCode, String errorMsg);
    }

    /**
     * The annotation's start and end (the screen hides its controls meanwhile), the shared page
     * and the snapshot of it.
     */
    public interface ActionListener {
        void onAnnotationStarted();

        void onAnnotationStopped();

        void onToolSelected();

        BinderPage getCurrentPage();

        void onSnapClick();
    }

    protected Callback callback;
    protected ActionListener actionListener;
    protected LiveMeetFragmentContainer.Listener containerListener;
    protected final PageController pageController = new PageController();
    /** The audio bubble last edited, opened again by editSelected. */
    private BubbleTagData bubbleTag;
    /** Annotations made on the shared page that may be undone. */
    private int undoCount;

    /** Shows the pane as the meet's sharing state now is. */
    public abstract void refresh();

    public abstract void setUndoEnabled(boolean enabled);

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void setContainerListener(LiveMeetFragmentContainer.Listener listener) {
        this.containerListener = listener;
    }

    public PageController getPageController() {
        return pageController;
    }

    /** Keeps the pane's content clear of the screen's footer (offset in pixels from the bottom). */
    public void setBottomOffset(int offset) {
        View view = getView();
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), offset);
        }
    }

    /** The pane's position in the window (left, top), or (0, 0) while it has no view. */
    public void getLocationInWindow(int[] location) {
        View view = getView();
        if (view != null) {
            view.getLocationInWindow(location);
        }
    }

    /** The view of the shared page shown now in the meet SDK's pager, or null. */
    protected AbstractPageView getCurrentPageView() {
        Fragment parent = getParentFragment();
        if (parent == null) {
            return null;
        }
        Fragment pager = FragmentUtils.findFragment(parent.getChildFragmentManager(), R.id.fl_pager_holder);
        if (pager instanceof SharePagerFragment) {
            return ((SharePagerFragment) pager).getPageContainer().getCurrentPageView();
        }
        return null;
    }

    /** Links the shared page view to the pane again and redraws its annotations with the current tool. */
    public void reloadAnnotation() {
        AbstractPageView pageView = getCurrentPageView();
        if (pageView != null) {
            pageView.setPageControl(pageController);
            pageView.setAnnotationTool(pageController.tool);
            pageView.onPageRefresh();
        }
    }

    /**
     * The image at this path goes on the shared page: the image tool is chosen and the page view
     * places it.
     */
    public void addImageAnnotation(String path) {
        pageController.imagePath = path;
        selectTool(AnnotationTool.Image);
        onAnnotated();
    }

    /** The user's signature was saved: the signature tool is chosen, to sign the shared page. */
    public void onSignatureAdded() {
        selectTool(AnnotationTool.Signature);
        onAnnotated();
    }

    /** An audio bubble came back edited from the bubble screens. */
    public void updateBubbleTag(BubbleTagData tag) {
        bubbleTag = tag;
        AbstractPageView pageView = getCurrentPageView();
        if (pageView != null) {
            pageView.setBubbleTag(tag);
        }
        onAnnotated();
    }

    public void deleteSelected() {
        AbstractPageView pageView = getCurrentPageView();
        if (pageView != null && pageController.selectedElementId != null) {
            pageView.onElementRemoved(pageController.selectedElementId);
            onAnnotated();
        }
        finishSelection();
    }

    public void finishSelection() {
        AbstractPageView pageView = getCurrentPageView();
        if (pageView != null) {
            pageView.onDeselectAll();
        }
        pageController.selectedElementId = null;
        if (callback != null) {
            callback.hideSelectContextMenu();
        }
    }

    public void bringToFront() {
        AbstractPageView pageView = getCurrentPageView();
        if (pageView != null && pageController.selectedElementId != null) {
            pageView.onElementChanged(pageController.selectedElementId);
            onAnnotated();
        }
    }

    /** A selected audio bubble opens in the bubble editor; a selected signature asks for the signature. */
    public void editSelected() {
        if (callback == null || pageController.selectedElementId == null) {
            return;
        }
        if (pageController.tool == AnnotationTool.AudioBubble && bubbleTag != null) {
            callback.onBubbleEdit(bubbleTag);
        } else if (pageController.tool == AnnotationTool.Signature) {
            callback.onAddSignature();
        }
    }

    /** Undoes the last annotation of the shared page. */
    protected void undo() {
        AbstractPageView pageView = getCurrentPageView();
        if (pageView != null && undoCount > 0) {
            pageView.onUndo();
            undoCount--;
            notifyUndoRedo();
        }
    }

    protected void selectTool(AnnotationTool tool) {
        pageController.tool = tool;
        AbstractPageView pageView = getCurrentPageView();
        if (pageView != null) {
            pageView.setAnnotationTool(tool);
        }
        if (actionListener != null) {
            actionListener.onToolSelected();
        }
    }

    private void onAnnotated() {
        undoCount++;
        notifyUndoRedo();
    }

    private void notifyUndoRedo() {
        if (callback != null) {
            callback.setUndoRedoEnabled(undoCount > 0, false);
        }
    }

    /**
     * The annotation state of the shared page: the tool in use and the element the user selected
     * on the page view (editing while one is selected).
     */
    public class PageController implements PageControl {
        AnnotationTool tool = AnnotationTool.None;
        String selectedElementId;
        /** The image waiting to be placed with the image tool. */
        String imagePath;

        public boolean isEditing() {
            return selectedElementId != null;
        }

        public boolean isAnnotating() {
            return tool != AnnotationTool.None;
        }

        /** An element of the page was tapped: it is selected and the selection menu shows over the page. */
        @Override
        public void onElementTapped(String elementId) {
            selectedElementId = elementId;
            AbstractPageView pageView = getCurrentPageView();
            if (callback == null || elementId == null || pageView == null) {
                return;
            }
            callback.showSelectContextMenu(new RectF(pageView.getLeft(), pageView.getTop(), pageView.getRight(),
                    pageView.getBottom()), tool, false);
        }

        @Override
        public void onLaserPointerMoved(String elementId, int x, int y) {
        }
    }
}
