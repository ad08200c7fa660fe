/*
 * Shows a team's details under an action bar whose title is the team name, with the left button
 * hidden and the right image button offered only as the inner comment states. Destroying the
 * fragment also hides the ProgressHelper indicator.
 */
package com.belrazo.binder.team.details;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.widget.ActionBarView;

public class EntityDetailFragment extends TeamDetailsFragment {
    @Override
    public void showBinder(Team binder) {
        ActionBarView actionBar = this.actionBar;
        // The bar may be absent, in which case nothing is set.
        if (actionBar != null) {
            actionBar.setTitle(binder.getName());
            this.actionBar.hideLeftButton();
            // the action button is only offered on writable, non-public teams of type 10
            if (binder.getType() == 10 && !readOnly && !binder.isPublicTeam()) {
                this.actionBar.setRightImageButton(R.drawable.file_action);
            } else {
                this.actionBar.hideRightButton();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProgressHelper.hide();
    }
}
