package com.belrazo.binder.ui.widget.table.model;

/**
 * A row of a settings table: the action it stands for, its title (a string resource or text), subtitle,
 * picture, and its switch or check state.
 */
public class SettingsItem {
    private int action;
    private int titleRes;
    private CharSequence title;
    private CharSequence subtitleText;
    private CharSequence secondaryText;
    private String imageUrl;
    private String imageUri;
    private SwitchMode switchMode = SwitchMode.DISCLOSURE;
    private boolean switchOn;
    private boolean checked;
    private boolean enabled = true;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSubtitleText() {
        return subtitleText;
    }

    public CharSequence getSecondaryText() {
        return secondaryText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUri() {
        return imageUri;
    }

    /**
     * The right-hand accessory: the switch mode.
     */
    public SwitchMode getAccessory() {
        return switchMode;
    }

    public void setSwitchMode(SwitchMode switchMode) {
        this.switchMode = switchMode;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Whether the row's texts are to be bound again; rows are built fresh each refresh, so always.
     */
    public boolean hasChanged() {
        return true;
    }
}
