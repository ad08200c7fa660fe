/*
 * Shows board members as adapter rows, with two shared sentinel BoardUser objects standing for an
 * action-bar row and a "see all" row. newView picks a layout by which item sits at the position
 * and stores a MemberViewHolder as the view's tag. bindView reads that tag back and fills avatar,
 * name, subtitle, role and divider for real members, leaving sentinel rows untouched. sortMembers
 * orders the inherited items list with memberComparator. delegateMode and selectedPosition, set by
 * callers, change the role label and which row hides its divider.
 */
package com.belrazo.binder.botlist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ListAdapter2;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.Collections;
import java.util.Comparator;

public class MemberListAdapter extends ListAdapter2<BoardUser> {
    /**
     * Sentinels are matched by reference (==) everywhere, so callers must insert these exact
     * instances, not new BoardUser objects.
     */
    public static final BoardUser actionBarItem = new BoardUser();
    public static final BoardUser seeAllItem = new BoardUser();

    // action bar row first, "see all" row last, then by role, self, team and name
    private Comparator<BoardUser> memberComparator = new Comparator<BoardUser>() {
        @Override
        public int compare(BoardUser arg0, BoardUser arg1) {
            if (arg0 == actionBarItem && arg1 != actionBarItem) {
                return -1;
            } else if (arg0 != actionBarItem && arg1 == actionBarItem) {
                return 1;
            } else if (arg0 != seeAllItem && arg1 == seeAllItem) {
                return -1;
            } else if (arg0 == seeAllItem && arg1 != seeAllItem) {
                return 1;
            } else if (arg0.isEditorAccess() && !arg1.isEditorAccess()) {
                return -1;
            } else if (!arg0.isEditorAccess() && arg1.isEditorAccess()) {
                return 1;
            } else if (arg0.isMyself() && !arg1.isMyself()) {
                return -1;
            } else if (!arg0.isMyself() && arg1.isMyself()) {
                return 1;
            } else if ((arg0.isInternal() || arg0.isExternal2()) && (!arg1.isInternal() && !arg1.isExternal2())) {
                return -1;
            } else if ((!arg0.isInternal() && !arg0.isExternal2()) && (arg1.isInternal() || arg1.isExternal2())) {
                return 1;
            } else {
                // Reached only when both items tie on every flag above; the comparison ignores
                // case, so "adam" sorts before "Bob".
                return arg0.getName().compareToIgnoreCase(arg1.getName());
            }
        }
    };

