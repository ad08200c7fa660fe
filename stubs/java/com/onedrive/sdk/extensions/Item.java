package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

import java.util.Calendar;

/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk:onedrive-sdk-android), which is not served: only the
 * names the app uses. Microsoft account sign-in is not available here, so no client is ever built.
 */
public class Item {
    public String id;
    public Calendar lastModifiedDateTime;
    public String name;
    public Long size;
    public File file;
    public Folder folder;
    public ItemCollectionPage children;
    public ThumbnailSetCollectionPage thumbnails;
    private JsonObject rawObject;

    public JsonObject getRawObject() {
        return rawObject;
    }
}
