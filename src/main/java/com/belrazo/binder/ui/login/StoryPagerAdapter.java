/*
 * Supplies six pages to a ViewPager: blank views at positions 0 and 5, with four inflated story
 * layouts between them. Pages are created on demand in instantiateItem, and recycled and removed
 * in destroyItem. Each page view is also its own key object.
 */
package com.belrazo.binder.ui.login;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.ViewInjector;

public class StoryPagerAdapter extends PagerAdapter {

    /**
     * Indexed by position minus 1, so positions 1 to 4 map to entries 0 to 3.
     */
    private int[] storyLayouts = {
            R.layout.layout_story_page0,
            R.layout.layout_story_page1,
            R.layout.layout_story_page2,
            R.layout.layout_story_page3
    };

    private Context context;

    public StoryPagerAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        KeyboardUtils.recycleView(view);
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View contentView;
        // The two edge positions get an empty wrap-content view instead of a layout, which keeps
        // the index into storyLayouts in range.
        if (position == 0 || position == 5) {
            contentView = new View(context);
            ViewGroup.LayoutParams params = new ViewPager.LayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentView.setLayoutParams(params);
        } else {
            int layoutId = storyLayouts[position - 1];
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
            ViewInjector.inject(this, contentView);
        }
        container.addView(contentView);
        return contentView;
    }
}
