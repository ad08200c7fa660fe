/*
 * Binds image rows from a cursor into grid cells, reading each file path from the _data column and
 * loading its thumbnail. Selection lives in the public selectedItems map, keyed by cursor position
 * and filled by the picker activity. bindView dims and ticks any cell whose position is in that
 * map. As the grid's scroll listener, it blanks paths while the user scrolls or flings and rebinds
 * everything once scrolling stops.
 */
package com.belrazo.binder.ui.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.belrazo.binder.image.ResourceUriBuilder;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectPhotosAdapter extends CursorAdapter implements AbsListView.OnScrollListener {
    /**
     * Held per adapter, so it lives only as long as this adapter.
     */
    private LayoutInflater inflater = null;
    /**
     * Index of _data in the cursor, or -1 when the cursor lacks it.
     */
    private final int dataColumn;
    /**
     * Maps cursor position to file path; the activity's click listener adds and removes entries.
     */
    public HashMap<Integer, String> selectedItems;
    // true while the list is idle, so thumbnails are loaded
    private boolean idle = true;

    private final int thumbSize;

    public static class ViewHolder {
        public ImageView thumb;
        public ImageView tick;
    }

    public SelectPhotosAdapter(Activity activity, Cursor c) {
        super(activity, c);
        inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.dataColumn = c.getColumnIndex("_data");
        this.selectedItems = new HashMap();
        activity.getResources().getDisplayMetrics();
        // 110 dp in pixels, e.g. 220 at a display density of 2.0.
        this.thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110.0f, activity.getResources().getDisplayMetrics());
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> items = new ArrayList();
        // Copies the paths out in HashMap iteration order, which need not match the order the user
        // tapped.
        for (Object add : this.selectedItems.values()) {
            items.add((String) add);
        }
        return items;
    }

    public boolean hasSelection() {
        return this.selectedItems.size() > 0;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) v.getTag();
        String path = "";
        // While scrolling, the path stays blank, so no real image is requested for cells that may
        // scroll past; the idle rebind fills them in.
        if (this.idle) {
            path = cursor.getString(this.dataColumn);
        }
        holder.thumb.setTag(R.id.imageViewThumb, path);
        holder.tick.setTag(Integer.valueOf(cursor.getPosition()));
        String uri = ResourceUriBuilder.FILE.buildUri(path);
        ImageLoader.load(holder.thumb, uri);
        if (this.selectedItems.containsKey(Integer.valueOf(cursor.getPosition()))) {
            holder.thumb.setAlpha(0.5f);
            holder.tick.setVisibility(View.VISIBLE);
            return;
        }
        // The reset is needed because recycled cells may carry the dimmed, ticked state of an
        // earlier row.
        holder.thumb.setAlpha(1.0f);
        holder.tick.setVisibility(View.GONE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; the holder stored as the tag lets bindView skip repeated
        // findViewById calls.
        View v = inflater.inflate(R.layout.adapter_select_photos, null);
        ViewHolder holder = new ViewHolder();
        holder.thumb = (ImageView) v.findViewById(R.id.imageViewThumb);

        holder.tick = (ImageView) v.findViewById(R.id.imageViewTick);
        holder.tick.setImageDrawable(BrandingManager.getInstance().getBrandingIcon());

        v.setTag(holder);

        ViewInjector.inject(this, v);
        return v;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scroll and fling stop path loading. Returning to idle resumes it and rebinds
        // visible cells so blank thumbnails get their images.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                this.idle = false;
            }
        } else {
            this.idle = true;
            notifyDataSetChanged();
        }
    }


    @Override
    public String getItem(int position) {
        Cursor cursor = getCursor();
        // Moves the adapter's shared cursor to the given position before reading the path.
        cursor.moveToPosition(position);
        return cursor.getString(this.dataColumn);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
