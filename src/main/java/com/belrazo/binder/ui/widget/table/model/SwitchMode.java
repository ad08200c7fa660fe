package com.belrazo.binder.ui.widget.table.model;

/**
 * What a settings row shows on its right: nothing, a disclosure arrow, or an on/off switch.
 */
public enum SwitchMode {
    NONE, DISCLOSURE, SWITCH
}
