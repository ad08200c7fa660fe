/*
 * Search controller whose createSearchFragment returns a new MemberGlobalSearchFragment;
 * everything else is inherited from GlobalSearchControllerImpl.
 */
package com.belrazo.binder.ui.app;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.search.global.MemberGlobalSearchFragment;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;

public class GlobalSearchController2 extends GlobalSearchControllerImpl {
    @Override
    public Fragment createSearchFragment() {
        return new MemberGlobalSearchFragment();
    }
}
