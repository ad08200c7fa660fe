package com.belrazo.binder.ui.contacts;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * The contacts screen opened from a home tab (Navigator code 108): the contacts tab with the
 * intent's extras as its arguments.
 */
public class ContactsActivity extends MXStackActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }
        push(ContactsTabFragment.class, getIntent().getExtras());
    }
}
