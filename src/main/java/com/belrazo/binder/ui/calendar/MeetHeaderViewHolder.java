/*
 * This is not a RecyclerView holder. One instance binds whichever header view it is handed, sizing
 * it to the given width and choosing the title from the item's date.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.vo.DatedMeetItem;

/**
 * The day header above a day's meets in the meet list (drawn by the sticky decoration).
 */
public class MeetHeaderViewHolder {
    private final Context context;

    public MeetHeaderViewHolder(Context context) {
        this.context = context;
    }

    /**
     * The width is applied first and the height wraps its content. With no date, the item's own
     * text is shown; today's date shows the localized "today" string; any other date shows
     * weekday, date and abbreviated month.
     */
    public void bind(View headerView, DatedMeetItem item, int width) {
        headerView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = headerView.findViewById(R.id.tv_title);
        if (item.getDate() == null) {
            title.setText(item.getText());
        } else if (DateUtils.isToday(item.getDate().getTime())) {
            title.setText(R.string.home2_today);
        } else {
            title.setText(DateUtils.formatDateTime(context, item.getDate().getTime(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
        }
    }
}
