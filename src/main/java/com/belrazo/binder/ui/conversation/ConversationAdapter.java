/*
 * Displays org public boards under one fixed header row. Position 0 is the caller-supplied add
 * view, and every later position maps to items[position - 1]. Each board row shows a cover, a
 * display name and exactly one of three action buttons, chosen from the board's owner and
 * following flags. Button taps go to the caller's ItemActionListener. setItems swaps the whole
 * array and redraws every row.
 */
package com.belrazo.binder.ui.conversation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

final class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ItemViewHolder> {
    /**
     * Returned as-is for the header holder, so the same view instance backs position 0.
     */
    private final View addView;
    private final ItemActionListener listener;
    /**
     * Starts empty, so getItemCount returns 1 and only the header shows until setItems is called.
     */
    private PublicBoard[] items = new PublicBoard[0];

    ConversationAdapter(View addView, ItemActionListener listener) {
        this.addView = addView;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header; with 3 boards the list has 4 positions.
        return 1 + items.length;
    }

    @Override
    public int getItemViewType(int position) {
        // 100 marks the header and 200 a board row; onCreateViewHolder checks for 100 to pick the
        // add view.
        return isHeaderPosition(position) ? 100 : 200;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            // The header has no board data, so its holder is left as created.
            return;
        }
        // Shifts past the header: position 1 reads items[0], and position 3 reads items[2].
        final PublicBoard binder = items[position - 1];
        holder.coverView.setBinder(binder);
        holder.titleView.setText(SessionUtils.getDisplayName(binder));

        // Listeners are set on every bind, so a recycled holder always reports the board it
        // currently shows.
        holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSubscribe(binder);
            }
        });
        holder.unsubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUnsubscribe(binder);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(binder);
            }
        });

        // Ownership wins over following: an owned board offers only delete, and otherwise the
        // follow state picks subscribe or unsubscribe.
        if (binder.isOwner()) {
            holder.subscribeButton.setVisibility(View.GONE);
            holder.unsubscribeButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else if (!binder.isFollowing()) {
            holder.subscribeButton.setVisibility(View.VISIBLE);
            holder.unsubscribeButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.subscribeButton.setVisibility(View.GONE);
            holder.unsubscribeButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Board rows are inflated without attaching to the parent because RecyclerView adds the
        // view itself.
        return new ItemViewHolder(
                viewType == 100 ? addView :
                LayoutInflater.from(parent.getContext()).inflate(R.layout.public_converstaion_item, parent, false));
    }

    void setItems(PublicBoard[] items) {
        // Null becomes an empty array, so items.length and indexing never meet null.
        if (items == null) {
            this.items = new PublicBoard[0];
        } else {
            this.items = items;
        }
        this.notifyDataSetChanged();
    }

    private boolean isHeaderPosition(int pos) {
        return pos == 0;
    }

    interface ItemActionListener {

        void onSubscribe(PublicBoard binder);

        void onUnsubscribe(PublicBoard binder);

        void onDelete(PublicBoard binder);
    }

    /**
     * Looks up the five row widgets once per holder; for the header view these fields are never
     * read, since binding returns early for position 0.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        final BinderCoverContainer coverView;
        final TextView titleView;
        final Button subscribeButton;
        final Button unsubscribeButton;
        final Button deleteButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            coverView = (BinderCoverContainer) itemView.findViewById(R.id.bcc_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subscribeButton = (Button) itemView.findViewById(R.id.btn_subscribe);
            unsubscribeButton = (Button) itemView.findViewById(R.id.btn_unsubscribe);
            deleteButton = (Button) itemView.findViewById(R.id.btn_delete);
        }
    }
}
