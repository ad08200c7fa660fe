/*
 * Shows progress and errors; BasePresenter calls it when its view implements it.
 */
package com.belrazo.binder.base;

public interface BaseView {
    void showProgress();

    void hideProgress();

    void showError(String error);
}
