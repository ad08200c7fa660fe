package com.belrazo.binder.ui.flow;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.vo.DecoratedFeed;

/**
 * The voice-message part of a feed row: a play icon and the message's length. Both views carry
 * the bound feed as their tag, so a screen can tell whether a recycled row still shows it.
 */
public class AttachmentView {
    public final View view;
    public ImageView icon;
    public TextView duration;

    public AttachmentView(View view) {
        this.view = view;
        icon = (ImageView) view.findViewById(R.id.iv_audio_play);
        duration = (TextView) view.findViewById(R.id.tv_audio_duration);
    }

    public void bind(DecoratedFeed feed) {
        view.setTag(feed);
        CommentEntry comment = feed == null ? null : FeedMessages.getComment(feed.getFeed());
        boolean audio = comment != null && comment.hasMedia();
        if (icon != null) {
            icon.setTag(feed);
            icon.setVisibility(audio ? View.VISIBLE : View.GONE);
        }
        if (duration != null) {
            duration.setVisibility(audio ? View.VISIBLE : View.GONE);
            if (audio) {
                duration.setText(DateUtils.formatElapsedTime(comment.getMediaDuration() / 1000));
            }
        }
    }
}
