/*
 * Bookmark row for meeting items: it inflates the meet details layout, sets the title to the
 * meeting name and writes a date-and-duration line whose format depends on the feed's activity
 * type.
 */
package com.belrazo.binder.bookmark;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import util.time.format.DurationFormatter;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;

class MeetViewHolder extends FeedViewHolder {
    private TextView titleView;
    private TextView meetInfoView;

    MeetViewHolder(Context context, View itemView, BookmarkAdapter adapter) {
        super(context, itemView, R.layout.partial_meet_details, adapter);
        titleView = itemView.findViewById(R.id.tv_title);
        meetInfoView = itemView.findViewById(R.id.tv_meet_info);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        DecoratedFeed wrappedBookmark = adapter.getItem(position);
        if (wrappedBookmark == null) {
            return;
        }
        Feed feed = wrappedBookmark.getFeed();
        if (feed == null) {
            return;
        }
        // time holds the feed's activity type and selects the info format below.
        int time = feed.getActivityType();
        UserBoard meet = feed.getMeet();

        {
            long startTimestamp;
            long ts;
            long duration;
            // A feed without a meeting gets an empty title rather than null.
            String title = meet != null ? meet.getName() : "";
            titleView.setText(title);

            if (meetInfoView != null) {

                // For 802 and 803 the line starts with the recording start date and time; 803
                // appends " - " and the recording length, so a recording from 10:00 to 10:45 shows
                // the date and time followed by " - " and a 45-minute duration as
                // DurationFormatter writes it.
                if (time == 802 || time == 803) {
                    String time1;
                    String time2 = " ";
                    time1 = DateUtils.formatDateTime(context, feed.getRecordingStartTime(),
                            KeyboardUtils.getDateFormatFlags(context) | (DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
                    long startValue = feed.getRecordingStartTime();
                    long endValue = feed.getRecordingEndTime();
                    if (time == 802) {
                        meetInfoView.setText(time1);
                    } else {
                        time2 += "- ";
                        time2 += DurationFormatter.format(context, endValue - startValue);
                        meetInfoView.setText(time1 + time2);
                    }
                } else {
                    String date;
                    // With a meeting, the shown date is its last timestamp and the duration runs
                    // from its first timestamp to its start millis; without one, the date and
                    // duration come from the feed's meet start and end times.
                    if (meet != null) {
                        date = DateUtils.formatDateTime(context, SessionUtils.getLastTimestamp(meet),
                                KeyboardUtils.getDateFormatFlags(context) | (DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
                        startTimestamp = SessionUtils.getFirstTimestamp(meet);
                        ts = SessionUtils.getStartMillis(meet);
                    } else {
                        ts = feed.getMeetStartTime();
                        date = DateUtils.formatDateTime(context, ts,
                                KeyboardUtils.getDateFormatFlags(context) | (DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
                        startTimestamp = feed.getMeetStartTime();
                        ts = feed.getMeetEndTime();
                    }
                    // For example a feed start of 1,000,000 ms and end of 4,600,000 ms give
                    // 3,600,000 ms, one hour, shown after the date as "date - duration".
                    duration = ts - startTimestamp;
                    String timeRange = String.format("%s - %s", date, DurationFormatter.format(context, duration));
                    meetInfoView.setText(timeRange);
                }
            }
        }
    }
}
