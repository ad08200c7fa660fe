package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * A tab that keeps its own stack of child fragments in its layout's stack_container (the first
 * one shown is the root). The subclass inflates stackView and sets up its actionBar.
 */
public class StackFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {
    protected View stackView;
    protected ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {
        onStackChanged();
    }

    /** The stack's top fragment changed. */
    public void onStackChanged() {
    }

    /** Shows the fragment on top of the stack; going back returns to the one below. */
    public void showFragment(Fragment fragment, String tag) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().replace(R.id.stack_container, fragment, tag);
        if (fm.findFragmentById(R.id.stack_container) != null) {
            ft.addToBackStack(tag);
        }
        ft.commitAllowingStateLoss();
    }

    /** Goes back to the fragment below the top one. */
    public void popBackStack() {
        getChildFragmentManager().popBackStack();
    }

    public void replaceFragmentInContainer(Fragment fragment, String tag, int containerId) {
        getChildFragmentManager().beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public boolean hasTopFragmentOf(Class<?> fragmentClass) {
        return fragmentClass.isInstance(getChildFragmentManager().findFragmentById(R.id.stack_container));
    }
}
