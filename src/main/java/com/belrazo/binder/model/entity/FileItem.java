/*
 * File entity whose length, name, modified time, type and thumbnail path are read as remote
 * properties. loadEntries asks for the entries list and fills a list the caller already holds as
 * the reply arrives. loadThumbnail issues at most one thumbnail request at a time, tracked by a
 * local request id.
 */
package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.belrazo.binder.core.PropertyCallback;

import org.apache.commons.lang3.StringUtils;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

public class FileItem extends BaseEntity {

    /**
     * Holds the id of the pending thumbnail request, not the thumbnail path itself;
     * getThumbnailPath reads the remote property instead.
     */
    private String thumbnailPath;

    /**
     * One list, reused by every loadEntries call; callers share this reference.
     */
    private List<FileItem> entries = new ArrayList<>();

    /**
     * Clears and returns the list at once; children are appended when a successful reply lists
     * them. Each child gets only its id and this item's objectId. A failed reply or a missing
     * entries list leaves the list empty.
     */
    public List<FileItem> loadEntries() {
        entries.clear();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(id);
        request.setObjectId(objectId);
        request.setParam("property", "entries");
        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> list = data.getList("entries");
                        if (list != null) {
                            for (ResponseData item : list) {
                                String id = item.getString("id");
                                FileItem child = new FileItem();
                                child.setId(id);
                                child.setObjectId(objectId);
                                entries.add(child);
                            }
                        }
                    }
                }
            }
        });
        return entries;
    }

    public long getLength() {
        return getLong("length");
    }

    public String getName() {
        return getString("name");
    }

    public long getModified() {
        return getLong("modified");
    }

    public String getThumbnailPath() {
        return getString("thumbnail_path");
    }

    public int getType() {
        return getInt("type");
    }

    /**
     * A non-empty thumbnailPath means a request is still pending, so further calls do nothing. A
     * reply marked finished resets it to null and allows the next request.
     */
    public void loadThumbnail(PropertyListener listener) {
        if (StringUtils.isEmpty(thumbnailPath)) {
            thumbnailPath = UUID.randomUUID().toString();
            super.retrieveProperty("thumbnail_path", thumbnailPath, new PropertyCallback("thumbnail_path", listener) {
                @Override
                public void onReply(Response response, String requestId) {
                    super.onReply(response, requestId);
                    if (response.isFinished()) {
                        thumbnailPath = null;
                    }
                }
            });
        }
    }

    /**
     * Returns true for every item, whatever its type property holds.
     */
    public boolean isFolder() {
        return true;
    }
}
