package com.gavin.com.library.listener;

import android.view.View;

/**
 * Stand-in for the StickyDecoration library's group callback (the library is not on Maven
 * Central): the group (header) name of an adapter position and the view drawn as its header.
 */
public interface PowerfulStickyListener {
    String getGroupName(int position);

    View getGroupView(int position);
}
