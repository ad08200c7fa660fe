/*
 * Shows participants (board users, team members and bots) in a filterable list, dropping board
 * users with status 10 at every entry point: the constructor, add and addAll. Filtering tests
 * whether "@" plus the lowercased display name starts with the lowercased constraint, and an
 * internal board user also matches when any of its team members does. newView inflates one row
 * layout and attaches a ParticipantViewHolder, which bindView reuses to fill title, subtitle,
 * avatar, external indicator and spacer. getParticipants returns the inherited filteredItems
 * snapshot when present, otherwise items.
 */
package com.belrazo.binder.botlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.base.BaseContactAdapter;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ParticipantListAdapter<T extends BaseEntity> extends BaseContactAdapter<T> {

    /**
     * A null list yields an empty adapter; entries are added one at a time so hidden ones can be
     * skipped.
     */
    public ParticipantListAdapter(Context context, List<T> participants) {
        super(context);
        if (participants != null) {
            Iterator<T> iterator = participants.iterator();
            while (iterator.hasNext()) {
                T participant = iterator.next();
                if (isHidden(participant)) continue;
                super.add(participant);
            }
        }
    }

    private boolean isHidden(T t) {
        // Only BoardUser entries can be hidden; other entity types always pass.
        return (t instanceof BoardUser) && ((BoardUser) t).getStatus() == 10;
    }

    @Override
    protected boolean matchesFilter(T t) {
        // An empty or null constraint matches every row.
        if (TextUtils.isEmpty(constraint)) return true;

        if (t instanceof BoardUser) {
            // Internal board users match on their own name first, then on any team member's name;
            // if neither matches, the final line tests the same name again and returns false.
            boolean isTeam = ((BoardUser) t).isInternal();
            if (isTeam) {
                if (matchesDisplayName(t))
                    return true;
                else {
                    BoardUser user = (BoardUser) t;
                    Team team = user.getGroup();
                    if (team != null) {
                        List<TeamMember> members = team.getMembers();
                        if (members != null) {
                            for (TeamMember member : members) {
                                // The cast is unchecked, but matchesDisplayName only tests the type
                                // with instanceof, so a TeamMember works here.
                                if (matchesDisplayName((T) member))
                                    return true;
                            }
                        }
                    }
                }
            }
        }
        // Non-team rows, and team rows that found no match, are judged by their own display name.
        return matchesDisplayName(t);
    }

    private boolean matchesDisplayName(T t) {
        String filter = null;
        if (t instanceof UserInfo) {
            filter = DisplayNames.getDisplayName((UserInfo) t);
        } else if (t instanceof Bot) {
            filter = ((Bot) t).getName();
        }

        if (!TextUtils.isEmpty(filter))
            return String.format("@%s", filter.toLowerCase()).startsWith(constraint.toString().toLowerCase());
        return false;
    }

    @Override
    public void add(T t) {
        if (isHidden(t))
            return;
        super.add(t);
    }

    @Override
    public void addAll(Collection<? extends T> filteredMembers) {
        if (filteredMembers != null) {
            Iterator<? extends T> iterator = filteredMembers.iterator();
            while (iterator.hasNext()) {
                T member = iterator.next();
                if (isHidden(member))
                    continue;
                super.add(member);
            }
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // Binding is delegated to the holder that newView attached as the tag.
        T m = super.getItem(position);
        ((ParticipantViewHolder)view.getTag()).bind(m, context);
    }

    /**
     * Returns the inherited unfiltered snapshot (filteredItems) itself, with a raw type.
     */
    public ArrayList getAllItems() {
        return (ArrayList) filteredItems;
    }

    /** Every participant, whatever the current filter shows. */
    public List<T> getParticipants() {
        // Falls back to the live items list when no unfiltered snapshot exists.
        return filteredItems != null ? filteredItems : items;
    }

    /** Shows only the participants whose "@name" starts with this text. */
    public void filter(String text) {
        // The text is passed on as the constraint read by matchesFilter.
        setFilterText(text);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_participant_list, null);
        ParticipantViewHolder vh = new ParticipantViewHolder(v);
        v.setTag(vh);
        return v;
    }

    public class ParticipantViewHolder {
        private MXAvatarImageView avatar;
        private TextView titleView;
        private TextView subtitleView;
        private Space spacer;
        private ImageView externalIndicator;

        public ParticipantViewHolder(View itemView) {
            avatar = itemView.findViewById(R.id.iv_avatar);
            avatar.setBorder(1, 0xFFDDDDDD);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            // The row layout's indicator is always hidden in this list.
            ImageView indicatorView = itemView.findViewById(R.id.iv_indicator);
            indicatorView.setVisibility(View.GONE);
            spacer = itemView.findViewById(R.id.spacer);
            externalIndicator = itemView.findViewById(R.id.external_indicator);
        }

        public void bind(T t, Context context) {
            if (t instanceof UserInfo) {
                UserInfo user = (UserInfo) t;
                String name = DisplayNames.getDisplayName(user);
                subtitleView.setVisibility(View.VISIBLE);

                // Disabled users are dimmed to 20% and wrapped in the "disabled" format string;
                // the else branch restores full opacity for reused views.
                if (user.isDisabled()) {
                    titleView.setAlpha(0.2f);
                    avatar.setAlpha(0.2f);
                    subtitleView.setAlpha(0.2f);
                    titleView.setText(context.getResources().getString(R.string.disabled, name));
                } else {
                    titleView.setAlpha(1f);
                    avatar.setAlpha(1f);
                    subtitleView.setAlpha(1f);
                    titleView.setText(name);
                }

                if (t instanceof BoardUser) {
                    BoardUser m = (BoardUser) t;

                    // Internal rows hide the external indicator and return early, so the picture,
                    // email and spacer steps are skipped for them.
                    if(m.isInternal()) {
                        if (externalIndicator != null) {
                            externalIndicator.setVisibility(View.GONE);
                        }
                        avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                        subtitleView.setText(R.string.Team);
                        spacer.setVisibility(View.GONE);
                        return;
                    }

                    // Same three-part rule as in MemberListAdapter: the resource flag, org
                    // membership of the session user, and a differing org id.
                    if (externalIndicator != null) {
                        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_external_indicator) &&
                                AppSession.getInstance().isOrgMember() && !m.getOrgId().equals(AppSession.getInstance().getOrgId())) {
                            externalIndicator.setVisibility(View.VISIBLE);
                        } else {
                            externalIndicator.setVisibility(View.GONE);
                        }
                    }
                }
                String avatarUrl = user.getPicture2x();
                avatar.setAvatar(avatarUrl, DisplayNames.getInitials(user));
                subtitleView.setText(user.getEmail());
                // Only TeamMember rows show the spacer; other user rows hide it.
                spacer.setVisibility(t instanceof TeamMember ? View.VISIBLE: View.GONE);
            } else if (t instanceof Bot) {
                Bot bot = (Bot) t;
                String name = bot.getName();
                // This dims the title only for an object that is both a Bot and a disabled
                // UserInfo.
                if (t instanceof UserInfo && ((UserInfo) t).isDisabled()) {
                    titleView.setAlpha(0.2f);
                    titleView.setText(context.getResources().getString(R.string.disabled, name));
                } else {
                    titleView.setAlpha(1f);
                    avatar.setAlpha(1f);
                    titleView.setText(name);
                }

                // Bot rows have no subtitle, so it is cleared and hidden.
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                // The avatar source is getLocalized, with initials built from the bot name alone.
                avatar.setAvatar(bot.getLocalized(), DisplayNames.getInitials(bot.getName(), null));
            }
        }
    }

    @Override
    protected CharSequence toDisplayText(Object t) {
        // Disabled users yield null text, bots yield their name, and other types defer to the base
        // adapter.
        if (t instanceof UserInfo) {
            UserInfo user = (UserInfo) t;
            if (!user.isDisabled())
                return DisplayNames.getDisplayName(user);
            return null;
        } else if (t instanceof Bot) {
            return ((Bot) t).getName();
        }
        return super.toDisplayText(t);
    }

}
