package com.belrazo.binder.ui.widget;

/**
 * What a pager adapter tells {@link EmojIconPageIndicator}: the dot drawable, how many pages the group of a
 * page has, and the first page of that group.
 */
public interface IconTabProvider {

    int getIconResId(int index);

    int getPageItemCount(int position);

    int getTabStart(int position);
}
