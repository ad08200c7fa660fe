/*
 * Backs a sectioned list of contacts, teams and directory entries, with type-based filtering and
 * an alphabet index bar. Filtering runs off the UI thread. It copies the unfiltered snapshot under
 * `lock`, keeps rows that fit the list type and the search text, and, when the session has an org
 * id, blocks until a remote search has appended its results. `publishResults` swaps in the new
 * list and either re-sorts it or just notifies. Rows are inflated and bound by item type code (7,
 * 5, everything else), and binding also assigns each row's section letter, which the
 * `SectionIndexer` methods then read back. `removeHiddenItems` shares `lock` with the filter, so
 * removals and snapshot copies never interleave.
 */
package com.belrazo.binder.ui.contacts;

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
import com.belrazo.binder.base.BaseContactAdapter;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.account.OrgTeamManager;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.indexFastScrollView.util.StringMatcher;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ContactListAdapter extends BaseContactAdapter<ListItem<?>> implements SectionIndexer, View.OnClickListener {

    /**
     * Read by every filter run: PHONE drops `UserInfo` rows whose name, sort key and subtitle are
     * all empty, TEAM keeps only `Team` rows, and NONE keeps everything.
     */
    private ContactListType type = ContactListType.NONE;
    /**
     * Twenty-seven index entries; positions 0 to 25 are A to Z and position 26 is '#', matching
     * the values `getSectionForPosition` returns.
     */
    private String indexLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    /**
     * When set, type-4 rows whose user is an `OrderedItem` with `isFinished()` true show the
     * Pending string instead of their normal subtitle.
     */
    private boolean showPending;
    /**
     * Selection mode shows row checkboxes and hides call buttons and team accessory icons.
     */
    private boolean selectable;
    /**
     * When true, user rows pass an empty picture URL to the avatar view, so only the display name
     * is given.
     */
    private boolean avatarHidden = false;
    /**
     * Section letters are drawn only while this, `showIndexBar` and an empty constraint all hold
     * at once.
     */
    private boolean showSectionHeaders = true;
    private boolean showSubtitleDetails = true;
    private boolean showIndexBar = true;
    /**
     * Guards copies of filteredItems and removeHiddenItems. It is also the monitor that the
     * remote search callback notifies to release the waiting filter thread.
     */
    private volatile Object lock = new Object();
    /**
     * When true, the call button is hidden on every user row, whatever the other conditions.
     */
    private boolean hideCallButton = false;

    /**
     * May be null; `onClick` checks for null before forwarding a call tap.
     */
    private OnCallClickListener callListener;

    public interface OnCallClickListener {
        void onCallClicked(ListItem contact);
    }

    public enum ContactListType {
        NONE, PHONE, TEAM
    }

    public ContactListAdapter(Context context, ContactListType type, OnCallClickListener callListener) {

        super(context);
        this.type = type;
        this.callListener = callListener;

    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every filter request shares the same `ContactFilter`
        // instance and its snapshot logic.
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {

            FilterResults results = new FilterResults();
            // An empty constraint keeps the type rules but skips both text matching and the remote
            // search.
            boolean emptyFilter = TextUtils.isEmpty(constraint);
            // The first run snapshots the current items as the unfiltered source. Later runs
            // always start from that snapshot, never from the already filtered items.
            if (filteredItems == null) {
                synchronized (lock) {
                    filteredItems = new ArrayList<>(items);
                }
            }

            if (emptyFilter) {
                // Just copy the old list instead
                List<ListItem<?>> initialValues;
                // Works on a copy so removeHiddenItems can change filteredItems under the lock
                // meanwhile.
                synchronized (lock) {
                    initialValues = new ArrayList<>(filteredItems);
                }
                int size = initialValues.size();
                ArrayList<ListItem<?>> newValues = new ArrayList<>();

                for (int i = 0; i < size; i++) {
                    ListItem<?> value = initialValues.get(i);

                    // keep only entries that fit the current list type
                    if (type == ContactListType.PHONE && value.getItem() instanceof UserInfo) {
                        // A phone-list user row is dropped only when all three of these texts are
                        // empty; if any one is present, the row stays.
                        if (TextUtils.isEmpty(value.getDisplayName()) && TextUtils.isEmpty(value.getSortKey()) && TextUtils.isEmpty(value.getSubtitle())) {
                            continue;
                        }
                    } else {
                        // Under PHONE, rows whose item is not a `UserInfo` fall through to here
                        // and are kept, since this check applies to TEAM only.
                        if (type == ContactListType.TEAM && !(value.getItem() instanceof Team)) {
                            continue;
                        }
                    }

                    newValues.add(value);
                }

                results.values = newValues;
                results.count = newValues.size();
            } else {
                List<ListItem<?>> initialValues;
                synchronized (lock) {
                    initialValues = new ArrayList<>(filteredItems);
                }
                int size = initialValues.size();
                ArrayList<ListItem<?>> newValues = new ArrayList<>();

                for (int i = 0; i < size; i++) {
                    ListItem<?> value = initialValues.get(i);

                    // keep only entries that fit the current list type
                    if (type == ContactListType.PHONE && value.getItem() instanceof UserInfo) {
                        if (TextUtils.isEmpty(value.getDisplayName()) && TextUtils.isEmpty(value.getSortKey()) && TextUtils.isEmpty(value.getSubtitle())) {
                            continue;
                        }
                    } else {
                        if (type == ContactListType.TEAM && !(value.getItem() instanceof Team)) {
                            continue;
                        }
                    }

                    // matchesFilter reads the adapter's constraint field, not the one passed to this method.
                    if (matchesFilter(value)) {
                        newValues.add(value);
                    }
                }

                // The remote search runs only for sessions with a non-empty org id; otherwise the
                // results are just the local matches.
                if (!TextUtils.isEmpty(AppSession.getInstance().getOrgId())) {
                    // A one-element array gives the anonymous callback a flag it can set. It is
                    // written and read only while holding `lock`, which makes the write visible to
                    // the waiting thread.
                    final boolean[] searchDone = new boolean[1];
                    // The query is lower-cased with the default locale here, while `matchesFilter`
                    // uses `Locale.ENGLISH`.
                    new OrgTeamManager().search(null, constraint.toString().toLowerCase(), 0, 200, new Callback<List<OrderedItem>>() {
                        @Override
                        public void onCompleted(List<OrderedItem> list) {
                            if (list != null) {
                                for (OrderedItem item : list) {
                                    // An entry is appended only when it is non-null and has a non-empty user id;
                                    // remote results go after the local matches.
                                    if (item == null || StringUtils.isEmpty(item.getUserId())) {
                                        continue;
                                    }
                                    // Appends to the same `newValues` list that the waiting filter
                                    // thread returns once the flag is set.
                                    newValues.add(ListItem.ofTask(item));
                                }
                            }
                            synchronized (lock) {
                                searchDone[0] = true;
                                lock.notifyAll();
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            // An error still releases the waiter, so the results then hold only
                            // the local matches.
                            synchronized (lock) {
                                searchDone[0] = true;
                                lock.notifyAll();
                            }
                        }
                    });
                    // block until the search callback has finished
                    synchronized (lock) {
                        // Looping on the flag covers a callback that finished before the wait
                        // began, and spurious wakeups. An interrupt ends the wait early and
                        // returns whatever `newValues` holds at that moment.
                        try {
                            while (!searchDone[0]) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // performFiltering always builds a new list, so items is replaced rather than
            // changed in place.
            items = (List<ListItem<?>>) results.values;
            // The branch depends on the adapter's `constraint` field, not the parameter. An empty
            // search re-sorts and re-labels the list, a non-empty one keeps match order (local
            // matches first, then remote results), and zero results invalidates the list.
            if (results.count > 0) {
                if (TextUtils.isEmpty(ContactListAdapter.this.constraint)) {
                    setNotifyOnChange(true);
                    sortAndResetLabels();
                } else {
                    notifyDataSetChanged();
                }
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {

        // The holder was attached as the view tag in `newView`, so the cast depends on every row
        // view coming from there.
        ListItem<?> item = (ListItem<?>) super.getItem(position);
        ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
        holder.bind(item, position);

    }

    @Override
    protected View newView(Context context, int po, ViewGroup parent, int viewType) {
        View view;
        ContactViewHolder holder = new ContactViewHolder();
        ListItem item = (ListItem) getItem(po);

        switch (item.getType()) {

            case 7:
                view = LayoutInflater.from(context).inflate(R.layout.team_list_item, null);
                holder.catalogView = (TextView) view.findViewById(R.id.catalog);
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
                holder.disclosureView = (ImageView) view.findViewById(R.id.iv_indicator);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.team_avatar);
                holder.avatarView.setBorder(1, -2236963);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                holder.accessoryView = (ImageView) view.findViewById(R.id.iv_accessory);
                break;
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.people_list_division_department_item, null);
                holder.catalogView = (TextView) view.findViewById(R.id.catalog);
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
                holder.disclosureView = (ImageView) view.findViewById(R.id.iv_disclosure);
                // Department rows leave the disclosure icon without a click handler.
                holder.disclosureView.setOnClickListener(null);
                break;
            case 3:
            case 4:
            default:
                view = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);
                holder.catalogView = (TextView) view.findViewById(R.id.catalog);
                holder.externalIndicator = (ImageView) view.findViewById(R.id.external_indicator);
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
                holder.callButton = (ImageButton) view.findViewById(R.id.btn_call);
                // All call buttons share this adapter as their listener; `onClick` finds the row
                // again through the `ListItem` that `bind` stores in the button's tag.
                holder.callButton.setOnClickListener(this);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                holder.statusView = (TextView) view.findViewById(R.id.tv_status);
                // The status text is preset once per view; binding a user row hides it.
                holder.statusView.setText(R.string.Pending);
                break;
        }

        ViewInjector.inject(this, view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onClick(View view) {

        // The tag was set to the row's `ListItem` during binding, so the click reports whichever
        // item the recycled view last showed.
        if (view.getId() == R.id.btn_call) {
            ListItem contact = (ListItem) view.getTag();
            if (callListener != null)
                callListener.onCallClicked(contact);
        }

    }

    @Override
    protected boolean matchesFilter(ListItem item) {

        if (item == null) return false;
        if (TextUtils.isEmpty(constraint)) return true;

        String displayName = item.getCachedName();
        // A row with no cached name is rejected outright, even if its email or display name would
        // have matched.
        if (TextUtils.isEmpty(displayName)) return false;
        // check name
        String key = constraint.toString().toLowerCase(Locale.ENGLISH);
        int index = displayName.toLowerCase(Locale.ENGLISH).indexOf(key);
        if (index != -1) {
            return true;
        } else { // not match the name, check email
            String email = item.getEmail3();
            if (TextUtils.isEmpty(email)) email = "";

            index = email.toLowerCase(Locale.ENGLISH).indexOf(key);
            if (index != -1) {
                return true;
            } else { // check if match alias
                String alias = item.getDisplayName();
                if (TextUtils.isEmpty(alias)) return false;
                index = alias.toLowerCase(Locale.ENGLISH).indexOf(key);
                return index != -1;
            }
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setShowSubtitleDetails(boolean showSubtitleDetails) {
        this.showSubtitleDetails = showSubtitleDetails;
    }

    public void setShowPending(boolean pending) {
        this.showPending = pending;
    }

    @Override
    public int getViewTypeCount() {
        // Two recycled layouts are declared, matching the 0 and 1 returned below.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 3 and 4 share view type 0 and department rows (5) use 1. Every other code,
        // including team rows (7), gets -1, which Android's `AdapterView` treats as a view type
        // that is not recycled, so `newView` inflates those rows afresh.
        int type = ((ListItem) getItem(position)).getType();
        switch (type) {
            case 5:
                return 1;
            case 4:
            case 3:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Holds the view references for one row; fields the row's layout does not contain stay null.
     */
    private class ContactViewHolder {
        MXAvatarImageView avatarView;
        CheckBox checkBox;
        TextView titleView;
        TextView subtitleView;
        ImageView disclosureView;
        TextView catalogView;
        ImageView externalIndicator;
        ImageButton callButton;
        TextView statusView;
        ImageView accessoryView;

        /**
         * Fills the row according to the item type, then decides whether the row shows a section
         * letter.
         */
        public void bind(ListItem item, int position) {
            switch (item.getType()) {
                case 5:
                    titleView.setText(item.getCachedName());
                    avatarView.setAvatarPictureResource(R.drawable.business_directory);
                    catalogView.setVisibility(View.GONE);
                    break;
                case 4:
                case 3:
                    UserInfo userInfo = item.getUser();
                    titleView.setText(DisplayNames.getDisplayName(userInfo));
                    avatarView.setCornerRadius(0);

                    // `avatarHidden` swaps the picture URL for an empty string but still passes
                    // the display name to the avatar view.
                    String url = !avatarHidden ? userInfo.getPicture2x() : "";
                    avatarView.setAvatar(url, DisplayNames.getDisplayName(userInfo));
                    avatarView.setExternalIndicator(userInfo.isExternal() && MeetPermissions.isSessionActive());

                    // Hidden in selection mode, when hideCallButton is set, for the current user,
                    // or when StringUtils.isEmpty holds for the user id.
                    callButton.setVisibility((selectable || hideCallButton || StringUtils.isEmpty(userInfo.getUserId()) || userInfo.isMyself()) ? View.GONE : View.VISIBLE);
                    callButton.setTag(item);

                    checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
                    // The header flag doubles as the checked state; `selectEntityItem` sets it to
                    // mark an entity as chosen.
                    checkBox.setChecked(item.isHeader());
                    statusView.setVisibility(View.GONE);
                    String org_name = userInfo.getOrgName();
                    String tenant_name = userInfo.getTenantName();
                    String subtitle = null;
                    // Subtitle priority: "org | tenant" when details are on and both are present,
                    // then org alone when details are on, then tenant alone, then the email. For
                    // example, org "Sales" and tenant "North" with details off gives "North".
                    if (showSubtitleDetails && !TextUtils.isEmpty(org_name) && !TextUtils.isEmpty(tenant_name)) {
                        subtitle = String.format("%s | %s", org_name, tenant_name);
                    } else if (showSubtitleDetails && !TextUtils.isEmpty(org_name)) {
                        subtitle = org_name;
                    } else if (!TextUtils.isEmpty(tenant_name)) {
                        subtitle = tenant_name;
                    } else {
                        subtitle = userInfo.getEmail();
                    }

                    // Type 4 counts as personal; type 3 never gets the Pending subtitle.
                    boolean isPersonal = (item.getType() == 4) ? true : false;
                    // The conditional binds after the `&&` chain, so `isFinished()` is consulted
                    // only when `showPending`, `isPersonal` and the `OrderedItem` check all hold.
                    if (showPending && isPersonal && userInfo instanceof OrderedItem ?
                            ((OrderedItem) userInfo).isFinished() : false) {
                        subtitle = BinderSdkManager.getLocalizedString(R.string.Pending);
                    }
                    // if user is external to the session, show the external indicator
                    if (AppSession.getInstance().isOrgMember() &&
                            !TextUtils.equals(userInfo.getOrgId(), AppSession.getInstance().getOrgId()) &&
                            BooleanResourceCache.getInstance().isEnabled(R.bool.enable_external_indicator) &&
                            externalIndicator != null) {
                        externalIndicator.setVisibility(View.VISIBLE);
                    } else {
                        externalIndicator.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(subtitle)) {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(subtitle);
                    } else {
                        subtitleView.setVisibility(View.GONE);
                    }
                    break;

                case 7:
                    // Owned teams get a localized "(Owned)" suffix. Public teams show no subtitle,
                    // while other teams show their member count followed by the localized word.
                    Team team = (Team) item.getItem();
                    String name = team.getName();
                    if (team.isOwner()) {
                        name = name + " (" + BinderSdkManager.getLocalizedString(R.string.Owned) + ")";
                    }
                    titleView.setText(name);
                    avatarView.setCornerRadius(0);
                    if (team.isPublicTeam()) {
                        avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                        subtitleView.setVisibility(View.GONE);
                    } else {
                        avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(team.getMembersCount() + " " + BinderSdkManager.getLocalizedString(R.string.Members));
                    }
                    checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(item.isHeader());
                    // The accessory icon and the checkbox are mutually exclusive, switched by
                    // selection mode.
                    accessoryView.setVisibility(selectable ? View.GONE : View.VISIBLE);
                    catalogView.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }

            // Section letters are assigned only here during binding, so the index methods see each
            // row's section as it was last bound.
            if (showSectionHeaders && showIndexBar && TextUtils.isEmpty(constraint)) {
                bindSectionLetter(item.getCachedName(), item, position);
            } else {
                catalogView.setVisibility(View.GONE);
            }
        }

        /**
         * Department rows and public teams get no section and keep whatever section they already
         * had. Other rows take the upper-cased first character: A to Z is used directly, a CJK
         * ideograph goes through `ListItem.pinyinSortKey`, and anything else or an empty name
         * becomes "#". For example, "émile" gives "É", which is outside A to Z, so it becomes "#".
         */
        private void bindSectionLetter(String input, ListItem item, int position) {
            if (item.getType() == 5) return;
            if (item.getType() == 7) {
                Team team = (Team) item.getItem();
                if (team.isPublicTeam()) {
                    return;
                }
            }
            if (!TextUtils.isEmpty(input)) {
                String catalog = input.substring(0, 1).toUpperCase();
                if (catalog.matches("[A-Z]")) {
                    item.setSection(catalog.toUpperCase());
                } else {
                    // CJK ideographs
                    if (catalog.matches("[\u4e00-\u9fa5]+")) {
                        item.setSection(ListItem.pinyinSortKey(catalog));
                    } else {
                        item.setSection("#");
                    }
                }
            } else {
                item.setSection("#");
            }
            // check if the first letter matches the first item in the group
            int section = getSectionForPosition(position);
            int first = getPositionForSection(section);
            if (position == first && item.getWeight() == Float.MAX_VALUE) {
                catalogView.setVisibility(View.VISIBLE);
                catalogView.setText(item.getSection());
            } else {
                catalogView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Orders department entries first, then teams, then by weight and section label.
     */
    private static Comparator<ListItem> sortComparator = new Comparator<ListItem>() {

        @Override
        public int compare(ListItem lhs, ListItem rhs) {

            if (lhs.getType() == 5 && rhs.getType() != 5) {
                return -1;
            }
            if (lhs.getType() != 5 && rhs.getType() == 5) {
                return 1;
            }
            if (lhs.getType() == 7 && rhs.getType() != 7) {
                return -1;
            }
            if (lhs.getType() != 7 && rhs.getType() == 7) {
                return 1;
            }
            if (lhs.getWeight() < rhs.getWeight()) {
                return -1;
            } else if (lhs.getWeight() > rhs.getWeight()) {
                return 1;
            } else {
                String lLabel = DisplayNames.toSortKey(lhs.getCachedName());
                String rLabel = DisplayNames.toSortKey(rhs.getCachedName());
                if ((lhs.getSection().equals("@") || rhs.getSection().equals("#")) &&
                        (lhs.getSection().equals("#") || rhs.getSection().equals("@"))) {
                    return (lLabel == null ? "" : lLabel).compareToIgnoreCase((rLabel == null ? "" : rLabel));
                }
                if ((lhs.getSection().equals("@") || rhs.getSection().equals("#"))) {
                    return -1;
                }
                if ((lhs.getSection().equals("#") || rhs.getSection().equals("@"))) {
                    return 1;
                }
                int val = lhs.getSection().compareTo(rhs.getSection());
                if (val == 0) {
                    boolean lnum = DisplayNames.isNumeric(lhs.getCachedName());
                    boolean rnum = DisplayNames.isNumeric(rhs.getCachedName());
                    if (lnum != rnum) {
                        if (lnum) {
                            return -1;
                        }
                        if (rnum) {
                            return 1;
                        }
                    }
                    return (lLabel == null ? "" : lLabel).compareToIgnoreCase((rLabel == null ? "" : rLabel));
                } else
                    return val;
            }
        }
    };


    @Override
    public void add(ListItem<?> item) {
        // Null items are ignored. No item is added when StringUtils.equals holds for any existing row's
        // getTeamId2 paired with the new item's.
        if (item == null) return;
        // A linear scan over the current rows, so each add costs time proportional to the list
        // length. `StringUtils.equals` treats two nulls as equal, so once one row has a null
        // `getTeamId2`, any later item with a null value is rejected.
        for (int i = 0; i < getCount(); i++) {
            ListItem cItem = (ListItem) getItem(i);
            if (StringUtils.equals(cItem.getTeamId2(), item.getTeamId2())) {
                return;
            }
        }

        super.add(item);
    }

    @Override
    public int getPositionForSection(int section) {
        while (section >= 0) {
            for (int i = 0; i < getCount(); i++) {
                @SuppressWarnings("unchecked")
                ListItem<UserInfo> item = (ListItem) super.getItem(i);
                if (item.getType() == 5) continue;

                String s = item.getSection().toUpperCase();
                char firstChar = s.charAt(0);

                if (section < indexLetters.length() && StringMatcher.match(String.valueOf(firstChar), String.valueOf(indexLetters.charAt(section)))) {
                    return i;
                }
            }
            section--;
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        @SuppressWarnings("unchecked")
        ListItem<UserInfo> item = (ListItem) super.getItem(position);
        if (item.getType() == 5) return 0;

        char c = item.getSection().charAt(0);
        if (c >= 'A' && c <= 'Z')
            return c - 'A';
        return 26; // #
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[indexLetters.length()];
        for (int i = 0; i < indexLetters.length(); i++) {
            sections[i] = String.valueOf(indexLetters.charAt(i));
        }
        return sections;
    }

    public void setShowSectionHeaders(boolean showSectionHeaders) {
        this.showSectionHeaders = showSectionHeaders;
    }

    /**
     * Matches by reference identity, marks only the first matching row, and does not notify the
     * list, so the checkbox updates on the next bind.
     */
    public void selectEntityItem(BaseEntity item) {
        if (item == null) return;

        for (int i = 0; i < getCount(); i++) {
            ListItem listItem = (ListItem) getItem(i);
            if (listItem.getItem() == item) {
                listItem.setHeader(true);
                return;
            }
        }
    }

    public void setType(ContactListType type) {
        // The filter reads `type` on each run, so the new value applies from the next filtering
        // pass.
        this.type = type;
        super.refresh();
    }

    public void setAvatarHidden(boolean avatarHidden) {
        this.avatarHidden = avatarHidden;
    }

    public void sortAndResetLabels() {
        // Sorting happens first, so it uses the names cached so far; the cached name on every row
        // in both lists is then cleared.
        super.sort(sortComparator);
        if (items != null) {
            for (ListItem<?> item : items) {
                item.setCachedName(null);
            }
        }
        if (filteredItems != null) {
            for (ListItem<?> item : filteredItems) {
                item.setCachedName(null);
            }
        }
    }

    public void removeHiddenItems() {
        // Holding the lock keeps the filter from copying filteredItems mid-removal. Selected
        // items are removed from the unfiltered list and from the visible list.
        synchronized (lock) {
            if (filteredItems != null && !filteredItems.isEmpty()) {
                Iterator<ListItem<?>> sit = filteredItems.iterator();
                while (sit.hasNext()) {
                    ListItem<?> item = sit.next();
                    if (item.isSelected()) {
                        sit.remove();
                        if (items != null) {
                            items.remove(item);
                        }
                    }
                }
            }

            // This second pass also removes selected rows from the visible list that were not in
            // the snapshot. No change notification is sent from here.
            if (items != null && !items.isEmpty()) {
                Iterator<ListItem<?>> dit = items.iterator();
                while (dit.hasNext()) {
                    ListItem<?> item = dit.next();
                    if (item.isSelected()) {
                        dit.remove();
                    }
                }
            }
        }
    }

    public ContactListType getType() {
        return type;
    }
}
