/*
 * Implements MeetPresenter on the core SdkService. init stores the transaction and listener;
 * subscribe requests the transaction's step list and hands it to the listener; fetchAttachments
 * answers at once from the transaction's own references; submitStep sends the pressed button for a
 * step. Every request is addressed to the transaction through the request helper, so init must run
 * first. cleanup clears both fields, after which replies that check them drop their result.
 */
package com.belrazo.binder.core.interactor;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * MeetPresenter on the core: the steps are the transaction's "steps" list (RETRIEVE_LIST), the
 * attachments its references, and a step is submitted with SUBMIT_TRANSACTION_STEP.
 */
public class MeetPresenterImpl implements MeetPresenter {
    private static final String TAG = "MeetPresenterImpl";

    /**
     * Taken from SdkProvider's shared instance when the presenter is created.
     */
    private final SdkService sdk = SdkProvider.getSdkService();
    private Task transaction;
    private Listener listener;

    @Override
    public void init(Task transaction, Listener listener) {
        this.transaction = transaction;
        this.listener = listener;
    }

    @Override
    public void subscribe() {
        if (transaction == null) {
            return;
        }
        Request req = request("RETRIEVE_LIST");
        req.setParam("property", "steps");
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // Also drops the reply if cleanup ran while the request was in flight; both cases
                // are logged with the error code.
                if (!response.isSuccess() || transaction == null) {
                    Log.e(TAG, "subscribe: errorCode={}", response.getErrorCode());
                    return;
                }
                List<Task.TaskStep> steps = new ArrayList<>();
                List<ResponseData> data = response.getData().getList("steps");
                if (data != null) {
                    for (ResponseData item : data) {
                        // Each step gets only its id from the reply, plus the transaction's object
                        // id.
                        Task.TaskStep step = new Task.TaskStep();
                        step.setId(item.getString("id"));
                        step.setObjectId(transaction.getObjectId());
                        steps.add(step);
                    }
                }
                // Sorts by order number in ascending order: comparing 2 with 5 gives -3, so 2
                // comes first.
                Collections.sort(steps, new Comparator<Task.TaskStep>() {
                    @Override
                    public int compare(Task.TaskStep lhs, Task.TaskStep rhs) {
                        return lhs.getOrderNumber() - rhs.getOrderNumber();
                    }
                });
                // The listener may already have been cleared by cleanup.
                if (listener != null) {
                    listener.onElementsChanged(steps);
                }
            }
        });
    }

    @Override
    public void fetchAttachments(Callback<List<TodoReference>> callback) {
        if (callback == null) {
            return;
        }
        if (transaction == null) {
            // Answered synchronously with code 404 when no transaction is set, including after
            // cleanup.
            callback.onError(404, "no transaction");
            return;
        }
        // No request is made; the references the task already holds are returned.
        callback.onCompleted(transaction.getTransactionReferences());
    }

    @Override
    public void submitStep(String stepId, String buttonId, final Callback<Void> callback) {
        // Without a transaction nothing is sent, and the callback is not called.
        if (transaction == null) {
            return;
        }
        Request req = request("SUBMIT_TRANSACTION_STEP");
        req.put("step_id", stepId);
        req.put("button_id", buttonId);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // A null callback is allowed; the step is still submitted, and only the reply is
                // ignored.
                if (callback == null) {
                    return;
                }
                if (response.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void cleanup() {
        transaction = null;
        listener = null;
    }

    /**
     * Needs a non-null transaction, which every caller checks first. Each request gets a fresh
     * random id and targets the transaction by its object id and item id.
     */
    private Request request(String method) {
        Request req = new Request(method);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(transaction.getObjectId());
        req.setItemId(transaction.getId());
        return req;
    }
}
