/*
 * Variant of the binder picker that asks for confirmation before copying to the tapped binder,
 * instead of navigating into it. When OK is pressed it hands that binder and the fragment
 * arguments to presenter.performAction. The binder being confirmed lives in selectedBinder, which
 * is saved as a parceled ChannelVo under "UserBinderVO" so that it survives the fragment being
 * recreated while the dialog is open.
 */
package com.belrazo.binder.select;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class ForwardBinderFragment extends SelectBinderFragment {
    private UserBoard selectedBinder;

    private void showActionConfirmDialog(UserBoard binder) {
        if (binder == null) {
            Log.w(TAG, "showActionConfirmDialog: invalid binder!");
            return;
        }

        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(
                getActivity());
        builder.setTitle(R.string.Copy_to);
        builder.setMessage(SessionUtils.getDisplayName(binder));
        builder.setViewProvider(this);
        builder.setPositiveButton(R.string.OK, this);
        builder.setNegativeButton(R.string.Cancel, this);
        // This literal tag equals TAG_ACTION_CONFIRM_DLG, which onClickPositive compares against.
        super.showDialog(builder.build(), "action_confirm_dlg");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        if (TAG_ACTION_CONFIRM_DLG.equals(dialog.getTag())) {
            KeyboardUtils.hideKeyboard(getActivity());
            if (presenter != null) {
                presenter.performAction(selectedBinder, getArguments());
            }
        } else {
            // Dialogs with any other tag, such as the create dialog, fall back to the base
            // handling.
            super.onClickPositive(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads back the same "UserBinderVO" key that onSaveInstanceState writes. If nothing was
        // saved, selectedBinder stays null.
        if (savedInstanceState != null) {
            ChannelVo vo = Parcels.unwrap(savedInstanceState
                    .getParcelable("UserBinderVO"));
            if (vo != null) {
                selectedBinder = vo.toEntity();
            }
        }
    }

    @Override
    protected boolean isSelectable(UserBoard binder) {
        // Returning false hides the row accessory for every binder in bindView. Taps still work,
        // because onBinderSelected here checks isEditable instead.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (selectedBinder != null) {
            // save selected binder
            ChannelVo vo = new ChannelVo();
            vo.applyEntity(selectedBinder);
            outState.putParcelable("UserBinderVO",
                    Parcels.wrap(vo));
        }
        super.onSaveInstanceState(outState);
    }

    private final static String TAG_ACTION_CONFIRM_DLG = "action_confirm_dlg";
    private final static String TAG = "forward_binder_fragment";

    @Override
    protected void onBinderSelected(UserBoard binder) {
        // Only binders with an access type of at least 200 can be chosen. Others are logged and
        // ignored.
        if (!super.isEditable(binder)) {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }
        this.selectedBinder = binder;
        showActionConfirmDialog(binder);
    }
}
