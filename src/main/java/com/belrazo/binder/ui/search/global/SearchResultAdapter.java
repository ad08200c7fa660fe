package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The search result list. getItems() holds every result; the list shows the top-level results in
 * their order, each expanded one followed by its children. A root item (id 0, level 0, not shown)
 * counts the top-level results; ids of new items come from nextId()/getNextId(). Contacts form one
 * section whose counter the contact tab shows.
 */
public class SearchResultAdapter extends BaseAdapter {

    /** Told when a binder row's expand/collapse control is tapped. */
    public interface OnToggleListener {
        void toggleItem(View view, int position);
    }

    /** The current section of the list. */
    public class Section {
        public int getItemCount() {
            return items.size();
        }
    }

    /** The count the section's title shows. */
    public static class Counter {
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    private final Context context;
    private final List<SearchResultItem> items = new ArrayList<>();
    private final List<SearchResultItem> shown = new ArrayList<>();
    private final SearchResultItem rootItem = new SearchResultItem(0, null, true, false, 0, 0, true);
    private final Section section = new Section();
    private final Counter counter = new Counter();
    private OnToggleListener onToggleListener;
    private SearchResultItem loadingItem;
    private int nextId = 1;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    public void setOnToggleListener(OnToggleListener listener) {
        onToggleListener = listener;
    }

    public List<SearchResultItem> getItems() {
        return items;
    }

    public SearchResultItem getRootItem() {
        return rootItem;
    }

    public int getRootId() {
        return rootItem.getId();
    }

    /** The id the next new item takes; ids handed out are not given again. */
    public int getNextId() {
        for (SearchResultItem item : items) {
            nextId = Math.max(nextId, item.getId() + 1);
        }
        return nextId;
    }

    public int nextId() {
        return getNextId();
    }

    public int getSectionIndex() {
        return 0;
    }

    public Section getSection() {
        return section;
    }

    public Counter getCounter() {
        return counter;
    }

    /** Adds the row of the binder whose results are loading; its results are listed under it. */
    public void addLoadingItem() {
        loadingItem = new SearchResultItem(nextId(), null, true, false, 0, 0, true);
        loadingItem.type = SearchResultItem.ItemType.ItemBinder;
        items.add(loadingItem);
        rebuildItems();
    }

    public SearchResultItem getLoadingItem() {
        return loadingItem;
    }

    public void refreshSections() {
        rebuildItems();
    }

    public void clearItems() {
        loadingItem = null;
        items.clear();
        shown.clear();
        rootItem.setChildCount(0);
    }

    public void clearAll() {
        clearItems();
        counter.setCount(0);
        notifyDataSetChanged();
    }

    public void removeItems(List<SearchResultItem> removed) {
        shown.removeAll(removed);
    }

    public void expandItem(SearchResultItem item) {
        rebuildItems();
    }

    public void sortItems() {
        rebuildItems();
    }

    public void refreshItems() {
        rebuildItems();
    }

    public void refresh() {
        rebuildItems();
    }

    /** Lays the shown rows out again from getItems() and the items' expanded state. */
    public void rebuildItems() {
        shown.clear();
        for (SearchResultItem item : items) {
            if (item.parent == null) {
                addShown(item);
            }
        }
        notifyDataSetChanged();
    }

    private void addShown(SearchResultItem item) {
        shown.add(item);
        if (item.isExpanded()) {
            for (SearchResultItem child : items) {
                if (child.parent == item) {
                    addShown(child);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public SearchResultItem getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        SearchResultItem item = getItem(position);
        int indent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16 * Math.max(0, item.getLevel() - 1),
                context.getResources().getDisplayMetrics());
        view.setPaddingRelative(indent, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        TextView detail = (TextView) view.findViewById(android.R.id.text2);
        title.setText(item.getName());
        if (item.type == SearchResultItem.ItemType.ItemBinder) {
            // The binder's control: "-" collapses its results, "+" shows (or loads) them.
            detail.setText(item.isExpanded() ? "-" : "+");
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onToggleListener != null) {
                        onToggleListener.toggleItem(v, position);
                    }
                }
            });
        } else {
            detail.setText(TextUtils.isEmpty(item.getDescription()) ? "" : item.getDescription());
            detail.setOnClickListener(null);
            detail.setClickable(false);
        }
        return view;
    }
}
