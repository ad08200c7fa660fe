/*
 * Callbacks from the password presenter: the success or error outcome of a change, and the rules
 * to display.
 */
package com.belrazo.binder.ui.settings;

import java.util.List;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.ui.vo.LabelCountItem;

public interface ChangePasswordView extends BaseView {
    public void onSuccess();
    public void onError(int errorCode, String message);
    public void showPasswordRules(List<LabelCountItem> rules);
}
