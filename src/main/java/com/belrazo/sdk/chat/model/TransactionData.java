package com.belrazo.sdk.chat.model;

/**
 * What a transaction's button was pressed on: the transaction and step, the button, the step's
 * payload, and where and how long the step's callback is sent.
 */
public class TransactionData {

    private final long transactionId;
    private final String stepId;
    private final String buttonId;
    private final String payload;
    private final String callbackUrl;
    private final long stepTimeout;

    public TransactionData(long transactionId, String stepId, String buttonId, String payload, String callbackUrl,
                           long stepTimeout) {
        this.transactionId = transactionId;
        this.stepId = stepId;
        this.buttonId = buttonId;
        this.payload = payload;
        this.callbackUrl = callbackUrl;
        this.stepTimeout = stepTimeout;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getStepId() {
        return stepId;
    }

    public String getButtonId() {
        return buttonId;
    }

    public String getPayload() {
        return payload;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * Seconds the callback may take.
     */
    public long getStepTimeout() {
        return stepTimeout;
    }
}
