/*
 * Presenter contract for the plan screen, adding no methods of its own.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.base.Presenter;

public interface PlanPresenter extends Presenter<PlanView, Void> {
}
