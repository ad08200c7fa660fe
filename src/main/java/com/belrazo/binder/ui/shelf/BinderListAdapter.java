/*
 * Renders the binders of one shelf row either as cover thumbnails or as conversation avatars,
 * chosen by viewMode. newView inflates one of two layouts and stores a BinderViewHolder as the
 * row's tag, and bindView fetches that holder and calls bind with the item. sort orders the items
 * newest first through binderComparator. setViewMode should be called before rows are created,
 * because a holder inflated under the other mode leaves the needed image field null, and bind then
 * skips the image.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.ListAdapter2;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.Comparator;
import java.util.List;

public class BinderListAdapter extends ListAdapter2<UserBoard> {

    // mode 5 shows conversation avatars, any other mode shows binder covers
    private int viewMode = 5;

    public BinderListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        UserBoard user = getItem(position);

        // The tag is the holder that newView stored, so this cast depends on the row having been
        // created by this adapter.
        BinderViewHolder holder = (BinderViewHolder) (convertView.getTag());
        holder.bind(context, user, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup convertView, int type) {
        BinderViewHolder holder = new BinderViewHolder();
        View rowView;
        // Both layouts use the id iv_binder_thumbnail but cast it to a different widget per mode,
        // so the holder field for the other mode stays null.
        if (viewMode != 5) {
            rowView = LayoutInflater.from(context).inflate(R.layout.row_binder_cover, null);
            holder.thumbnail = (RoundedImageView) rowView.findViewById(R.id.iv_binder_thumbnail);
        } else {
            rowView = LayoutInflater.from(context).inflate(R.layout.row_conversation_cover, null);
            holder.avatarView = (MXAvatarImageView) rowView.findViewById(R.id.iv_binder_thumbnail);
        }
        holder.nameView = (TextView) rowView.findViewById(R.id.tv_binder_name);
        holder.badgeView = (TextView) rowView.findViewById(R.id.tv_badge);
        ViewInjector.inject(this, rowView);
        if (rowView != null) {
            rowView.setTag(holder);
        }
        return rowView;
    }

    public void sort() {
        super.sort(binderComparator);
    }

    /**
     * Sorts newest first by an activity time. For meets this is the start time once started,
     * otherwise the creation time. For other binders it is the last feed timestamp, or the
     * binder's updated time when that is zero or negative. Example: lhs 100 and rhs 200 returns 1,
     * so rhs is placed first.
     */
    private Comparator<UserBoard> binderComparator = new Comparator<UserBoard>() {

        @Override
        public int compare(UserBoard lhs, UserBoard rhs) {
            long date1, date2;
            if (lhs.isMeet()) {
                date1 = lhs.isMeetStarted() ?  lhs.getMeetStartTime() : lhs.getCreatedTime();
            } else {
                date1 = lhs.getLastFeedTimestamp();
                if (date1 <= 0) {
                    date1 = lhs.getBinder().getUpdatedTime();
                }
            }

            if (rhs.isMeet()) {
                date2 = rhs.isMeetStarted() ? rhs.getMeetStartTime() : rhs.getCreatedTime();
            } else {
                date2 = rhs.getLastFeedTimestamp();
                if (date2 <= 0) {
                    date2 = rhs.getBinder().getUpdatedTime();
                }
            }

            if (date1 < date2) {
                return 1;
            } else if (date1 > date2) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    public class BinderViewHolder {
        public RoundedImageView thumbnail;
        public MXAvatarImageView avatarView;
        public TextView nameView;
        public TextView badgeView;

        public void bind(Context context, UserBoard binder, int position) {

            // A null binder leaves the row's current contents unchanged.
            if (binder == null) {
                return;
            }

            nameView.setTag(binder);
            nameView.setText(SessionUtils.getDisplayName(binder));

            int unreadCount = binder.getUnreadFeedCount();
            // INVISIBLE keeps the badge's space in the layout when nothing is unread. Counts above
            // 100 show an ellipsis, so 100 displays as "100" and 101 as "...".
            badgeView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
            if (unreadCount > 100) {
                badgeView.setText("...");
            } else {
                badgeView.setText(String.valueOf(unreadCount));
            }

            if (viewMode != 5) {
                if (thumbnail != null) {
                    String cover = binder.getCoverPath();
                    // A null or empty cover path falls back to the web host from FeatureFlags as
                    // the image address.
                    if (TextUtils.isEmpty(cover)) {
                        cover = FeatureFlags.getInstance().getWebHost();
                    }
                    ImageLoader.loadImage(thumbnail, cover, false);
                }
                nameView.setVisibility(View.VISIBLE);
            } else {
                if (avatarView != null) {
                    List<BoardUser> users = binder.getBinder().getMembers();
                    // The first member that is either a team or not the current user decides the
                    // avatar, so member order matters. If no member qualifies, the avatar keeps
                    // whatever it showed before.
                    for (BoardUser user : users) {
                        if (user.isTeam()) {
                            avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                            avatarView.setPresenceVisible(false);
                            break;
                        } else if (!user.isMyself()) {
                            avatarView.setCornerRadius(0);
                            String url = user.getAvatarPath();
                            String name = DisplayNames.getDisplayName(user);
                            avatarView.setAvatar(url, name);
                            // Presence shows only when the member is online and MeetPermissions
                            // reports an active session.
                            avatarView.setPresenceVisible(user.isOnline() && MeetPermissions.isSessionActive());
                            break;
                        }
                    }
                }
                // GONE drops the name from the layout in avatar mode, while cover mode keeps it
                // visible.
                nameView.setVisibility(View.GONE);
            }
        }
    }

}
