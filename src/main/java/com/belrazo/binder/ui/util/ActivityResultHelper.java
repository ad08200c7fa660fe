/*
 * A host passes its activity result to handleActivityResult. Results other than OK and unknown
 * request codes are ignored. Each known request code is turned into a MediaFileInfo and handed to
 * the listener synchronously. Photos and videos are resolved to a local file path, and the content
 * is copied into the cache when the resolver gives no existing file. The location picker's extras
 * become the snapshot file plus a tag map. Nothing is sent for a picked video without a Uri, or
 * for a location result without the snapshot path.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.provider.OpenableColumns;
import android.content.Intent;

import com.belrazo.binder.core.vcard.MediaFileInfo;
import com.belrazo.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the media pickers' results (gallery, camera, location picker) into what the upload takes: a message 1012
 * whose arg1 tells the kind (1 a taken photo, 2 picked photos, 4 a picked video, 5 a recorded video, 8 a
 * location) and whose obj is the MediaFileInfo.
 */
public final class ActivityResultHelper {
    private static final String TAG = "ActivityResultHelper";

    /**
     * Request codes the callers must start their pickers with; handleActivityResult switches on
     * these values.
     */
    public static final int REQUEST_TAKE_PHOTO = 3;
    public static final int REQUEST_PICK_VIDEO = 5;
    public static final int REQUEST_TAKE_VIDEO = 6;
    public static final int REQUEST_PICK_PHOTO = 7;
    public static final int REQUEST_LOCATION = 10;

    /** The location picker's result extras. */
    public static final String EXTRA_LOCATION_PATH = "location_snapshot_path";
    public static final String EXTRA_LOCATION_THUMBNAIL = "location_thumbnail_path";
    public static final String EXTRA_LOCATION_NAME = "location_name";
    public static final String EXTRA_LOCATION_ADDRESS = "location_address";
    public static final String EXTRA_LOCATION_LATITUDE = "location_latitude";
    public static final String EXTRA_LOCATION_LONGITUDE = "location_longitude";

    public interface ResultListener {
        void handleMessage(Message msg);
    }

    private ActivityResultHelper() {
    }

    public static void handleActivityResult(Activity activity, ResultListener listener, int requestCode, int resultCode,
                                            Intent data) {
        if (activity == null || listener == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // The camera wrote to the file ImageLauncher.takenPicture gives, so the result
                // Intent is not read; the photo sent can be null if that file cannot be resolved.
                send(listener, 1, toPhoto(activity, Uri.fromFile(ImageLauncher.takenPicture())));
                break;
            case REQUEST_PICK_PHOTO: {
                List<MediaFileInfo.GeoFileInfo> photos = new ArrayList<>();
                // UriUtils.getUris collects the picked Uris from data; any Uri that yields no
                // local file is dropped.
                for (Uri uri : UriUtils.getUris(data)) {
                    MediaFileInfo.GeoFileInfo photo = toPhoto(activity, uri);
                    if (photo != null) {
                        photos.add(photo);
                    }
                }
                // Sent even when the list ends up empty.
                send(listener, 2, photos);
                break;
            }
            case REQUEST_PICK_VIDEO:
                if (data != null && data.getData() != null) {
                    send(listener, 4, toVideo(activity, data.getData()));
                }
                break;
            case REQUEST_TAKE_VIDEO:
                // As with the photo, the recorded video is read from ImageLauncher's file, not
                // from data.
                send(listener, 5, toVideo(activity, Uri.fromFile(ImageLauncher.takenVideo())));
                break;
            case REQUEST_LOCATION:
                if (data != null && data.hasExtra(EXTRA_LOCATION_PATH)) {
                    send(listener, 8, toLocation(data));
                }
                break;
            default:
                break;
        }
    }

    private static void send(ResultListener listener, int kind, Object result) {
        // Message.obtain takes a pooled message; handleMessage is called directly on the caller's
        // thread, not posted to a Handler.
        Message msg = Message.obtain();
        msg.what = 1012;
        msg.arg1 = kind;
        msg.obj = result;
        listener.handleMessage(msg);
    }

