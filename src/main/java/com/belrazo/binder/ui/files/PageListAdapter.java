package com.belrazo.binder.ui.files;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of one file as a grid of PageViewHolder rows. Audio and video pages (types 30, 40,
 * 70) are view type 1, which shows a play overlay; every other page is type 2, a thumbnail.
 */
public class PageListAdapter extends RecyclerView.Adapter<PageViewHolder> {

    public interface PageListener {
        void onPageClicked(BinderPage page);

        void onPageSelectionChanged(BinderPage page, boolean selected);
    }

    private final SelectionManager selectionManager;
    private final PageListener listener;
    private final List<BinderPage> pages = new ArrayList<>();

    public PageListAdapter(SelectionManager selectionManager, PageListener listener) {
        this.selectionManager = selectionManager;
        this.listener = listener;
    }

    public void setPages(List<BinderPage> list) {
        pages.clear();
        if (list != null) {
            pages.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public int getItemViewType(int position) {
        switch (pages.get(position).getPageType()) {
            case 30:
            case 40:
            case 70:
                return 1;
            default:
                return 2;
        }
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mx_item_page_thumb, parent, false), selectionManager, listener);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        selectionManager.addItem(holder, position, position);
        holder.bind(pages.get(position));
    }
}
