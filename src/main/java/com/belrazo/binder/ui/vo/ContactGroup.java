/*
 * Groups people under either a team category or one of two shared special groups, favorites and
 * recent people. of builds a category group whose numeric type comes from the category's flags,
 * while favorites and recentPeople reset and return the shared instances. getTitle picks a
 * localized string or the category's own name.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class ContactGroup {

    /**
     * Shared single instances: getTitle recognizes them by identity, and each call to favorites or
     * recentPeople clears this same list, so any earlier holder sees it emptied.
     */
    public static ContactGroup FAVORITES = new ContactGroup(null, new ArrayList<>());
    public static ContactGroup RECENT_PEOPLE = new ContactGroup(null, new ArrayList<>());

    private int type;

    private TeamCategory category;
    private List<UserBoard> people;

    public ContactGroup(TeamCategory category, List<UserBoard> people) {
        setCategory(category);
        setPeople(people);
    }

    public void setCategory(TeamCategory category) {
        this.category = category;
    }

    public String getTitle() {
        if (this == FAVORITES) {
            return BinderSdkManager.getLocalizedString(R.string.Favorites);
        } else if (this == RECENT_PEOPLE) {
            return BinderSdkManager.getLocalizedString(R.string.recent_people);
        }

        // instanceof is false for a null category, so a group that is neither special instance nor
        // has a category gets a null title.
        if (category instanceof TeamCategory) {
            if (category.isDefaultCategory()) {
                return BinderSdkManager.getLocalizedString(R.string.Default_Category);
            } else {
                return category.getName();
            }
        }

        return null;
    }

    public static ContactGroup of(TeamCategory category) {
        ContactGroup item = new ContactGroup(category, new ArrayList<>());

        // category must be non-null here. The checks run in order, so a category that is both
        // default and twenty gets type 0; types 4 and 5 are used by favorites and recentPeople.
        if (category.isDefaultCategory()) {
            item.setType(0);
        } else if (category.isCategoryTwenty()) {
            item.setType(1);
        } else if (category.isCategoryThirty()) {
            item.setType(2);
        } else {
            item.setType(3);
        }

        return item;
    }

    public static ContactGroup favorites() {
        FAVORITES.setType(4);
        FAVORITES.getPeople().clear();
        return FAVORITES;
    }

    public int getType() {
        return type;
    }

    public List<UserBoard> getPeople() {
        return people;
    }

    public void setPeople(List<UserBoard> people) {
        this.people = people;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TeamCategory getCategory() {
        return category;
    }

    public static ContactGroup recentPeople() {
        RECENT_PEOPLE.setType(5);
        RECENT_PEOPLE.getPeople().clear();
        return RECENT_PEOPLE;
    }

}
