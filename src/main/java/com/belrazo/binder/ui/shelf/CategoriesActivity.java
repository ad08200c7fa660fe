/*
 * Hosts the shelf screen in the categories_fragment container and passes the intent's showBack
 * extra, or false when it is absent, to a new ShelfFragment.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.ui.util.FragmentUtils;

public class CategoriesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        Fragment fragment = FragmentUtils.findFragment(getSupportFragmentManager(), R.id.categories_fragment);

        // A fragment is created only when the container has none, so a recreated activity reuses
        // the restored fragment instead of adding a second one.
        if (fragment == null) {
            Intent intent = super.getIntent();
            if (intent != null) {
                boolean showBack = intent.getBooleanExtra("showBack", false);
                fragment = ShelfFragment.newInstance(showBack);
            } else {
                fragment = ShelfFragment.newInstance(false);
            }
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, null, R.id.categories_fragment);
        }
    }
}
