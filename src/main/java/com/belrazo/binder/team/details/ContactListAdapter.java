/*
 * Shows team members as a sectioned, filterable list in which each row carries a name, an optional
 * role tag, an avatar, a subtitle and a call button. sortItems orders the items by section rank
 * and then by section key. bindView depends on that order, because a row shows a section header
 * only when it is the first item whose key's first character matches. ContactFilter copies the
 * full list into filteredItems under lock the first time it runs, filters copies of that snapshot
 * through matchesFilter, and publishResults then replaces items. A call-button tap passes the
 * member stored in the button's tag to the listener supplied at construction.
 */
package com.belrazo.binder.team.details;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.base.BaseContactAdapter;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactListAdapter extends BaseContactAdapter<TeamMember> implements SectionIndexer {

    /**
     * While false (the default), bindView passes getPicture2x() to the avatar; when true the URL
     * passed stays null.
     */
    private boolean useAvatarUrl = false;

    /**
     * Ranks come first: 0 for a name that is exactly "@", 1 for letter sections, 2 for "#". For
     * example, "bob" (B) sorts before "Zed" (Z), and "9lives" (#) sorts after both.
     */
    private Comparator<TeamMember> sectionComparator = new Comparator<TeamMember>() {
        @Override
        public int compare(TeamMember o1, TeamMember o2) {
            int ret = 0;
            int r1 = sectionRank(o1), r2 = sectionRank(o2);
            if (r1 != r2) {
                return r1 < r2 ? -1 : 1;
            }
            ret = getSectionKey(o1.getName()).compareTo(getSectionKey(o2.getName()));
            // The case-insensitive comparison is consulted only when the case-sensitive one ties.
            return ret != 0 ? ret : getSectionKey(o1.getName()).compareToIgnoreCase(getSectionKey(o2.getName()));
        }

    };

    /**
     * May be null, in which case call taps do nothing.
     */
    private OnCallClickListener callListener;

    public interface OnCallClickListener {
        void onCallClick(TeamMember user);
    }

    public ContactListAdapter(Context context, OnCallClickListener listener) {
        super(context);
        this.callListener = listener;
    }

    // implements Filterable interface
    @Override
    public Filter getFilter() {
        // Created on first request and reused after that.
        if (null == filter)
            filter = new ContactFilter();

        return filter;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan for the first item whose key's first character equals the section as a char
        // code, e.g. section 66 ('B') returns the first "B" member. Returns -1 when nothing
        // matches. The first match is only the start of its group if sortItems has already grouped
        // the sections.
        for (int i = 0; i < super.getCount(); i++) {
            if (getSectionKey(super.getItem(i).getName()).toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section labels are supplied; the section numbers used in this adapter are character
        // codes, not indexes into an array.
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of the key's first character, e.g. "alice" → "A" → 65, and
        // an empty or non-letter name → "#" → 35.
        return getSectionKey(super.getItem(position).getName()).charAt(0);
    }

    @Override
    public void remove(TeamMember user) {
        for (int i = 0; i < getCount(); i++) {
            // Matches by reference, so only this exact instance is removed, and only its first
            // occurrence.
            if (user == getItem(i)) {
                super.remove(getItem(i));
                break;
            }
        }
    }

    public void sortItems() {
        // Needed after items change so that bindSectionHeader sees each section as one contiguous
        // run.
        super.sort(this.sectionComparator);
    }

    private int sectionRank(TeamMember member) {
        if ("@".equals(member.getName())) {
            return 0;
        }
        // Keys from A–Z or from DisplayNames rank 1 and "#" ranks 2.
        return getSectionKey(member.getName()).equals("#") ? 2 : 1;
    }

    /* to get the section key for the given string. */
    private String getSectionKey(String string) {
        // Null or empty names go to the "#" section.
        if (TextUtils.isEmpty(string)) {
            return "#";
        }
        // Only the first character counts. A–Z gives that letter, a character in U+4E00–U+9FA5
        // goes through DisplayNames.getFirstLetter, and digits, symbols and other scripts give
        // "#".
        String beginStr = string.substring(0, 1).toUpperCase();
        if (beginStr.matches("[A-Z]")) {
            return beginStr.toUpperCase();
        } else if (beginStr.matches("[\u4E00-\u9FA5]+")) {
            return DisplayNames.getFirstLetter(beginStr);
        }
        return "#";
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        TeamMember userInfo = getItem(position);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String display_name = userInfo.getName();
        // Falls back to the email when the name is empty.
        if (TextUtils.isEmpty(display_name)) {
            display_name = userInfo.getEmail();
        }

        // Recycled row views keep old state, so every branch sets the role view's visibility.
        // Owner and self together shows both labels in one pair of parentheses, owner first.
        if (userInfo.isMyself() && userInfo.isOwner()) {
            viewHolder.roleView.setVisibility(View.VISIBLE);
            String role = String.format("(%s,%s)", BinderSdkManager.getString(R.string.Team_Owner), BinderSdkManager.getString(R.string.Me));
            viewHolder.roleView.setText(role);

        } else if (userInfo.isOwner() || userInfo.isMyself()) {
            viewHolder.roleView.setVisibility(View.VISIBLE);
            String role = userInfo.isMyself() ? BinderSdkManager.getString(R.string.Me) : BinderSdkManager.getString(R.string.Team_Owner);
            String text = String.format("(%s)", role);
            viewHolder.roleView.setText(text);
        } else {
            viewHolder.roleView.setVisibility(View.GONE);
        }

        viewHolder.nameView.setText(display_name);
        viewHolder.statusView.setVisibility(View.GONE);
        viewHolder.avatarView.setCornerRadius(0);
        String url = null;
        // Leaves url null when useAvatarUrl is true.
        if (!useAvatarUrl) {
            url = userInfo.getPicture2x();
        }

        viewHolder.avatarView.setAvatar(url, DisplayNames.getDisplayName(userInfo));
        // The avatar badge appears only for an external member while MeetPermissions reports an
        // active session.
        viewHolder.avatarView.setExternalIndicator(userInfo.isExternal() && MeetPermissions.isSessionActive());

        if (viewHolder.externalIndicator != null) {
            // The layout may not contain this view, hence the null check. It is shown only for org
            // users with the feature flag on and a member whose org id differs from the session's.
            viewHolder.externalIndicator.setVisibility((AppSession.getInstance().isOrgUser() &&
                    BooleanResourceCache.getInstance().isEnabled(R.bool.enable_external_indicator) &&
                    !TextUtils.equals(userInfo.getOrgId(), AppSession.getInstance().getOrgId())) ? View.VISIBLE : View.GONE);
        }

        // The single listener set in newView reads the member from this tag at click time, so it
        // stays correct when the row is reused for another position.
        viewHolder.callButton.setTag(userInfo);

        // Members without a user id, and the current user, get no call button.
        if (StringUtils.isEmpty(userInfo.getUserId()) || userInfo.isMyself()) {
            viewHolder.callButton.setVisibility(View.GONE);
        } else {
            viewHolder.callButton.setVisibility(View.VISIBLE);
        }

        // bind the section header to views
        bindSectionHeader(userInfo, viewHolder, position);

        // The subtitle becomes "Title | Department" when both exist, the department when there is
        // no title, and the email when neither exists. A title alone is shown as is, and if the
        // result is empty the view is hidden.
        String title = userInfo.getTitle();
        String subTitle = userInfo.getDepartment();
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(subTitle)) {
            title = String.format("%s | %s", title, subTitle);
        } else if (TextUtils.isEmpty(title)) {
            title = !TextUtils.isEmpty(subTitle) ? subTitle : userInfo.getEmail();
        }

        if (!TextUtils.isEmpty(title)) {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(title);
        } else {
            viewHolder.subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        // Child views are looked up once per inflated row and kept on the row's tag for bindView.
        ViewHolder viewHolder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.people_list_item, null);
        viewHolder.catalogView = (TextView) view.findViewById(R.id.catalog);
        viewHolder.nameView = (TextView) view.findViewById(R.id.tv_title);
        viewHolder.roleView = (TextView) view.findViewById(R.id.tv_title_role);
        viewHolder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        viewHolder.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        viewHolder.externalIndicator = (ImageView) view.findViewById(R.id.external_indicator);
        viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        viewHolder.statusView = (TextView) view.findViewById(R.id.tv_status);
        // Status is hidden at creation as well as in bindView.
        viewHolder.statusView.setVisibility(View.GONE);
        viewHolder.callButton = (ImageButton) view.findViewById(R.id.btn_call);
        // Registered once per row view, not per bind.
        viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamMember user = (TeamMember) v.getTag();
                if (callListener != null)
                    callListener.onCallClick(user);
            }
        });

        ViewInjector.inject(this, view);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Bind the section header for a contact at the given position
     *
     * @param userInfo
     * @param viewHolder
     * @param position
     */
    private void bindSectionHeader(final TeamMember userInfo, ViewHolder viewHolder,
                                   int position) {
        // For sorted [Adam, Amy, Bob], Amy's section 65 maps back to position 0, not 1, so her
        // header is hidden, while Bob is the first row with 66 and shows "B".
        TextView catalog = viewHolder.catalogView;
        // get the catalog char for the contact at the given position
        int section = getSectionForPosition(position);
        // check whether the contact is the first one of the section
        if (position == getPositionForSection(section)) {
            catalog.setVisibility(View.VISIBLE);
            // The header text is the key string itself, e.g. "A" or "#".
            catalog.setText(getSectionKey(userInfo.getName()));
        } else {
            catalog.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean matchesFilter(TeamMember item) {
        // A null item never matches. An empty constraint matches everything, and a nameless member
        // never matches a non-empty constraint.
        if (item == null)
            return false;

        if (TextUtils.isEmpty(constraint))
            return true;

        String name = item.getName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // Case-insensitive substring test using English locale rules, e.g. constraint "LI" matches
        // "Alice" and "Oliver".
        String str = constraint.toString().toLowerCase(Locale.ENGLISH);
        return name.toLowerCase(Locale.ENGLISH).indexOf(str) != -1;
    }

    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android runs performFiltering on a worker thread, so the shared lists are only read
            // or copied while holding lock.
            final FilterResults results = new FilterResults();

            // Later filters start from this snapshot rather than from items, which publishResults
            // replaces.
            if (null == filteredItems) {
                synchronized (lock) {
                    // backup original items
                    filteredItems = new ArrayList<TeamMember>(items);
                }
            }

            if (TextUtils.isEmpty(constraint)) {
                // retrieve the cached items
                synchronized (lock) {
                    // An empty constraint restores a copy of the full snapshot.
                    ArrayList<TeamMember> list = new ArrayList<TeamMember>(filteredItems);
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            }

            constraint.toString().toLowerCase();

            // retrieve the cached items
            ArrayList<TeamMember> originalList;
            synchronized (lock) {
                // The copy is taken under lock so the matching loop runs without holding it.
                originalList = new ArrayList<TeamMember>(filteredItems);
            }
            final int count = originalList.size();
            final ArrayList<TeamMember> filteredList = new ArrayList<TeamMember>();
            TeamMember item;
            for (int i = 0; i < count; i++) {
                item = originalList.get(i);
                // matchesFilter reads the adapter's constraint field, not this method's parameter.
                if (matchesFilter(item)) {
                    filteredList.add(item);
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. A non-empty result notifies a change, and an empty one
            // invalidates the data set.
            items = (List<TeamMember>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Child views of one row, stored as that row's tag.
     */
    private static class ViewHolder {
        TextView catalogView;
        TextView nameView;
        TextView roleView;
        TextView subtitleView;
        MXAvatarImageView avatarView;
        ImageView externalIndicator;
        TextView statusView;
        CheckBox checkBox;
        ImageButton callButton;
    }

}
