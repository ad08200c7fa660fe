/*
 * Callbacks the presenter uses to draw the cover and board details and to close the screen.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.PublicBoard;

interface SettingsView extends BaseView {
    void showCover(String uri);
    void showBinder(PublicBoard board);
    void close();
}
