package net.londatiga.android;

/**
 * Stand-in for the QuickAction library's action item (not on Maven Central), written from the
 * app's calls: an action id and the string resource of its title, which the menus add as popup
 * menu items.
 */
public class ActionItem {
    private final int actionId;
    private final int title;

    public ActionItem(int actionId, int title) {
        this.actionId = actionId;
        this.title = title;
    }

    public int getActionId() {
        return actionId;
    }

    public int getTitle() {
        return title;
    }
}
