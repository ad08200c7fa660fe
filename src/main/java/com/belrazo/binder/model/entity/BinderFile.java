package com.belrazo.binder.model.entity;

import java.util.List;

import java.util.ArrayList;

import app.config.sdk.protocol.Response;
import com.belrazo.binder.core.PropertyCallback;

import java.util.UUID;

public class BinderFile extends BaseEntity {

    private Document2 resourceFile;

    private UserInfo creatorCache;

    /**
     * One pending token is shared by downloadContent and downloadResourceWithAnnotation. While
     * either is pending, the other does nothing and its listener is never called.
     */
    private String pendingContentPath;

    /**
     * Get the content length of the original binder file.
     * 
     * @return the length of the content
     */
    public long getContentLength() {
        return getLong("content_length");
    }

    /**
     * Get the content type of the original binder file.
     * 
     * @return the content type
     */
    public String getContentType() {
        return getString("content_type");
    }

    /**
     * Get the owner of the original binder file.
     * 
     * @return the creator user information of the binder file.
     */
    public UserInfo getCreator() {
        // The creator comes from the "resource" property. The cached UserInfo is kept unless StringUtils.equals
        // fails on its id and owner, and the else branch drops it to null.
        String owner = getString("resource");
        if (!org.apache.commons.lang3.StringUtils.isEmpty(owner)) {
            if (creatorCache == null || !org.apache.commons.lang3.StringUtils.equals(creatorCache.getId(), owner)) {
                creatorCache = new UserInfo(objectId, owner);
            }
        } else {
            creatorCache = null;
        }
        return creatorCache;
    }

    /**
     * Get name of the original binder file.
     * 
     * @return file name
     */
    public String getName() {
        // The resource file's name takes precedence over this entry's own "name". getRawName
        // always reads the entry's own property.
        if (getResourceFile() != null)
            return getResourceFile().getName();
        return getString("name");
    }

    /**
     * Get the original document file associated to the Binder file.
     * 
     * @return the original document file in the Binder.
     */
    public Document2 getResourceFile() {
        String resFile = getString("resource_file");
        if (!org.apache.commons.lang3.StringUtils.isEmpty(resFile)) {
            // The cached Document2 is rebuilt only when StringUtils.equals fails on its id and resFile. Callers
            // therefore keep seeing the same instance across calls.
            if (resourceFile == null || !org.apache.commons.lang3.StringUtils.equals(resourceFile.getId(), resFile)) {
                resourceFile = new Document2();
                resourceFile.setId(resFile);
                resourceFile.setObjectId(objectId);
            }
        } else {
            resourceFile = null;
        }
        return resourceFile;
    }

    /**
     * Get the display name; when the name has no extension, the extension of the raw name is
     * appended.
     *
     * @return the display name
     */
    public String getDisplayName() {
        // The name is used unchanged unless both tests pass. When they do, FilenameUtils.getExtension of the raw name
        // is appended after a dot, so "Report" with a suffix "pdf" becomes "Report.pdf".
        String name = getName();
        if (org.apache.commons.lang3.StringUtils.isEmpty(org.apache.commons.io.FilenameUtils.getExtension(name))) {
            final String ext = org.apache.commons.io.FilenameUtils.getExtension(getRawName());
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(ext)) {
                name = String.format("%s.%s", name, ext);
            }
        }
        return name;
    }

    public String getRawName() {
        return getString("name");
    }

    /**
     * Get the binder file content path.
     * 
     * @return the content path of the binder file.
     */
    public String getContentPath() {
        return getString("content_path");
    }

    public long getSequence() {
        return getLong("sequence");
    }

    public int getStatus() {
        if (uploadStatus != 0) {
            return uploadStatus;
        }
        return getInt("status");
    }

    /**
     * URL information to access to the binder file
     * 
     * @return the URL information
     */
    public String getUrl() {
        return getString("url");
    }

    public String getResourceWithAnnotationPath() {
        return getString("resource_with_annotation_path");
    }

    /**
     * Download the content of the original binder file. Nothing is requested while another
     * download of this file is pending.
     * 
     * @param cb the listener notified about the content path.
     */
    public void downloadContent(final PropertyListener cb) {
        // The token is set before the request and cleared only when a reply reports finished.
        // Until then, later calls are no-ops.
        if (org.apache.commons.lang3.StringUtils.isEmpty(pendingContentPath)) {
            pendingContentPath = UUID.randomUUID().toString();
            super.retrieveProperty("content_path", pendingContentPath,
                    new PropertyCallback("content_path", cb) {
                        @Override
                        public void onReply(Response response, String requestId) {
                            // The base callback notifies the listener first, and the token is
                            // released after that.
                            super.onReply(response, requestId);
                            if (response.isFinished()) {
                                pendingContentPath = null;
                            }
                        }
                    });
        }
    }

    /**
     * Download the resource of the original binder file with annotation. Nothing is requested
     * while another download of this file is pending.
     *
     * @param cb the listener notified about the resource path with annotation.
     */
    public void downloadResourceWithAnnotation(final PropertyListener cb) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(pendingContentPath)) {
            pendingContentPath = UUID.randomUUID().toString();
            super.retrieveProperty("resource_with_annotation_path", pendingContentPath,
                    new PropertyCallback("resource_with_annotation_path", cb) {
                        @Override
                        public void onReply(Response response, String requestId) {
                            super.onReply(response, requestId);
                            if (response.isFinished()) {
                                pendingContentPath = null;
                            }
                        }
                    });
        }
    }

    /**
     * Set from the upload events of the file list while the file uploads (10 uploading, 30 done,
     * 40 failed, 80 wrong password); 0 until then, when getStatus reads the stored status.
     */
    private int uploadStatus;
    private float uploadProgress;

    public void setStatus(int status) {
        this.uploadStatus = status;
    }

    public void setProgress(float progress) {
        this.uploadProgress = progress;
    }

    public float getProgress() {
        return uploadProgress;
    }

    /**
     * Forgets the upload state of an earlier edit before the file is edited again.
     */
    public void prepare() {
        uploadStatus = 0;
        uploadProgress = 0;
    }

    public boolean belongsTo(Folder folder) {
        String folderId = getString("folder");
        if (folder == null) {
            return org.apache.commons.lang3.StringUtils.isEmpty(folderId);
        }
        return org.apache.commons.lang3.StringUtils.equals(folderId, folder.getId());
    }

    public Document2 getDocument() {
        Document2 document = new Document2();
        document.setId(id);
        document.setObjectId(objectId);
        return document;
    }

    public int getFileType() {
        return getInt("file_type");
    }

    public List<BinderPage> getPages() {
        List<BinderPage> pages = new ArrayList<>();
        List<String> ids = getStringList("pages");
        if (ids != null) {
            for (String pageId : ids) {
                BinderPage page = new BinderPage();
                page.setId(pageId);
                page.setObjectId(objectId);
                pages.add(page);
            }
        }
        return pages;
    }

    public String getCustomInfo() {
        return getString("custom_info");
    }

    public String getResourceName() {
        return getString("resource_name");
    }

    public long getSize() {
        return getContentLength();
    }
}
