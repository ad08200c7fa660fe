package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.vo.TimedFlag;

/**
 * One day in the meet tab's strip of days: weekday and day of month, a dot when a meet falls
 * on it, highlighted when it is the strip's current day. A filler without a date stays blank.
 */
public class CalendarItemViewHolder extends ClickableViewHolder {

    public interface OnItemClickListener {
        void onItemClick(View v, int index);
    }

    private final Context context;
    private final OnItemClickListener listener;
    private final TextView weekView;
    private final TextView dayView;
    private final View dotView;

    public CalendarItemViewHolder(Context context, View itemView, int cellWidth, int itemHeight,
                                  OnItemClickListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        // Before the strip is laid out its width, and so the cell width, is still 0: the cell then
        // keeps the layout's own size.
        if (cellWidth > 0) {
            itemView.setLayoutParams(new ViewGroup.LayoutParams(cellWidth, itemHeight));
        }
        weekView = itemView.findViewById(R.id.tv_week);
        dayView = itemView.findViewById(R.id.tv_day);
        dotView = itemView.findViewById(R.id.iv_dot);
    }

    @Override
    public void onItemClick(View v, int position) {
        if (listener != null && position >= 0) {
            listener.onItemClick(v, position);
        }
    }

    @Override
    public void onBindItem(Object listData, int position, int currentPosition) {
        TimedFlag flag = (TimedFlag) listData;
        if (flag == null || flag.getDate() == null) {
            weekView.setText("");
            dayView.setText("");
            dotView.setVisibility(View.INVISIBLE);
            itemView.setSelected(false);
            return;
        }
        weekView.setText(DateFormat.format("EEE", flag.getDate()));
        dayView.setText(DateFormat.format("d", flag.getDate()));
        dotView.setVisibility(flag.isChecked() ? View.VISIBLE : View.INVISIBLE);
        itemView.setSelected(position == currentPosition);
    }
}
