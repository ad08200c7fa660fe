package com.belrazo.binder.ui.vo;

/**
 * An entity's two ids as a pair: the object id (the binder it lives in) is primary, its own id secondary.
 */
@org.parceler.Parcel
public class EntityVo extends StringPair {

    public String getId() {
        return getSecondary();
    }

    public void setId(String id) {
        setSecondary(id);
    }

    public String getObjectId() {
        return getPrimary();
    }

    public void setObjectId(String objectId) {
        setPrimary(objectId);
    }
}
