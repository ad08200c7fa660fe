/*
 * Screen actions the join presenter triggers: opening email verification and closing.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.base.BaseView;

public interface JoinBusinessOrgView extends BaseView {
    void openEmailVerification();

    void onClose();
}
