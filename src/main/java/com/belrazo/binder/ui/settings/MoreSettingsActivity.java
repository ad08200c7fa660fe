/*
 * Adds a navigation bar to the inherited settings screen once the parent has built its view. The
 * bar is inflated from a stub, titled with the _More string, and both of its buttons are hidden.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.view.ViewStub;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * The more settings activity
 */

public class MoreSettingsActivity extends SettingsFragment {

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);

        //setup the action bar
        ViewStub vs = (ViewStub) super.findViewById(R.id.stub_navbar);
        // A ViewStub can be inflated only once, and a second inflate throws. That is why this runs
        // once, inside onCreateView.
        ActionBarView navBar = (ActionBarView) vs.inflate();
        navBar.setTitle(R.string._More);
        navBar.hideLeftButton();
        navBar.hideRightButton();
    }

}
