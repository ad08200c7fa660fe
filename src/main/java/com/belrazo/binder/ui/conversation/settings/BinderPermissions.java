/*
 * Declares permission checks as boolean or String queries, plus onSwitchToggled, the one method
 * that receives input: a toggle's active state.
 */
package com.belrazo.binder.ui.conversation.settings;

public interface BinderPermissions {
    boolean isCategoryHidden();

    void onSwitchToggled(boolean active);

    boolean canInviteExistingMembers();

    boolean canEditBinder();

    boolean canManageMembers();

    boolean canInvite();

    String getDescription();

    boolean canEditMembers();

    boolean canLeave();

    boolean isTeamBinder();

    boolean canInviteMembers();
}
