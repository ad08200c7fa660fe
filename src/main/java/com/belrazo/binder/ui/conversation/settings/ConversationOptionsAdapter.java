/*
 * Builds the cells of the conversation options screen through SettingsSwitchCellAdapter, then
 * colours a cell's title red when its action is 9.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;

import com.belrazo.binder.ui.widget.table.model.CellView;
import com.belrazo.binder.ui.widget.table.model.SettingsItem;
import com.belrazo.binder.ui.widget.uitableview.view.TableViewCell;

public class ConversationOptionsAdapter extends SettingsSwitchCellAdapter {

    public ConversationOptionsAdapter(BinderPermissions controller) {
        super(controller);
    }

    @Override
    public TableViewCell getItemView(Context context, CellView cellView, SettingsItem settingsItem, TableViewCell cell) {
        // The parent fills the cell first, so only the title colour is changed here and cells with
        // other actions keep what the parent set.
        cell = super.getItemView(context, cellView, settingsItem, cell);

        int action = super.getItemAction(cellView);
        if (action == 9) {
            // 0xffff0000 is opaque red in Android's ARGB color format.
            cell.getTitleView().setTextColor(0xffff0000);
        }

        return cell;
    }
}
