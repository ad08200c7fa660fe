package com.belrazo.binder.ui.app;

/**
 * Each action is "belrazo.intent.action." plus a name plus a trailing dot. For example,
 * ACTION_OPEN_CHAT is "belrazo.intent.action.OPEN_CHAT.", and receivers must match the trailing
 * dot.
 */
public class IntentActions {

    public static final String ACTION_COMPLETE_SIGN = String.format("belrazo.intent.action.%s.", "COMPLETE_SIGN");

    public static final String ACTION_DECLINE_SIGN = String.format("belrazo.intent.action.%s.", "DECLINE_SIGN");

    static {
        // The result is not stored.
        String.format("belrazo.intent.action.%s.", "VIEW_MEET");
    }

    public static final String ACTION_MISS_CALL = String.format("belrazo.intent.action.%s.", "MISS_CALL");

    public static final String ACTION_OPEN_CHAT = String.format("belrazo.intent.action.%s.", "OPEN_CHAT");

    public static final String ACTION_OPEN_BINDER = String.format("belrazo.intent.action.%s.", "OPEN_BINDER");

    public static final String ACTION_QUIT_MEET = String.format("belrazo.intent.action.%s.", "QUIT_MEET");

    public static final String ACTION_OPEN_NOTIFICATION = String.format("belrazo.intent.action.%s.", "OPEN_NOTIFICATION");

    public static final String ACTION_INVITE_PEOPLE = String.format("belrazo.intent.action.%s.", "INVITE_PEOPLE");

    public static final String ACTION_SHOW_USER_PROFILE = String.format("belrazo.intent.action.%s.", "SHOW_USER_PROFILE");
}
