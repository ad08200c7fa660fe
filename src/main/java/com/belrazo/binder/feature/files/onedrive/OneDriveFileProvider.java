/*
 * Lists, downloads and fetches thumbnails for items in a OneDrive account through an already
 * signed-in IOneDriveClient, turning each SDK Item into the app's RemoteEntry. listFiles asks the
 * drive for one item with its children expanded, converts each child with toRemoteEntry and waits
 * on a latch until the SDK callback has run, so the caller gets the list back directly while the
 * FileListener is told as well. downloadFile fetches the download URL that toRemoteEntry read from
 * the item's raw JSON, using OkHttp on another thread, and also waits before it returns or throws.
 * downloadThumbnail streams the small thumbnail through the SDK on the calling thread. The client
 * and the listener are set once in the constructor and shared by every call.
 */
package com.belrazo.binder.feature.files.onedrive;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonObject;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemCollectionPage;

import com.belrazo.binder.feature.cloud.DownloadException;
import com.belrazo.binder.feature.cloud.FileListener;
import com.belrazo.binder.feature.cloud.FileProvider;
import com.belrazo.binder.feature.cloud.ProgressListener;
import com.belrazo.binder.feature.cloud.ProviderException;
import com.belrazo.binder.feature.cloud.RemoteEntry;
import com.belrazo.binder.feature.cloud.ThumbnailException;

import org.apache.commons.lang3.time.DateFormatUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

public class OneDriveFileProvider implements FileProvider {
    /**
     * SDK client used by listFiles and downloadThumbnail; downloadFile builds its own OkHttp
     * client instead. When it is null, listFiles rejects the call.
     */
    private IOneDriveClient client;
    /**
     * Receives the loaded list or the failure message from listFiles. Every use checks it for
     * null, so it may be absent.
     */
    private FileListener listener;

    public OneDriveFileProvider(IOneDriveClient client, FileListener listener) {
        this.client = client;
        this.listener = listener;
    }

    /**
     * True only when the item's first thumbnail set has a small size with a URL. Each link of the
     * chain is checked in order, so toRemoteEntry can then read
     * child.thumbnails.getCurrentPage().get(0).small.url with no further checks. An item with an
     * empty thumbnail page yields false.
     */
    private boolean hasThumbnail(Item child) {
        boolean hasThumbnail = true;

        if (child.thumbnails == null ||
                child.thumbnails.getCurrentPage() == null ||
                child.thumbnails.getCurrentPage().isEmpty() ||
                child.thumbnails.getCurrentPage().get(0).small == null ||
                child.thumbnails.getCurrentPage().get(0).small.url == null) {
            hasThumbnail = false;
        }

        return hasThumbnail;
    }

    @Override
    public void initialize(Context context) {

    }

    /**
     * Listing is reported as synchronous because listFiles blocks until the SDK callback has run
     * and then returns the entries itself.
     */
    @Override
    public ProviderMode getListMode() {
        return ProviderMode.Synchronous;
    }

    @Override
    public ProviderMode getDownloadMode() {
        return ProviderMode.Asynchronous;
    }

    /**
     * Thumbnails are fetched on the calling thread by downloadThumbnail.
     */
    @Override
    public ProviderMode getThumbnailMode() {
        return ProviderMode.Synchronous;
    }

    @Override
    public void release() {

    }

