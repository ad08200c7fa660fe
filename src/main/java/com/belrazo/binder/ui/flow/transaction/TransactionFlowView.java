/*
 * Callbacks through which TransactionFlowPresenter and TransactionCallbackSender update the
 * transaction flow screen: step changes, attachment selection, share links, progress and the
 * submit outcome.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.flow.FlowView;

import java.util.List;

public interface TransactionFlowView extends FlowView {

    void showPublicViewUrlError(int errorCode, String message);

    void notifyStepsCreated(List<Task.TaskStep> elements);

    void notifyStepsUpdated(List<Task.TaskStep> elements);

    void notifyStepsDeleted(List<Task.TaskStep> elements);
    void onAttachmentSelected(BaseEntity attachment);

    /**
     * Called once for each entry in a changed task list that equals the presented transaction.
     */
    void notifyTransactionUpdated();

    void showPublicViewUrl(String url, String displayName);

    void startTimer();

    /**
     * onSubmitSuccess, onSubmitError and onSubmitFailure come from TransactionCallbackSender,
     * usually after startTimer.
     */
    void onSubmitSuccess();

    void onSubmitError(String errMessage);

    void onSubmitFailure();
}
