package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.DatedMeetItem;

/**
 * One meet in the meet list: topic, time, and its action (join a running meet, or the host's
 * start), the recording to play once it is over, and a message to the host for an invitee.
 * Taps go to the list's click listener with the meet (or an ActionTag) as the view's tag.
 */
public class MeetItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * What a tapped button asks for: 1 join, 0 start (the host), 3 the recording.
     */
    public static class ActionTag {
        public final int action;
        public final UserBoard meet;

        public ActionTag(int action, UserBoard meet) {
            this.action = action;
            this.meet = meet;
        }
    }

    private final Context context;
    private final TextView titleView;
    private final TextView timeView;
    private final Button actionButton;
    private final Button rejectButton;
    private final TextView playText;
    private final ImageView playIcon;

    public MeetItemViewHolder(Context context, View itemView, View.OnClickListener listener) {
        super(itemView);
        this.context = context;
        titleView = itemView.findViewById(R.id.tv_meet_title);
        timeView = itemView.findViewById(R.id.tv_date_time);
        actionButton = itemView.findViewById(R.id.btn_action);
        rejectButton = itemView.findViewById(R.id.btn_reject);
        playText = itemView.findViewById(R.id.tv_play);
        playIcon = itemView.findViewById(R.id.iv_play);
        itemView.setOnClickListener(listener);
        actionButton.setOnClickListener(listener);
        rejectButton.setOnClickListener(listener);
        playText.setOnClickListener(listener);
        playIcon.setOnClickListener(listener);
    }

    public void bind(DatedMeetItem item) {
        UserBoard meet = item.getMeet();
        itemView.setTag(meet);
        titleView.setText(meet.getName());
        timeView.setText(DateUtils.formatDateRange(context, SessionUtils.getStartTime(meet),
                SessionUtils.getEndTime(meet), DateUtils.FORMAT_SHOW_TIME));

        if (SessionUtils.canJoin(meet, false)) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.Join_Meet);
            actionButton.setTag(new ActionTag(1, meet));
        } else if (SessionUtils.canStart(meet)) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.Start_Meet);
            actionButton.setTag(new ActionTag(0, meet));
        } else {
            actionButton.setVisibility(View.GONE);
        }

        boolean hasRecording = meet.isMeetEnded() && meet.getMeetRecordResource() != null;
        playText.setVisibility(hasRecording ? View.VISIBLE : View.GONE);
        playIcon.setVisibility(hasRecording ? View.VISIBLE : View.GONE);
        playText.setTag(new ActionTag(3, meet));
        playIcon.setTag(new ActionTag(3, meet));

        rejectButton.setVisibility(SessionUtils.canRespond(meet) ? View.VISIBLE : View.GONE);
        rejectButton.setTag(meet);
    }
}
