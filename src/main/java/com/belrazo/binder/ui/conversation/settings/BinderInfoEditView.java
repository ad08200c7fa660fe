/*
 * Callbacks the binder edit presenter uses to render a binder and report error codes.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserBoard;

public interface BinderInfoEditView extends BaseView {

    void showBinder(UserBoard binder);

    void showError(int error, String msg);
}
