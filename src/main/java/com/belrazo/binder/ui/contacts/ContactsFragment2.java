/*
 * A contacts list screen that shows bots and supplies its own action bar, titled Contacts, with
 * the left button hidden and a Close button on the right. Creating it hides the soft keyboard.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ContactsFragment2 extends ContactListFragment implements ActionBarProvider {

    @Override
    public boolean shouldShowBots() {
        return true;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean fromBackStack) {
        // A new config is built on each call, and fromBackStack is ignored, so the action bar
        // looks the same on every visit.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView config) {
                config.setTitle(R.string.Contacts);
                config.hideLeftButton();
                config.setRightButtonText(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the right text button is handled, and it finishes the hosting activity. Clicks on
        // any other view do nothing.
        if (id == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate and needs an attached activity, since it changes that
        // activity's window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

}
