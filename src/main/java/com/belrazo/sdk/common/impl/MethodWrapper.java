package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.Task;
import com.belrazo.sdk.chat.model.TransactionData;

/**
 * Builds what the SDK hands to a host for a transaction button press.
 */
public final class MethodWrapper {

    private MethodWrapper() {
    }

    /**
     * The press of button actionId on a step: the transaction (by its sequence number), the step,
     * the button, the button's payload, and where and how long to wait for the callback.
     */
    public static TransactionData getTransactionData(Task task, Task.TaskStep step, String actionId, String customPayload) {
        return new TransactionData(task.getSequence(), step.getId(), actionId, customPayload, task.getCallbackUrl(),
                task.getStepTimeout());
    }
}