    public MemberListAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(View view, Context context, int position) {
        BoardUser member = getItem(position);
        // The tag always exists because newView sets a holder on every layout, including the
        // sentinel ones.
        MemberViewHolder holder = (MemberViewHolder) view.getTag();
        holder.member = member;
        // Sentinel rows are left as inflated: newView never filled their holder's view fields, so
        // touching them here would fail.
        if (member == actionBarItem || member == seeAllItem) {

        } else {
            if (holder.roleView != null) {
                holder.roleView.setVisibility(View.VISIBLE);
            }

            String avatar = null;
            if (member != null) {
                avatar = member.getPicture2x();
            }

            holder.avatar.setBorderWidth(2);
            // Team-like rows (internal or external2) get the fixed team avatar at full opacity
            // and, when a group is attached, a plural member count such as "5 members"; with no
            // group the count line is hidden.
            if (member.isInternal() || member.isExternal2()) {
                holder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                holder.avatar.setAlpha(1f);
                holder.arrowView.setAlpha(1f);
                holder.nameView.setAlpha(1f);
                holder.roleView.setAlpha(1f);
                holder.countView.setAlpha(1f);
                if (holder.externalIndicator != null) {
                    holder.externalIndicator.setVisibility(View.GONE);
                }
                holder.arrowView.setVisibility(View.VISIBLE);
                Team team = member.getGroup();
                holder.countView.setVisibility(team != null ? View.VISIBLE : View.GONE);
                if (team != null)
                    holder.countView.setText(BinderSdkManager.getAppContext().getResources().getQuantityString(R.plurals.members, team.getMembersCount(), team.getMembersCount()));
            } else {
                // Disabled members are dimmed to 20% opacity on all five views; the else branch
                // restores full opacity so a view bound earlier to a disabled member does not stay
                // dimmed.
                if (member.isDisabled()) {
                    holder.avatar.setAlpha(0.2f);
                    holder.arrowView.setAlpha(0.2f);
                    holder.nameView.setAlpha(0.2f);
                    holder.roleView.setAlpha(0.2f);
                    holder.countView.setAlpha(0.2f);
                } else {
                    holder.avatar.setAlpha(1f);
                    holder.arrowView.setAlpha(1f);
                    holder.nameView.setAlpha(1f);
                    holder.roleView.setAlpha(1f);
                    holder.countView.setAlpha(1f);
                }

                if (holder.externalIndicator != null) {
                    // The indicator shows only when the session user is an org member, this
                    // member's org id differs from the session's, and the boolean resource enables
                    // it.
                    if (AppSession.getInstance().isOrgMember() && !member.getOrgId().equals(AppSession.getInstance().getOrgId()) &&
                            BooleanResourceCache.getInstance().isEnabled(R.bool.enable_external_indicator)) {
                        holder.externalIndicator.setVisibility(View.VISIBLE);
                    } else {
                        holder.externalIndicator.setVisibility(View.GONE);
                    }
                }
                holder.avatar.setAvatar(avatar, DisplayNames.getInitials(member));
                holder.arrowView.setVisibility(View.VISIBLE);
                String orgName = member.getOrgName();
                String jobTitle = member.getJobTitle();
                // Subtitle rule: org "North" with job "Lead" gives "North | Lead"; no org but a
                // job gives "Lead"; neither gives the email; an org alone is kept unchanged.
                if (!TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(jobTitle)) {
                    orgName = String.format("%s | %s", orgName, jobTitle);
                } else if (TextUtils.isEmpty(orgName)) {
                    if (!TextUtils.isEmpty(jobTitle)) {
                        orgName = jobTitle;
                    } else {
                        orgName = member.getEmail();
                    }
                }
                // If even the email is empty, the subtitle line is hidden.
                if (!TextUtils.isEmpty(orgName)) {
                    holder.countView.setText(orgName);
                    holder.countView.setVisibility(View.VISIBLE);
                } else {
                    holder.countView.setVisibility(View.GONE);
                }
            }
            // The presence marker is turned off for every member row.
            holder.avatar.setPresenceVisible(false);
            // A disabled name is passed into the "disabled" format string; a non-internal row for
            // the session user also gets the localized "Me" suffix, e.g. "Ann (Me)".
            if (member.isDisabled()) {
                if (!member.isInternal() && member.isMyself()) {
                    String identity = DisplayNames.getDisplayName(member) + String.format(" (%s)", BinderSdkManager.getLocalizedString(R.string.Me));
                    holder.nameView.setText(String.format(context.getResources().getString(R.string.disabled), identity));
                } else {
                    holder.nameView.setText(String.format(context.getResources().getString(R.string.disabled), DisplayNames.getDisplayName(member)));
                }
            } else {
                if (!member.isInternal() && member.isMyself()) {
                    holder.nameView.setText(DisplayNames.getDisplayName(member) + String.format(" (%s)", BinderSdkManager.getLocalizedString(R.string.Me)));
                } else {
                    holder.nameView.setText(DisplayNames.getDisplayName(member));
                }
            }
            holder.nameView.setTextColor(Color.BLACK);
            if (member != null) {
                // Precedence is admin over editor over viewer, and any nonzero status then
                // replaces the chosen role with "Pending".
                String role = "";
                if (member.isAdminAccess()) {
                    role = BinderSdkManager.getLocalizedString(R.string.Owner);
                } else if (member.isEditorAccess()) {
                    // An editor is labelled as a delegate only when the member is an owner
                    // delegate and the adapter is in delegate mode.
                    role = (member.isOwnerDelegate() && delegateMode) ? BinderSdkManager.getLocalizedString(R.string.FR_Delegate) : BinderSdkManager
                            .getLocalizedString(R.string.Editor);
                } else if (member.isViewerAccess()) {
                    role = BinderSdkManager.getLocalizedString(R.string.Viewer);
                }
                if (member.getStatus() != 0) {
                    role = BinderSdkManager.getLocalizedString(R.string.Pending);
                }

                holder.roleView.setText(role + getContext().getString(R.string.hair_space));
            } else {
                holder.roleView.setVisibility(View.GONE);
            }

            // Only the row at selectedPosition hides its divider.
            if (position == selectedPosition) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Read only inside bindView, so it affects rows bound after it is set.
     */
    private boolean delegateMode;

    public void setDelegateMode(boolean mode) {
        delegateMode = mode;
    }

    /**
     * Sorts the inherited list in place; sentinels present in it end up first and last.
     */
    public void sortMembers() {
        Collections.sort(items, memberComparator);
    }

    /**
     * Defaults to 0, so until a caller sets it the first row hides its divider.
     */
    private int selectedPosition;

    public void onItemChanged(int position) {
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        // A holder is created for every row, so bindView's cast always finds one; sentinel holders
        // keep null view fields.
        MemberViewHolder holder = new MemberViewHolder();

        View retView;
        // Reference comparison against the shared sentinels chooses one of three layouts.
        if (getItem(position) == actionBarItem) {
            retView = View.inflate(context, R.layout.row_invited_members_action_bar, null);
        } else if (getItem(position) == seeAllItem) {
            retView = View.inflate(context, R.layout.row_see_all_members, null);
        } else {
            retView = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            holder.avatar = (MXAvatarImageView) retView.findViewById(R.id.iv_member_avatar);
            holder.nameView = (TextView) retView.findViewById(R.id.tv_member_name);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.roleView = (TextView) retView.findViewById(R.id.tv_member_role);
            holder.arrowView = (ImageView) retView.findViewById(R.id.iv_arrow);
            holder.countView = (TextView) retView.findViewById(R.id.tv_team_members_count);
            holder.dividerView = retView.findViewById(R.id.view_divide_line);
            holder.externalIndicator = (ImageView) retView.findViewById(R.id.external_indicator);
        }
        // Set for all three layouts so bindView can read the holder back.
        retView.setTag(holder);

        return retView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Holds the looked-up views of one member row plus the member last bound to it.
     */
    public static class MemberViewHolder {
        public MXAvatarImageView avatar;
        public TextView nameView;
        public ImageView arrowView;
        public TextView roleView;
        public TextView countView;
        public View dividerView;
        public BoardUser member;
        public ImageView externalIndicator;
    }

}
