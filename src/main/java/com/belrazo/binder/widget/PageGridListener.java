package com.belrazo.binder.widget;

import android.support.v7.widget.GridLayoutManager;

/**
 * Span sizes of a MultiPagesContainer's page grid: every page takes one cell.
 */
class PageGridListener extends GridLayoutManager.SpanSizeLookup {

    PageGridListener(MultiPagesContainer container) {
    }

    @Override
    public int getSpanSize(int position) {
        return 1;
    }
}
