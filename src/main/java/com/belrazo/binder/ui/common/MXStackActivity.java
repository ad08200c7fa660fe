package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * The generic screen that hosts a stack of fragments under an ActionBarView (container type 8 of
 * ActivityLauncher). Started by NavigationUtils.startFragment it pushes the fragment named in the
 * intent; subclasses push their own in initFragment. The action bar follows the top fragment's
 * ActionBarConfig, and backing out of the last fragment closes the screen.
 */
public class MXStackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_stack);
        mRootView = findViewById(R.id.stack_root);
        mActionBar = (ActionBarView) findViewById(R.id.action_bar);
        mViewStub = findViewById(R.id.bottom_bar_stub);
        if (isFullScreen()) {
            mActionBar.setVisibility(View.GONE);
        }
        initFragment(savedInstanceState);
    }

    /**
     * Pushes the fragment the intent names, on a fresh start only: after recreation the fragment
     * manager restores the stack itself.
     */
    protected void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        String fragmentClass = intent.getStringExtra(NavigationUtils.EXTRA_FRAGMENT);
        if (fragmentClass == null) {
            return;
        }
        Bundle args = intent.getBundleExtra(NavigationUtils.EXTRA_ARGS);
        Fragment fragment = Fragment.instantiate(this, fragmentClass, args);
        push(fragment, intent.getStringExtra(NavigationUtils.EXTRA_TAG));
    }

    /**
     * True for screens whose fragments draw their own bar: the action bar stays hidden.
     */
    protected boolean isFullScreen() {
        return false;
    }

    public ActionBarView getActionBarView() {
        return mActionBar;
    }

    @Override
    protected void onSystemBackStackChanged() {
        super.onSystemBackStackChanged();
        if (!isFullScreen()) {
            attachConfiguration();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment top = findFragmentById(R.id.layout_stack);
        if (top instanceof BackPressHandler && ((BackPressHandler) top).consumeBack()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
            return;
        }
        super.onBackPressed();
    }
}
