package com.belrazo.binder.base;

/**
 * Fragment base for a screen driven by a presenter P, which the subclass creates.
 */
public abstract class BaseFragment3<P> extends BaseFragment2 {
    protected P presenter;
}
