/*
 * Presenter actions for the binder picker: fetch binders, create one by name, and post an action.
 */
package com.belrazo.binder.select;

import android.os.Bundle;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserBoard;

public interface SelectBinderPresenter extends Presenter<SelectBinderView,Void> {
    void createBinder(String name);

    void performAction(UserBoard binder, Bundle args);

    void retrieveBinders();
}
