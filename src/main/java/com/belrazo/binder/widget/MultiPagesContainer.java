/*
 * Frame layout that, once inflated, looks up a RecyclerView, a title bar and a title text among
 * its children, and shows BinderPage thumbnails in a grid. The adapter is created together with
 * the view and forwards page taps and selection changes to an OnPreviewClickListener, which may be
 * set at any time. setListItems hands pages straight to that adapter. Views are looked up only in
 * onFinishInflate, so the title setters check for null and getRecyclerView returns null before
 * inflation.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.PageListAdapter;
import com.belrazo.binder.ui.files.SelectionManager;
import com.belrazo.binder.ui.files.list.OnPreviewClickListener;

import java.util.List;

public class MultiPagesContainer extends FrameLayout {

    private RecyclerView recyclerView;
    private TextView titleView;
    private View titleBar;
    private OnPreviewClickListener previewClickListener;
    /**
     * The anonymous callback reads previewClickListener at event time, so the listener can be set
     * or replaced after construction. While it is null, clicks and selection changes are ignored.
     */
    private final PageListAdapter adapter = new PageListAdapter(new SelectionManager(),
            new PageListAdapter.PageListener() {
                @Override
                public void onPageClicked(BinderPage page) {
                    if (previewClickListener != null) {
                        previewClickListener.onPreviewClick(page);
                    }
                }

                @Override
                public void onPageSelectionChanged(BinderPage page, boolean selected) {
                    if (previewClickListener != null) {
                        previewClickListener.onPreviewCheckedChanged(page, selected);
                    }
                }
            });

    public MultiPagesContainer(Context context) {
        super(context);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) super.findViewById(R.id.recycler_pages);
        // The column count comes from an integer resource, so it can differ between
        // configurations. Span sizes per position come from PageGridListener.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getContext().getResources().getInteger(R.integer.pages_thumb_grid_columns));
        layoutManager.setSpanSizeLookup(new PageGridListener(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        titleBar = super.findViewById(R.id.title_bar);
        titleView = (TextView) super.findViewById(R.id.tv_title);
    }

    public void setOnPreviewClickListener(OnPreviewClickListener listener) {
        previewClickListener = listener;
    }

    /**
     * Works even before inflation, since the adapter exists from construction.
     */
    public void setListItems(List<BinderPage> pages) {
        adapter.setPages(pages);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setTitlebarColor(int color) {
        if (titleBar != null) {
            titleBar.setBackgroundColor(color);
        }
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