    /**
     * path is a OneDrive item id, and "/" stands for the drive root; marker is not read. Returns
     * null if the request or the wait throws, and an empty list when the item has no children or
     * the request fails.
     */
    @Override
    public ArrayList<RemoteEntry> listFiles(String path, Object marker) throws ProviderException {
        if (client == null || path == null) {
            throw new ProviderException("INVALID_PARAMETERS");
        }
        final ArrayList<RemoteEntry> entries = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            // The SDK addresses the root item by the id "root", so the generic "/" path is mapped
            // to it.
            if (path.equals("/")) {
                path = "root";
            }
            // Expanding children, plus thumbnails as chosen by getSelectFields, lets one request
            // return the folder together with its listing.
            client.getDrive().getItems(path).buildRequest().expand(getSelectFields(client)).get(new ICallback<Item>() {
                @Override
                public void success(Item result) {
                    // The countdown sits in finally, so the thread waiting in listFiles is
                    // released even if toRemoteEntry throws on one child.
                    try {
                        // Only the current page of children is converted.
                        ItemCollectionPage children = result.children;
                        if (children != null) {
                            if (!children.getCurrentPage().isEmpty()) {
                                for (Item child : children.getCurrentPage()) {
                                    RemoteEntry remoteEntry = toRemoteEntry(child);
                                    entries.add(remoteEntry);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onFilesLoaded(entries);
                        }
                    } finally {
                        latch.countDown();
                    }
                }

                @Override
                public void failure(ClientException error) {
                    // Releases the waiting thread first; listFiles then returns the still-empty
                    // entries list, not null.
                    latch.countDown();
                    if (listener != null) {
                        listener.onFailure(error.getMessage());
                    }
                }
            });
            // Blocks the caller until one of the two callbacks counts down. An
            // InterruptedException lands in the catch below and turns into a null result.
            latch.await();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return entries;
    }

    /**
     * Streams entry.downloadUrl into localFile and returns only once the transfer has ended. Any
     * failure recorded by the callbacks is rethrown as DownloadException carrying its message.
     * params is not read.
     */
    @Override
    public void downloadFile(RemoteEntry entry, String localFile, final ProgressListener progressListener, Bundle params) throws DownloadException {
        final CountDownLatch latch = new CountDownLatch(1);
        final String target = localFile;
        // Single-slot array so the anonymous callback, which can capture only final locals, can
        // hand its exception back to the waiting thread.
        final Exception[] failure = new Exception[1];

        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(entry.downloadUrl);
        Request request = builder.build();
        // enqueue runs the call on OkHttp's dispatcher thread; the latch below joins the result
        // back to the calling thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure[0] = e;
                latch.countDown();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream inputStream = null;
                long total = 0;
                long totalRead = 0;
                FileOutputStream fileOutputStream = null;
                byte[] buffer = new byte[2048];
                int read;

                try {
                    // A non-2xx status becomes an IOException, so it takes the same catch path and
                    // ends up in failure[0]. The body is closed before the throw.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("Unexpected response " + response.code());
                    }
                    inputStream = response.body().byteStream();
                    // contentLength is -1 when the response gives no length. Then totalRead <
                    // total never holds, and only the final progress call below is made.
                    total = response.body().contentLength();
                    File destinationFile = new File(target);
                    fileOutputStream = new FileOutputStream(destinationFile);

                    while ((read = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, read);
                        totalRead += read;
                        // Progress is reported in the loop only while below the total, so the
                        // report with totalRead equal to total comes once, after the flush.
                        if (totalRead < total) {
                            progressListener.onProgress(totalRead, total);
                        }
                    }

                    fileOutputStream.flush();

                    // The latch is released before the last progress callback, so that onProgress
                    // call can still be running here after downloadFile has returned.
                    latch.countDown();
                    progressListener.onProgress(totalRead, total);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure[0] = e;
                    latch.countDown();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
        // Keeps waiting through interrupts, records them, and restores the interrupt flag
        // afterwards. The method does not return until a callback has counted the latch down.
        boolean interrupted = false;
        while (latch.getCount() > 0) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        // Both failure paths set failure[0] before counting down, so this check sees their
        // exception once the wait ends.
        if (failure[0] != null) {
            throw new DownloadException(failure[0].getMessage());
        }
    }

    /**
     * Writes the small size of the item's thumbnail set "0" to thumbnailFile. Errors are logged
     * and not rethrown, and thumbnailListener is not used.
     */
    @Override
    public void downloadThumbnail(RemoteEntry entry, String thumbnailFile, ThumbnailListener thumbnailListener) throws ThumbnailException {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            File destinationFile = new File(thumbnailFile);
            // The output file is opened before the request is made, so it is created even when the
            // download then fails.
            output = new FileOutputStream(destinationFile);
            input = client.getDrive().getItems(entry.id).getThumbnails("0").getThumbnailSize("small").getContent().buildRequest().get();

            int read;
            byte[] buffer = new byte[10240];
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

        } catch (Throwable error) {
            Log.e(getClass().getSimpleName(), "Thumbnail download failure", error);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.d(OneDriveFileProvider.class.getSimpleName(), "Problem closing thumbnail stream", e);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.d(OneDriveFileProvider.class.getSimpleName(), "Problem closing thumbnail stream", e);
                }
            }
        }
    }

    /**
     * Builds the expand value for listFiles. For a MicrosoftAccount the children's own thumbnails
     * are expanded too, which is where hasThumbnail looks for URLs. Any other account type
     * requests children without that nested expansion.
     */
    private String getSelectFields(IOneDriveClient client) {
        String select = "children,thumbnails";
        switch (client.getAuthenticator().getAccountInfo().getAccountType()) {
            case MicrosoftAccount:
                select = "children(expand=thumbnails),thumbnails";
                break;
            default:
                break;
        }
        return select;
    }

    private RemoteEntry toRemoteEntry(Item child) {
        RemoteEntry result = new RemoteEntry();
        result.name = child.name;

        // An item counts as a folder when its folder facet is present; everything else takes the
        // file branch.
        if (child.folder != null) {
            //folder
            result.type = RemoteEntry.EntryType.ENTRY_FOLDER;
            result.folder = true;
            result.id = child.id;
        } else {
            //file
            result.type = RemoteEntry.EntryType.ENTRY_FILE;
            result.folder = false;
            result.modified = formatDate(child.lastModifiedDateTime.getTime());
            result.id = child.id;
            if (hasThumbnail(child)) {
                result.thumbnailUrl = child.thumbnails.getCurrentPage().get(0).small.url;
                result.hasThumbnail = true;
            } else {
                result.hasThumbnail = false;
            }
            result.size = child.size;
            result.mimeType = child.file.mimeType;
            result.selectable = true;
            JsonObject raw = child.getRawObject();
            if (raw != null) {
                result.downloadUrl = raw.get("@content.downloadUrl").getAsString();
            }
        }
        return result;
    }

    /**
     * Returns minute-precision text in the pattern yyyy-MM-dd HH:mm in the default time zone. A
     * null date, or a formatting error, gives an empty string.
     */
    private String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        try {
            return DateFormatUtils.format(date, "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            return "";
        }
    }
}
