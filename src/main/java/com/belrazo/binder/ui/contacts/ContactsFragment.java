/*
 * A contact list screen whose action bar shows the Contacts title with a Close text button on the
 * right, and which finishes its hosting activity when that button is clicked.
 */
package com.belrazo.binder.ui.contacts;

import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ContactsFragment extends ContactListFragment implements ActionBarProvider, View.OnClickListener {

    @Override
    public ActionBarConfig getActionBarConfig(boolean backVisible) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Contacts);
                actionBar.reset();
                actionBar.setRightButtonText(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Clicks on any view other than the right text button are ignored.
        if(v.getId() == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }
}
