/*
 * Wraps one list entry of any type with what a sectioned, sortable list needs: a section, a type
 * code, a weight, and selection and header flags. Static factories build items from UserInfo,
 * Team, OrgUnit, OrderedItem, MemberInfo and NamedCheckItem, deriving the section from the first
 * character of a name. Accessors read type-specific fields back through instanceof checks, and
 * toAdapterItem turns users, teams and OrgUnits into this package's id-pair value objects.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.util.DisplayNames;

public class ListItem<T> implements Cloneable {

    /**
     * Grouping index: an uppercase letter A to Z, a key from pinyinSortKey, '#' for an empty or
     * other first character, or empty for OrgUnit items.
     */
    private String section;// section name
    private boolean header;
    private boolean selected = false;

    /**
     * Filled on the first getCachedName call and reused after that, so a later change to the
     * wrapped item's name is not picked up unless setCachedName resets it.
     */
    private String cachedName;

    private T item;// multi-type item
    /**
     * Set by the factories: 1 MemberInfo, 2 NamedCheckItem, 3 UserInfo, 4 OrderedItem, 5 OrgUnit,
     * 7 Team; it stays 0 when only the constructor is used.
     */
    private int type;
    /**
     * Only ofBinder and ofTask replace this with the item's order number, so every other item
     * keeps Float.MAX_VALUE.
     */
    private float weight = Float.MAX_VALUE;

    public ListItem(T item) {
        setItem(item);
    }

    /**
     * Checks UserInfo, then OrgUnit, then Team, so an object matching more than one of these takes
     * the first branch; null and any other entity give null.
     */
    public static ListItem fromEntity(BaseEntity entity) {
        if (entity == null) {
            return null;
        }

        if (entity instanceof UserInfo) {
            return ofUser((UserInfo) entity);
        } else if (entity instanceof OrgUnit) {
            return ofBinder((OrgUnit) entity);
        } else if (entity instanceof Team) {
            return ofGroup((Team) entity);
        } else {
            return null;
        }
    }

    /**
     * group must be non-null, since its name is read directly.
     */
    public static ListItem<Team> ofGroup(Team group) {
        ListItem<Team> item = new ListItem(group);

        String name = group.getName();
        // init section with #
        if (TextUtils.isEmpty(name)) {
            item.setSection("#");
        } else {
            // Takes the first UTF-16 character and uppercases it: 'alice' gives 'A', a first
            // character in U+4E00 to U+9FA5 goes through pinyinSortKey, and '3d' or 'é'
            // (uppercased to 'É') gives '#'.
            String sort = name.substring(0, 1).toUpperCase();
            if (sort.matches("[A-Z]")) {
                item.setSection(sort.toUpperCase());
            } else if (sort.matches("[\u4e00-\u9fa5]+")) {
                item.setSection(pinyinSortKey(sort));
            } else {
                item.setSection("#");
            }
        }

        item.setType(7);

        return item;
    }

    public static ListItem<MemberInfo> ofContact(MemberInfo contact) {
        ListItem<MemberInfo> item = new ListItem(contact);

        String name = contact.getTitle();
        // init section with #
        if (TextUtils.isEmpty(name)) {
            item.setSection("#");
        } else {
            // Same section rule as ofGroup, applied to the contact's title.
            String sort = name.substring(0, 1).toUpperCase();
            if (sort.matches("[A-Z]")) {
                item.setSection(sort.toUpperCase());
            } else if (sort.matches("[\u4e00-\u9fa5]+")) {
                item.setSection(pinyinSortKey(sort));
            } else {
                item.setSection("#");
            }
        }

        item.setType(1);

        return item;
    }

    public static ListItem<NamedCheckItem> ofNamedCheckItem(NamedCheckItem contact) {
        ListItem<NamedCheckItem> item = new ListItem(contact);

        // name
        String name = contact.getFirst();
        // init section with #
        if (TextUtils.isEmpty(name)) {
            item.setSection("#");
        } else {
            // Same section rule as ofGroup, applied to the first value.
            String sort = name.substring(0, 1).toUpperCase();
            if (sort.matches("[A-Z]")) {
                item.setSection(sort.toUpperCase());
            } else if (sort.matches("[\u4e00-\u9fa5]+")) {
                item.setSection(pinyinSortKey(sort));
            } else {
                item.setSection("#");
            }
        }

        item.setType(2);

        return item;
    }

    public static ListItem<UserInfo> ofUser(UserInfo contact) {
        ListItem<UserInfo> item = new ListItem(contact);

        // An empty name falls back to the email, so a user with no name and an email beginning
        // with 'k' lands in section 'K'.
        String name = contact.getName();
        if (TextUtils.isEmpty(name)) {
            name = contact.getEmail();
        }

        // init section with #
        if (TextUtils.isEmpty(name)) {
            item.setSection("#");
        } else {
            String sort = name.substring(0, 1).toUpperCase();
            if (sort.matches("[A-Z]")) {
                item.setSection(sort.toUpperCase());
            } else if (sort.matches("[\u4e00-\u9fa5]+")) {
                item.setSection(pinyinSortKey(sort));
            } else {
                item.setSection("#");
            }
        }

        item.setType(3);

        return item;
    }

    public static ListItem<OrgUnit> ofBinder(OrgUnit binder) {
        ListItem<OrgUnit> item = new ListItem(binder);

        // An empty section rather than '#', so OrgUnit items never share a section with lettered
        // or '#' items.
        item.setSection("");

        item.setType(5);

        item.setWeight(binder.getOrderNumber());

        return item;
    }

    public static ListItem<OrderedItem> ofTask(OrderedItem task) {
        ListItem<OrderedItem> item = new ListItem(task);

        String name = task.getName();
        // init section with #
        if (TextUtils.isEmpty(name)) {
            item.setSection("#");
        } else {
            String sort = name.substring(0, 1).toUpperCase();
            if (sort.matches("[A-Z]")) {
                item.setSection(sort.toUpperCase());
            } else if (sort.matches("[\u4e00-\u9fa5]+")) {
                item.setSection(pinyinSortKey(sort));
            } else {
                item.setSection("#");
            }
        }

        // Tasks are the only items given both a lettered section and an order-number weight.
        item.setType(4);

        item.setWeight(task.getOrderNumber());

        return item;
    }

    /**
     * Delegates to DisplayNames.toSortKey; the factories pass it a single character from the
     * U+4E00 to U+9FA5 range.
     */
    public static String pinyinSortKey(String key) {
        return DisplayNames.toSortKey(key);
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public String getSection() {
        return section;
    }

    /**
     * Reads the work phone number for a UserInfo and gives an empty string for any other item,
     * including null.
     */
    public String getSortKey() {
        if (item instanceof UserInfo) {
            return ((UserInfo) item).getWorkPhoneNumber();
        } else {
            return "";
        }
    }

    /**
     * Returns the same values as getPhoneNumber: the phone number of a UserInfo, the detail of a
     * MemberInfo, otherwise an empty string.
     */
    public String getDisplayName() {
        if (item instanceof UserInfo) {
            return ((UserInfo) item).getPhoneNumber();
        } else if (item instanceof MemberInfo) {
            return ((MemberInfo) item).getDetail();
        }

        return "";
    }

    /**
     * Picks the email of a UserInfo, the subtitle of a MemberInfo or the second value of a
     * NamedCheckItem; anything else gives an empty string.
     */
    public String getEmail3() {
        if (item instanceof UserInfo) {
            return ((UserInfo) item).getEmail();
        } else if (item instanceof MemberInfo) {
            return ((MemberInfo) item).getSubtitle();
        } else if (item instanceof NamedCheckItem) {
            return ((NamedCheckItem) item).getSecond();
        } else {
            return "";
        }
    }

    /** The phone number: a user's phone number, a device contact's number (MemberInfo detail). */
    public String getPhoneNumber() {
        if (item instanceof UserInfo) {
            return ((UserInfo) item).getPhoneNumber();
        } else if (item instanceof MemberInfo) {
            return ((MemberInfo) item).getDetail();
        }
        return "";
    }

    /** A user's work phone number. */
    public String getWorkPhone() {
        return item instanceof UserInfo ? ((UserInfo) item).getWorkPhone() : "";
    }

    public String getSubtitle() {
        if (item instanceof UserInfo) {
            return ((UserInfo) item).getExtensionPhoneNumber();
        } else {
            return "";
        }
    }

    /**
     * Unlike the string getters above, a non-UserInfo item gives null rather than an empty string,
     * so callers must check for null.
     */
    public String getOrgId2() {
        if (item instanceof UserInfo) {
            return ((UserInfo) item).getOrgId();
        } else {
            return null;
        }
    }

    /**
     * Likewise null for any item that is not a UserInfo.
     */
    public String getUniqueId3() {
        if (item instanceof UserInfo) {
            return ((UserInfo) item).getUniqueId();
        } else {
            return null;
        }
    }

    /**
     * The internal BoardUser test comes first, and its group must be non-null there. A BoardUser
     * that is not internal goes on to the UserInfo and Team checks, and anything unmatched gives
     * null.
     */
    public String getTeamId2() {
        if (item == null) {
            return null;
        } else if (item instanceof BoardUser && ((BoardUser) item).isInternal()) {
            return ((BoardUser) item).getGroup().getTeamId();
        } else if (item instanceof UserInfo) {
            return ((UserInfo) item).getUserId();
        } else if (item instanceof Team) {
            return ((Team) item).getTeamId();
        }

        return null;
    }

    public boolean isHeader() {
        return header;
    }

    public T getItem() {
        return item;
    }

    public int getType() {
        return type;
    }

    public float getWeight() {
        return weight;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The class implements Cloneable, so super.clone does not throw here; the copy is shallow, so
     * it shares the wrapped item and any later change to that object shows in both.
     */
    @Override
    public Object clone() {
        ListItem item = null;
        try {
            item = (ListItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * UserInfo, Team and OrgUnit become ContactVo, MemberVo and LinkVo holding just their object
     * id and id; MemberInfo and NamedCheckItem are returned unchanged, and anything else gives
     * null.
     */
    public Object toAdapterItem() {
        if (item == null) {
            return null;
        } else if (item instanceof UserInfo) {
            ContactVo vo = new ContactVo();
            vo.applyEntity((UserInfo) item);
            return vo;
        } else if (item instanceof Team) {
            MemberVo vo = new MemberVo();
            vo.applyEntity((Team) item);
            return vo;
        } else if (item instanceof OrgUnit) {
            LinkVo vo = new LinkVo();
            vo.applyEntity((OrgUnit) item);
            return vo;
        } else if (item instanceof MemberInfo) {
            return (MemberInfo) item;
        } else if (item instanceof NamedCheckItem) {
            return (NamedCheckItem) item;
        }

        return null;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public UserInfo getUser() {
        if (item instanceof UserInfo) {
            return (UserInfo) item;
        }

        return null;
    }

    /**
     * Computed once and then served from cachedName. If the source name is null, cachedName stays
     * null and the lookup runs again on the next call.
     */
    public String getCachedName() {
        if (cachedName != null) {
            return cachedName;
        }

        if (item == null) {
            cachedName = "";
        } else if (item instanceof UserInfo) {
            cachedName = DisplayNames.getDisplayName((UserInfo) item);
        } else if (item instanceof Team) {
            cachedName = ((Team) item).getName();
        } else if (item instanceof OrgUnit) {
            cachedName = ((OrgUnit) item).getName();
        } else if (item instanceof MemberInfo) {
            cachedName = ((MemberInfo) item).getTitle();
        } else if (item instanceof NamedCheckItem) {
            cachedName = ((NamedCheckItem) item).getFirst();
        } else {
            cachedName = item.toString();
        }

        return cachedName;
    }

    public void setCachedName(String cachedName) {
        this.cachedName = cachedName;
    }

    public static String joinName(String firstName, String lastName) {
        return DisplayNames.getDisplayName(firstName, lastName);
    }

    /**
     * Falls back in order: first and last names, then the roster name, then the email, each passed
     * to joinName. Example: both names empty and name 'Ops' gives joinName('Ops', null).
     */
    public static String displayName(Roster roster) {
        if (roster == null) {
            return null;
        }

        String firstName = roster.getFirstName();
        String lastName = roster.getLastName();
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            String name = roster.getName();
            if (TextUtils.isEmpty(name)) {
                return joinName(roster.getEmail(), null);
            } else {
                return joinName(name, null);
            }
        } else {
            return joinName(firstName, lastName);
        }
    }

    /**
     * Unlike the Roster version there is no plain-name step: empty first and last names go
     * straight to the email.
     */
    public static String displayName(UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }

        String firstName = userInfo.getFirstName();
        String lastName = userInfo.getLastName();
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            return joinName(userInfo.getEmail(), null);
        } else {
            return joinName(firstName, lastName);
        }
    }
}
