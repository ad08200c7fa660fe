/*
 * Backs the subscription settings list. Each row shows a subscription's cover and name and, for
 * pinned subscriptions, a subscribe or unsubscribe button. Button taps go to the SubscribeListener
 * given at construction, and a finished cover download redraws the whole list. setSubscriptions
 * only swaps the array, so the owner must trigger the redraw.
 */
package com.belrazo.binder.ui.timeline.subscription;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.image.ResourceUriBuilder;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.core.subscription.Subscription;

final class SubscriptionSettingAdapter
        extends RecyclerView.Adapter<SubscriptionSettingAdapter.SettingViewHolder> {
    /**
     * Shared empty array that stands in for a null input, so getItemCount and onBindViewHolder
     * never see a null array.
     */
    private static final Subscription[] EMPTY = new Subscription[0];
    /**
     * A finished download redraws every row, so the next bind picks up the new cover path.
     * Progress and failures are ignored, so a failed download leaves the default cover in place.
     */
    private final Subscription.CoverDownloadListener listener =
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

    private Subscription[] subscriptions = EMPTY;

    private final SubscribeListener callback;

    SubscriptionSettingAdapter(SubscribeListener callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return subscriptions.length;
    }

    void setSubscriptions(Subscription[] subscriptions) {
        // Keeps the caller's array itself rather than a copy and does not redraw the list.
        this.subscriptions = (subscriptions == null) ? EMPTY : subscriptions;
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.subscriptions_setting_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        Subscription subscription = subscriptions[position];
        Uri uri;
        String subscriptionCover = subscription.getCover();
        // A non-empty cover path becomes a file URI. Otherwise the bundled default cover is shown,
        // and a locked subscription also requests a download. That request repeats on every bind
        // until getCover returns a path.
        if (!TextUtils.isEmpty(subscriptionCover)) {
            uri = Uri.parse(ResourceUriBuilder.FILE.build(subscriptionCover));
        } else {
            // built-in default cover resource
            uri = Uri.parse(
                    ResourceUriBuilder.ANDROID_RESOURCE.build(BinderSdkManager.getAppPackageName() +
                            "/" + R.raw.binder_cover_group1));
            if (subscription.isLocked()) {
                subscription.downloadCover(listener);
            }
        }
        holder.cover.setCoverUri(uri, false);
        holder.title.setText(subscription.getName());

        // Re-enabled on each bind because a tap disables the button and the holder may be reused
        // for another row.
        holder.button.setEnabled(true);
        boolean enableSubscription = subscription.isPinned();
        // Only pinned subscriptions get a button. Other rows hide it and return here.
        if (!enableSubscription) {
            holder.button.setVisibility(View.GONE);
            return;
        }
        holder.button.setVisibility(View.VISIBLE);
        // A muted subscription shows Unsubscribe and routes a tap to onUnsubscribe. Otherwise the
        // button shows Subscribe and routes to onSubscribe.
        boolean subscribe = subscription.isMuted();
        holder.button.setText(subscribe ? R.string.Unsubscribe : R.string.Subscribe);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks repeated taps until the row is bound again.
                holder.button.setEnabled(false);
                if (subscribe) {
                    callback.onUnsubscribe(subscription);
                } else {
                    callback.onSubscribe(subscription);
                }
            }
        });

        holder.description.setVisibility(View.GONE);
    }

    /**
     * Looks up the row's child views once when the row is inflated.
     */
    final class SettingViewHolder extends RecyclerView.ViewHolder {

        final BinderCoverContainer cover;
        final TextView title;
        final Button button;
        final TextView description;

        SettingViewHolder(View itemView) {
            super(itemView);
            cover = (BinderCoverContainer) itemView.findViewById(R.id.bcc_cover);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            button = (Button) itemView.findViewById(R.id.btn_subscribe);
            description = (TextView) itemView.findViewById(R.id.tv_description);
        }
    }

    /**
     * Receives the subscription whose button was tapped.
     */
    interface SubscribeListener {
        void onSubscribe(Subscription subscription);

        void onUnsubscribe(Subscription subscription);
    }
}
