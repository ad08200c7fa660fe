/*
 * Shows each invitee as a row with an avatar, a name and a warning icon, and keeps one
 * InviteeViewHolder per inflated row in the row's view tag. newView inflates a row and attaches
 * its holder, and bindView fetches that holder back and fills it from the item at that position.
 * The warning icon follows each item's selected flag. The constructor clears that flag, so every
 * row starts without a warning, and ReviewFragment sets the flag again for invitees that
 * validation marks.
 */
package com.belrazo.binder.ui.timeline.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.ListAdapter2;
import com.belrazo.binder.ui.vo.ContactItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

public class InviteeAdapter extends ListAdapter2<ContactItem> {

    public InviteeAdapter(Context context, List<ContactItem> invitees) {
        super(context);
        // A null list leaves the adapter empty. Otherwise the same ContactItem objects handed to
        // setItems are then unselected, so a flag left over from earlier use never shows a warning
        // at start.
        if (invitees != null) {
            super.setItems(invitees);
            for (ContactItem invitee : invitees) {
                invitee.setSelected(false);
            }
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ContactItem item = super.getItem(position);
        // The holder always comes from the tag that newView set on this row.
        InviteeViewHolder holder = (InviteeViewHolder) view.getTag();
        holder.bind(item);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_invited_member_v2, parent, false);
        view.setTag(new InviteeViewHolder(view));
        return view;
    }

    public static class InviteeViewHolder {
        private final MXAvatarImageView avatarView;
        private final TextView nameView;
        private final ImageView warningIcon;

        public InviteeViewHolder(View view) {
            avatarView = view.findViewById(R.id.iv_member_avatar);
            avatarView.setBorderWidth(0);
            nameView = view.findViewById(R.id.tv_member_name);
            warningIcon = view.findViewById(R.id.iv_warning);
        }

        public void bind(ContactItem item) {
            // The sort key is passed to the avatar as its picture URL, together with the section
            // letter.
            String picUrl = item.getSortKey();
            // The border width is reset before branching because a reused row may still carry the
            // border that an earlier type 3 or 7 item set.
            avatarView.setBorderWidth(0);
            if (item.getItemType() == 1) {
                avatarView.setAvatar(picUrl, item.getSectionLetter());
            } else if (item.getItemType() == 3) {
                avatarView.setAvatar(picUrl, item.getSectionLetter());
                avatarView.setBorder(1, 0xFFDDDDDD);
            } else if (item.getItemType() == 7) {
                avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                avatarView.setBorder(1, 0xFFDDDDDD);
            } else {
                avatarView.setAvatar(null, null);
            }
            nameView.setText(item.getName());
            // GONE rather than INVISIBLE, so unflagged rows reserve no space for the icon.
            warningIcon.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        }
    }
}
