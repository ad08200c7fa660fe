/*
 * Profile screen for a team contact. It turns a StringPair into a TeamMember, passing the primary
 * then the secondary string to the constructor. Its action bar shows the Profile title, hides the
 * left button and shows Close text on the right.
 */
package com.belrazo.binder.team.details;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.contact.ContactProfileBaseFragment;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ProfileFragment extends ContactProfileBaseFragment {

    @Override
    protected UserInfo toContactUser(StringPair pair) {
        // A null pair yields no user.
        if (pair != null) {
            TeamMember user = new TeamMember(pair.getPrimary(), pair.getSecondary());
            return user;
        }
        return null;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean floating) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView abv) {
                abv.setTitle(R.string.Profile);
                abv.hideLeftButton();
                abv.setRightButtonText(R.string.Close);
            }
        };
    }

}
