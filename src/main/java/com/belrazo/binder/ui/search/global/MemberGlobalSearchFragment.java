/*
 * Adds a contact search page after the inherited result page when enable_search_member is on.
 * Everything else comes from GlobalSearchFragment, which returns a mutable list so the page can be
 * appended.
 */
package com.belrazo.binder.ui.search.global;

import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.config.BooleanResourceCache;

import java.util.List;

public class MemberGlobalSearchFragment extends GlobalSearchFragment {
    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> fragments = super.getFragments();
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_search_member)) {
            fragments.add(new ContactSearchFragment());
        }
        return fragments;
    }
}
