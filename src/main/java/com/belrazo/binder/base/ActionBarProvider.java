package com.belrazo.binder.base;

/**
 * A fragment that configures its activity's action bar. isRoot tells whether the fragment is the
 * only one on the back stack.
 */
public interface ActionBarProvider {
    ActionBarConfig getActionBarConfig(boolean isRoot);
}
