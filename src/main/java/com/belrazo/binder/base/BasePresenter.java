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

    /**
     * Shows the view's progress indicator, when the view has one.
     */
    protected void showProgress() {
        if (view instanceof BaseView) {
            ((BaseView) view).showProgress();
        }
    }

    protected void hideProgress() {
        if (view instanceof BaseView) {
            ((BaseView) view).hideProgress();
        }
    }

    protected void showError(String error) {
        if (view instanceof BaseView) {
            ((BaseView) view).showError(error);
        }
    }
}
