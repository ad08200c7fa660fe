/*
 * Profile screen variant whose action bar shows the Profile title with both side buttons hidden,
 * instead of the parent's Close button on the right.
 */
package com.belrazo.binder.team.details;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.ui.widget.ActionBarView;

public class OwnProfileActionBar extends ProfileFragment {

    @Override
    public ActionBarConfig getActionBarConfig(boolean floating) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView abv) {
                abv.setTitle(R.string.Profile);
                abv.hideLeftButton();
                abv.hideRightButton();
            }
        };
    }
}
