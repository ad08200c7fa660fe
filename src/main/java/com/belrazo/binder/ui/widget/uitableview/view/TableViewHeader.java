/*
 * A section header built in code: a padded TextView inside a FrameLayout, with the CellView kept
 * as its tag. setTitle hides the text when the title is null or empty.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.table.model.CellView;

/**
 * A section header of a table view: its title, hidden when there is none.
 */
public class TableViewHeader extends FrameLayout {
    private final TextView titleView;

    public TableViewHeader(Context context, CellView cellView) {
        super(context);
        titleView = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        // Half padding at the bottom keeps the title closer to the rows below it.
        titleView.setPadding(padding, padding, padding, padding / 2);
        addView(titleView);
        setTag(cellView);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Collapsing on an empty title leaves an untitled section with no blank padded band.
        titleView.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
    }

    public TextView getTitleView() {
        return titleView;
    }
}
