/*
 * Chat controller for one UserBoard: the entity is wrapped in a ChatImpl for the parent class, and
 * createChatFragment builds a DefaultBinderFragment from the stored context.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.conversation.DefaultBinderFragment;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;

public class BinderChatController extends ChatControllerImpl {
    private Context context;

    public BinderChatController(Context context, UserBoard entity) {
        super(new ChatImpl(entity));
        this.context = context;
    }

    @Override
    public Fragment createChatFragment() {
        // Instantiated by class name with no arguments bundle, so nothing about this board is
        // passed to the fragment here.
        return Fragment.instantiate(context, DefaultBinderFragment.class.getName());
    }
}
