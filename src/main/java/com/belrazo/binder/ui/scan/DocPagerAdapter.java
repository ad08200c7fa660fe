/*
 * Backs a ViewPager with one ImageView per page file path. The file is decoded into a bitmap when
 * the pager creates the page, and the view is removed when the pager destroys it. setPages copies
 * the list, and POSITION_NONE makes every existing page rebuild on notifyDataSetChanged.
 */
package com.belrazo.binder.ui.scan;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanned pages, one image file per page of the pager.
 */
public class DocPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> pages = new ArrayList<>();

    public DocPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries, so later changes to the caller's list don't reach the adapter; the pager
     * sees the new pages only after notifyDataSetChanged.
     */
    public void setPages(List<String> pages) {
        this.pages.clear();
        this.pages.addAll(pages);
    }

    /**
     * The file of the page at position, or null outside the pages.
     */
    public String getPage(int position) {
        return position >= 0 && position < pages.size() ? pages.get(position) : null;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so after setPages the pager re-instantiates all pages, even
        // one whose file changed at the same position.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // decodeFile returns null for a file it cannot read, which leaves that page blank.
        view.setImageBitmap(BitmapFactory.decodeFile(pages.get(position)));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, as instantiateItem returns it.
        return view == object;
    }
}
