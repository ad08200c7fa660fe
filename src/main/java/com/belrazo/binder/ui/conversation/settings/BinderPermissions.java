package com.belrazo.binder.ui.conversation.settings;

public interface BinderPermissions {
    boolean isOneOnOne();

    void setOwnerDelegateEnabled(boolean active);

    boolean isOneOnOneUser();

    boolean isOwner();

    boolean isDelegateAllowed();

    boolean isAccessible();

    String getDescription();

    boolean isOwnerDelegateForMe();

    boolean isNotMember();

    boolean allowsDelegateChange();

    boolean canToggleOwnerDelegate();
}
