/*
 * Settings screen for a conversation board, built on BinderSettingsFragment: it swaps in a
 * conversation options adapter, routes the delete cell to deleteBinder and changes how inviting
 * members starts. The presenter is cast to BinderPermissions for both the adapter and the invite
 * checks.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ReminderVo;
import com.belrazo.binder.ui.widget.table.model.CellView;

import org.parceler.Parcels;

public class ConversationSettingsFragment extends BinderSettingsFragment {
    @Override
    protected SettingsAdapter createOptionsAdapter() {
        adapter = new ConversationOptionsAdapter((BinderPermissions)presenter);
        return adapter;
    }

    @Override
    public void onCellClick(View view, CellView cellView) {
        KeyboardUtils.hideKeyboard(BinderSdkManager.getInstance().getApplication(), view);
        if (adapter == null) {
            return;
        }
        int action = adapter.getItemAction(cellView);
        switch (action) {
            case 9:
                deleteBinder();
                break;
            default:
                super.onCellClick(view, cellView);
        }
    }

    @Override
    protected void openInviteMembers(View view) {
        if (!((BinderPermissions)presenter).canInviteMembers()) {
            return;
        }

        if (((BinderPermissions)presenter).canInviteExistingMembers()) {
            Bundle params = new Bundle();
            params.putInt("invite_type", 1);
            params.putBoolean("input_binder_topic", false);

            ReminderVo reminder = new ReminderVo();
            reminder.setPrimary(binder.getBoardId());

            params.putParcelable("invite_add_existing_members_by_binder_object_vo", Parcels.wrap(reminder));
            NavigationUtils.startActivity(getActivity(), Navigator.getActivityClass(106), params);
            return;
        }

        super.openInviteMembers(view);
    }

    @Override
    protected int getInviteType() {
        return 10;
    }

    @Override
    protected boolean getBinderVO() {
        return false;
    }
}
