package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.impl.ActionListenerManager;

/**
 * Holds the host app's listener for opening a to-do from the "my to-dos" list. It registers
 * itself in ActionListenerManager under "MyTodosController", where that list looks it up;
 * cleanup drops it.
 */
public class MyTodosControllerImpl implements BaseController {
    private ActionListener<Todo> openTodoActionListener;

    public MyTodosControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, "MyTodosController", this);
    }

    @Override
    public void cleanup() {
        ActionListenerManager.getInstance().removeObject(null, "MyTodosController", this);
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        this.openTodoActionListener = listener;
    }
}
