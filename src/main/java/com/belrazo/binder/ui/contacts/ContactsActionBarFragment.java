/*
 * Runs BizDirectoryFragment standalone with an injected action bar: finish closes the hosting
 * activity, and the bar's left button reads Cancel while searching and Back otherwise.
 * setActionBar must be called before titles update, because updateTitle skips the button change
 * while the bar is null.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ContactsActionBarFragment extends BizDirectoryFragment {

    public void setActionBar(ActionBarView actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void finish() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listController.setStandalone(true);
    }

    @Override
    protected void updateTitle(String title, boolean searchMode) {
        super.updateTitle(title, searchMode);
        if (actionBar != null) {
            if (searchMode) {
                actionBar.setLeftButtonText(R.string.Cancel);
            } else {
                actionBar.setLeftButtonText(R.string.Back);
            }
        }
    }
}
