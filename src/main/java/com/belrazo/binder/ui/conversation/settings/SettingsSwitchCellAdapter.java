/*
 * Settings table adapter that wires each row's controls according to the action mode getItemAction
 * reports for its cell. getItemView tags checkboxes and switches with their CellView, so the
 * shared listeners can look the mode up again. A checkbox change in mode 3 goes to
 * onSwitchChanged, and a switch click in mode 13 goes to the host's onSwitchToggled. buildItems
 * and createCell add no rows here.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.table.model.CellView;
import com.belrazo.binder.ui.widget.table.model.SettingsItem;
import com.belrazo.binder.ui.widget.table.model.SettingsSection;
import com.belrazo.binder.ui.widget.table.model.SwitchMode;
import com.belrazo.binder.ui.widget.uitableview.view.TableViewCell;

public class SettingsSwitchCellAdapter extends SettingsAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Rows toggled together by setDisclosure; each one is skipped while null.
     */
    private SettingsItem firstCell;
    private SettingsItem secondCell;

    public SettingsSwitchCellAdapter(BinderPermissions host) {
        super(host);
    }

    @Override
    public void buildItems() {
    }

    @Override
    public SettingsSection createCell(Context context, CellView action) {
        return new SettingsSection();
    }

    /**
     * true enables both rows and gives them disclosure mode; false disables them and sets their
     * switch mode to NONE.
     */
    public void setDisclosure(boolean disclosure) {
        if (firstCell != null) {
            firstCell.setEnabled(disclosure);
            firstCell.setSwitchMode(disclosure ? SwitchMode.DISCLOSURE : SwitchMode.NONE);
        }
        if (secondCell != null) {
            secondCell.setEnabled(disclosure);
            secondCell.setSwitchMode(disclosure ? SwitchMode.DISCLOSURE : SwitchMode.NONE);
        }
    }

    /**
     * Empty hook, reached only from a checkbox change in mode 3.
     */
    public void onSwitchChanged(boolean checked) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag set in getItemView maps the button back to its CellView. Modes 4 and 10 share
        // this listener but are ignored here.
        CellView action = (CellView) buttonView.getTag();
        int mode = this.getItemAction(action);
        if (mode == 3) {
            onSwitchChanged(isChecked);
        }
    }


    @Override
    public void onClick(View v) {
        CellView action = (CellView) v.getTag();
        // A SwitchCompat toggles before its click listener runs, so this reads the new state and
        // forwards it to the host; with no host the click does nothing.
        int mode = this.getItemAction(action);
        if (mode == 13 && host != null) {
            boolean checked = ((SwitchCompat) v).isChecked();
            host.onSwitchToggled(checked);
        }
    }

    @Override
    public TableViewCell getItemView(Context context, CellView action, SettingsItem sc, TableViewCell cell) {

        // The base class builds or reuses the cell, and this method only adds mode-specific
        // wiring. Modes other than 3, 4, 8, 10 and 13 come back as the base made them.
        cell = super.getItemView(context, action, sc, cell);

        cell.setEnabled(sc.isEnabled());
        int mode = super.getItemAction(action);
        switch (mode) {
            // Modes 4 and 3 are wired the same way: a checked item shows the check drawable, and
            // an unchecked one hides the checkbox entirely instead of showing it empty.
            case 4:
                cell.getCheckBox().setTag(action);
                cell.getCheckBox().setOnCheckedChangeListener(this);
                if (sc.isChecked()) {
                    cell.getCheckBox().setVisibility(View.VISIBLE);
                    cell.getCheckBox().setButtonDrawable(R.drawable.check);
                } else {
                    cell.getCheckBox().setVisibility(View.GONE);
                }
                break;
            case 3:
                cell.getCheckBox().setTag(action);
                cell.getCheckBox().setOnCheckedChangeListener(this);
                if (sc.isChecked()) {
                    cell.getCheckBox().setVisibility(View.VISIBLE);
                    cell.getCheckBox().setButtonDrawable(R.drawable.check);
                } else {
                    cell.getCheckBox().setVisibility(View.GONE);
                }
                break;
            case 8:
                cell.getTitleView().setTextColor(Color.RED);
                break;
            case 13:
                cell.getSwitchView().setTag(action);
                cell.getSwitchView().setOnClickListener(this);
                break;
            case 10:
                // Mode 10 keeps its checked state on the cell itself instead of toggling the
                // checkbox's visibility.
                cell.getCheckBox().setTag(action);
                cell.getCheckBox().setOnCheckedChangeListener(this);
                cell.setChecked(sc.isChecked());
                break;
        }
        return cell;
    }
}
