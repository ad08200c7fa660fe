/*
 * Shows the contact profile with a titled action bar but no left or right button. It overrides
 * onClose to do nothing, so the base click handlers for back and close no longer finish the
 * activity.
 */
package com.belrazo.binder.contact;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ReadOnlyContactProfileFragment extends ContactProfileFragment {

    @Override
    public ActionBarConfig getActionBarConfig(boolean inflatingLeftFromXML) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Profile);
                actionBarView.hideLeftButton();
                actionBarView.hideRightButton();
            }
        };
    }

    @Override
    protected void onClose() {
    }
}
