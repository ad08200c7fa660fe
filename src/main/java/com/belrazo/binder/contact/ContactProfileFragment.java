/*
 * Contact profile variant whose action bar and remove-contact option depend on fragment arguments.
 * "show_right_btn_as_normal" swaps Back on the left for Close on the right.
 * "show_remove_from_contacts" reveals the remove row once the base view is built. Tapping that row
 * opens a confirm dialog tagged "remove_contact_confirm_dlg", and only a positive answer from a
 * dialog with that tag makes the presenter remove the contact. Missing arguments count as false
 * for both flags.
 */
package com.belrazo.binder.contact;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ContactProfileFragment extends ContactProfileBaseFragment {

    private boolean isRightButtonNormal() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("show_right_btn_as_normal", false);
    }

    protected boolean shouldShowRemoveFromContacts() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("show_remove_from_contacts", false);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean inflatingLeftFromXML) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Profile);
                if (isRightButtonNormal()) {
                    actionBarView.setRightButtonText(R.string.Close);
                    actionBarView.hideLeftButton();
                } else {
                    actionBarView.setLeftButtonText(R.string.Back);
                    actionBarView.hideRightButton();
                }

            }
        };
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Positive clicks from dialogs with other tags are ignored here. The presenter may already
        // be gone after onDestroy, so it is checked.
        if ("remove_contact_confirm_dlg".equals(dialog.getTag())) {
            if (presenter != null) {
                presenter.removeContact();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void confirmRemoveContact() {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setMessage(R.string.do_you_want_to_delete_the_contact);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        AlertDialogFragment dialogFragment = builder.build();
        super.showDialog(dialogFragment, "remove_contact_confirm_dlg");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base must build the views first, because the remove row is found there and its
        // setters ignore calls made before that.
        super.onViewCreated(view, savedInstanceState);
        if (shouldShowRemoveFromContacts()) {
            setRemoveFromContactsVisibility(View.VISIBLE);
            setRemoveFromContactsClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemoveContact();
                }
            });
        }
    }
}
