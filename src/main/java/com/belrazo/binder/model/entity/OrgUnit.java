/*
 * Org unit entity that can load its child units. loadChildren requests the org_units list and
 * merges the returned ids into a list kept across calls, using findChild to skip units it already
 * holds. The selection flag is local state only.
 */
package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

public class OrgUnit extends BaseEntity {
    private List<OrgUnit> children;

    /**
     * Linear search by id. Returns null when the list is missing, empty or has no match.
     */
    private OrgUnit findChild(String id) {
        if (children == null || children.isEmpty())
            return null;
        for (OrgUnit child : children) {
            if (StringUtils.equals(child.getId(), id)) {
                return child;
            }
        }
        return null;
    }

    public float getOrderNumber() {
        return getFloat("order_number", Float.MAX_VALUE);
    }

    /**
     * Creates the children list on first use and returns it at once; the reply adds only ids not
     * already present. Repeated loads therefore do not duplicate units, and units missing from a
     * later reply stay in the list.
     */
    public List<OrgUnit> loadChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(getObjectId());
        request.setItemId(getId());
        request.setParam("property", "org_units");
        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> list = data.getList("org_units");
                        if (list == null)
                            return;
                        for (ResponseData item : list) {
                            String id = item.getString("id");
                            OrgUnit child = findChild(id);
                            if (child == null) {
                                child = new OrgUnit();
                                child.setObjectId(getObjectId());
                                child.setId(id);
                                children.add(child);
                            }
                        }
                    }
                }
            }
        });
        return children;
    }

    public String getName() {
        return getString("name");
    }

    /**
     * Local flag, set here and never sent to the client.
     */
    private boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
