/*
 * Adds nothing to the base presenter; the profile screen needs only attach, detach and lifecycle
 * calls.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.Presenter;

public interface MyProfilePresenter extends Presenter<MyProfileView, Void> {
}
