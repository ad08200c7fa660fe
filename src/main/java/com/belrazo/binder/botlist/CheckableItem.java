package com.belrazo.binder.botlist;

import android.widget.CompoundButton;

/**
 * Row model with an optional check control, text colour, gravity, padding and icons. label and iconUri are
 * separate fields, and the constructors fill them differently.
 */
public class CheckableItem extends BaseItem {

    protected CharSequence iconUri;
    protected CharSequence description;
    protected int iconResource = 0;
    protected int iconResId = 0;
    protected boolean enabled = true;
    protected int disclosureResId = 0;
    protected int providedIconResId = 0;
    protected int paddingRes = 0;
    protected int textColor;
    protected ControlType controlType = ControlType.None;
    protected boolean checked = false;
    protected CompoundButton.OnCheckedChangeListener checkedListener;
    private int gravity = 0;
    /**
     * The caller's own id for the row (SettingsFragment's row keys), read back on click.
     */
    protected int key;

    public void setKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public void setPaddingRes(int paddingRes) {
        this.paddingRes = paddingRes;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getDisclosureResId() {
        return disclosureResId;
    }

    public int getGravity() {
        return gravity;
    }

    public CharSequence getIconUri() {
        return iconUri;
    }

    public int getIconResource() {
        return iconResource;
    }

    public CompoundButton.OnCheckedChangeListener getCheckedChangeListener() {
        return checkedListener;
    }

    public int getPaddingRes() {
        return paddingRes;
    }

    public int getProvidedIconResId() {
        return providedIconResId;
    }

    public CharSequence getDescription() {
        return description;
    }

    public int getTextColor() {
        return textColor;
    }

    public ControlType getControlType() {
        return controlType;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public enum ControlType {
        Switch, Checkbox, Radio, None
    }

    public void setControlType(ControlType controlType) {
        this.controlType = controlType;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Sets label and fixes viewType at 3. The no-arg BaseItem constructor runs, so title and
     * subtitle stay null and selectable stays false.
     */
    public CheckableItem(CharSequence label) {
        this.label = label;
        this.viewType = 3;
    }

    protected CharSequence label;

    /**
     * The first argument is the icon URI, not the label, so label stays null here. BaseItem's
     * three-arg constructor makes the item selectable.
     */
    public CheckableItem(CharSequence iconUri, String description, String title, String subtitle, int viewType) {
        super(title, subtitle, viewType);
        this.description = description;
        this.iconUri = iconUri;
    }

    /**
     * Every field keeps its declared default: controlType None, enabled true, viewType 0.
     */
    public CheckableItem() {
    }
}
