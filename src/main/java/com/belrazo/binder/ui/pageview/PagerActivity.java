package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * The screen that pages through a file's pages; an e-sign link closes an open one before the sign
 * screen opens.
 */
public class PagerActivity extends MXStackActivity {
}
