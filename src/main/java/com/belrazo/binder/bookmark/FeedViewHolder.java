/*
 * Base row holder for the bookmark list: the constructor finds its child views, inflates an
 * optional details layout into a ViewStub, and routes dismiss, reply and name clicks to an
 * ItemClickListener. bind() reads the DecoratedFeed at a position from the BookmarkAdapter, fills
 * the shared header and tags the clickable views with the Feed so onClick() can hand it back.
 * Subclasses pass their details layout id, call super.bind() first and then fill the inflated
 * details. setLoading() swaps between the progress bar and the row content.
 */
package com.belrazo.binder.bookmark;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.flow.AttachmentView;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.ExternalUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;

public class FeedViewHolder extends BaseViewHolder implements
        View.OnClickListener {
    protected Context context;
    protected ItemClickListener clickListener;
    private ImageView externalIndicator;
    private TextView dismissButton;
    private LinearLayout dismissLayout;
    private TextView nameView;
    protected BookmarkAdapter adapter;
    protected NameAndTimeTextView nameAndTime;
    private LinearLayout replyLayout;
    private ProgressBar progressBar;
    private ViewGroup bookmarkLayout;
    private ImageView bookmarkIcon;
    protected ViewStub detailsStub;
    /**
     * Null when the holder was built with stubId 0.
     */
    protected View detailsView;
    /**
     * Created only when a details layout was inflated; otherwise it stays null and subclasses
     * check it before use.
     */
    public AttachmentView flowDetails;

    public static interface ItemClickListener {
        void onDismiss(View v, Feed feed);

        void onReply(View v, Feed feed, boolean preOpen);

        void onPlay(View v, DecoratedFeed entity);

        void onBinderNameClick(View v, Feed feed);

        void onItemClick(View v, Feed feed, boolean preOpen);
    }

    /**
     * stubId is a layout resource for the details area; 0 means no details are inflated.
     */
    public FeedViewHolder(Context context, View itemView, int stubId, BookmarkAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.context = context;
        bindViews(stubId);
    }

    /**
     * A ViewStub can be inflated only once, so this runs a single time per holder, from
     * bindViews().
     */
    private View inflateStub(int stubId) {
        View inflated = null;
        if (stubId != 0) {
            detailsStub.setLayoutResource(stubId);
            inflated = detailsStub.inflate();
        }
        return inflated;
    }

    /**
     * The initial state is the loading look: content layout hidden and progress bar shown, with
     * dismiss and reply hidden until bind() finds a feed.
     */
    private void bindViews(int stubId) {
        bookmarkLayout = (ViewGroup) itemView.findViewById(R.id.layout_bookmark_list_item);
        if (bookmarkLayout != null) {
            bookmarkLayout.setVisibility(View.GONE);
        }
        externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
        nameView = (TextView) itemView.findViewById(R.id.tv_binder_name);
        if (nameView != null) {
            nameView.setOnClickListener(this);
        }
        dismissButton = (TextView) itemView.findViewById(R.id.btn_dismiss);
        dismissLayout = (LinearLayout) itemView.findViewById(R.id.layout_dismiss);
        if (dismissLayout != null) {
            dismissLayout.setOnClickListener(this);
            dismissLayout.setVisibility(View.GONE);
        }
        replyLayout = (LinearLayout) itemView.findViewById(R.id.layout_reply);
        if (replyLayout != null) {
            replyLayout.setOnClickListener(this);
            replyLayout.setVisibility(View.GONE);
        }
        bookmarkIcon = (ImageView) itemView.findViewById(R.id.iv_bookmark);
        if (bookmarkIcon != null) {
            bookmarkIcon.setVisibility(View.VISIBLE);
        }
        detailsStub = (ViewStub) itemView.findViewById(R.id.stub_flow_details);
        detailsView = inflateStub(stubId);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (detailsView != null) {
            // nameAndTime is looked up inside the inflated details, so it stays null for holders
            // without details and bind() then skips the name-and-time line.
            nameAndTime = (NameAndTimeTextView) detailsView.findViewById(R.id.tv_name_and_time);
            flowDetails = new AttachmentView(detailsView);
        }
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Each clickable view carries its Feed as a tag set in bind(); a click before bind()
        // passes a null feed, and ids not listed here are ignored.
        int id = v.getId();
        if (id == R.id.layout_dismiss) {
            if (clickListener != null) {
                clickListener.onDismiss(v, (Feed) v.getTag());
            }
        } else if (id == R.id.layout_reply) {
            if (clickListener != null) {
                // The row's reply button passes preOpen true, while onItemSecondaryClick passes
                // false.
                clickListener.onReply(v, (Feed) v.getTag(), true);
            }
        } else if (id == R.id.tv_binder_name) {
            if (clickListener != null) {
                clickListener.onBinderNameClick(v, (Feed) v.getTag());
            }
        }
    }

    @Override
    public void bind(int position) {
        // Loading is cleared first, so the content shows even when the feed turns out null.
        setLoading(false);
        DecoratedFeed wrappedBookmark = adapter.getItem(position);
        Feed bookmark = wrappedBookmark.getFeed();
        if (bookmark != null) {
            dismissLayout.setVisibility(View.VISIBLE);
            dismissLayout.setTag(bookmark);
            replyLayout.setVisibility(View.VISIBLE);
            replyLayout.setTag(bookmark);
            String dismiss = context.getString(R.string.Remove);
            dismissButton.setText(dismiss);
            Drawable d = context.getResources()
                    .getDrawable(R.drawable.ic_remove_bookmark);
            // setCompoundDrawables draws nothing without explicit bounds, so the drawable's
            // minimum size is used.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            dismissButton.setCompoundDrawables(d, null, null, null);
            if (externalIndicator != null) {
                externalIndicator.setVisibility(ExternalUtils.isExternal(bookmark) ? View.VISIBLE
                        : View.GONE);
            }
            nameView.setTag(bookmark);
            String displayName = SessionUtils.getActivityTitle(bookmark);
            nameView.setText(displayName);
            String m = DisplayNames.getDisplayName(
                    bookmark.getActor());
            if (nameAndTime != null) {
                nameAndTime.setNameAndTime(m, DateFormatUtil.formatTime(bookmark.getCreatedTime()));
            }
        }
    }

    public FeedViewHolder(Context context, View itemView, BookmarkAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.context = context;
        // stubId 0 means this holder has no details area.
        bindViews(0);
    }

    @Override
    public void onItemSecondaryClick(View v, int position) {
        if (clickListener != null) {
            // The feed is taken from the adapter by position rather than from a view tag.
            clickListener.onItemClick(v, adapter.getItem(position).getFeed(), false);
        }
    }

    public void setLoading(boolean loading) {
        // The progress bar and content layout are always set opposite to each other.
        if (loading) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (bookmarkLayout != null) {
                bookmarkLayout.setVisibility(View.GONE);
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (bookmarkLayout != null) {
                bookmarkLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
