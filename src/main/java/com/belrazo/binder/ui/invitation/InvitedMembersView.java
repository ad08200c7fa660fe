/*
 * A LinearLayout that inflates the invited-members layout into itself and holds one clickable
 * avatar child for each invited ListItem. addMember chooses between a picture avatar and a
 * drawable icon based on the type of the item's payload. Each child is tagged with its ListItem so
 * that removeMember can find it again by object identity. Tapping a child removes it at once,
 * hides the keyboard and reports the item to the listener.
 */
package com.belrazo.binder.ui.invitation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;
import com.belrazo.binder.ui.vo.NamedCheckItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

public class InvitedMembersView extends LinearLayout {
    private Context context;
    private LinearLayout avatarContainer;
    private OnMemberClickListener memberListener;

    public interface OnMemberClickListener {
        void onMemberClick(ListItem item);
    }

    public InvitedMembersView(Context context) {
        super(context);
        initView(context);
    }

    public InvitedMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Finds the child by reference equality, so an equal but distinct ListItem never matches. The
     * first matching child is returned, and a null item or no match returns null.
     */
    private View findMemberView(ListItem item) {
        if (item == null) {
            return null;
        }
        View view;
        ListItem listItem;
        final int count = avatarContainer.getChildCount();
        for (int index = 0; index < count; index++) {
            view = avatarContainer.getChildAt(index);
            if (view != null) {
                listItem = (ListItem) view.getTag();
                if (listItem == item) {
                    return view;
                }
            }
        }
        return null;
    }

    public void removeMember(ListItem item) {
        View view = findMemberView(item);
        if (view != null) {
            removeAvatarView(view);
        }
    }

    public ViewGroup getAvatarContainer() {
        return avatarContainer;
    }

    public void setOnMemberViewListener(final OnMemberClickListener listener) {
        this.memberListener = listener;
    }

    /**
     * A null obj adds nothing and returns null. With bCorner false, the border and corner radius
     * are set to zero. The root view's plain tag is the one findMemberView reads. The label comes
     * from the item's cached name and is left unset when that is empty, while the name argument
     * only feeds setAvatar.
     */
    private MXAvatarImageView addMemberAvatar(String url, String name, Object obj, boolean bCorner) {
        MXAvatarImageView avatar = null;
        if (obj != null) {
            final ListItem item = (ListItem) obj;
            final View avatarView = LayoutInflater.from(this.context).inflate(R.layout.invited_member_avatar, null);
            avatar = (MXAvatarImageView) avatarView.findViewById(R.id.iv_avatar);
            if (bCorner == false) {
                avatar.setBorderWidth(0);
                avatar.setCornerRadius(0);
            }
            avatar.setTag(R.id.iv_avatar, obj);
            avatarView.setTag(obj);
            // The view is removed before the listener runs. If the listener then calls
            // removeMember for the same item, findMemberView finds nothing and no further change
            // happens.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAvatarView(v);
                    KeyboardUtils.hideKeyboard(getContext(), v);
                    if (memberListener != null) {
                        memberListener.onMemberClick(item);
                    }
                }
            });
            avatar.setAvatar(url, name);
            TextView tv = (TextView) avatarView.findViewById(R.id.tv_name);
            String nameStr = item.getCachedName();
            if (!TextUtils.isEmpty(nameStr)) {
                tv.setText(nameStr);
            }

            // Inserting at index 0 puts the newest member first. The layout params exist only
            // after addView, because the view was inflated without a parent. That is why the
            // margin is set afterwards, in pixels.
            avatarContainer.addView(avatarView, 0);
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) avatarView.getLayoutParams();
            para.rightMargin = 10;
        }
        return avatar;
    }

    /**
     * Works like addMemberAvatar but shows a drawable resource, and it sets the label from the
     * name argument even when that is empty.
     */
    private MXAvatarImageView addMemberIcon(int res, String name, Object obj, boolean bCorner) {
        MXAvatarImageView avatar = null;
        if (obj != null) {
            final ListItem item = (ListItem) obj;
            final View avatarView = LayoutInflater.from(this.context).inflate(R.layout.invited_member_avatar, null);
            avatar = (MXAvatarImageView) avatarView.findViewById(R.id.iv_avatar);
            if (bCorner == false) {
                avatar.setBorderWidth(0);
                avatar.setCornerRadius(0);
            }
            avatar.setTag(R.id.iv_avatar, obj);
            avatarView.setTag(obj);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAvatarView(v);
                    KeyboardUtils.hideKeyboard(getContext(), v);
                    if (memberListener != null) {
                        memberListener.onMemberClick(item);
                    }
                }
            });
            avatar.setAvatarPictureResource(res);
            TextView tv = (TextView) avatarView.findViewById(R.id.tv_name);
            tv.setText(name);

            avatarContainer.addView(avatarView, 0);
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) avatarView.getLayoutParams();
            para.rightMargin = 10;
        }
        return avatar;
    }

    /**
     * Only UserInfo and Team payloads get bordered, rounded avatars. MemberInfo and NamedCheckItem
     * get no picture URL and plain corners. Any other payload type adds nothing.
     */
    public void addMember(ListItem item) {
        Object value = item.getItem();
        if (value instanceof UserInfo) {
            UserInfo temp = (UserInfo) value;
            addMemberAvatar(temp.getPicture(), DisplayNames.getDisplayName(temp), item, true);
        } else if (value instanceof Team) {
            addMemberIcon(R.drawable.mx_team_avatar, item.getCachedName(), item, true);
        } else if (value instanceof MemberInfo) {
            MemberInfo temp = (MemberInfo) value;
            addMemberAvatar(null, DisplayNames.getDisplayName(temp.getTitle(), null), item, false);
        }else if (value instanceof NamedCheckItem) {
            NamedCheckItem temp = (NamedCheckItem) value;
            addMemberAvatar(null, DisplayNames.getDisplayName(temp.getFirst(), null), item, false);
        }
    }

    private void removeAvatarView(View view) {
        if (avatarContainer != null) {
            avatarContainer.removeView(view);
        }
    }

    /**
     * Both constructors call this method. Inflating with this as root attaches the layout's
     * children to this view, so the avatar container can be found only after that inflate.
     */
    private void initView(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.invited_members, this);

        avatarContainer = (LinearLayout)findViewById(R.id.layout_avatar);
    }
}
