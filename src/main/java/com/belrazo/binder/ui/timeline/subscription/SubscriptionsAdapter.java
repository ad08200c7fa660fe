/*
 * Fills the subscriptions list view. Each row shows a cover, a name, a new-update badge, the owner
 * name and the last-activity time, and recycled row views are reused through a holder stored in
 * the view tag. In two-pane mode the row whose id matches the one given to setSelectedId is
 * highlighted. A cover download that finishes redraws the list.
 */
package com.belrazo.binder.ui.timeline.subscription;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.image.ResourceUriBuilder;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.EmojiocnEllipsizedMultilineTextView;
import com.belrazo.core.subscription.BinderInfo;
import com.belrazo.core.subscription.SortedAppSubscriptions;
import com.belrazo.core.subscription.Subscription;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsAdapter extends BaseAdapter {
    /**
     * A finished download redraws the list so rows rebind with the new cover path. Progress and
     * failures are ignored.
     */
    private final Subscription.CoverDownloadListener subscriptionListener =
            new Subscription.CoverDownloadListener() {

                @Override
                public void onSuccess() {
                    notifyDataSetChanged();
                }

                @Override
                public void onProgress(long l, long l1) {

                }

                @Override
                public void onFailed(int i) {

                }
            };
    /**
     * Starts empty, so getCount returns 0 before the first list arrives.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Context context;
    private String selectedId;

    SubscriptionsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    void setSubscriptions(List<Subscription> subscriptions) {
        // Keeps the caller's list itself rather than a copy and does not redraw. The caller calls
        // notifyDataSetChanged afterwards.
        this.subscriptions = subscriptions;
    }

    @Override
    public int getCount() {
        return subscriptions.size();
    }

    @Override
    public Object getItem(int position) {
        return subscriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it stays with the slot rather than with a subscription
        // when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubscriptionViewHolder holder;
        View view = convertView;
        // Inflates a row and looks up its child views only when there is no recycled view to
        // reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.timeline_item_subscriptions, null);
            holder = new SubscriptionViewHolder();
            holder.cover = (BinderCoverContainer) view.findViewById(R.id.subscriptions_cover);
            holder.title = (TextView) view.findViewById(R.id.subscriptions_title);
            holder.badge = (TextView) view.findViewById(R.id.subscriptions_badge);
            holder.info = (EmojiocnEllipsizedMultilineTextView) view.findViewById(R.id.info);
            holder.time = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (SubscriptionViewHolder) view.getTag();
        }

        Subscription subscription = subscriptions.get(position);
        BinderInfo binderInfo = subscription.getAppInfo();
        Uri uri;

        String subscriptionCover = subscription.getCover();
        // A non-empty cover path becomes a file URI. Otherwise the default cover is shown, and a
        // locked subscription requests a download again on each bind until it has a path.
        if (!TextUtils.isEmpty(subscriptionCover)) {
            uri = Uri.parse(ResourceUriBuilder.FILE.build(subscriptionCover));
        } else {
            // built-in default cover resource
            uri = Uri.parse(
                    ResourceUriBuilder.ANDROID_RESOURCE.build(context.getPackageName() + "/" + R.raw.binder_cover_group1));
            if (subscription.isLocked()) {
                subscription.downloadCover(subscriptionListener);
            }
        }
        holder.cover.setCoverUri(uri, false);
        holder.title.setText(subscription.getName());
        holder.badge.setVisibility(subscription.hasNewUpdate() ? View.VISIBLE : View.GONE);
        // The owner text is cleared when there is no app info, so a reused row does not keep
        // another subscription's owner.
        if (binderInfo != null) {
            holder.info.setText(binderInfo.getOwnerName());
        } else {
            holder.info.setText("");
        }
        holder.time.setText(DateFormatUtil.formatTime(SortedAppSubscriptions.lastActivity(subscription)));
        highlightSelected(view, subscription.getId());
        return view;
    }

    void setSelectedId(String id) {
        selectedId = id;
    }

    /**
     * Has an effect only in two-pane mode. The matching row gets the selected colour, and every
     * other row gets the selector drawable back, which removes a highlight left on a reused view.
     * With no selected id, no row matches. In single-pane mode the background is left alone.
     */
    private void highlightSelected(View view, String currentId) {
        if (KeyboardUtils.isTwoPane(context)) {
            if (currentId.equals(selectedId)) {
                view.setBackgroundColor(
                        context.getResources().getColor(R.color.list_cell_selected));
            } else {
                view.setBackgroundResource(
                        R.drawable.time_line_list_selector);
            }
        }
    }

    /**
     * Caches each row's child views so getView does not look them up again on reuse.
     */
    private static class SubscriptionViewHolder {
        private BinderCoverContainer cover;
        private TextView title;
        private TextView badge;
        private EmojiocnEllipsizedMultilineTextView info;
        private TextView time;
    }
}
