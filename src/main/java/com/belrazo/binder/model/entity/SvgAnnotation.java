/*
 * Wraps an SVG annotation entity: it reads the tag text and tag type from stored properties, turns
 * itself into a SignatureElement with the same id and object id, and asks the service for a named
 * resource's path. fetchResourcePath returns at once. The path, or the error code and message,
 * reaches the callback later from the reply handler.
 */
package com.belrazo.binder.model.entity;

import app.config.SdkService.ResultCallback;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.account.Callback;

import java.util.UUID;

public class SvgAnnotation extends BaseEntity {

    public void fetchResourcePath(String res_name, final Callback<String> cb) {
        // When StringUtils.isEmpty holds for res_name, nothing is sent and cb is never called, so a caller
        // waiting on cb gets no reply at all.
        if (org.apache.commons.lang3.StringUtils.isEmpty(res_name))
            return;
        final Request request = new Request("GET_RESOURCE_PATH");
        request.setRequestId(UUID.randomUUID().toString());
        request.setId(id);
        request.setObjectId(objectId);
        request.addParam("resource_name", res_name);

        // The reply comes back through this callback rather than as a return value, so the caller
        // only learns the result inside cb.
        client.requestAsync(request, new ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // On success, a missing data object or a missing "properties" object gives cb a
                // null path rather than an error.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    String resPath = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        ResponseData res = data.getObject("properties");
                        if (res != null) {
                            resPath = res.getString("resource_path");
                        }
                    }
                    if (cb != null) {
                        cb.onCompleted(resPath);
                    }
                } else {
                    // Any status other than SUCCESS is passed on as the response's error code and
                    // message.
                    if (cb != null) {
                        cb.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Get the Svg tag
     * 
     * @return the Svg tag associated to the svg annotation
     */
    public String getSvgTag() {
        return getString("svg_tag");
    }

    public int getSvgTagType() {
        // Stored as a long and narrowed, so values beyond int range are truncated.
        return (int) getLong("svg_tag_type");
    }

    /**
     * The new element carries only the id and object id, and its pending flag starts false.
     */
    public SignatureElement toSignatureElement() {
        SignatureElement elem = new SignatureElement();
        elem.setId(getId());
        elem.setObjectId(getObjectId());
        return elem;
    }
}
