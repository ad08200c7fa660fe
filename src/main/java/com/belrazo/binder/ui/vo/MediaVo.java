package com.belrazo.binder.ui.vo;

/**
 * Describes one media file by its paths, pixel size and timing. startTime is read only by
 * toString, and nothing in this class assigns it, so it prints as 0.
 */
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
        i.a.b.b.j.c_2 helper = new i.a.b.b.j.c_2(this);
        // Log output labels filePath as "mPath", which matters when searching logs for this field.
        helper.a("mPath", filePath);
        helper.a("mBackgroundPath", backgroundPath);
        helper.a("mThumbnailPath", thumbnailPath);
        helper.a("mWidth", width);
        helper.a("mHeight", height);
        helper.a("mStartTime", startTime);
        helper.a("mLength", length);
        helper.a("mName", name);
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
