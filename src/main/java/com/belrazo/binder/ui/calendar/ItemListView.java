/*
 * Shows a list of member items from an InvitedMembersAdapter inside a LinearLayout that the caller
 * supplies, building one row view per adapter position. A click toggles the row's checkbox in
 * checkable mode, within user-count limits, or opens a conversation or profile screen. A long
 * press offers a Remove popup that reports the item to the ItemListener and then updates the
 * adapter. Each change (setItems, addItemsWithLimit, select-all, remove) ends in refreshViews,
 * which clears the container and rebuilds every row, so nothing is drawn until setContainer has
 * given it a container.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.meet.MeetNotificationListener;
import com.belrazo.binder.meet.MeetState;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.contact.ContactDetailFragment;
import com.belrazo.binder.contact.ContactProfileFragment;
import com.belrazo.binder.team.details.TeamDetailsFragment;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.StringPair;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Registers itself as the click and long-click handler of every row it builds, and as the
 * adapter's SelectionListener.
 */
public class ItemListView implements View.OnClickListener,
                                     View.OnLongClickListener,
                                     InvitedMembersAdapter.SelectionListener {

    ////////////////////////////////////////////////////////
    // Data members

    public static interface ItemListener {
        /**
         * Called from removeItem before the adapter is updated, with the item the user chose
         * Remove for.
         */
        public void onItemRemoved(ListItem<?> vo);
        /**
         * Reached through the adapter's SelectionListener callback, which is forwarded here
         * unchanged.
         */
        public void onItemClick(View view);
    }

    protected Context context;
    protected ItemListener listener;

    /**
     * Created in init, so it exists from construction onward; it holds both the rows and their
     * selection state.
     */
    protected InvitedMembersAdapter adapter;
    /**
     * Null until setContainer is called; refreshViews, handleClick and onLongClick do nothing
     * while it is null.
     */
    protected LinearLayout container;

    /**
     * Mode 2 turns on the role display in init and makes isLimitReached count one entry fewer.
     */
    private int mode = 0;
    /**
     * Set by each setItems call; rows that addItemView builds afterwards get a long-click handler
     * only when it is true.
     */
    protected boolean longClickEnabled = true;
    /**
     * Fixed at construction; when true, clicks toggle checkboxes and long presses are ignored.
     */
    private boolean checkable = false;
    private boolean profileOnClick = true;

    ////////////////////////////////////////////////////////
    // UI constructors

    public ItemListView(Context context, int mode, ItemListener listener) {
        // This constructor always builds a non-checkable list.
        init(context, mode, false, listener);

    }

    /**
     * Changes only the adapter's selection mode and not the checkable field, so click and
     * long-click handling still follow the constructor's value.
     */
    public void setSelectable(boolean selectable) {
        if (adapter != null) {
            adapter.setSelectionMode(selectable);
        }
    }

    public void setProfileOnClick(boolean profileOnClick) {
        this.profileOnClick = profileOnClick;
    }

    public void setSubtitleVisible(boolean visible) {
        if (adapter != null) {
            adapter.setShowSubtitle(visible);
        }
    }

    public void setRoleVisible(boolean visible) {
        if (adapter != null) {
            adapter.setShowRole(visible);
        }
    }
    ///////////////////////////////////////////////////////
    // Adapter listener

    @Override
    public void onClick(View view) {
        handleClick(view);
    }


    @Override
    public boolean onLongClick(View view) {
        // Checkable lists never offer removal, and without a container there are no rows to act
        // on.
        if (checkable || container == null) {
            return false;
        }

        // The adapter stores a RowTag on each row; rows without one are ignored.
        InvitedMembersAdapter.RowTag tag = (InvitedMembersAdapter.RowTag) view.getTag();
        if (tag == null) {
            return false;
        }

        ListItem<?> item = tag.item;
        // The synthetic select-all row cannot be removed.
        if (item == InvitedMembersAdapter.SELECT_ALL_ITEM || item == null) {
            return false;
        }

        Object data = item.getItem();
        if (data instanceof UserInfo) {
            UserInfo contact = (UserInfo) data;
            // A row for the current user, matched either by isMyself or by its id equalling the
            // session user's id, is blocked from removal unless it is an internal BoardUser or a
            // Team.
            if (contact.isMyself()
                    || TextUtils.equals(contact.getUserId(), AppSession.getInstance().getCurrentUser().getUserId())) {
                if ((data instanceof BoardUser && ((BoardUser) data).isInternal())
                        || data instanceof Team) {
                    // internal board users and teams can still be removed
                } else {
                    return false;
                }
            }
        }

        // Board users with editor access are also never removable.
        if (data instanceof BoardUser && (((BoardUser) data).isEditorAccess())) {
            return false;
        }

        showRemovePopup(view, item);

        // Once the popup is shown, the long press is reported as consumed.
        return true;
    }

    @Override
    public void onItemClick(View view) {
        if (listener != null) {
            listener.onItemClick(view);
        }
    }

    /**
     * Replaces the contents: clears the adapter, treats null as an empty list, appends the
     * select-all row only when long click is enabled, sorts, then rebuilds the rows.
     */
    public void setItems(List<ListItem<?>> items, boolean longClickEnable) {
        longClickEnabled = longClickEnable;
        if (adapter != null) {
            adapter.clear();

            KeyboardUtils.hideKeyboard(container);

            if (items == null) {
                items = new ArrayList<>();
            }

            adapter.setItems(items);
            if (longClickEnable) {
                // add "ALL" item
                adapter.add(InvitedMembersAdapter.SELECT_ALL_ITEM);
            }
            adapter.sortMembers();
            refreshViews();
        }

    }

    @Override
    public void onSelectAllChanged(boolean isSelected) {
        if (adapter == null) {
            return;
        }

        int count = adapter.getCount();
        // The count includes the select-all row, so with 5 members plus that row the limit is
        // checked for 5. Only selecting is limited; deselecting always goes through.
        if (isSelected && checkLimit(count - 1)) {
            return;
        }

        for (int i = 0; i < count; i++) {
            @SuppressWarnings("unchecked")
            ListItem<Object> item = (ListItem<Object>) adapter.getItem(i);
            if ((ListItem<?>) item == InvitedMembersAdapter.SELECT_ALL_ITEM) {
                continue;
            }
            // Each real row's header flag is set to the new state, the same flag handleClick sets
            // from a row's checkbox.
            item.setHeader(isSelected);
        }

        refreshViews();
    }


    ///////////////////////////////////////////////////////
    // UI methods

    public ItemListView(Context context, int mode, boolean checkable, ItemListener listener) {
        init(context, mode, checkable, listener);
    }

    private void init(Context context, int mode, boolean checkable, ItemListener listener) {
        this.context = context;
        this.listener = listener;

        adapter = new InvitedMembersAdapter(context);

        this.mode = mode;
        this.checkable = checkable;
        adapter.setSelectionMode(checkable);
        if (this.mode == 2) {
            adapter.setShowRole(true);
        }

        // Lets the adapter report select-all and item-click events back to this object.
        adapter.setListener(this);

    }


    /**
     * Rebuilds everything from scratch; with 4 rows the selected index becomes 3, and with 0 rows
     * it becomes -1 and no views are added.
     */
    private void refreshViews() {
        if (adapter == null || container == null) {
            return;
        }

        container.removeAllViews();

        int count = adapter.getCount();
        adapter.setSelectedIndex(count - 1);

        for (int i = 0; i < count; i++) {
            addItemView(i);
        }
    }

    /**
     * Always checks against the active-users limit.
     */
    private boolean checkLimit(int selectedItemCount) {
        return isLimitReached(selectedItemCount, true);
    }

    protected void handleClick(View view) {
        if (container == null) {
            return;
        }
        InvitedMembersAdapter.RowTag tag = (InvitedMembersAdapter.RowTag) view.getTag();
        if (tag == null) {
            return;
        }

        ListItem<?> item = tag.item;
        if (item == InvitedMembersAdapter.SELECT_ALL_ITEM || adapter == null) {
            return;
        }

        if (checkable) {
            // Only a row about to become checked is limited, and it is counted as one extra
            // selection: with 3 selected, the check is for 4 (3 in mode 2). Unchecking is never
            // blocked.
            if (!tag.checkBox.isChecked() && checkLimit(adapter.getSelectedItems().size() + 1)) {
                return;
            }

            tag.checkBox.setChecked(!tag.checkBox.isChecked());
            // The item's header flag mirrors the checkbox, and the rebuild redraws every row from
            // that flag.
            tag.item.setHeader(tag.checkBox.isChecked());
            refreshViews();
        } else {
            // In non-checkable mode a click opens a conversation or profile unless
            // setProfileOnClick(false) was called.
            if (profileOnClick && item != null) {
                openProfile(view, item);
            }
        }
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
        // Setting the container builds its rows right away.
        refreshViews();
    }

    private void addItemView(int index) {
        if (adapter == null) {
            return;
        }

        final int count = adapter.getCount();
        // Out-of-range indexes are skipped; passing null as the reuse view makes the adapter build
        // a new view for each row.
        if (index < 0 || index >= count) {
            return;
        }
        View view = adapter.getView(index, null, container);
        view.setOnClickListener(this);
        // enable onLongClick
        if (longClickEnabled) {
            view.setOnLongClickListener(this);
        }
        // Rows are added in index order by appending at the current end.
        container.addView(view, container.getChildCount());
    }

    public boolean addItems(List<ListItem<?>> items) {
        // Uses the active-users limit.
        return addItemsWithLimit(items, true);
    }

    public boolean addItemsWithLimit(List<ListItem<?>> items, boolean active) {
        if (items == null || items.isEmpty() || adapter == null) {
            return false;
        }

        int selectedSize = adapter.getSelectedItems().size();
        // The limit counts every incoming item, even ones already present: 4 selected plus 3
        // incoming is checked as 7. On failure nothing is added and false is returned.
        if (isLimitReached(selectedSize + items.size(), active)) {
            return false;
        }

        List<ListItem<?>> list = new ArrayList<ListItem<?>>();

        for (ListItem<?> item : items) {
            // Drops items the adapter already holds, so only new ones are handed to setItems; the
            // call still returns true when every item was a duplicate.
            if (adapter != null && !adapter.containsItem(item)) {
                list.add(item);
            }
        }
        adapter.setItems(list);
        adapter.sortMembers();
        refreshViews();

        return true;
    }

    private void showRemovePopup(View anchor, final ListItem<?> item) {
        PopupMenu popup = new PopupMenu(context, anchor);
        Menu menu = popup.getMenu();

        // The string resource id serves as both the menu item id and its title, so the click
        // handler matches on that id.
        menu.add(Menu.NONE, R.string.Remove, Menu.NONE,
                R.string.Remove);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (R.string.Remove == menuItem.getItemId()) {
                    removeItem(item);
                }
                // Removal happens inside the handler; the false return tells the popup the click
                // was not consumed.
                return false;
            }
        });

        popup.show();
    }

    private boolean isLimitReached(int size, boolean active) {
        if (mode == 2) {
            // In mode 2 one entry is left out of the count: a size of 10 is checked as 9.
            size--;
        }

        // Selects the active-users or the session-users limit check; either check returning true
        // blocks the action.
        if (active) {
            if (UsageLimits.checkActiveUsersLimit(true, size)) {
                return true;
            }
        } else {
            if (UsageLimits.checkSessionUsersLimit(true, size)) {
                return true;
            }
        }
        return false;
    }

    private void openProfile(View view, ListItem<?> item) {
        if (item == null) {
            return;
        }

        Object data = item.getItem();
        if (data instanceof UserInfo) {
            UserInfo contact = (UserInfo) data;
            // Any UserInfo first tries the conversation route; when that succeeds, no profile
            // screen is opened.
            if (openConversation(contact)) {
                return;
            }
        }

        // Profile screens are opened only when this boolean resource is enabled.
        if (!BooleanResourceCache.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            return;
        }
        Bundle profileArgs = new Bundle();

        // Teams and internal board users are tested before the general UserInfo branch, so they
        // open team details; an internal board user is shown through its group, and a null group
        // opens nothing.
        if (data instanceof Team ||
                data instanceof BoardUser && ((BoardUser) data).isInternal()) {
            BaseEntity vo;
            if (!(data instanceof BoardUser)) {
                vo = (Team) data;
            } else {
                vo = ((BoardUser) data).getGroup();
            }

            if (vo == null) {
                return;
            }
            // Every profile screen receives a StringPair of (object id, id) wrapped under the "vo"
            // key.
            StringPair contact2Pair = new StringPair();
            contact2Pair.setPrimary(vo.getObjectId());
            contact2Pair.setSecondary(vo.getId());

            Class<?> clazz = TeamDetailsFragment.class;

            Parcelable parcelable = Parcels.wrap(contact2Pair);
            profileArgs.putParcelable("vo", parcelable);
            // Team details are opened read-only.
            profileArgs.putBoolean("read_only", true);

            NavigationUtils.startFragment(context, ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    clazz.getName(), profileArgs, "team_profile_fragment", false);

        } else if (data instanceof UserInfo) {
            StringPair contact2Pair = new StringPair();
            UserInfo userInfo = (UserInfo) data;

            contact2Pair.setPrimary(userInfo.getObjectId());
            contact2Pair.setSecondary(userInfo.getId());
            profileArgs.putParcelable("vo", Parcels.wrap(contact2Pair));

            Class<?> clazz = ContactDetailFragment.class;
            NavigationUtils.startFragment(context, ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), clazz.getName(), profileArgs);

        } else if (data instanceof ContactUserInfo) {
            // for contact list
            BaseEntity vo2 = item.getUser();
            if (vo2 != null) {
                StringPair contact2Pair = new StringPair();

                contact2Pair.setPrimary(vo2.getObjectId());
                contact2Pair.setSecondary(vo2.getId());
                Parcelable parcelable = Parcels.wrap(contact2Pair);

                profileArgs.putParcelable("vo", parcelable);
                // Opens the contact profile without its remove-from-contacts option.
                profileArgs.putBoolean("show_remove_from_contacts", false);

                Class<?> clazz = ContactProfileFragment.class;
                NavigationUtils.startFragment(context, ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), clazz.getName(), profileArgs);
            }
        }
    }

    /**
     * Returns true only when user is non-null and MeetState has a notification listener; the
     * user's unique id is passed to it with a null second argument.
     */
    public boolean openConversation(UserInfo user) {
        if (user != null) {
            MeetNotificationListener listener = MeetState.getNotificationListener();
            if (listener != null) {
                listener.onNotify(user.getUniqueId(), null);
                return true;
            }
        }
        return false;
    }


    private void removeItem(ListItem<?> item) {
        if (listener != null) {
            // The listener is told about the item before the adapter changes and the rows are
            // rebuilt.
            listener.onItemRemoved(item);
        }
        adapter.selectItem(item);
        adapter.sortMembers();

        refreshViews();
    }

    public List<ListItem<?>> getItems() {
        // Returns only the adapter's selected items, not every row, or null when there is no
        // adapter.
        return adapter != null ? adapter.getSelectedItems() : null;
    }

}
