package com.belrazo.binder.account;

import android.net.Uri;

import app.config.sdk.protocol.Response;

import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.model.ChatContent;

import java.util.Map;

/**
 * Adds files to a binder (a link, a whiteboard, a web page, an image, a clip, a location, an
 * upload from a path or a Uri); each call answers with the new file.
 */
public interface FileUploader {
    Response createUrlFile(Folder folder, String url, String name, boolean suppressFeed, ChatContent content, Callback<Document2> cb);

    void setCustomChatContentListener(OnCustomChatContentListener listener);

    void setBinder(Board binder);

    void createWhiteboardFile(Folder folder, int width, int height, String name, boolean suppressFeed, ChatContent content, Callback<Document2> cb);

    void createWebFile(Folder folder, String path, String name, int width, int height, String thumbnailPath, boolean suppressFeed, ChatContent content, Callback<Document2> cb);

    Response createImageFile(Folder folder, String path, String name, long width, long height, String thumbnailPath, String originalPath, boolean suppressFeed, ChatContent content, Callback<Document2> cb);

    void createClipFile(Folder folder, String path, String name, long width, long height, String backgroundImagePath, String thumbnailPath, long mediaLength, boolean suppressFeed, ChatContent content, Callback<Document2> cb);

    Response createLocationFile(Folder folder, String path, String name, long width, long height, String thumbnailPath, Map<String, String> tags, boolean suppressFeed, ChatContent content, Callback<Document2> cb);

    Response uploadResourceFile(Folder folder, String path, String name, boolean suppressFeed, ChatContent content, Callback<Document2> cb);

    Response uploadResourceFile(Folder folder, Uri uri, String name, boolean suppressFeed, ChatContent content, Callback<Document2> cb);

    void generateUploadFileFeed(UploadIds ids);

    /**
     * The feed and file ids the core reserves for an upload.
     */
    class UploadIds {
        public String uploadId;
        public String uploadFileId;
    }
}
