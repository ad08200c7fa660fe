/*
 * Callbacks the to-do input presenter uses to push member and bot suggestions and to refresh which
 * input controls are shown.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Bot;

import java.util.List;

public interface TodoCreationView extends BaseView {
    void showBotSuggestions(List<Bot> response);

    void showMemberSuggestions(List<BoardUser> response);

    void onStateChanged();

    void updateVisibility();
}
