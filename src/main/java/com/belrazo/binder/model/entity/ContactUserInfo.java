/*
 * Adds no behavior to UserInfo; both constructors pass straight through to it.
 */
package com.belrazo.binder.model.entity;

public class ContactUserInfo extends UserInfo {

    public ContactUserInfo() {
        super();
    }

    public ContactUserInfo(String objectId, String id) {
        super(objectId, id);
    }

}
