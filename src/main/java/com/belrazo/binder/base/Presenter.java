package com.belrazo.binder.base;

/**
 * A screen's presenter: initialize with its data D, then attach the view V; detach it when the
 * view goes away, and cleanup when the presenter is done.
 */
public interface Presenter<V, D> {
    void initialize(D data);

    void attachView(V view);

    void detachView();

    void cleanup();
}
