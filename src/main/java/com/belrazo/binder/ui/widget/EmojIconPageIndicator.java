/*
 * Listens to a ViewPager and rebuilds a centred row of dot images each time a page is selected.
 * The adapter, cast to IconTabProvider, reports how many pages share the current page's group and
 * where that group starts. The dot at the current page's offset within the group is marked
 * selected, so a selector drawable can highlight it.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots for the pages of the current group of a pager whose adapter is an {@link IconTabProvider};
 * the dot of the current page is selected.
 */
public class EmojIconPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;

    public EmojIconPageIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public EmojIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so its page changes no longer redraw these dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        showPage(pager.getCurrentItem());
    }

    private void showPage(int position) {
        removeAllViews();
        // Without a pager, or with an adapter that is not an IconTabProvider, the row is left
        // empty.
        if (viewPager == null || !(viewPager.getAdapter() instanceof IconTabProvider)) {
            return;
        }
        IconTabProvider provider = (IconTabProvider) viewPager.getAdapter();
        int count = provider.getPageItemCount(position);
        // Gives the offset within the group: if the group starts at page 5 and page 7 is shown,
        // dot 2 is selected.
        int selected = position - provider.getTabStart(position);
        // Each dot gets 3 dp of horizontal padding on each side.
        int gap = (int) (getResources().getDisplayMetrics().density * 3);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            // Every dot uses the same drawable, looked up by the page position rather than by the
            // dot index.
            dot.setImageResource(provider.getIconResId(position));
            dot.setPadding(gap, 0, gap, 0);
            dot.setSelected(i == selected);
            addView(dot);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a page selection redraws the dots; the scroll callbacks are left empty.
        showPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
