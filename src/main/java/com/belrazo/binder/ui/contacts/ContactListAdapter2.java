/*
 * Adapts a list of ListItem contacts into rows with a section header, a name, an email subtitle,
 * an initials avatar, an optional checkbox and an invite label, and supports fast-scroll indexing
 * by letter. getSectionForPosition maps a row to an index into the 27-character section string
 * (A–Z, then #), and getPositionForSection maps that index back to the first row of the section.
 * bindView compares the two to decide whether a row shows its header, so items should be sorted
 * with sortByName for each header to appear once. Search runs through ContactFilter, which keeps a
 * snapshot of the full list and keeps the items that matchesFilter accepts by name or email. Taps
 * on the invite label carry the row's ListItem as the view tag and are forwarded to the
 * OnContactClickListener.
 */
package com.belrazo.binder.ui.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseContactAdapter;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;
import com.belrazo.binder.ui.vo.NamedCheckItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.indexFastScrollView.util.StringMatcher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactListAdapter2 extends BaseContactAdapter<ListItem> implements SectionIndexer,
        View.OnClickListener {
    // Private Data Members
    private String sectionLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private OnContactClickListener clickListener;
    private boolean showCheckbox;

    public ContactListAdapter2(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    /**
     * Scans from sectionIndex downward and, for each candidate letter, returns the first row whose
     * upper-cased section character matches it. A missing letter falls back to an earlier one:
     * with no 'C' rows but some 'B' rows, index 2 returns the first 'B' row. For the '#' candidate
     * at index 26, a row whose section character matches a digit 0–9 through StringMatcher also
     * counts. Returns 0 when nothing matches, and costs up to sections × rows checks per call.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Iterate from the sectionIndex to zero
        for (int i = sectionIndex; i >= 0; i--) {
            // Iterate through all list items to get the first occurence with matching section
            // caption
            for (int j = 0; j < getCount(); j++) {
                // Each item's section must be non-empty, since charAt(0) is taken.
                char sectionChar = super.getItem(j).getSection().toUpperCase().charAt(0);
                if (StringMatcher.match(String.valueOf(sectionChar), String.valueOf(
                        sectionLetters.charAt(i)))) {
                    return j;
                } else if (i == sectionLetters.length() - 1) {
                    for (int number = 0; number <= 9; number++) {
                        if (StringMatcher.match(String.valueOf(sectionChar), String.valueOf(
                                number))) {
                            return j;
                        }
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is not upper-cased here, so only 'A'–'Z' map to 0–25: 'C' gives 2, while
        // '@', a digit or a lower-case letter gives 26.
        char sectionChar = super.getItem(position).getSection().charAt(0);
        if (sectionChar >= 'A' && sectionChar <= 'Z') {
            return sectionChar - 'A';
        }
        return 26;
    }

    @Override
    public Object[] getSections() {
        // Returns one-character strings in the same order as sectionLetters, so the returned index
        // lines up with getSectionForPosition.
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        }
        return sections;
    }

    @Override
    public void onClick(View v) {
        // newView makes this adapter the invite label's click listener, and bindContact tags that
        // label with the row's ListItem. Views whose tag is not a ListItem are ignored.
        Object object = v.getTag();
        if (object instanceof ListItem) {
            if (clickListener != null) {
                clickListener.onContactClick((ListItem) object);
            }
        }
    }

    /**
     * Orders by section, with "@" first and "#" last, then by name ignoring case. The special
     * cases are checked before the generic comparison: lhs "B" and rhs "#" gives -1, and lhs "#"
     * and rhs "A" gives 1.
     */
    private Comparator<ListItem> nameComparator = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem lhs, ListItem rhs) {
            // Equal sections are settled here first, so two "#" items, or two "@" items, compare
            // by name rather than by the special cases below.
            if (lhs.getSection().equals(rhs.getSection())) {
                return lhs.getCachedName().compareToIgnoreCase(rhs.getCachedName());
            }
            if (lhs.getSection().equals("@")) {
                return -1;
            } else if (rhs.getSection().equals("#")) {
                return -1;
            } else if (lhs.getSection().equals("#")) {
                return 1;
            } else if (rhs.getSection().equals("@")) {
                return 1;
            }

            // String.compareTo is case-sensitive and ordinal, so an upper-case section sorts
            // before any lower-case one.
            int ret = lhs.getSection().compareTo(rhs.getSection());
            if (ret != 0) {
                return ret;
            }
            return lhs.getCachedName().compareToIgnoreCase(rhs.getCachedName());
        }
    };

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    /**
     * Null items never match, and an empty constraint matches everything. Otherwise this is a
     * case-insensitive substring test, first on the cached name and then on getEmail3: "ann"
     * matches the name "Joanna" or any email containing "ann". An item with an empty name is
     * rejected before its email is checked. The text comes from the adapter's constraint field,
     * not from the argument passed to ContactFilter.
     */
    @Override
    protected boolean matchesFilter(ListItem object) {
        if (object == null)
            return false;
        if (TextUtils.isEmpty(constraint)) {
            return true;
        }
        String name = object.getCachedName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Locale.ENGLISH keeps lower-casing the same on every device locale; under Turkish rules,
        // for example, 'I' lowers to a dotless i.
        String match = constraint.toString().toLowerCase(Locale.ENGLISH);
        if (name.toLowerCase(Locale.ENGLISH).indexOf(match) != -1) {
            return true;
        }

        String email = object.getEmail3();
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        if (email.toLowerCase(Locale.ENGLISH).indexOf(match) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Call this before display: bindView shows a header only on the first row of each section, so
     * unsorted items would repeat headers.
     */
    public void sortByName() {
        super.sort(nameComparator);
    }

    public void setClickListener(OnContactClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Filter implementation for contact search.
     */
    private class ContactFilter extends Filter {

        /**
         * The first run snapshots items into filteredItems under the lock, so later searches filter the
         * full list rather than the previous result. Each pass copies under the lock and matches
         * outside it.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (filteredItems == null) {
                synchronized (lock) {
                    filteredItems = new ArrayList<ListItem>(items);
                }
            }
            if (TextUtils.isEmpty(constraint)) {
                ArrayList<ListItem> list;
                synchronized (lock) {
                    list = new ArrayList<ListItem>(filteredItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                constraint.toString().toLowerCase();
                ArrayList<ListItem> list;
                synchronized (lock) {
                    list = new ArrayList<ListItem>(filteredItems);
                }
                // performFiltering runs on the Filter's worker thread, so matching works on the
                // copy and never holds the lock.
                int count = list.size();
                final ArrayList<ListItem> filteredList = new ArrayList<ListItem>();
                for (int i = 0; i < count; i++) {
                    final ListItem value = list.get(i);
                    if (matchesFilter(value)) {
                        filteredList.add(value);
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread and replaces only items, leaving filteredItems
            // holding the full snapshot for the next search. An empty result invalidates the data
            // set instead of reporting a change.
            items = (List<ListItem>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ListItem listItem = super.getItem(position);
        ContactViewHolder holder = (ContactViewHolder) view.getTag();

        bindContact(view, listItem);

        // A header is shown only on the first row of its section. With rows A, A, B: position 1
        // maps to section 0, whose first row is 0, so the header is hidden; position 2 maps to
        // section 1, whose first row is 2, so it is shown.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(listItem.getSection());
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }

    }

    private void bindContact(View view, ListItem p) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        String name = p.getCachedName();
        holder.titleView.setText(name);

        if (TextUtils.isEmpty(p.getEmail3())) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(p.getEmail3());
        }
        // No picture URL is passed, so the avatar always shows initials built from the name.
        String initials = DisplayNames.getInitials(name, null);
        holder.avatarView.setAvatar(null, initials);
        holder.avatarView.setExternalIndicator(false);

        holder.checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        // The checked state is taken from the item's isHeader flag.
        holder.checkBox.setChecked(p.isHeader());
        Object listItem = p.getItem();

        // The "Invited" state comes from MemberInfo.isFlag or NamedCheckItem.isChecked. Any other
        // payload stays false and shows "+ INVITE".
        boolean isFlag = false;
        if (listItem instanceof MemberInfo) {
            isFlag = ((MemberInfo) listItem).isFlag();
        } else if (listItem instanceof NamedCheckItem) {
            isFlag = ((NamedCheckItem) listItem).isChecked();
        }

        // The invite label and the checkbox are never shown together; showCheckbox picks one.
        holder.inviteView.setVisibility(showCheckbox ? View.GONE : View.VISIBLE);
        holder.inviteView.setEnabled(!isFlag);
        if (isFlag) {
            holder.inviteView.setText(R.string.Invited);
        } else {
            holder.inviteView.setText(
                    "+ " + BinderSdkManager.getLocalizedString(R.string.INVITE));
        }
        // onClick reads this tag back to find the tapped contact.
        holder.inviteView.setTag(p);
    }


    @Override
    protected View newView(Context context, int position, ViewGroup parent, int cursor) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.non_belrazo_contact_list_item, null);
        ContactViewHolder holder = new ContactViewHolder();
        holder.catalogView = (TextView) view.findViewById(R.id.catalog);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.inviteView = (BrandingTextView) view.findViewById(R.id.invite_text);
        // The listener is set once per inflated view; recycled rows only get a new tag in
        // bindContact.
        holder.inviteView.setOnClickListener(this);
        view.setTag(holder);

        ViewInjector.inject(this, view);
        return view;
    }

    /**
     * Skips null and any item already present as the same reference; an equal but distinct object
     * is still added. The check is a linear scan over getCount().
     */
    @Override
    public void add(ListItem object) {
        if (object == null) {
            return;
        }

        for (int i = 0; i < getCount(); i++) {
            ListItem listItem = getItem(i);
            if (listItem == object) {
                return;
            }
        }

        super.add(object);
    }

    public void setLoading(boolean loading) {
    }

    /**
     * Created in newView and stored as the row view's tag, so bindView and bindContact avoid
     * repeated findViewById calls.
     */
    private static class ContactViewHolder {
        TextView catalogView;
        TextView titleView;
        TextView subtitleView;
        MXAvatarImageView avatarView;
        CheckBox checkBox;
        public BrandingTextView inviteView;
    }

    public interface OnContactClickListener {
        void onContactClick(ListItem item);
    }
}
