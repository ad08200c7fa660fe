/*
 * Holds a media file's path, background path and thumbnail path, its pixel width and height, a
 * length and a name, all set and read through plain accessors. toString renders every field with
 * Apache Commons Lang's ToStringBuilder.
 */
package com.belrazo.binder.ui.vo;

public class MediaVo {

    private String filePath;
    private String backgroundPath;
    private String thumbnailPath;

    private int width;
    private int height;
    private long startTime;
    private long length;
    private String name;

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setFilePath(String filePath) {

        this.filePath = filePath;
    }

    public void setThumbnailPath(String thumbnailPath) {

        this.thumbnailPath = thumbnailPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        // The labels are not the field names: each carries an m prefix and filePath prints as
        // mPath, which matters when matching this output.
        org.apache.commons.lang3.builder.ToStringBuilder helper = new org.apache.commons.lang3.builder.ToStringBuilder(this);
        helper.append("mPath", filePath);
        helper.append("mBackgroundPath", backgroundPath);
        helper.append("mThumbnailPath", thumbnailPath);
        helper.append("mWidth", width);
        helper.append("mHeight", height);
        helper.append("mStartTime", startTime);
        helper.append("mLength", length);
        helper.append("mName", name);
        return helper.toString();
    }

    public void setBackgroundPath(String path) {

        backgroundPath = path;
    }

    public int getHeight() {
        return height;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
