package com.belrazo.binder.n.contract;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.sdk.R;

/**
 * Fixed contacts row showing the mobile-contacts icon and title. createView must run before
 * release, which reads the stored view (the contacts list calls it after createView to bind the row).
 */
public class MobileContactsItem implements ContactsView {
    private View view;

    @Override
    public View createView(Fragment fragment, LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout params are not applied until the row is
        // attached.
        view = inflater.inflate(R.layout.item_other_contact_list, null);
        return view;
    }

    @Override
    public void release() {
        RoundedImageView iconView = (RoundedImageView) view.findViewById(R.id.iv_logo);
        iconView.setBackgroundResource(R.drawable.contacts_cell_phone);
        TextView titleTV = (TextView) view.findViewById(R.id.tv_title);
        titleTV.setText(R.string.Mobile_Contacts);
    }
}
