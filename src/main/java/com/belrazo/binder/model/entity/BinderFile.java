package com.belrazo.binder.model.entity;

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
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) owner)) {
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
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) resFile)) {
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
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) org.apache.commons.io.FilenameUtils.getExtension(name))) {
            final String ext = org.apache.commons.io.FilenameUtils.getExtension(getRawName());
            if (org.apache.commons.lang3.StringUtils.isNotEmpty((CharSequence) ext)) {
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
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) pendingContentPath)) {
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
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) pendingContentPath)) {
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
}
