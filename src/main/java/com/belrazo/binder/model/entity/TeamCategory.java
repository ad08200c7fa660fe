package com.belrazo.binder.model.entity;

public class TeamCategory extends BaseEntity {

    /**
     * The index is local state set by the caller. It is never read from the entity properties and
     * stays 0 until setIndex is called.
     */
    private int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Get the sequence of the category.
     * 
     * @return the sequence of the category
     */
    public long getSequence() {
        return getLong("sequence");
    }

    /**
     * Get the category name
     * 
     * @return the name of the category
     */
    public String getName() {
        return getString("name");
    }

    public String getTeamId() {
        return getString("id");
    }

    /**
     * Category type 0 is the default. Types 20 and 30 have their own checks below, and any other
     * type matches none of the three.
     */
    public boolean isDefaultCategory() {
        return getInt("category_type") == 0;
    }

    public boolean isCategoryThirty(){
        return getInt("category_type") == 30;
    }

    public boolean isCategoryTwenty(){
        return getInt("category_type") == 20;
    }

    public boolean isDefault() {
        return isDefaultCategory();
    }

    public boolean isBusinessLibrary() {
        return getBoolean("is_business_library");
    }
}
