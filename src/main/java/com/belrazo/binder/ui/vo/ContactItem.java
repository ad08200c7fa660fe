/*
 * Wraps one contact-like object (a user, team, org unit, MemberInfo or NamedCheckItem) and reads
 * its name, email, avatar and kind through instanceof checks, so list code can treat them alike.
 * wrapItems builds these wrappers from a mixed list, converting view objects into entities first.
 * getName feeds getSectionLetter, which picks the index letter used for grouping. Each wrapper
 * also keeps its own selected flag.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.util.DisplayNames;

import java.util.ArrayList;
import java.util.List;

/**
 * A universal contact view with init letter
 */
public class ContactItem<T> {
    private T item;
    private boolean selected;


    /**
     * @param item the item to set
     */
    public void setItem(T item) {
        this.item = item;
    }

    /**
     * Returns a fixed code per wrapped class: 3 user, 7 team, 5 org unit, 1 MemberInfo, 2
     * NamedCheckItem, and 0 for null or any other class.
     */
    public int getItemType() {
        if(item == null)
            return 0;
        else if(item instanceof UserInfo)
            return 3;
        else if(item instanceof Team)
            return 7;
        else if(item instanceof OrgUnit) {
            return 5;
        } else if(item instanceof MemberInfo) {
            return 1;
        } else if(item instanceof NamedCheckItem) {
            return 2;
        }

        return 0;
    }
    /**
     * Each supported class supplies its own label, any other non-null item falls back to toString,
     * and null gives an empty string.
     */
    public String getName() {
        if(item == null) {
            return "";
        } else if(item instanceof UserInfo) {
            UserInfo u = (UserInfo)item;
            return DisplayNames.getDisplayName(u);
        } else if (item instanceof Team) {
            return ((Team) item).getName();
        }else if (item instanceof OrgUnit) {
            return ((OrgUnit) item).getName();
        } else if (item instanceof MemberInfo) {
            return ((MemberInfo) item).getTitle();
        } else if(item instanceof NamedCheckItem) {
            return ((NamedCheckItem)item).getFirst();
        }
        return item.toString();
    }

    /**
     * MemberInfo and NamedCheckItem have no email field, so their subtitle and second value are
     * returned in its place; null and other classes give an empty string.
     */
    public String getEmail() {
        if(item instanceof UserInfo) {
            UserInfo u = (UserInfo)item;
            return u.getEmail();
        } else if(item instanceof  MemberInfo) {
            return ((MemberInfo) item).getSubtitle();
        } else if(item instanceof NamedCheckItem){
            return ((NamedCheckItem)item).getSecond();
        }

        return "";
    }
    public String getDisplayName() {
        if(item == null) {
            return "";
        } else if(item instanceof UserInfo) {
            UserInfo u = (UserInfo)item;
            return DisplayNames.getDisplayName(u);
        } else if (item instanceof Team) {
            return ((Team) item).getName();
        } else if (item instanceof OrgUnit) {
            return ((OrgUnit) item).getName();
        } else if (item instanceof MemberInfo) {
            return ((MemberInfo) item).getTitle();
        } else if(item instanceof NamedCheckItem) {
            return ((NamedCheckItem)item).getFirst();
        }
        return item.toString();
    }

    /**
     * Takes the first character of the name, upper-cased. A Latin letter is used as is, a
     * character in the U+4E00 to U+9FA5 range is mapped through DisplayNames.getFirstLetter, and
     * anything else, including an empty name, gives "#". For example "alice" gives "A" and "7up"
     * gives "#".
     */
    public String getSectionLetter() {
        String initial = "#";
        String name = getName();
        if (!TextUtils.isEmpty(name)) {
            initial = name.substring(0, 1).toUpperCase();
            if (initial.matches("[A-Z]")) {
                initial = initial.toUpperCase();
            } else if(initial.matches("[\u4e00-\u9fa5]+")) {
                initial = DisplayNames.getFirstLetter(initial);
            } else
                initial = "#";
        }
        return initial;
    }

    /**
     * @return the item
     */
    public T getItem() {
        return item;
    }
    /**
     * Only users have a title here, their user id; every other item gives an empty string.
     */
    public String getTitle() {
    	if(item instanceof UserInfo) {
            UserInfo u = (UserInfo)item;
    		return u.getUserId();
    	} else {
    		return "";
    	}
    }
    
    /**
     * @return the selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Delegates to the user entity; non-users are never the current user.
     */
    public boolean isMyself() {
        if(item == null) {
            return false;
        } else if(item instanceof UserInfo) {
            return ((UserInfo)item).isMyself();
        }
        return false;
    }
    /**
     * The local path of a user's picture; null for other items or no picture.
     */
    public String getAvatarPath() {
        if (item instanceof UserInfo) {
            return ((UserInfo) item).getPicture2x();
        }
        return null;
    }

    /**
     * Only teams count as groups.
     */
    public boolean isGroup() {
        if(item == null)
            return false;
        else if(item instanceof Team) {
            return true;
        }
        return false;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the user's picture, falling back to the 2x picture when the first is empty; null
     * items and non-users give an empty string.
     */
    public String getSortKey() {
        if(item == null)
            return "";
        if(item instanceof UserInfo) {
            UserInfo user = (UserInfo)item;
            String url = user.getPicture();
            if(TextUtils.isEmpty(url))
                url = user.getPicture2x();
            return url;
        }
        return "";
    }

    /**
     * A null input gives an empty list. View objects are replaced by their entities via toEntity,
     * and MemberInfo and NamedCheckItem are kept as they are. Any other element still yields a
     * wrapper whose item stays null, so the output has one entry per input element.
     */
    public static List<ContactItem> wrapItems(List<Object> items) {
        List<ContactItem> list = new ArrayList<ContactItem>();
        if(items == null)
            return list;
        for(Object o : items) {
            ContactItem item = new ContactItem();
            if(o instanceof ContactVo) {
                ContactVo c = (ContactVo)o;
                Object jo = c.toEntity();
                item.setItem(jo);
            } else if(o instanceof MemberVo) {
                MemberVo c = (MemberVo)o;
                Object jo = c.toEntity();
                item.setItem(jo);
            } else if(o instanceof LinkVo) {
                LinkVo c = (LinkVo)o;
                Object jo = c.toEntity();
                item.setItem(jo);
            } else if(o instanceof MemberInfo) {
                item.setItem(o);
            } else if(o instanceof NamedCheckItem) {
                item.setItem(o);
            }
            list.add(item);
        }
        return list;
    }
    
}