    /** A picture as a local file with its size; a content Uri without a path is copied to the cache first. */
    private static MediaFileInfo.GeoFileInfo toPhoto(Context context, Uri uri) {
        String path = localPath(context, uri);
        if (path == null) {
            return null;
        }
        MediaFileInfo.GeoFileInfo photo = new MediaFileInfo.GeoFileInfo();
        photo.path = path;
        photo.url = uri.toString();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the image header for its size and allocates no bitmap; the
        // size is stored only when both sides are positive.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            photo.latitude = bounds.outWidth;
            photo.longitude = bounds.outHeight;
        }
        return photo;
    }

    private static MediaFileInfo.VideoFileInfo toVideo(Context context, Uri uri) {
        // These starting values stay when the lookup fails: the last path segment as the name and
        // 0 as the size.
        String name = uri.getLastPathSegment();
        long size = 0;
        if ("file".equals(uri.getScheme())) {
            // For a file Uri the size comes from the file itself; File.length gives 0 for a
            // missing file.
            size = new File(uri.getPath()).length();
        } else {
            // Content Uris are looked up through the resolver's openable columns. A missing cursor
            // or row leaves the defaults, and runtime errors are logged rather than thrown.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "toVideo " + uri, e);
            }
        }
        // The local path may be null when the content cannot be copied; the Uri is passed as well.
        return new MediaFileInfo.VideoFileInfo(uri, localPath(context, uri), name, size);
    }

    /** The map snapshot with its size and thumbnail; the place travels as the file's tags. */
    private static MediaFileInfo.GeoFileInfo toLocation(Intent data) {
        MediaFileInfo.GeoFileInfo geo = new MediaFileInfo.GeoFileInfo();
        geo.path = data.getStringExtra(EXTRA_LOCATION_PATH);
        geo.address = data.getStringExtra(EXTRA_LOCATION_THUMBNAIL);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the snapshot's size is read here, as in toPhoto, and it is stored even when not
        // positive.
        BitmapFactory.decodeFile(geo.path, bounds);
        geo.latitude = bounds.outWidth;
        geo.longitude = bounds.outHeight;
        Map<String, String> tags = new HashMap<>();
        tags.put("name", data.getStringExtra(EXTRA_LOCATION_NAME));
        tags.put("address", data.getStringExtra(EXTRA_LOCATION_ADDRESS));
        // A missing coordinate becomes 0, written in Double's string form as 0.0.
        tags.put("latitude", String.valueOf(data.getDoubleExtra(EXTRA_LOCATION_LATITUDE, 0)));
        tags.put("longitude", String.valueOf(data.getDoubleExtra(EXTRA_LOCATION_LONGITUDE, 0)));
        try {
            // the place as the location page (LocationPageContainerImpl) reads it
            tags.put("geo_location", new org.json.JSONObject().put("title", tags.get("name"))
                    .put("address", tags.get("address")).put("location", new org.json.JSONObject()
                            .put("lat", data.getDoubleExtra(EXTRA_LOCATION_LATITUDE, 0))
                            .put("lng", data.getDoubleExtra(EXTRA_LOCATION_LONGITUDE, 0))).toString());
        } catch (org.json.JSONException e) {
            Log.e(TAG, "toLocation", e);
        }
        geo.attributes = tags;
        return geo;
    }

    private static String localPath(Context context, Uri uri) {
        String path = com.belrazo.binder.ui.util.FileUtils.getFilePath(context, uri);
        // A resolved path is used only if the file really exists.
        if (path != null && new File(path).exists()) {
            return path;
        }
        // The cache name joins the time and the Uri's last segment, e.g. picked_<millis>_42 for a
        // Uri ending in /42. String.valueOf turns a null segment into the word null, and getName
        // keeps only its final part.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + new File(String.valueOf(uri.getLastPathSegment())).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream may return null, and then no path is returned.
            if (in == null) {
                return null;
            }
            // Commons IO writes the whole stream, creating the file or replacing an earlier one of
            // the same name.
            FileUtils.copyInputStreamToFile(in, copy);
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "localPath " + uri, e);
            return null;
        }
    }
}
