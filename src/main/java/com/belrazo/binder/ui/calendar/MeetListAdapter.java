package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.DatedMeetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The meets of the meet list in time order, each under its day ("yyyy-MM-dd", the sticky header's
 * group); a repeating meet once for each of its times. An entry is held once: adding or updating
 * one that moved to another day moves it.
 */
public class MeetListAdapter extends RecyclerView.Adapter<MeetItemViewHolder> {
    private final Context context;
    private final View.OnClickListener listener;
    private final List<DatedMeetItem> items = new ArrayList<>();

    private final Comparator<DatedMeetItem> byTime = new Comparator<DatedMeetItem>() {
        @Override
        public int compare(DatedMeetItem a, DatedMeetItem b) {
            return Long.compare(SessionUtils.getSortTime(a.getMeet()), SessionUtils.getSortTime(b.getMeet()));
        }
    };

    public MeetListAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public MeetItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mx_meet_list_item, parent, false);
        return new MeetItemViewHolder(context, view, listener);
    }

    @Override
    public void onBindViewHolder(MeetItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public DatedMeetItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void setItems(List<DatedMeetItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public void updateItems(List<DatedMeetItem> list, int total) {
        setItems(list);
    }

    public void addItem(DatedMeetItem item, boolean refresh) {
        int index = indexOf(item.getMeet());
        if (index >= 0) {
            items.set(index, item);
        } else {
            items.add(item);
        }
        if (refresh) {
            refreshData();
        }
    }

    /**
     * Adds the meet under its day, or moves it there. Returns the day it left when no other meet
     * is listed under that day any more (the calendar then unmarks it), else null.
     */
    public String addMeet(UserBoard meet, boolean refresh) {
        String day = CalendarUtils.formatDate(SessionUtils.getSortTime(meet));
        String emptied = null;
        int index = indexOf(meet);
        if (index < 0) {
            items.add(new DatedMeetItem(CalendarUtils.parseDate(day), day, meet));
        } else {
            DatedMeetItem item = items.get(index);
            String oldDay = item.getText();
            if (!TextUtils.equals(oldDay, day)) {
                item.setDate(CalendarUtils.parseDate(day));
                item.setText(day);
                if (positionOfDay(oldDay) < 0) {
                    emptied = oldDay;
                }
            }
        }
        if (refresh) {
            refreshData();
        }
        return emptied;
    }

    public String updateMeet(UserBoard meet, boolean refresh) {
        return addMeet(meet, refresh);
    }

    /**
     * The first meet on or after the date's day; -1 when none is.
     */
    public int getPositionByDate(Date date) {
        String day = CalendarUtils.formatDate(date.getTime());
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getText().compareTo(day) >= 0) {
                return i;
            }
        }
        return -1;
    }

    public void refreshData() {
        Collections.sort(items, byTime);
        notifyDataSetChanged();
    }

    private int positionOfDay(String day) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getText(), day)) {
                return i;
            }
        }
        return -1;
    }

    private int indexOf(UserBoard meet) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMeet() == meet) {
                return i;
            }
        }
        return -1;
    }
}
