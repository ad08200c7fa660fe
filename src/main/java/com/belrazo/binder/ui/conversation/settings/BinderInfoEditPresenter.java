/*
 * Presenter contract for editing one binder: set its description, name and cover, and read the
 * current description, on top of the generic Presenter lifecycle.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserBoard;

public interface BinderInfoEditPresenter extends Presenter<BinderInfoEditView, UserBoard> {
    void updateDescription(String description);

    void updateCover(String path, String filePath);

    String getDescription();

    void updateName(String name);
}
