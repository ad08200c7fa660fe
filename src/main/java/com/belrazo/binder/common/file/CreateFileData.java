package com.belrazo.binder.common.file;

import android.net.Uri;

/**
 * What the attachment picker hands over for a new file: a picture or place (ItemData) or a video
 * (VideoData).
 */
public class CreateFileData {

    public static class ItemData {
        /** The local file. */
        public String name;
        public Uri uri;
        public long width;
        public long height;
        /** The thumbnail, or a place's address. */
        public String address;
        /** A place's map link. */
        public String extra;
        /** Send the picture by its uri instead of the local file. */
        public boolean useUri;
    }

    public static class VideoData {
        public Uri uri;
        public String path;
        private String name;
        private long size;

        public VideoData(Uri uri, String path, String name, long size) {
            this.uri = uri;
            this.path = path;
            this.name = name;
            this.size = size;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }
    }
}
