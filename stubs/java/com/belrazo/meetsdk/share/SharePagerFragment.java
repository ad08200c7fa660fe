/*
 * Stand-in for the meet SDK (com.belrazo.meetsdk: audio, video, screen share, VoIP), which can't be had.
 * A plain replacement that lets the project's code run; the meets themselves are data in the core replacement.
 */
package com.belrazo.meetsdk.share;

import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.pageview.AbstractPageView;

/**
 * The pager that shows the pages shared in the meet (a share session's fragment). The stand-in
 * receives no shared pages, so it has no current page and no page view.
 */
public class SharePagerFragment extends Fragment {
    private final PageContainer pageContainer = new PageContainer();
    private BinderPage currentPage;

    /** The shared item shown now (a page), or null. */
    public BaseEntity getCurrentEntity() {
        return currentPage;
    }

    public BinderPage getCurrentPage() {
        return currentPage;
    }

    public PageContainer getPageContainer() {
        return pageContainer;
    }

    /** Holds the view of the page shown now. */
    public static class PageContainer {
        private AbstractPageView currentPageView;

        public AbstractPageView getCurrentPageView() {
            return currentPageView;
        }
    }
}
