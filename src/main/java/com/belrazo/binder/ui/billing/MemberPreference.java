/*
 * A preference row showing one member's avatar, built from a stored name and subtitle that are
 * pushed into the avatar view on every bind. setMember updates the pair and asks for a rebind only
 * when one of the two differs.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

public class MemberPreference extends Preference {

    private MXAvatarImageView avatarView;
    private String memberName;
    private String memberSubtitle;

    public MemberPreference(Context context) {
        super(context);
        initLayout(context);
    }

    public MemberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_member_pref);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The avatar view is looked up again on each bind because a recycled holder may hand back
        // a different view.
        avatarView = (MXAvatarImageView) holder.findViewById(R.id.user_avatar);
        avatarView.setAvatar(memberName, memberSubtitle);
    }

    public void setMember(String name, String subtitle) {
        boolean changed = false;
        // TextUtils.equals treats two nulls as equal, so setting a null name when the name is
        // already null is not counted as a change.
        if (!TextUtils.equals(name, memberName)) {
            memberName = name;
            changed = true;
        }
        if (!TextUtils.equals(subtitle, memberSubtitle)) {
            memberSubtitle = subtitle;
            changed = true;
        }
        if(changed)
            super.notifyChanged();
    }
}
