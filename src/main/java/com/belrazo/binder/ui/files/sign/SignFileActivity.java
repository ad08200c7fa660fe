package com.belrazo.binder.ui.files.sign;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * The e-sign screen opened from a sign link: it shows SignFragment with the intent's extras (the
 * link as "key_view_token") as its arguments.
 */
public class SignFileActivity extends MXStackActivity {

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }
        push(SignFragment.class, getIntent().getExtras());
    }
}
