package com.belrazo.binder.feature.cloud;

/**
 * One file or folder of a cloud service, as a FileProvider lists it.
 */
public class RemoteEntry {

    public enum EntryType {
        ENTRY_FILE,
        ENTRY_FOLDER
    }

    public String id;
    public String name;
    public EntryType type;
    public boolean folder;
    public String modified;
    public Long size;
    public String mimeType;
    public boolean selectable;
    public boolean hasThumbnail;
    public String thumbnailUrl;
    public String downloadUrl;
}
