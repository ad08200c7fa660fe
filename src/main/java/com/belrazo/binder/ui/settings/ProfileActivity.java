/*
 * Stack activity whose only content is SettingsFragment, created without arguments and pushed
 * under "settings_fragment" on first launch. When the activity is recreated from saved state, the
 * fragment is found again by that tag.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class ProfileActivity extends MXStackActivity {

    private SettingsFragment fragment;

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            fragment = (SettingsFragment) Fragment
                    .instantiate(this, SettingsFragment.class.getName());
            super.push(fragment, "settings_fragment");
        } else {
            fragment = (SettingsFragment) super.findFragmentByTag("settings_fragment");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
