/*
 * Models a stored document within a board: most getters read a named field, and the parent folder,
 * creator, original resource and first page are built as entities from stored ids and cached until
 * that id changes. Conversion progress is tracked locally through setConvertState and
 * setConvertProgress, separate from the server-side conversion status field. getName and
 * getDisplayName fall back through the original resource and first page to find a usable name, and
 * getPages fills its list from an asynchronous RETRIEVE_LIST reply.
 */
package com.belrazo.binder.model.entity;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Document2 extends BaseEntity {
    private Folder parent;
    private BinderFile originalResource;
    private BinderPage firstPage;
    private UserInfo creator;
    /**
     * Local conversion state set by callers; it stays 0 until setConvertState is called, which
     * makes getProgress return 0.
     */
    private int convertState = 0;
    /**
     * A fraction that getProgress scales while the state is 10, for example 0.25 giving 25.
     */
    private float convertProgress;

    public String getBoardId() {
        return getString("board_id");
    }

    public Folder getParent() {
        String parentId = getString("parent");
        // A new Folder is built only when none is cached or the StringUtils.equals check against the stored
        // parent id fails; otherwise the same instance is returned. When the stored id itself
        // passes StringUtils.isEmpty, the cache is cleared and null is returned.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(parentId)) {
            if (parent == null || !org.apache.commons.lang3.StringUtils.equals(parent.getId(), parentId)) {
                parent = new Folder();
                parent.setId(parentId);
                parent.setObjectId(objectId);
            }
        } else {
            parent = null;
        }
        return parent;
    }

    public long getSequence() {
        return getLong("sequence");
    }

    /**
     * This file only exist on server.
     */
    public boolean isServerFile() {
        return getBoolean("is_server_file");
    }

    public UserInfo getCreator() {
        String creatorId = getString("creator");
        if (!org.apache.commons.lang3.StringUtils.isEmpty(creatorId)) {
            // Same caching as getParent: the cached UserInfo is kept while its id matches the
            // stored creator id, so callers get the same instance across calls.
            if (creator == null || !org.apache.commons.lang3.StringUtils.equals(creator.getId(), creatorId)) {
                creator = new UserInfo(objectId, creatorId);
            }
        } else {
            creator = null;
        }
        return creator;
    }

    public boolean isParent(Folder folder) {
        BaseEntity parent = getParent();
        // Identity covers the case where both are null, so a document without a parent reports
        // true for isParent(null).
        return parent == folder || (parent != null && parent.equals(folder));
    }

    public String getName() {
        String name = getString("name");
        // An empty stored name falls back to the first page's name; with no first page the empty
        // or null value is returned as is.
        if (org.apache.commons.lang3.StringUtils.isEmpty(name)) {
            BinderPage firstPage = getFirstPage();
            if (firstPage != null) {
                name = firstPage.getName();
            }
        }
        return name;
    }

    public String getDisplayName() {
        String fileName = null;
        BinderFile originalResource = getOriginalResource();
        if (originalResource != null) {
            // The original resource's name is preferred and passed through FilenameUtils.getName. The document
            // name is used only when that result passes StringUtils.isEmpty.
            fileName = org.apache.commons.io.FilenameUtils.getName(originalResource.getName());
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
            // if the original resource gives no name, use document name as file name.
            fileName = org.apache.commons.io.FilenameUtils.getName(getName());
        }
        // FilenameUtils.getName drops any leading directory part, so a stored name such as
        // docs/report.pdf yields report.pdf, and it returns null for null input.
        return fileName;
    }

    public BinderFile getOriginalResource() {
        String originalResourceId = getString("original_resource");
        if (!org.apache.commons.lang3.StringUtils.isEmpty(originalResourceId)) {
            if (originalResource == null || !org.apache.commons.lang3.StringUtils.equals(originalResource.getId(), originalResourceId)) {
                originalResource = new BinderFile();
                originalResource.setId(originalResourceId);
                originalResource.setObjectId(objectId);
            }
        } else {
            originalResource = null;
        }
        return originalResource;
    }

    public int getConvertState() {
        return convertState;
    }

    public void setConvertState(int convertState) {
        this.convertState = convertState;
    }

    public float getProgress() {
        // State 10 scales the stored fraction to a percentage, state 30 reports 100, and any other
        // state, including the initial 0, reports 0.
        switch (convertState) {
            case 10:
                return convertProgress * 100;
            case 30:
                return 100;
        }

        return 0;
    }

    public void setConvertProgress(float progress) {
        this.convertProgress = progress;
    }

    public boolean isConverting() {
        // Reads the server field rather than the local convertState, so it can disagree with
        // getProgress; status 10 or 20 counts as converting.
        int state = getConvertStatus();
        return state == 20 || state == 10;
    }

    // The list is filled when the server replies.
    public List<BinderPage> getPages() {
        // Returned before the reply is handled, so it starts empty and gains one BinderPage per
        // non-null item only after a successful reply; on failure it stays empty.
        final List<BinderPage> pages = new ArrayList<BinderPage>();
        String reqId = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(reqId);
        request.setItemId(id);
        request.setObjectId(objectId);
        request.setParam("property", "pages");
        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response res, String reqId) {
                if (res.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = res.getData();
                    List<ResponseData> datas = data.getDataList("pages");
                    for (ResponseData item : datas) {
                        // Null entries in the reply are skipped rather than turned into pages.
                        if (item == null) continue;
                        String id = item.getString("id");
                        BinderPage page = new BinderPage();
                        page.setId(id);
                        page.setObjectId(objectId);
                        pages.add(page);
                    }
                }
            }
        });
        return pages;
    }

    public int getPageCount() {
        // The stored long is narrowed to int, so a count above Integer.MAX_VALUE would wrap.
        return (int) getLong("page_count");
    }

    public BinderPage getFirstPage() {
        String firstPageId = getString("first_page");
        if (!org.apache.commons.lang3.StringUtils.isEmpty(firstPageId)) {
            // Compared with the cached page's id, so the same BinderPage is returned until
            // first_page changes.
            if (this.firstPage == null || !org.apache.commons.lang3.StringUtils.equals(firstPageId, firstPage.getId())) {
                firstPage = new BinderPage();
                firstPage.setId(firstPageId);
                firstPage.setObjectId(objectId);
            }
        } else {
            firstPage = null;
        }
        return firstPage;
    }

    public String getCustomInfo() {
        return getString("custom_info");
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }

    public int getConvertStatus() {
        return getInt("file_covert_status");
    }

    public SignatureFile toSignatureFile() {
        // Only the id and object id are set on the new SignatureFile, pointing it at the same
        // record as this document.
        SignatureFile signatureFile = new SignatureFile();
        signatureFile.setId(getId());
        signatureFile.setObjectId(getObjectId());
        return signatureFile;
    }

    public int getUploadState() {
        // Returns the local convert state, so upload and conversion share one value.
        return getConvertState();
    }
}
