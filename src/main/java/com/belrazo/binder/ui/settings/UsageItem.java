/*
 * One plan-usage row for PlanUsageAdapter, holding the used count, a limit, a progress value and
 * the days left.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.botlist.CheckableItem;

public class UsageItem extends CheckableItem {
    private long used;
    private long limitValue;
    private int limit;
    private int daysLeft;

    /**
     * get used item count
     */
    public long getUsed() {
        return used;
    }

    /**
     * get item limit
     */
    public long getLimit() {
        return limitValue;
    }

    /**
     * Returns the int field limit, while getLimit returns limitValue.
     */
    public int getProgress() {
        return limit;
    }

    public int getDaysLeft() {
        return daysLeft;
    }
}
