/*
 * Lists the files an entity references and exposes its deletion flags. loadReferenceFiles sends an
 * asynchronous RETRIEVE_LIST request for reference_files. On success it refills one shared list
 * with Document2 or BinderPage objects, chosen by each entry's type. isEmpty answers from the
 * stored reference_files id list, independent of the loaded list.
 */
package com.belrazo.binder.model.entity;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ReferenceFileList extends BaseEntity {
    /**
     * Shared result list, created lazily and refilled in place by reply callbacks, so a reference
     * held by a caller sees later updates.
     */
    private List<BaseEntity> referenceFiles;

    public ReferenceFileList() {
    }

    public boolean isFileDeleted() {
        return this.getBoolean("is_deleted");
    }

    public boolean isOriginalFileDeleted() {
        return this.getBoolean("is_original_file_deleted");
    }

    public List<BaseEntity> loadReferenceFiles() {
        // The list is created once and reused by every call. Each successful reply replaces its
        // contents with the entries from that reply.
        if (this.referenceFiles == null) {
            this.referenceFiles = new ArrayList();
        }

        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.objectId);
        request.setId(this.id);
        request.addParam("property", "reference_files");
        // The method returns the list once requestAsync returns, and its contents are whatever
        // replies have been applied by then.
        this.client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // A failed status, missing data or a missing reference_files list leaves the
                // previous contents untouched. The list is cleared only when a new entry list is
                // present.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        List referenceFileData = data.getDataList("reference_files");
                        if (referenceFileData != null) {
                            ReferenceFileList.this.referenceFiles.clear();
                            Iterator fileIterator = referenceFileData.iterator();

                            while (fileIterator.hasNext()) {
                                ResponseData fileData = (ResponseData) fileIterator.next();
                                String fileId = fileData.getString("id");
                                String type = fileData.getString("type");
                                BaseEntity entity;
                                // Type FILE maps to Document2 and PAGE maps to BinderPage, both
                                // placed under this list's object id. Entries of any other type
                                // are dropped.
                                if ("FILE".equals(type)) {
                                    entity = new Document2();
                                    entity.setId(fileId);
                                    entity.setObjectId(ReferenceFileList.this.objectId);
                                    ReferenceFileList.this.referenceFiles.add(entity);
                                } else if ("PAGE".equals(type)) {
                                    entity = new BinderPage();
                                    entity.setId(fileId);
                                    entity.setObjectId(ReferenceFileList.this.objectId);
                                    ReferenceFileList.this.referenceFiles.add(entity);
                                }
                            }
                        }
                    }
                }

            }
        });
        return this.referenceFiles;
    }

    public List<BaseEntity> getEntities() {
        // Alias that sends a fresh request on every call.
        return loadReferenceFiles();
    }

    public boolean isEmpty() {
        List<String> ids = getStringList("reference_files");
        return ids == null || ids.isEmpty();
    }
}
