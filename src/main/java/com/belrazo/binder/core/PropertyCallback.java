package com.belrazo.binder.core;

import app.config.SdkService;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import com.belrazo.binder.model.entity.BaseEntity;

/**
 * Passes the replies of a RETRIEVE_PROPERTY request for one property to a PropertyListener: the
 * local path of the property's file when done ("properties" holds it under the property name),
 * the bytes so far while pending ("progress", out of "total"), and the error code and message
 * on failure.
 */
public class PropertyCallback implements SdkService.ResultCallback {
    private final String key;
    private final BaseEntity.PropertyListener listener;

    public PropertyCallback(String key, BaseEntity.PropertyListener listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void onReply(Response response, String requestId) {
        if (listener == null) {
            return;
        }
        ResponseData data = response.getData();
        switch (response.getStatus()) {
            case SUCCESS:
                String path = null;
                if (data != null && data.getObject("properties") != null) {
                    path = data.getObject("properties").getString(key);
                }
                listener.onStringChanged(key, path);
                break;
            case PENDING:
                if (data != null) {
                    listener.onLongChanged(key, data.getLong("progress"), data.getLong("total"));
                }
                break;
            default:
                listener.onIntChanged(key, response.getErrorCode(), response.getErrorMessage());
                break;
        }
    }
}
