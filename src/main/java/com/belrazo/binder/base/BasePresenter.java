package com.belrazo.binder.base;

/**
 * Holds the attached view. Callbacks check view for null, since it may be detached meanwhile.
 */
public abstract class BasePresenter<V, D> implements Presenter<V, D> {
    protected V view;

    @Override
    public void initialize(D data) {
    }

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        view = null;
    }
}
