/*
 * Holds a file's owner user id, name, url, thumbnail url and size, filled by setters and read by
 * getters with no checks or conversion. Size is kept as a string, so any parsing or formatting is
 * left to the caller.
 */
package com.belrazo.binder.ui.vo;

public class FileInfoVo {

    private String userId;
    private String name;
    private String url;
    private String thumbUrl;
    private String size;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
