package com.belrazo.binder.core.interactor;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoReference;

import java.util.List;

/**
 * Loads one transaction (a multi-step approval task) for its screens: its steps, its attached
 * references, and submits a step with the button the user pressed.
 */
public interface MeetPresenter {

    interface Listener {
        void onGroupElementsChanged(List<Task.TaskStep> elements);

        void onElementsChanged(List<Task.TaskStep> elements);

        void onBoundElementsChanged(List<Task.TaskStep> elements);

        void onReferencesAdded(List<TodoReference> references);

        void onReferencesChanged(List<TodoReference> references);

        void onReferencesRemoved(List<TodoReference> references);
    }

    void init(Task transaction, Listener listener);

    /**
     * Loads the steps; the listener hears them through onElementsChanged.
     */
    void subscribe();

    void fetchAttachments(Callback<List<TodoReference>> callback);

    void submitStep(String stepId, String buttonId, Callback<Void> callback);

    void cleanup();
}
