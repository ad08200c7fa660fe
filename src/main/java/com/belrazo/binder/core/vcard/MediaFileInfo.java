package com.belrazo.binder.core.vcard;

import android.net.Uri;

import java.util.Map;

/**
 * What the photo, video and location pickers hand back for upload into a binder.
 */
public class MediaFileInfo {

    /**
     * A picked or taken photo, or a location snapshot. As the uploads read it: latitude and longitude
     * carry the image's width and height (negative when unknown, then the file goes up as a plain file),
     * address its thumbnail path, url the original's location, attributes a location's tags.
     */
    public static class GeoFileInfo {
        public String path;
        public String url;
        public boolean useUrl;
        public long latitude = -1;
        public long longitude = -1;
        public String address;
        public Map<String, String> attributes;
    }

    /**
     * A picked or recorded video: a content uri or a file path, with its name and size.
     */
    public static class VideoFileInfo {
        public Uri uri;
        public String path;
        private String name;
        private long size;

        public VideoFileInfo(Uri uri, String path, String name, long size) {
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
