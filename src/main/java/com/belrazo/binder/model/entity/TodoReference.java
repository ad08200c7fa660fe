package com.belrazo.binder.model.entity;

import app.config.SdkService.ResultCallback;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TodoReference extends BaseEntity {

    /**
     * One list instance is reused by every call. Each call clears it, so a list returned earlier
     * changes along with later calls.
     */
    private List<BaseEntity> references;

    /**
     * Get to-do reference.
     * 
     * <p>
     * A reference of type "FILE" is returned as a {@link Document2}, a reference of type "PAGE"
     * as a {@link BinderPage}.
     * 
     * @return a list of the to-do references.
     */
    public List<BaseEntity> getReferences() {
        if (references == null) {
            references = new ArrayList<BaseEntity>();
        }
        references.clear();

        final Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(objectId);
        request.setId(id);
        request.addParam("property", "reference_files");
        // The list is returned before the reply arrives, and entries are added to it later from
        // the callback. A failed or empty reply leaves it empty.
        client.requestAsync(request, new ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> list = data.getList("reference_files");
                        if (list != null) {
                            for (ResponseData item : list) {
                                String id = item.getString("id");
                                String type = item.getString("type");
                                // Only the types "FILE" and "PAGE" become entries; any other type,
                                // or a missing one, is skipped. Each entry shares this reference's
                                // object id.
                                if ("FILE".equals(type)){
                                    BaseEntity entity = new Document2();
                                    entity.setId(id);
                                    entity.setObjectId(objectId);
                                    references.add(entity);
                                } else if ("PAGE".equals(type)){
                                    BaseEntity entity = new BinderPage();
                                    entity.setId(id);
                                    entity.setObjectId(objectId);
                                    references.add(entity);
                                }
                            }
                        }
                    }
                }
            }
        });
        return references;
    }

    /**
     * Check if the to-do reference is deleted or not.
     *
     * @return true if the to-do reference is deleted, otherwise return false.
     */
    public boolean isDeleted(){
        return getBoolean("is_deleted");
    }

    /**
     * Check if the original file of the to-do reference is deleted or not.
     *
     * @return true if the original file of the to-do reference is deleted, otherwise return false.
     */
    public boolean isOriginalFileDeleted(){
        return getBoolean("is_original_file_deleted");
    }
}
