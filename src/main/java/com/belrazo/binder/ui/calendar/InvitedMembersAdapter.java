/*
 * Feeds a list of invited meeting members, in which a shared SELECT_ALL_ITEM sentinel stands for
 * an invite action-bar row and every other entry wraps a user, board user, team or similar entity.
 * newView inflates a layout by row kind and caches its child views in a RowTag, which bindView
 * then fills with avatar, name, role, subtitle, divider and checkbox state. In selection mode the
 * ListItem header flag doubles as the checked state: setItems sets it on every item, the checkbox
 * shows it, and getSelectedItems collects it. Taps on the select-all text or on the invite title,
 * icon or container go to the SelectionListener, while selectItem and containsItem match entries
 * by identity, email, team ID or entity ID.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ListAdapter2;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InvitedMembersAdapter extends ListAdapter2<ListItem<?>> implements View.OnClickListener{

    /**
     * Sentinel compared by reference, never by content, and wrapping null; it gets the action-bar
     * layout, sorts first, and is skipped by getSelectedItems, selectItem and containsItem.
     */
    public static final ListItem<String> SELECT_ALL_ITEM = new ListItem<String>(null);
    /**
     * Switches member rows between checkbox and arrow, picks the select-all layout in newView, and
     * changes what getSelectedItems returns.
     */
    private boolean selectable = false;
    private boolean showRole = false;
    private SelectionListener listener;
    private boolean showSubtitle = true;
    private boolean showArrow = true;
    /**
     * Recomputed whenever the select-all row is bound, so onClick negates the state shown by the
     * last bind rather than a live count.
     */
    private boolean allSelected = true;
    /**
     * Position whose member row hides its divider; it starts at 0, which matters only when
     * position 0 is a member row.
     */
    private int selectedIndex;
    public interface SelectionListener {

        /**
         * Receives the value the select-all control asks for: true to select everything, false to
         * clear.
         */
        void onSelectAllChanged(boolean allSelected);

        void onItemClick(View view);
    }

    /**
     * Orders the sentinel first, then editors before non-editors when both sides are BoardUsers,
     * then the current user before everyone else; all other pairs compare equal, and
     * Collections.sort is stable, so they keep their relative order. Example: with editor
     * BoardUser A, viewer BoardUser B and a plain UserInfo C for the current user, the result is
     * [C, A, B], because editor rank is compared only between two BoardUsers.
     */
    private Comparator<ListItem<?>> memberComparator = new Comparator<ListItem<?>>() {
        @Override
        public int compare(ListItem<?> a, ListItem<?> b) {
            // SELECT_ALL_ITEM is always the first
            if (a == SELECT_ALL_ITEM) {
                return -1;
            }
            if (b == SELECT_ALL_ITEM) {
                return 1;
            }
            Object aItem = a.getItem();
            Object bItem = b.getItem();
            if (aItem instanceof BoardUser && bItem instanceof BoardUser) {
                BoardUser aUser = (BoardUser) aItem;
                BoardUser bUser = (BoardUser) bItem;
                if (aUser.isEditorAccess() && !bUser.isEditorAccess()) {
                    return -1;
                } else if (!aUser.isEditorAccess() && bUser.isEditorAccess()) {
                    return 1;
                }
            }
            // Current login user is the first item
            if (isCurrentUser(a) && !isCurrentUser(b)) {
                return -1;
            } else if (!isCurrentUser(a) && isCurrentUser(b)) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    public InvitedMembersAdapter(Context context) {
        super(context);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    private void notifySelectAll(boolean select) {
        if(listener != null) {
            listener.onSelectAllChanged(select);
        }
    }

    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    /**
     * newView reads this when it builds the select-all row, and bindView and getSelectedItems read
     * it on every call.
     */
    protected void setSelectionMode(boolean select) {
        this.selectable = select;
    }

    /* (non-Javadoc)
     * @see com.belrazo.binder.ui.common.ListAdapter2#selectItem(java.lang.Object)
     */
    @Override
    public void selectItem(ListItem<?> item) {
        // A null item is ignored; otherwise the loop hands the first matching row to the base
        // selectItem and stops.
        if(item == null) {
            return;
        }
        int itemCount = super.getCount();
        String selectedEmail = item.getEmail3();
        String selectedTeamID = item.getTeamId2();
        for (int i = 0; i < itemCount; i++) {
            ListItem<?> listItem = (ListItem<?>) getItem(i);
            if (listItem == null || listItem == SELECT_ALL_ITEM) {
                continue;
            }

            // The same object matches first, whatever its email or team ID.
            if (item == listItem) {
                super.selectItem(listItem);
                break;
            }

            String itemEmail = listItem.getEmail3();
            String itemTeamID = listItem.getTeamId2();

            // Emails are compared when both sides have one, and team IDs only when either email is
            // empty, so two rows with different emails never match on team ID.
            if (!TextUtils.isEmpty(selectedEmail) && !TextUtils.isEmpty(itemEmail)) {
                if (TextUtils.equals(selectedEmail, itemEmail)) {
                    super.selectItem(listItem);
                    break;
                }
            } else if (!TextUtils.isEmpty(selectedTeamID) && !TextUtils.isEmpty(itemTeamID)) {
                if (TextUtils.equals(selectedTeamID, itemTeamID)) {
                    super.selectItem(listItem);
                    break;
                }
            }
        }
    }

    /**
     * The select-all text sends the opposite of allSelected from the last bind; the title, icon
     * and container pass the tapped view to onItemClick. Other view IDs are ignored, and nothing
     * happens without a listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_select) {
            notifySelectAll(!allSelected);
        } else if (id == R.id.tv_title || id == R.id.invite_member_icon || id == R.id.layout_content) {
            if(listener != null) {
                listener.onItemClick(v);
            }
        }
    }

    /**
     * Picks the layout from the item at position; only the selectable action-bar layout has
     * tv_select, so selectAllText stays null otherwise, and bindView tells the two layouts apart
     * by that.
     */
    @Override
    protected View newView(Context context, final int position, ViewGroup parent, int viewType) {
        View convertView;
        RowTag rowTag = new RowTag();
        ListItem<?> item = (ListItem<?>) getItem(position);
        if (item == SELECT_ALL_ITEM) {
            if (selectable) {
                convertView = View.inflate(context, R.layout.row_invited_members_action_bar_2, null);
                rowTag.selectAllText = (TextView) convertView.findViewById(R.id.tv_select);
            } else {
                convertView = View.inflate(context, R.layout.row_invited_members_action_bar, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.tv_title);
            title.setText(R.string.Invite);
            title.setOnClickListener(this);
            // May be null, which bindView checks; the title and icon listeners are set here once,
            // while the container listener is set on each bind.
            rowTag.container = (ViewGroup)convertView.findViewById(R.id.layout_content);
            convertView.findViewById(R.id.invite_member_icon).setOnClickListener(this);
        } else {
            convertView = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            rowTag.avatar = (MXAvatarImageView) convertView.findViewById(R.id.iv_member_avatar);
            rowTag.nameText = (TextView) convertView.findViewById(R.id.tv_member_name);
            rowTag.nameText.setVisibility(View.VISIBLE);
            rowTag.roleText = (TextView) convertView.findViewById(R.id.tv_member_role);
            rowTag.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            rowTag.countText = (TextView) convertView.findViewById(R.id.tv_team_members_count);
            rowTag.divider = convertView.findViewById(R.id.view_divide_line);
            rowTag.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            rowTag.externalIndicator = (ImageView) convertView.findViewById(R.id.external_indicator);
        }
        // bindView reads this RowTag back instead of repeating findViewById.
        convertView.setTag(rowTag);
        return convertView;
    }

    /**
     * Records the bound item in the tag, then handles the sentinel row and returns before touching
     * member-row views, which that layout lacks.
     */
    @Override
    protected void bindView(View convertView, Context context, int position) {
        ListItem<?> listItem = (ListItem<?>) getItem(position);
        final RowTag rowTag = (RowTag) convertView.getTag();
        rowTag.item = listItem;
        if (listItem == SELECT_ALL_ITEM) {
            if(rowTag.selectAllText != null) {
                // With only the sentinel in the list there is nothing to select, so the text hides
                // and the whole container becomes the tap target; once members are present the
                // container listener is removed and taps go to the select text and title.
                if (getCount() <= 1) {
                    rowTag.selectAllText.setVisibility(View.GONE);

                    if(rowTag.container != null) {
                        rowTag.container.setOnClickListener(this);
                    }
                } else {
                    rowTag.selectAllText.setVisibility(View.VISIBLE);

                    if(rowTag.container != null) {
                        rowTag.container.setOnClickListener(null);
                    }
                }

                // Compares selected members against all rows minus the sentinel. Example: sentinel
                // plus 3 members, all checked, gives 3 == 4 - 1, so the text reads Deselect All
                // and allSelected becomes true; unchecking one gives 2 and Select All.
                if (getSelectedItems().size() == getCount() - 1) {
                    allSelected = true;
                    rowTag.selectAllText.setText(BinderSdkManager.getLocalizedString(R.string.AGIPC_DeselectAll));

                } else {
                    allSelected = false;
                    rowTag.selectAllText.setText(BinderSdkManager.getLocalizedString(R.string.Select_All));
                }
                rowTag.selectAllText.setOnClickListener(this);
            } else {
                if(rowTag.container != null) {
                    rowTag.container.setOnClickListener(this);
                }
            }

            return;
        }

        rowTag.roleText.setVisibility(showRole?View.VISIBLE:View.GONE);

        Object obj = listItem.getItem();
        boolean isTeam = false;
        String name = "";
        int membersCount = 0;
        // Only UserInfo entities supply a picture URL here; every other type passes null.
        String avatarUrl = obj instanceof UserInfo ? ((UserInfo)obj).getPicture2x() : null;
        rowTag.avatar.setBorderWidth(2);
        // The first matching instanceof branch wins, so an object that is more than one of these
        // types takes the earliest branch; anything unmatched gets an empty avatar.
        if (obj instanceof ContactUserInfo) {
            ContactUserInfo info = (ContactUserInfo)obj;
            rowTag.avatar.setAvatar(avatarUrl, ListItem.displayName(info));
            rowTag.avatar.setExternalIndicator(info.isExternal() && MeetPermissions.isSessionActive());

        } else if (obj instanceof BoardUser) {
            BoardUser boardUser = (BoardUser)obj;
            // An internal board user is shown as a team: team name, team avatar, and the group's
            // member count, or 0 when there is no group.
            if (boardUser.isInternal()) {
                isTeam = true;
                name = boardUser.getTeamName();
                membersCount = boardUser.getGroup() == null ? 0 : boardUser.getGroup().getMembersCount();
                rowTag.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
            } else {
                rowTag.avatar.setAvatar(avatarUrl, ListItem.displayName(boardUser));
                rowTag.avatar.setExternalIndicator(boardUser.isExternal() && MeetPermissions.isSessionActive());
            }
            // Editor access reads Host whatever the status; otherwise status 10 reads Pending and
            // every other status reads Accepted.
            if(boardUser.isEditorAccess()) {
                rowTag.roleText.setText(String.format("%s", BinderSdkManager.getLocalizedString(R.string.Host)));
            } else if (boardUser.getStatus() == 10) {
                rowTag.roleText.setText(String.format("%s", BinderSdkManager.getLocalizedString(R.string.Pending)));
            } else {
                rowTag.roleText.setText(String.format("%s", BinderSdkManager.getLocalizedString(R.string.Accepted)));
            }
        } else if (obj instanceof UserInfo) {
            UserInfo userInfo = (UserInfo)obj;
            rowTag.avatar.setAvatar(avatarUrl, ListItem.displayName(userInfo));
            rowTag.avatar.setExternalIndicator(userInfo.isExternal() && MeetPermissions.isSessionActive());
        } else if (obj instanceof Team) {
            isTeam = true;
            Team team = (Team)obj;
            name = team.getName();
            membersCount = team.getMembersCount();
            rowTag.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else if (obj instanceof OrderedItem) {
            OrderedItem item = (OrderedItem)obj;
            rowTag.avatar.setAvatar(avatarUrl, ListItem.displayName(item));
            rowTag.avatar.setExternalIndicator(item.isExternal() && MeetPermissions.isSessionActive());
        } else {
            rowTag.avatar.setAvatar(null, null);
            rowTag.avatar.setExternalIndicator(false);
        }
        // Both external indicators are cleared here for every kind of row; only the separate
        // externalIndicator view can be turned back on below, and only for members other than the
        // current user.
        rowTag.avatar.setExternalIndicator(false);
        if (rowTag.externalIndicator != null) {
            rowTag.externalIndicator.setVisibility(View.GONE);
        }

        // Team rows keep the count line visible according to showSubtitle but leave it blank when
        // the count is 0.
        if (isTeam) {
            rowTag.nameText.setText(name);
            rowTag.countText.setVisibility(showSubtitle ? View.VISIBLE:View.GONE);
            if (membersCount != 0) {
                // The count picks the plural form and is also the format argument, so 1 gives the
                // singular form and 5 the plural.
                rowTag.countText.setText(BinderSdkManager.getAppContext().getResources().getQuantityString(R.plurals.members,membersCount,membersCount));
            } else {
                rowTag.countText.setText("");
            }
        } else {
            // The current user's cached name gets a localized Me suffix in parentheses.
            if(isCurrentUser(listItem)) {
                rowTag.nameText.setText(listItem.getCachedName() + String.format(" (%s)", BinderSdkManager.getLocalizedString(R.string.Me)));
            } else {
                rowTag.nameText.setText(listItem.getCachedName());

                if (rowTag.externalIndicator != null) {
                    rowTag.externalIndicator.setVisibility(isExternalMember(listItem) ? View.VISIBLE : View.GONE);
                }
            }

            // For users the subtitle is the org and job title joined by a bar, else whichever one
            // is set, else the email; an OrgUser supplies its own org name. Example: with neither
            // set and an empty email, the line is hidden.
            if (obj instanceof UserInfo) {
                UserInfo info = (UserInfo)obj;
                String org = obj instanceof OrgUser ? ((OrgUser)obj).getOrgName() : info.getOrgName();
                String title = info.getJobTitle();
                String text;
                if(!TextUtils.isEmpty(org) && !TextUtils.isEmpty(title)) {
                    text = String.format("%s | %s", org, title);
                } else if(!TextUtils.isEmpty(org)){
                    text = org;
                } else if (!TextUtils.isEmpty(title)){
                    text = title;
                } else {
                    text = info.getEmail();
                }

                if(!TextUtils.isEmpty(text)) {
                    rowTag.countText.setText(text);
                    rowTag.countText.setVisibility(showSubtitle? View.VISIBLE:View.GONE);
                } else {
                    rowTag.countText.setVisibility(View.GONE);
                }
            }
        }

        // Only the row at selectedIndex drops its divider; every other member row shows it.
        if (position == selectedIndex) {
            rowTag.divider.setVisibility(View.GONE);
        } else {
            rowTag.divider.setVisibility(View.VISIBLE);
        }
        if (selectable) {
            rowTag.checkBox.setVisibility(View.VISIBLE);
            rowTag.arrow.setVisibility(View.GONE);
            // The header flag is the checked state, and setItems sets it to true for every item.
            rowTag.checkBox.setChecked(listItem.isHeader());
        } else {
            rowTag.checkBox.setVisibility(View.GONE);
            rowTag.arrow.setVisibility(showArrow?View.VISIBLE:View.GONE);
        }
    }

    /**
     * True only with the external-indicator flag enabled, the session in an organization, and an
     * item whose org ID differs from the session's, so a member with no org ID counts as external
     * when the session org ID is non-null.
     */
    private boolean isExternalMember(ListItem<?> item) {
        return BooleanResourceCache.getInstance().isEnabled(R.bool.enable_external_indicator) && AppSession.getInstance().hasOrganization() && item != null && !TextUtils.equals(item.getOrgId2(), AppSession.getInstance().getOrgId());
    }

    /**
     * Only UserInfo entities can be the current user, matched either by their own isMyself flag or
     * by user ID against the session's current user.
     */
    private boolean isCurrentUser(ListItem<?> item) {
        Object obj = item.getItem();
        if (obj instanceof UserInfo) {
            UserInfo userInfo = (UserInfo)obj;
            if (userInfo.isMyself() || TextUtils.equals(userInfo.getUserId(), AppSession.getInstance().getCurrentUser().getUserId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Marks every given item as header, which in selection mode means checked, before passing the
     * list to the base adapter; the items themselves are changed, including the shared sentinel if
     * it is in the list.
     */
    public void setItems(List<ListItem<?>> items) {
        if (items != null && !items.isEmpty()) {
            for (ListItem<?> item : items) {
                item.setHeader(true);
            }
        }
        super.setItems(items);
    }

    /**
     * In selection mode this returns the checked members; otherwise it returns every member. The
     * sentinel is left out either way.
     */
    public List<ListItem<?>> getSelectedItems() {
        List<ListItem<?>> selects = new ArrayList<ListItem<?>>();
        int itemCount = super.getCount();
        for (int i = 0; i < itemCount; i++) {
            ListItem<?> listItem = (ListItem<?>) getItem(i);
            if(selectable) {
                if (listItem != SELECT_ALL_ITEM && listItem.isHeader()) {
                    selects.add(listItem);
                }
            } else {
                if (listItem != SELECT_ALL_ITEM) {
                    selects.add(listItem);
                }
            }
        }

        return selects;
    }
    
    /**
     * Child views cached per row by newView: the sentinel row fills container and, when present,
     * selectAllText, while member rows fill the rest; item is set on each bind.
     */
    public static class RowTag {
        public ViewGroup container;
        public TextView selectAllText;
        public MXAvatarImageView avatar;
        public TextView nameText;
        public TextView countText;
        public TextView roleText;
        public ImageView arrow;
        public ImageView externalIndicator;
        public View divider;
        public ListItem<?> item;
        public CheckBox checkBox;
    }
    public void setShowArrow(boolean b) {
        this.showArrow = b;
    }

    public void setShowRole(boolean b) {
        this.showRole = b;
    }

    /**
     * Index of the row whose divider bindView hides.
     */
    public void setSelectedIndex(int selectedInvitedIndex) {
        this.selectedIndex = selectedInvitedIndex;
    }

    /**
     * Sorts the inherited items list in place with memberComparator; this method triggers no
     * refresh itself.
     */
    public void sortMembers() {
        Collections.sort(items, memberComparator);
    }

    /**
     * Uses the same matching as selectItem plus a third fallback: when neither the email pair nor
     * the team ID pair is usable, BaseEntity IDs are compared. Returns true on the first match,
     * and false for null or no match.
     */
    public boolean containsItem(ListItem<?> item) {
        if(item == null) {
            return false;
        }
        int itemCount = super.getCount();
        String selectedEmail = item.getEmail3();
        String selectedTeamID = item.getTeamId2();
        String selectedUserID = null;
        if(item.getItem() instanceof BaseEntity) {
            selectedUserID = ((BaseEntity)item.getItem()).getId();
        }

        for (int i = 0; i < itemCount; i++) {
            ListItem<?> listItem = (ListItem<?>) getItem(i);
            if (listItem == null || listItem == SELECT_ALL_ITEM) {
                continue;
            }

            if (item == listItem) {
                return true;
            }

            String itemEmail = listItem.getEmail3();
            String itemTeamID = listItem.getTeamId2();
            String itemUserID = null;
            if(listItem.getItem() instanceof BaseEntity) {
                itemUserID = ((BaseEntity)listItem.getItem()).getId();
            }

            if (!TextUtils.isEmpty(selectedEmail) && !TextUtils.isEmpty(itemEmail)) {
                if (TextUtils.equals(selectedEmail, itemEmail)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(selectedTeamID) && !TextUtils.isEmpty(itemTeamID)) {
                if (TextUtils.equals(selectedTeamID, itemTeamID)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(selectedUserID) && !TextUtils.isEmpty(itemUserID)) {
                if (TextUtils.equals(selectedUserID, itemUserID)) {
                    return true;
                }
            }
        }

        return false;
    }
}
