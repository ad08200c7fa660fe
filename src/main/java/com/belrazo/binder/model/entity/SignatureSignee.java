package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;
import app.config.SdkService.ResultCallback;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SignatureSignee extends BaseEntity {

    public UserInfo actor;

    /**
     * Return the actor(user information) of the signee.
     * 
     * @return the actor object containing the information of the signee.
     */
    public UserInfo getActor() {
        // The actor is cached in the public actor field. A new UserInfo is built only when there
        // is no cache or StringUtils.equals fails on the cached id and actorId, and the else branch sets the
        // cache to null.
        String actorId = getString("actor");
        if (!org.apache.commons.lang3.StringUtils.isEmpty(actorId)) {
            if (actor == null || !org.apache.commons.lang3.StringUtils.equals(actor.getId(), actorId)) {
                actor = new UserInfo(objectId, actorId);
            }
        } else {
            actor = null;
        }
        return actor;
    }

    public int getElementsCount() {
        return getInt("elements_count");
    }

    /**
     * Get the decline reason of the declined signer
     *
     * @return the message on trying to decline the signature file
     */
    public String getDeclineReason() {
        return getString("msg");
    }

    public int getSubmittedElementsCount() {
        return getInt("submitted_elements_count");
    }

    /**
     * Retrieve the last updated time of the signee object.
     * 
     * @return the last updated time of the object.
     */
    public long getUpdatedTime() {
        return getLong("updated_time");
    }

    /**
     * Whether the signee is an anonymous one.
     * 
     * @return true if the signee is anonymous or not
     */
    public boolean isAnonymous() {
        return getBoolean("is_anonymous");
    }

    /**
     * Whether the signee has been submitted or not
     * 
     * @return true if the signee is submitted
     */
    public boolean isSubmitted() {
        return getBoolean("is_submitted");
    }

    /**
     * Get the element list of the signature file that related to the signee.
     * 
     * @return the element list of the signature file.
     */
    public List<SignatureElement> getElements() {
        // Each call creates a new list and returns it before the reply arrives. Elements are added
        // from the callback on success only.
        final List<SignatureElement> elements = new ArrayList<>();

        final Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setId(this.id);
        request.setObjectId(objectId);
        request.addParam("property", "elements");
        client.requestAsync(request, new ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    List<ResponseData> list = data.getList("elements");
                    if (list != null) {
                        for (ResponseData res : list) {
                            String id = res.getString("id");
                            SignatureElement entity = new SignatureElement();
                            entity.setId(id);
                            // Elements share this signee's object id, not the signee id.
                            entity.setObjectId(objectId);
                            elements.add(entity);
                        }
                    }
                }
            }
        });
        return elements;

    }

    /**
     * Get the signature file that the signee belongs to.
     * 
     * @return the signature file that the signee associated to
     */
    public SignatureFile getSignatureFile() {
        // A new SignatureFile is built on every call, with nothing cached. The result is null when
        // StringUtils.isEmpty holds for "current_signature".
        String signatureId = getString("current_signature");
        if (!StringUtils.isEmpty(signatureId)) {
            SignatureFile signatureFile = new SignatureFile();
            signatureFile.setId(signatureId);
            signatureFile.setObjectId(this.objectId);
            return signatureFile;
        }
        return null;
    }

    /**
     * A submitted signee with zero submitted elements is not completed. getStatus returns 3 for
     * that case rather than 4.
     */
    public boolean isCompleted() {
        return isSubmitted() && getSubmittedElementsCount() > 0;
    }

    /**
     * Checks run in this order and the first match wins. The result is 0 if not among signees with
     * actions, 3 or 4 if submitted, and 5 if the file status is 40. It is 2 if the file is not
     * signed by order or this is the current signee, and 1 otherwise.
     */
    public int getStatus() {
        SignatureFile file = getSignatureFile();
        if (file == null || !file.getSigneesWithActions().contains(this)) {
            return 0;
        }
        if (isSubmitted()) {
            if (getSubmittedElementsCount() == 0)
                return 3;
            else
                return 4;
        }
        if (file.getStatus() == 40) {
            return 5;
        }
        if (!file.isSignedByOrder()) {
            return 2;
        }
        if (file.getCurrentSignee().equals(this)) {
            return 2;
        } else {
            return 1;
        }

    }

    public UserInfo getUser() {
        return getActor();
    }

    public UserInfo getBoardUser() {
        return getActor();
    }
}
