/*
 * A Fragment that hosts one AbstractPageView for a file or page entity. newInstance packs the
 * entity's id and objectId into a parcelable argument. onCreate rebuilds an entity holding just
 * those two fields, and onCreateView asks the holder's factory for a view matching the page type.
 * Nearly every public method forwards to the page view and does nothing, or returns a default,
 * while it is null. An optional presenter is created in onCreate, attached in onViewCreated,
 * detached in onDestroyView and cleaned up in onDestroy.
 */
package com.belrazo.binder.pageview;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrazo.binder.common.pageview.list.ListPageView;
import com.belrazo.binder.common.pageview.pdf.NativePdfPageView;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileEntity;
import com.belrazo.binder.model.entity.PageEntity;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.pager.CoreFileVO;
import com.belrazo.binder.ui.pager.CorePageVO;

import java.util.List;

public class PageViewFragment extends Fragment implements ItemChangeListener {
    private static final String TAG = PageViewFragment.class.getSimpleName();
    private BaseEntity entity;
    /**
     * Null before onCreateView runs, and also when the factory has no view for the page type.
     */
    public AbstractPageView pageView;
    private PageControl pageControl;
    private PageViewPresenter presenter;

    /**
     * Only id and objectId travel in the arguments. An entity that is neither a FileEntity nor a
     * PageEntity gets no "entity" argument, so onCreate leaves the entity null.
     */
    public static PageViewFragment newInstance(BaseEntity entity, int position) {
        PageViewFragment fragment = new PageViewFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        if (entity instanceof FileEntity) {
            CoreFileVO file = new CoreFileVO();
            file.setId(entity.getId());
            file.setObjectId(entity.getObjectId());
            args.putParcelable("entity", file);
        } else if (entity instanceof PageEntity) {
            CorePageVO page = new CorePageVO();
            page.setId(entity.getId());
            page.setObjectId(entity.getObjectId());
            args.putParcelable("entity", page);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private View createRootView() {
        RelativeLayout rl = new RelativeLayout(getContext());
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Type 1 is used when the entity is neither kind, or when a file has no first page.
        int pageType = 1;
        if (entity instanceof PageEntity) {
            Log.i(TAG, "createRootView(), it is a page.");
            pageType = ((PageEntity) entity).getPageType();
        } else if (entity instanceof FileEntity) {
            Log.i(TAG, "createRootView(), it is a file.");
            PageEntity page = ((FileEntity) entity).getFirstPage();
            if (page != null) {
                pageType = page.getPageType();
            } else {
                pageType = 1;
            }
        }

        Log.i(TAG, "createRootView(), page type = " + pageType);

        pageView = createPageView(pageType);

        // Even without a page view, the empty RelativeLayout is returned so the fragment still has
        // a root view.
        if (pageView == null) {
            Log.e(TAG, "createRootView mPageContainer is null!");
        } else {
            // Passes on any PageControl set before the view existed.
            pageView.setPageControl(pageControl);
            pageView.setTag(entity);
            rl.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return rl;
    }

    public void onViewAttached() {
        if (pageView != null) {
            pageView.onPageShown();
        }
    }

    public void onPageHidden() {
        if (pageView != null) {
            pageView.clearLaserPointer();
        }
    }

    public void onPageLoaded() {
        if (pageView != null) {
            pageView.onUndo();
        }
    }

    public void onPageDetached() {
        if (pageView != null) {
            pageView.stopDrawing();
        }
    }

    public void onPageStarted() {
        if (pageView != null) {
            pageView.onPageDeselected();
        }
    }

    public void onPageFinished() {
        if (pageView != null) {
            pageView.stopAnnotating();
        }
    }

    public void onPageStopped() {
        if (pageView != null) {
            pageView.onPageRefresh();
        }
    }

    public void onPageCleared() {
        if (pageView != null) {
            pageView.onClear();
        }
    }

    protected AbstractPageView createPageView(int pageType) {
        // Protected so a subclass can choose its view without going through the shared holder.
        return PageViewFactoryHolder.getInstance().createPageView(getContext(), pageType);
    }

    public AnnotationTool getAnnotationTool() {
        return pageView != null ? pageView.getAnnotationTool() : null;
    }

    public void setColor(int color) {
        if (pageView != null) {
            pageView.setColor(color);
        }
    }

    public String getCurrentElementId() {
        if (pageView != null) {
            return pageView.getCurrentElementId();
        }
        return null;
    }

    public void resetPageView(boolean byUndo) {
        if (pageView != null) {
            pageView.resetAnnotationTool(byUndo);
        }
    }

    public BaseEntity getEntity() {
        return entity;
    }

    public void setPositionCommentEnabled(boolean positionCommentEnabled) {
        if (pageView != null) {
            pageView.setPositionCommentEnable(positionCommentEnabled);
        }
    }

    public AbstractPageView getPageView() {
        return pageView;
    }

    /**
     * Updates and additions both trigger the same onPageItemsChanged call.
     */
    @Override
    public void onItemsUpdated(List<Feed> items) {
        if (null != pageControl) {
            pageControl.onPageItemsChanged();
        }
    }

    public int getPosition() {
        // -1 also covers a fragment whose arguments lack "position".
        if (super.getArguments() == null) {
            return -1;
        }
        return super.getArguments().getInt("position", -1);
    }

    public void setAnnotationMode(boolean enabled) {
        if (pageView != null) {
            pageView.setTouchMode(enabled);
        }
    }

    public void onPageSwitch() {
        if (pageView != null) {
            pageView.onPageExit();
        }
    }

    public void notifyElementChanged(String elementId) {
        if (pageView != null) {
            pageView.onElementChanged(elementId);
        }
    }

    public boolean isDrawingEnabled() {
        if (pageView != null) {
            return pageView.isDrawingEnabled();
        }
        return false;
    }

    public boolean isElementSelected() {
        if (pageView != null) {
            return pageView.isElementSelected();
        }
        return false;
    }

    /**
     * False when pageView is null, because instanceof rejects null.
     */
    public boolean isNativePdfPage() {
        return pageView instanceof NativePdfPageView;
    }

    public boolean isAnnotationActive() {
        if (pageView != null) {
            return pageView.isAnnotationActive();
        }
        return false;
    }

    public boolean isListPage() {
        return pageView instanceof ListPageView;
    }

    public void onFocusGained() {
        if (pageView != null) {
            pageView.onFocusGained();
        }
    }

    public void setBubbleTag(BubbleTagData data) {
        if (pageView != null) {
            pageView.setBubbleTag(data);
        }
    }

    public void onFocusLost() {
        if (pageView != null) {
            pageView.onFocusLost();
        }
    }

    @Override
    public void onItemsAdded(List<Feed> items) {
        if (null != pageControl) {
            pageControl.onPageItemsChanged();
        }
    }

    public void onPageInteractive() {
        if (pageView != null) {
            pageView.startDrawingOnly();
        }
    }

    public void onDeselectAll() {
        if (pageView != null) {
            pageView.onDeselectAll();
        }
    }

    public void onUndo() {
        if (pageView != null) {
            pageView.stopEditing();
        }
    }

    public void setFileEntity(FileEntity pdf) {
        if (pageView != null) {
            pageView.onFileUpdated(pdf);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (pageView != null) {
            // The view gets the saved state only after onCreateView has created it.
            pageView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws NullPointerException if the fragment was created without arguments, that is, not
        // through newInstance.
        final Parcelable parcel = getArguments().getParcelable("entity");
        if (parcel instanceof CoreFileVO) {
            entity = new FileEntity();
            entity.setId(((CoreFileVO) parcel).getId());
            entity.setObjectId(((CoreFileVO) parcel).getObjectId());
        } else if (parcel instanceof CorePageVO) {
            entity = new PageEntity();
            entity.setId(((CorePageVO) parcel).getId());
            entity.setObjectId(((CorePageVO) parcel).getObjectId());
        }

        // pageControl must be set before onCreate runs; setting it later never creates the
        // presenter.
        if (pageControl != null && pageControl.isObservingItems()) {
            presenter = new BinderOptionsPresenter();
            presenter.initialize(entity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRootView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleaned up here and then dropped, while onDestroyView only detaches it, since the
        // fragment can outlive its view.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        if (pageView != null) {
            pageView.onDestroyed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (presenter != null) {
            presenter.detachView();
        }

        Log.w(TAG, "onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();

        if (pageView != null) {
            pageView.onPauseView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pageView != null) {
            pageView.onResumeView();
            // The visibility hint is sent again here because setUserVisibleHint can arrive before
            // pageView exists.
            pageView.setUserVisibleHint(getUserVisibleHint());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pageView != null) {
            pageView.setUserVisibleHint(isVisibleToUser);
        }
    }

    public void setDimmed(boolean isDimmed) {
        if (pageView != null) {
            // Dimmed views draw at half opacity; otherwise they are fully opaque.
            pageView.setAlpha(isDimmed ? 0.5f : 1.0f);
        }
    }

    public void onElementAdded(String id) {
        if (pageView != null) {
            pageView.onElementAdded(id);
        }
    }

    public void onElementRemoved(String id) {
        if (pageView != null) {
            pageView.onElementRemoved(id);
        }
    }

    public void setPrimary(boolean primary) {
        if (pageView != null) {
            pageView.setPrimary(primary);
        }
    }

    public void onAnnotationBounds(int left, int top, int right, int bottom, int borderWidth) {
        if (pageView != null) {
            pageView.onAnnotationBounds(left, top, right, bottom, borderWidth);
        }
    }

    public void setAnnotationTool(AnnotationTool annotationTool) {
        // The tool is forwarded only when it differs from the view's current one, except Image,
        // which is forwarded every time.
        if (pageView != null && (pageView.getAnnotationTool() != annotationTool || annotationTool == AnnotationTool.Image)) {
            pageView.setAnnotationTool(annotationTool);
        }

        // Text and AudioBubble get default tag data: black, no text, height 50. It is forwarded
        // even when the view's tool was unchanged.
        if (annotationTool == AnnotationTool.Text||annotationTool == AnnotationTool.AudioBubble) {
            TextTagData textTagData = new TextTagData();
            textTagData.color = Color.BLACK;
            textTagData.text = null;
            textTagData.height = 50;
            setTextTagData(textTagData);
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        if (pageView != null) {
            pageView.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Stored so that views created later and the presenter check in onCreate can use it, and also
     * pushed to the current view.
     */
    public void setPageControl(PageControl pageControl) {
        Log.w(TAG, "setPageControl pageControl=" + pageControl);
        this.pageControl = pageControl;

        if (pageView != null) {
            pageView.setPageControl(pageControl);
        }
    }

    public void setTextTagData(TextTagData textTagData) {
        if (pageView != null) {
            pageView.setTextTagData(textTagData);
        }
    }

    public void getLocationOnScreen(int[] locations) {
        // When there is no page view, the array is left as the caller passed it.
        if (pageView != null) {
            pageView.getLocationOnScreen(locations);
        }
    }

    public void onCompleted(Callback<Void> callback) {
        if (pageView != null) {
            pageView.onCompleted(callback);
        }
    }

    public void setTimeRange(long startTime, long endTime) {
        if (pageView != null) {
            pageView.moveLaserPointer(startTime, endTime);
        }
    }

    public void onPageUpdated(PageEntity page, int type, long syncLevel) {
        if (pageView != null) {
            pageView.onPageUpdated(page, type, syncLevel);
        }
    }
}
