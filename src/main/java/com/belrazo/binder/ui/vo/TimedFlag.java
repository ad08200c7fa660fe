/*
 * Pairs an optional date with two boolean flags.
 */
package com.belrazo.binder.ui.vo;

import java.util.Date;

public class TimedFlag {

    private Date date;
    private boolean enabled;
    private boolean checked = false;

    /**
     * This constructor stores its value in checked, which isEnabled returns; the two-argument one
     * stores enabled, which isChecked returns and setChecked changes.
     */
    public TimedFlag(boolean enabled) {
        this.checked = enabled;
    }

    public TimedFlag(Date date, boolean enabled) {
        this.date = date;
        this.enabled = enabled;
    }

    public Date getDate() {
        return date;
    }

    public boolean isEnabled() {
        return checked;
    }

    public boolean isChecked() {
        return enabled;
    }

    public void setChecked(boolean enabled) {
        this.enabled = enabled;
    }

}
