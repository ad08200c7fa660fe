package com.belrazo.binder.model.entity;

/**
 * A user known only by the values given (a picked phone or mail contact), not stored in the core.
 */
public class SimpleUserInfo extends UserInfo {
    private final String userId;
    private final String uniqueId;
    private final String email;
    private final String name;
    private final String phoneNumber;

    public SimpleUserInfo(String userId, String uniqueId, String email, String name, String phoneNumber) {
        this.userId = userId;
        this.uniqueId = uniqueId;
        this.email = email;
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
