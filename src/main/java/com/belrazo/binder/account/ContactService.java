/*
 * Implements ContactRepository on top of an SdkService for a single contact. init stores the
 * service and the contact, and each request method builds a request from the contact's fields and
 * sends it with requestAsync. A SUCCESS reply goes to onCompleted and any other status goes to
 * onError. init must run before any request method, because all of them read client and contact.
 * cleanup has no state to release.
 */
package com.belrazo.binder.account;

import app.config.SdkService;
import app.config.SdkService.ResultCallback;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.Response.ResponseStatus;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ContactService implements ContactRepository {
    private static final String TAG = "ContactService";
    /**
     * Set only by init; it is null until then.
     */
    private SdkService           client;
    /**
     * Protected, so subclasses can read the contact that init stored.
     */
    protected UserInfo contact;

    @Override
    public void init(SdkService service, UserInfo contact) {
        this.client = service;
        this.contact = contact;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void lookupEmailStatus(final Callback<Integer> callback) {
        Request req = new Request("LOOKUP_EMAIL_REGISTER_STATUS");
        req.setUserId(client.getSdkVersion());
        req.setRequestId(UUID.randomUUID().toString());
        // Only the contact's email is sent; none of its ids are.
        req.addDataItem("email", contact.getEmail());
        Log.d(TAG, "lookupEmailStatus(), request={}", req);
        client.requestAsync(req, new ResultCallback() {
            @Override
            public void onReply(Response response, String errorMessage) {
                Log.d(TAG, "lookupEmailStatus(), response={}", response);
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    // register_status is passed on as a raw int, with no interpretation here.
                    int status = response.getData().getInt("register_status");
                    if (callback != null) {
                        callback.onCompleted(status);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void removeContact(final Callback<UserInfo> callback) {
        Request req = new Request("DELETE_CONTACT");
        req.setRequestId(UUID.randomUUID().toString());
        // The user id comes from the contact's object id, while the other requests use
        // client.getSdkVersion().
        req.setUserId(contact.getObjectId());
        req.addDataItem("contact_id", contact.getId());
        Log.d(TAG, "removeContact(), request={}", req);
        client.requestAsync(req, new ResultCallback() {
            @Override
            public void onReply(Response response, String errorMessage) {
                // only the final response is reported
                if (response.isFinal()) {
                    // Replies that are not final fall through with no callback, so the caller
                    // hears nothing until the final reply.
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            // Success is reported with null, not with the removed contact.
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorMessage());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void fetchSharedBinders(final Callback<List<UserBoard>> callback) {
        Request req = new Request("RETRIEVE_SHARED_BOARDS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setUserId(client.getSdkVersion());
        // The contact's user id, not its id, names whose shared boards are fetched.
        req.addDataItem("user_id", contact.getUserId());
        Log.d(TAG, "fetchSharedBinders(), request={}", req);
        client.requestAsync(req, new ResultCallback() {
            @Override
            public void onReply(Response response, String errorMessage) {
                Log.d(TAG, "fetchSharedBinders(), response={}", response);
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    List<UserBoard> binders = new ArrayList<UserBoard>();
                    // A missing data block or boards list gives an empty list, not an error.
                    List<ResponseData> list = data != null ? data.getList("boards") : null;
                    if (list != null) {
                        for (ResponseData item : list) {
                            String binder_id = item.getString("id");
                            // Each board is a fresh object holding only its id and object id.
                            UserBoard binder = new UserBoard();
                            binder.setId(binder_id);
                            binder.setObjectId(client.getSdkVersion());
                            binders.add(binder);
                        }
                    }

                    // return the result
                    if (callback != null) {
                        callback.onCompleted(binders);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }
}
