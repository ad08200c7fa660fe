/*
 * Loads the transaction's attachment references and pushes them to the view. initialize stores the
 * transaction, registers on the event bus and starts a MeetPresenterImpl with this presenter as
 * listener. attachView then triggers the first fetch. Every reference add, change or removal, and
 * each bus event with code 197, fetches the whole list again. cleanup undoes the bus registration
 * and releases the loader.
 */
package com.belrazo.binder.ui.flow.transaction;


import com.squareup.otto.Subscribe;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.interactor.MeetPresenter;
import com.belrazo.binder.core.interactor.MeetPresenterImpl;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TransactionAttachmentsPresenter extends BasePresenter<TransactionAttachmentsView, Task> implements MeetPresenter.Listener {

    private static final String TAG = "TransactionAttachmentsPresenter";

    private MeetPresenter loader;
    private Task transaction;

    @Override
    public void initialize(Task transaction) {
        this.transaction = transaction;

        EventBusHolder.getBus().register(this);

        loader = new MeetPresenterImpl();
        loader.init(this.transaction, this);
    }

    @Override
    public void attachView(TransactionAttachmentsView view) {
        super.attachView(view);

        refreshAttachments();
    }

    /**
     * References whose original file is deleted are dropped. A null or empty result still sends an
     * empty list, which clears the rows. Errors are only logged, so the view keeps what it showed.
     */
    private void loadAttachments() {
        if (loader != null) {
            loader.fetchAttachments(new Callback<List<TodoReference>>() {
                @Override
                public void onCompleted(List<TodoReference> result) {
                    Log.i(TAG, "fetchFlowAttachments: success");

                    List<BaseEntity> attachments = new ArrayList<>();

                    if (result != null && !result.isEmpty()) {
                        for (TodoReference ref : result) {
                            if (!ref.isOriginalFileDeleted()) {
                                attachments.add(ref);
                            }
                        }
                    }

                    // The result arrives later, so view is checked again; with no view it is
                    // dropped.
                    if (view != null)
                        ((TransactionAttachmentsView) view).showAttachments(attachments);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchFlowAttachments: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Without a transaction nothing is fetched and the list stays empty.
     */
    private void refreshAttachments() {
        if (transaction != null) {
            loadAttachments();
        }
    }

    /**
     * Step changes do not affect the attachment list, so these three callbacks do nothing.
     */
    @Override
    public void onGroupElementsChanged(List<Task.TaskStep> elements) {

    }

    @Override
    public void onElementsChanged(List<Task.TaskStep> elements) {

    }

    @Override
    public void onBoundElementsChanged(List<Task.TaskStep> elements) {

    }

    @Override
    public void onReferencesAdded(List<TodoReference> references) {
        refreshAttachments();
    }

    @Override
    public void onReferencesChanged(List<TodoReference> references) {
        refreshAttachments();
    }

    @Override
    public void onReferencesRemoved(List<TodoReference> references) {
        refreshAttachments();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (loader != null) {
            loader.cleanup();
            loader = null;
        }
        // Balances the register in initialize; without it the bus would keep delivering 197 events
        // here.
        EventBusHolder.getBus().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            case 197:
                refreshAttachments();
                break;
        }
    }

    /**
     * Posts the attachment as the payload of a code 203 event.
     * TransactionFlowPresenter.onSubscribeEvent handles that code and forwards it to its view's
     * onAttachmentSelected. Null is ignored.
     */
    public void publishAttachment(BaseEntity attachment) {
        if (attachment == null)
            return;

        BusEvent event = new BusEvent(attachment, 203);
        EventBusHolder.getBus().post(event);
    }
}
