/*
 * Fills the placeholder row shown when a list is empty. The emptyType given at construction picks
 * the icon and text: 0 shows the highlights message, 1 mentions, 2 to-dos and 3 bookmarks.
 */
package com.belrazo.binder.highlights;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.adapter.WidgetListAdapter;
import com.belrazo.binder.ui.widget.BaseViewHolder;

public class EmptyStateViewHolder extends BaseViewHolder {

    private ImageView icon;
    private TextView message;
    /**
     * Any value outside 0 to 3 makes bind leave both views as the layout defines them.
     */
    private int emptyType = 0;

    public EmptyStateViewHolder(View itemView, WidgetListAdapter adapter, int emptyType) {
        super(itemView);

        this.emptyType = emptyType;
        // Either view may be missing from the layout, so bind checks each one for null and skips
        // it.
        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        message = (TextView) itemView.findViewById(R.id.tv_info);
    }

    @Override
    public void bind(int position) {
        if (emptyType == 0) {
            if (icon != null) {
                icon.setImageResource(R.drawable.tab_flow);
            }
            if (message != null) {
                message.setText(R.string.No_more_highlights);
            }
        } else if (emptyType == 1) {
            if (icon != null) {
                icon.setImageResource(R.drawable.ic_mentions);
            }
            if (message != null) {
                message.setText(R.string.No_more_mentions);
            }
        } else if (emptyType == 2) {
            if (icon != null) {
                icon.setImageResource(R.drawable.ic_flow_todo_completed);
            }
            if (message != null) {
                message.setText(R.string.No_more_to_dos);
            }
        } else if (emptyType == 3) {
            if (icon != null) {
                icon.setImageResource(R.drawable.ic_bookmark);
            }
            if (message != null) {
                message.setText(R.string.No_more_bookmarks);
            }
        }
    }

    /**
     * Tapping the placeholder does nothing.
     */
    @Override
    public void onItemClick(View v, int position) {
    }
}
