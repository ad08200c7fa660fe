/*
 * Binds one bookmarked Feed to a list row and turns taps on the row's parts into ItemListener
 * calls. The constructor looks up the row's views and registers this holder as the click handler
 * for the mention area, binder name, dismiss and reply views. The rich comment text reports its
 * own clicks: images open a preview, and text taps become comment clicks. bind(position) takes the
 * Feed from the MentionAdapter, resolves the binder's user through the adapter's helper to get the
 * name and the external mark, then fills in the comment and time. Finally it stores the Feed as
 * the tag of each clickable view, and onClick and the text callback read it back from there.
 */
package com.belrazo.binder.bookmarks;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.bbcode.BBCodeElement;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ExternalUtils;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;

public class BookmarkItemViewHolder extends BaseViewHolder implements View.OnClickListener {
    private final FlexibleRichTextView commentText;
    private final TextView binderName;
    private final LinearLayout replyLayout;
    private final LinearLayout dismissLayout;
    private final LinearLayout mentionLayout;
    private final NameAndTimeTextView nameAndTime;
    private final ProgressBar progressBar;
    private ImageView externalIndicator;

    /**
     * Supplies the Feed for each position and, through getHelper(), the lookup of the binder's
     * user.
     */
    private MentionAdapter adapter;

    private ItemListener listener;
    private BrandingStateImageView mentionIndicator;

    /**
     * The mention, name, external, comment, dismiss and reply views are used without null checks,
     * so the layout must contain them. The progress bar and mention icon are optional and are only
     * touched when present.
     */
    public BookmarkItemViewHolder(View itemView, MentionAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        mentionLayout = (LinearLayout) itemView.findViewById(R.id.layout_mention_comment);
        mentionLayout.setOnClickListener(this);

        nameAndTime = (NameAndTimeTextView) itemView.findViewById(R.id.tv_name_and_time);
        binderName = (TextView) itemView.findViewById(R.id.tv_binder_name);
        binderName.setOnClickListener(this);
        externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);

        commentText = (FlexibleRichTextView) itemView.findViewById(R.id.tv_comment);
        commentText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {

            @Override
            public void onImageClick(ImageView image) {
                NavigationUtils.previewImage(BinderSdkManager.getAppContext(), image);
            }

            @Override
            public void onTextClick(View v) {
                if (listener != null) {
                    // The Feed comes from the tag that bind sets on commentText. Before the first
                    // bind the tag is unset, so the listener would receive null.
                    listener.onCommentClick(v, (Feed) commentText.getTag(), false);
                }
            }

            @Override
            public void onElementClick(BBCodeElement object) {

            }

            @Override
            public void onViewClick(View v) {

            }

            @Override
            public boolean onViewLongClick(View v) {
                // Returns true, so every long press on the comment text is reported as handled.
                return true;
            }

        });
        commentText.setImgClickable(true);
        dismissLayout = (LinearLayout) itemView.findViewById(R.id.layout_dismiss);
        dismissLayout.setOnClickListener(this);

        replyLayout = (LinearLayout) itemView.findViewById(R.id.layout_reply);
        replyLayout.setOnClickListener(this);

        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        if (progressBar != null) {
            // The progress bar stays visible until the first bind hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        mentionIndicator = (BrandingStateImageView) itemView.findViewById(R.id.iv_mention);
        if (mentionIndicator != null) {
            mentionIndicator.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_dismiss) {
            if (listener != null) {
                listener.onDismissClick(v, (Feed) v.getTag());
            }
        } else if (id == R.id.layout_reply) {
            if (listener != null) {
                listener.onCommentClick(v, (Feed) v.getTag(), true);
            }
        } else if (id == R.id.tv_comment || id == R.id.layout_mention_comment) {
            if (listener != null) {
                listener.onCommentClick(v, (Feed) v.getTag(), false);
            }
        } else if (id == R.id.tv_binder_name) {
            if (listener != null) {
                listener.onBinderNameClick(v, (Feed) v.getTag());
            }
        }
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }


    @Override
    public void bind(int position) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Feed eachMention = adapter.getItem(position);
        if (eachMention == null) {
            return;
        }
        if (mentionIndicator != null) {
            mentionIndicator.setActivated(true);
        }
        // bd stays null when the adapter has no helper, and that null is passed on as is to
        // ExternalUtils and SessionUtils.
        UserBoard bd = null;
        if (adapter.getHelper() != null) {
            bd = adapter.getHelper().getUser(eachMention.getBinderId());
        }
        externalIndicator.setVisibility(ExternalUtils.isExternal(bd) ? View.VISIBLE : View.GONE);
        String name = SessionUtils.getDisplayName(bd);
        // TextUtils.isEmpty covers both null and "", and in either case the activity title of the
        // Feed is used instead.
        if (TextUtils.isEmpty(name)) {
            name = SessionUtils.getActivityTitle(eachMention);
        }
        binderName.setText(name);

        String actor = FeedMessages.getActorName(eachMention);
        // Colors and button style are set again on every bind because a row may be reused after
        // showing another item.
        commentText.setTextColor(BinderSdkManager.getColor(R.color.flow_text_color_1));
        commentText.setLinkTextColor(BinderSdkManager.getColor(R.color.mxColorPrimary));
        commentText.setButtonStyle(FlexibleRichTextView.DEFAULT_BUTTON_STYLE);
        CommentEntry comment = FeedMessages.getComment(eachMention);
        // Without a comment, a row that showed another Feed has its text and time cleared; a
        // rebind of the same Feed keeps what it showed.
        if (comment != null) {
            String c = CommentFormatter.format(comment).toString();
            if (comment.isModified()) {
                // Edited comments get a fixed marker string appended, which reaches the rich text
                // view as part of the text.
                c = c + "~!@#_EDIT_TAG_~!@#";
            }
            commentText.setText(c);

            nameAndTime.setNameAndTime(actor, DateFormatUtil.formatTime(comment.getUpdatedTime()));
        } else if (!eachMention.equals(commentText.getTag())) {
            commentText.setText("");
            nameAndTime.setNameAndTime(actor, "");
        }

        // The tags are written last because the equals check above compares against the previous
        // Feed's tag. Setting them earlier would make that check always match, and a reused row
        // would keep stale text.
        replyLayout.setTag(eachMention);
        dismissLayout.setTag(eachMention);
        binderName.setTag(eachMention);
        commentText.setTag(eachMention);
        mentionLayout.setTag(eachMention);
    }

    @Override
    public void onItemClick(View v, int position) {
    }


    /**
     * Receives the Feed bound to the tapped row along with the tapped view.
     */
    public interface ItemListener {
        void onDismissClick(View v, Feed flow);

        void onCommentClick(View v, Feed flow, boolean isReply);

        void onBinderNameClick(View v, Feed flow);
    }
}
