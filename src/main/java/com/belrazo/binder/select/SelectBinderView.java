/*
 * Callbacks the presenter uses to deliver fetched binders, errors and a newly created binder to
 * the screen.
 */
package com.belrazo.binder.select;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.Collection;

public interface SelectBinderView extends BaseView {
    void showBinders(Collection<UserBoard> binders);

    void showError(int err_code, String message);

    void onBinderCreated(UserBoard binder);
}
