/*
 * Shows meeting chat comments in two row layouts, one for the current user's own messages and one
 * for everyone else's. getItemViewType picks the layout by asking the comment's participant
 * whether it is the local user. newView inflates and styles the matching bubble and stores a
 * ChatViewHolder as the row's tag. bindView later reads that tag back to fill in the name, text
 * and avatar. getViewTypeCount must stay at 2 to match the two type constants, so the list can
 * recycle rows per type.
 */
package com.belrazo.binder.ui.meet.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.ListAdapter2;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;

public class ChatAdapter extends ListAdapter2<Comment> {

    /**
     * View type ids must stay in the range 0 to getViewTypeCount() - 1, because the list widget
     * uses them as indexes into its recycled views.
     */
    private static final int MY_MESSAGE = 0;
    private static final int OTHERS_MESSAGE = 1;

    public ChatAdapter(final Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final Comment msg = super.getItem(position);
        // The type is recomputed here instead of stored, so the "from others" flag always agrees
        // with the layout newView chose for the same position.
        bindMessage((ChatViewHolder) view.getTag(), msg, getItemViewType(position) == OTHERS_MESSAGE);
    }

    /**
     * A null item, or a comment with no participant, falls through to OTHERS_MESSAGE, so only a
     * participant reporting isMyself gets the own-message layout.
     */
    @Override
    public int getItemViewType(int position) {
        Comment item = getItem(position);
        if (item != null) {
            Participant roster = item.getParticipant();
            if (roster != null && roster != null && roster.isMyself())
                return MY_MESSAGE;
        }
        return OTHERS_MESSAGE;
    }

    /**
     * Rows from others show "name - time" and own rows show only the time. When the sender of
     * another person's row is null, the name view keeps its previous text. A null message only
     * clears the content.
     */
    private void bindMessage(ChatViewHolder holder, Comment msg, boolean fromOthers) {
        if (msg != null) {

            // The participant must be a Roster or null, since the cast would otherwise throw.
            Roster sender = (Roster) msg.getParticipant();
            // findViewById returns null when a layout lacks the view, so the name and avatar views
            // are checked before use.
            if (holder.nameView != null) {
                if (fromOthers) {
                    if (sender != null)
                        holder.nameView.setText(sender.getName() + " - " + DateFormatUtil.formatTime(msg.getCreatedTime()));
                } else
                    holder.nameView.setText(DateFormatUtil.formatTime(msg.getCreatedTime()));
            }

            holder.contentView.setText(msg.getText());
            String avatarUrl = sender != null ? sender.getPicture2() : null;
            if (holder.avatarView != null) {
                holder.avatarView.setTag(sender);
                holder.avatarView.setAvatar(avatarUrl, ListItem.displayName(sender));
                holder.avatarView.setPresenceVisible(false);
            }
        } else {
            holder.contentView.setText("");
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layoutInflater) {
        // Each call inflates a fresh row for the type at this position, rather than reusing an
        // earlier row.
        int viewType = getItemViewType(position);
        RelativeLayout convertView = null;

        final ChatViewHolder holder = new ChatViewHolder();
        // One radius from resources is read once and used for every rounded corner of both bubble
        // shapes.
        final float cornerRadius = context.getResources().getDimension(R.dimen.chat_bubble_radius);

        switch (viewType) {
            case OTHERS_MESSAGE:
                convertView = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_talk_from, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_actor_name);
                holder.nameView.setTextColor(Color.BLACK);
                holder.contentView = (FlexibleRichTextView) convertView.findViewById(R.id.tv_talk_content_flex);
                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.avatar);
                holder.contentView.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                holder.contentView.setLinkTextColor(context.getResources().getColor(R.color.mxColorPrimary));
                // The bubble container's background in the layout must be a GradientDrawable, or
                // this cast fails.
                GradientDrawable shape = (GradientDrawable) convertView.findViewById(R.id.layout_talk_content).getBackground();
                // setCornerRadii takes four x/y pairs, in order top-left, top-right, bottom-right
                // and bottom-left; the last pair is 0 here, so others' bubbles have a square
                // bottom-left corner.
                shape.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0});
                break;
            case MY_MESSAGE:
                convertView = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_talk_to, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_actor_name);
                holder.contentView = (FlexibleRichTextView) convertView.findViewById(R.id.tv_talk_content_flex);
                holder.contentView.setTextColor(Color.WHITE);
                holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.avatar);
                holder.contentView.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                holder.contentView.setLinkTextColor(context.getResources().getColor(R.color.mxColorPrimary));
                GradientDrawable shape2 = (GradientDrawable) convertView.findViewById(R.id.layout_talk_content).getBackground();
                // Own bubbles get a white fill and a grey stroke 1 pixel wide; setStroke takes its
                // width in pixels.
                shape2.setColor(context.getResources().getColor(R.color.white));
                shape2.setStroke(1, context.getResources().getColor(R.color.mxGrey20));
                // Here the bottom-right pair is 0, so own bubbles put their square corner on the
                // opposite side to others' bubbles.
                shape2.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, cornerRadius, cornerRadius});
                break;
        }

        if (convertView != null)
            convertView.setTag(holder);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches a row's views so bindView skips findViewById on each bind; nameView and avatarView
     * may be null, as bindMessage checks.
     */
    private class ChatViewHolder {

        public TextView nameView;
        FlexibleRichTextView contentView;
        MXAvatarImageView avatarView;
    }
}
