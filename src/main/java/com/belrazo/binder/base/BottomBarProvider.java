package com.belrazo.binder.base;

/**
 * A fragment that configures its activity's bottom bar. isRoot tells whether the fragment is the
 * only one on the back stack.
 */
public interface BottomBarProvider {
    BottomBarConfig getBottomBarConfiguration(boolean isRoot);
}
