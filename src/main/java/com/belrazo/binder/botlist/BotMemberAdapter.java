/*
 * Shows bot members in two row layouts: ordinary bot rows with avatar, name and divider, and an
 * action row drawn when an item is the shared ADD_BOT_PLACEHOLDER instance. newView picks the
 * layout and stores a BotViewHolder as the view's tag, and bindView reads that tag back to fill
 * the row, so both must agree on which holder fields each layout sets. The row type is decided by
 * reference identity with the placeholder, which keeps recycled views matched to their layout.
 */
package com.belrazo.binder.botlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.ui.common.ListAdapter2;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

/**
 * The list adapter for bot members, with an optional "add bot" row
 */

public class BotMemberAdapter extends ListAdapter2<BoardUser> {
    /**
     * Marker entry compared by reference (==), never by content; putting this exact instance in
     * the list is what yields the add row.
     */
    public static final BoardUser ADD_BOT_PLACEHOLDER = new BoardUser();

    public BotMemberAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for the placeholder and 0 otherwise, within the two declared types, so a bot row
        // view is never handed to the add row or the reverse.
        return getItem(position) == ADD_BOT_PLACEHOLDER ? 1 : 0;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        BotViewHolder holder = (BotViewHolder) view.getTag();

        BoardUser item = getItem(position);
        holder.item = item;
        if (item == ADD_BOT_PLACEHOLDER) {
            holder.titleText.setText(R.string.add_bot);
        } else {
            holder.avatar.setBorderWidth(2);
            holder.avatar.setAvatar(item.getPicture(), org.apache.commons.lang3.StringUtils.defaultString(item.getName(), ""));
            // Alpha and text are set on both branches because views are reused; a row that showed
            // a disabled bot would otherwise stay faded when bound to an enabled one.
            if (item.isDisabled()) {
                holder.avatar.setAlpha(0.2f);
                holder.nameText.setAlpha(0.2f);
                holder.nameText.setText(String.format(context.getResources().getString(R.string.disabled), item.getName()));
            } else {
                holder.avatar.setAlpha(1.0f);
                holder.nameText.setAlpha(1.0f);
                holder.nameText.setText(item.getName());
            }

            // The last position has no divider below it, e.g. with 3 items only position 2 hides
            // it.
            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view;
        BotViewHolder holder = new BotViewHolder();

        BoardUser item = getItem(position);
        if (item == ADD_BOT_PLACEHOLDER) {
            view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
            holder.titleText = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(holder);
        } else {
            view = View.inflate(context, R.layout.row_bot_members_for_settings, null);
            holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_bot_avatar);
            holder.nameText = (TextView) view.findViewById(R.id.tv_bot_name);
            holder.dividerView = view.findViewById(R.id.view_divide_line);
            view.setTag(holder);
        }

        return view;
    }

    /**
     * Only the fields for the inflated layout are filled: add rows set titleText, bot rows set
     * avatar, nameText and dividerView, and the rest stay null.
     */
    public static class BotViewHolder {
        public MXAvatarImageView avatar;
        public TextView nameText;
        public BoardUser item;
        public View dividerView;
        public TextView titleText;
    }
}
