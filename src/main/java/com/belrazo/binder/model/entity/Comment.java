/*
 * Wraps a comment record: text and creation time are read from stored fields, and the participant
 * who wrote it is looked up through an asynchronous GET_COMMENT_ROSTER request keyed by the
 * comment id. The reply callback stores a Roster in a field, and that field is what getParticipant
 * hands back.
 */
package com.belrazo.binder.model.entity;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionComment;
import java.util.UUID;

public class Comment extends BaseEntity implements SessionComment {
    private Participant roster;

    public Comment(SdkService client, String orgId, String id) {
        super(client, orgId, id);
    }

    public String getText() {
        // Returns an empty string instead of reading the field when no client is attached.
        return client == null ? "" : getString("text");
    }

    @Override
    public long getCreatedTime() {
        return getLong("created_time");
    }

    @Override
    public Participant getParticipant() {
        Request request = new Request("GET_COMMENT_ROSTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(objectId);
        request.setParam("comment_id", id);

        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response res, String reqId) {
                if (res.isSuccess()) {
                    ResponseData data = res.getData();
                    String rosterId = data.getString("roster_id");
                    // The existing Roster is kept while its id still passes the StringUtils.equals check
                    // against the reply's roster_id.
                    if (roster == null || !org.apache.commons.lang3.StringUtils.equals(((Roster) roster).getId(), rosterId)) {
                        roster = new Roster(client, objectId, rosterId);
                    }
                } else {
                    roster = null;
                }
            }
        });
        // The value is whatever the field holds when requestAsync returns; the callback changes it
        // only when a reply arrives, and a failed reply sets it back to null.
        return roster;
    }

}
