/*
 * Bookmark row for comment items: it inflates the text message details layout and shows either the
 * comment in a rich-text view or, for comments with media, an audio area bound through
 * AttachmentView. Long presses on the comment are forwarded to the row, text taps act like a
 * secondary item click, and the play button reports to the listener's onPlay().
 */
package com.belrazo.binder.bookmark;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.bbcode.BBCodeElement;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;

class TextMessageViewHolder extends FeedViewHolder {
    private FlexibleRichTextView commentView;
    private LinearLayout audioLayout;


    TextMessageViewHolder(Context context, View itemView, BookmarkAdapter adapter) {
        super(context, itemView, R.layout.partial_text_message_details, adapter);
        commentView = itemView.findViewById(R.id.tv_comment);
        commentView.setImgClickable(true);
        commentView.setTextColor(BinderSdkManager.getColor(R.color.flow_text_color_1));
        commentView.setLinkTextColor(BinderSdkManager.getColor(R.color.mxColorPrimary));
        commentView.setButtonStyle(FlexibleRichTextView.DEFAULT_BUTTON_STYLE);
        // Long presses on the rich text call the row's performLongClick(), so the comment area
        // triggers the same long-press handling as the rest of the item.
        commentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public boolean onViewLongClick(View v) {
                itemView.performLongClick();
                return true;
            }

            @Override
            public void onElementClick(BBCodeElement bbElement) {

            }

            @Override
            public void onImageClick(ImageView imgView) {
                NavigationUtils.previewImage(context, imgView);
            }

            @Override
            public void onTextClick(View v) {
                // The position is read when the tap happens, so the adapter's current item at that
                // position is used.
                TextMessageViewHolder.this.onItemSecondaryClick(v, TextMessageViewHolder.this.getAdapterPosition());
            }

            @Override
            public void onViewClick(View v) {
            }
        });
        // Both long-press listeners forward to the row and return true, marking the event as
        // handled.
        commentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemView.performLongClick();
                return true;
            }
        });
        // Play clicks arrive at this class's onClick(), which handles iv_play_btn before the base
        // handler.
        itemView.findViewById(R.id.iv_play_btn).setOnClickListener(this);

        audioLayout = itemView.findViewById(R.id.layout_audio);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        DecoratedFeed wrappedBookmark = adapter.getItem(position);
        if (wrappedBookmark == null) {
            return;
        }
        Feed feed = wrappedBookmark.getFeed();
        if (feed != null) {
            int time = feed.getActivityType();
            CommentEntry commentEntry = null;
            if (time == 102) {
                commentEntry = feed.getBoardComment();
            } else if (time == 260) {
                commentEntry = feed.getPageComment();
            } else if (time == 605) {
                commentEntry = feed.getTodoComment();
            }
            if (commentEntry != null) {
                // A media comment hides the text view and shows the audio area; flowDetails is
                // bound only when the details layout was inflated.
                if (commentEntry.hasMedia()) {
                    audioLayout.setVisibility(View.VISIBLE);
                    commentView.setVisibility(View.GONE);
                    if (flowDetails != null) {
                        flowDetails.bind(wrappedBookmark);
                    }
                } else {
                    audioLayout.setVisibility(View.GONE);
                    commentView.setVisibility(View.VISIBLE);
                    // The formatted comment becomes a plain String so the marker can be appended.
                    String text = CommentFormatter.format(commentEntry).toString();
                    if (commentEntry.isModified()) {
                        // marker rendered as the "edited" label
                        text = text + "~!@#_EDIT_TAG_~!@#";
                    }
                    commentView.setText(text);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The play button's tag is used only when it is a DecoratedFeed; otherwise onPlay receives
        // null. Every other id goes to the base handler.
        if (v.getId() == R.id.iv_play_btn) {
            DecoratedFeed entity = null;
            Object tag = v.getTag();
            if (tag instanceof DecoratedFeed) {
                entity = (DecoratedFeed) tag;
            }
            if (clickListener != null) {
                clickListener.onPlay(v, entity);
            }
        } else {
            super.onClick(v);
        }
    }

}
