/*
 * Keeps a client-side view of one binder's folders, files, pages and signature files in step with
 * a remote SDK service, and sends one-shot commands that change them. Each subscribe method
 * registers a callback under a fresh random request id and then sends a subscribing RETRIEVE_LIST
 * request. The first reply goes through a handle...Response method to the caller's Callback, and
 * later pushes go through a handle...Update method to the listeners given in setListeners. The
 * files and signatures maps cache entities so that later update events resolve to the instances
 * already handed out. Most requests and handlers read the binder's object id, so setListeners must
 * run before them. Copy methods can first ask a custom chat content listener for per-file custom
 * info, one file at a time, before sending the copy request.
 */
package com.belrazo.binder.account;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.sdk.chat.controller.CustomChatContentHandler;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.chat.model.ChatContentImpl;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each subscription kind (sub-folders, files, signatures) has its own request id field.
 * Subscribing again unregisters the previous callback before a new one is registered, so update
 * handlers only see pushes for the latest request of that kind.
 */
public class FileRepositoryImpl implements BinderFolderLoader {

    private final static String TAG = "FileRepositoryImpl";

    /**
     * Set only by setListeners. Every request built here except those in renameFile and rotatePage
     * reads its object id, and so do all response and update handlers. Leaving it null makes those
     * paths throw NullPointerException.
     */
    private Board binder;
    /**
     * Folder last passed to subscribeFiles; null means no item id was sent. It decides when the
     * files cache is cleared, filters which ADDed files are cached in handleFilesUpdate, and is
     * sent as the item id of deleteFolder.
     */
    private Folder currentFolder;
    /**
     * Taken from SdkProvider when the object is constructed, and used for every registration and
     * send in this class.
     */
    private SdkService requestClient = SdkProvider.getService();
    /**
     * Receives folder, file and page change events. cleanup sets it to null, so pushes that arrive
     * afterwards are parsed but not forwarded. signatureListener is not cleared by cleanup.
     */
    private FileChangeListener changeListener;
    private SignatureChangeListener signatureListener;
    /**
     * Cache of file id to BinderFile, filled by handleFilesResponse and by ADD events that belong
     * to currentFolder, and cleared when subscribeFiles switches folder. UPDATE, DELETE and PAGE_*
     * events whose id is not in this map are dropped.
     */
    private Map<String, BinderFile> files = new HashMap<>();
    /**
     * Cache of signature id to SignatureFile. It is cleared at the start of each
     * subscribeSignatureFiles and filled by the first response and by ADD events, so UPDATE and
     * DELETE report the same instances.
     */
    private Map<String, SignatureFile> signatures = new HashMap<>();
    /**
     * Each of these three ids is null while no subscription of that kind is registered. The cancel
     * methods reset them to null after unregistering.
     */
    private String folderRequestId;
    private String fileRequestId;
    private String signatureRequestId;
    /**
     * When non-null, both copy paths ask this listener for a ChatContent per file before sending
     * any copy request. When null, every non-null file is copied without custom info.
     */
    private OnCustomChatContentListener customChatContentListener;

    /**
     * Cancel the last request upon signature files.
     */
    private void cancelSignatureRequest() {
        if (! StringUtils.isEmpty(signatureRequestId)) {
            requestClient.unregisterCallback(signatureRequestId);
            signatureRequestId = null;
        }
    }

    @Override
    public void cleanup() {
        // All three subscriptions are unregistered here. binder, signatureListener and the two
        // caches are kept, so a later subscribe call works again after setListeners supplies a
        // change listener.
        cancelFolderRequest();
        cancelFileRequest();
        cancelSignatureRequest();
        changeListener = null;
    }

    @Override
    public void setCustomChatContentListener(OnCustomChatContentListener listener) {
        // Passing null switches off the per-file prompting in copyFilesInternal and
        // copyFilesWithBinderId.
        this.customChatContentListener = listener;
    }

    /**
     * Handle the response of signature files.
     *
     * @param response the response
     * @param callback the callback
     */
    private void handleSignatureFilesResponse(Response response, Callback<List<SignatureFile>> callback) {
        // A null response returns without touching the callback, so the caller gets neither
        // onCompleted nor onError for that reply.
        if (response == null) {
            Log.w(TAG, "handleSignatureFilesResponse(), no response content!");
            return;
        }

        // On success the caller always gets a list. It is empty when the data or its "signatures"
        // list is missing. For example, two entries with ids "s1" and "s2" yield two SignatureFile
        // objects, both carrying the binder's object id.
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            List<SignatureFile> results = new ArrayList<>();
            ResponseData rd = response.getData();
            if (rd != null) {
                List<ResponseData> rdList = rd.getDataList("signatures");
                if (rdList != null) {
                    for (ResponseData data : rdList) {
                        // Get the object id
                        String objectId = data.getString("id");

                        SignatureFile signatureFile = new SignatureFile();
                        signatureFile.setId(objectId);
                        signatureFile.setObjectId(binder.getObjectId());

                        // Add to result list
                        results.add(signatureFile);
                        // Caching here lets a later UPDATE or DELETE push for the same id report
                        // this exact instance rather than a new one.
                        signatures.put(objectId, signatureFile);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(results);
            }
        } else {
            // On failure the signatures map keeps whatever earlier ADD pushes put there, since it
            // was only cleared when subscribing.
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getMessage());
            }
        }
    }

    @Override
    public void subscribeSignatureFiles(final Callback<List<SignatureFile>> callback) {
        // The cache is emptied before the old subscription is dropped, so entries from a previous
        // subscription cannot be matched by the new one's update events.
        signatures.clear();
        cancelSignatureRequest();

        Request req = new Request("RETRIEVE_LIST");
        // The callback is registered under the new id before the request is sent, so a reply that
        // arrives at once already finds its handler.
        signatureRequestId = UUID.randomUUID().toString();
        requestClient.registerCallback(signatureRequestId, new SdkService.RequestCallback() {

            /**
             * @param response response of request
             * @param id       request id
             */
            @Override
            public void onRequest(Response response, String id) {
                // Fetch the signature files
                handleSignatureFilesResponse(response, callback);
            }

            /**
             * callback of updating
             *
             * @param response response of request
             * @param id       request id
             */
            @Override
            public void onUpdate(Response response, String id) {
                // Handle the incoming updates upon signature files
                handleSignatureFilesUpdate(response);
            }
        });

        req.setRequestId(signatureRequestId);
        req.setObjectId(binder.getObjectId());
        // The subscribe flag goes with the onUpdate path of the callback registered above, which
        // routes pushes to handleSignatureFilesUpdate.
        req.setSubscribe(true);
        req.addArg("property", "signatures");
        Log.i(TAG, "subscribeSignatureFiles(), req={}", req);
        requestClient.send(req);

    }

    /**
     * Handle the update of the signature files.
     *
     * @param response the response content
     */
    private void handleSignatureFilesUpdate(Response response) {
        if (response == null) {
            Log.w(TAG, "handleSignatureFilesUpdate(), no response content!");
            return;
        }

        // The lists stay null until an entry of their kind appears. Together with the isEmpty
        // checks below, listeners are only called with non-empty lists.
        List<SignatureFile> signatureFileCreated = null;
        List<SignatureFile> signatureFileUpdated = null;
        List<SignatureFile> signatureFileDeleted = null;
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData rd = response.getData();
            if (rd != null) {
                List<ResponseData> rdList = rd.getDataList("signatures");
                if (rdList != null) {
                    for (ResponseData data : rdList) {
                        // Get the object id
                        String objectId = data.getString("id");

                        // Get the operation
                        String operation = data.getString("operation");
                        // A repeated ADD for an id already cached reuses the cached instance
                        // instead of creating a second object, but it is still reported as created
                        // again.
                        if ("ADD".equals(operation)) {
                            SignatureFile signatureFile = signatures.get(objectId);
                            if (signatureFile == null) {
                                signatureFile = new SignatureFile();
                                signatureFile.setId(objectId);
                                signatureFile.setObjectId(binder.getObjectId());
                                signatures.put(objectId, signatureFile);
                            }
                            if (signatureFileCreated == null) {
                                signatureFileCreated = new ArrayList<>();
                            }
                            signatureFileCreated.add(signatureFile);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE changes no fields on the cached object. It only reports that
                            // instance, and ids not in the cache are skipped.
                            SignatureFile signatureFile = signatures.get(objectId);
                            if (signatureFile != null) {
                                if (signatureFileUpdated == null) {
                                    signatureFileUpdated = new ArrayList<>();
                                }
                                signatureFileUpdated.add(signatureFile);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE reports the cached instance and leaves its map entry in
                            // place. Operations other than ADD, UPDATE and DELETE are ignored.
                            SignatureFile signatureFile = signatures.get(objectId);
                            if (signatureFile != null) {
                                if (signatureFileDeleted == null) {
                                    signatureFileDeleted = new ArrayList<>();
                                }
                                signatureFileDeleted.add(signatureFile);
                            }
                        }
                    }
                }
            }

            // Notifications go out as created, then updated, then deleted, one call per kind. For
            // example, one ADD and two UPDATEs in a push produce one onSignatureFilesCreated call
            // with one item and one onSignatureFilesUpdated call with two.
            if (signatureListener != null) {
                if (signatureFileCreated != null && !signatureFileCreated.isEmpty()) {
                    signatureListener.onSignatureFilesCreated(signatureFileCreated);
                }
                if (signatureFileUpdated != null && !signatureFileUpdated.isEmpty()) {
                    signatureListener.onSignatureFilesUpdated(signatureFileUpdated);
                }
                if (signatureFileDeleted != null && !signatureFileDeleted.isEmpty()) {
                    signatureListener.onSignatureFilesDeleted(signatureFileDeleted);
                }
            }
        }
    }

    @Override
    public void setListeners(Board binder, FileChangeListener changeListener, SignatureChangeListener signatureListener) {
        // All three values are replaced together, so passing null listeners turns off update
        // forwarding for that kind.
        this.binder = binder;
        this.changeListener = changeListener;
        this.signatureListener = signatureListener;
    }

    @Override
    public void subscribeSubFolders(final Folder parentFolder, final Callback<List<Folder>> callback) {
        // Cancel the last request
        cancelFolderRequest();

        // The client request
        Request req = new Request("RETRIEVE_LIST");

        // A new id per call. cancelFolderRequest above has already unregistered the previous one,
        // so only this subscription's replies reach handleFoldersResponse.
        folderRequestId = UUID.randomUUID().toString();

        requestClient.registerCallback(folderRequestId, new SdkService.RequestCallback() {

            /**
             * @param response response of request
             * @param id       request id
             */
            @Override
            public void onRequest(Response response, String id) {
                // Fetch the sub folders
                handleFoldersResponse(response, callback);
            }

            /**
             * callback of updating
             *
             * @param response response of request
             * @param id       request id
             */
            @Override
            public void onUpdate(Response response, String id) {
                // Handle the incoming updates upon sub folders
                handleFoldersUpdate(response);
            }
        });

        // Set request id
        req.setRequestId(folderRequestId);

        // Set the parent folder id
        if (parentFolder != null) {
            // With a null parent no item id is sent, and the request addresses the binder without
            // a parent folder.
            req.setItemId(parentFolder.getId());
        }

        // Set the binder id
        req.setObjectId(binder.getObjectId());

        // Set the flag for subscription
        req.setSubscribe(true);

        // Unlike subscribeFiles, sub-folders are not cached and currentFolder is not changed.
        req.addArg("property", "folders");
        Log.i(TAG, "subscribeSubFolders(), req={}", req);
        requestClient.send(req);
    }

    /**
     * Handle the response of sub folders.
     *
     * @param response the response
     * @param callback the callback
     */
    private void handleFoldersResponse(Response response, Callback<List<Folder>> callback) {
        if (response == null) {
            Log.w(TAG, "handleFoldersResponse(), no response content!");
            return;
        }

        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            List<Folder> results = new ArrayList<>();
            // Folder ids come as a plain string array under "data", not as a data list like
            // signatures. For example, data ["f1","f2"] yields two new Folder objects, each
            // stamped with the binder's object id.
            String[] folders = response.getStrings("data");
            if (folders != null) {
                for (String objectId : folders) {
                    Folder folder = new Folder();
                    folder.setId(objectId);
                    folder.setObjectId(binder.getObjectId());

                    // Add to result list
                    results.add(folder);
                }
            }
            if (callback != null) {
                callback.onCompleted(results);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getMessage());
            }
        }
    }

    /**
     * Handle the update of the sub folders.
     *
     * @param response the response content
     */
    private void handleFoldersUpdate(Response response) {
        if (response == null) {
            Log.w(TAG, "handleFoldersUpdate(), no response content!");
            return;
        }

        // These lists are allocated up front, unlike the other update handlers. Their isEmpty
        // checks alone keep empty lists from reaching the listener.
        List<Folder> foldersCreated = new ArrayList<>();
        List<Folder> foldersUpdated = new ArrayList<>();
        List<Folder> foldersDeleted = new ArrayList<>();
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData rd = response.getData();
            if (rd != null) {
                List<ResponseData> rdList = rd.getDataList("folders");
                if (rdList != null) {
                    for (ResponseData data : rdList) {
                        // Get the object id
                        String objectId = data.getString("id");

                        // A fresh Folder is built for every entry, even for UPDATE and DELETE,
                        // because folders have no cache. Listeners therefore get new instances,
                        // not the ones from handleFoldersResponse.
                        Folder folder = new Folder();
                        folder.setId(objectId);
                        folder.setObjectId(binder.getObjectId());

                        // Get the operation
                        String operation = data.getString("operation");
                        // Entries with any other operation are built and then dropped.
                        if ("ADD".equals(operation)) {
                            foldersCreated.add(folder);
                        } else if ("UPDATE".equals(operation)) {
                            foldersUpdated.add(folder);
                        } else if ("DELETE".equals(operation)) {
                            foldersDeleted.add(folder);
                        }
                    }
                }
            }

            if (changeListener != null) {
                if (!foldersCreated.isEmpty()) {
                    changeListener.onFoldersCreated(foldersCreated);
                }
                if (!foldersUpdated.isEmpty()) {
                    changeListener.onFoldersUpdated(foldersUpdated);
                }
                if (!foldersDeleted.isEmpty()) {
                    changeListener.onFoldersDeleted(foldersDeleted);
                }
            }
        }
    }

    @Override
    public void subscribeFiles(Folder parentFolder, final Callback<List<BinderFile>> callback) {
        // The first test alone is true whenever the reference changes, so an equal but distinct
        // Folder instance still clears the cache. Passing the same instance again, or null twice,
        // keeps it.
        if (parentFolder != currentFolder ||
                (parentFolder != null && !parentFolder.equals(currentFolder))) {
            files.clear();
        }
        // currentFolder is updated before the request goes out, so the belongsTo check in
        // handleFilesUpdate already compares against the new folder.
        currentFolder = parentFolder;

        // Cancel the last request
        cancelFileRequest();

        // The client request
        Request req = new Request("RETRIEVE_LIST");

        fileRequestId = UUID.randomUUID().toString();
        requestClient.registerCallback(fileRequestId, new SdkService.RequestCallback() {

            /**
             * @param response response of request
             * @param id       request id
             */
            @Override
            public void onRequest(Response response, String id) {
                // Fetch the files
                handleFilesResponse(response, callback);
            }

            /**
             * callback of updating
             *
             * @param response response of request
             * @param id       request id
             */
            @Override
            public void onUpdate(Response response, String id) {
                // Handle the incoming updates upon files
                handleFilesUpdate(response);
            }
        });

        // Set request id
        req.setRequestId(fileRequestId);

        // Set the parent folder id
        if (parentFolder != null) {
            // A null parent sends no item id, the same as in subscribeSubFolders.
            req.setItemId(parentFolder.getId());
        }

        // Set the binder id
        req.setObjectId(binder.getObjectId());

        // Set the flag for subscription
        req.setSubscribe(true);

        // The "files" property is what makes the reply and pushes carry file ids that
        // handleFilesResponse and handleFilesUpdate parse.
        req.addArg("property", "files");
        Log.i(TAG, "subscribeSubFolders(), req={}", req);
        requestClient.send(req);
    }

    /**
     * Handle the response of files.
     *
     * @param response the response
     * @param callback the callback
     */
    private void handleFilesResponse(Response response, Callback<List<BinderFile>> callback) {
        if (response == null) {
            Log.w(TAG, "handleFilesResponse(), no response content!");
            return;
        }

        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            List<BinderFile> results = new ArrayList<>();
            // The local array shadows the files field, which is why the cache below is reached
            // through this.files.
            String[] files = response.getStrings("data");
            if (files != null) {
                for (String objectId : files) {
                    BinderFile file = new BinderFile();
                    file.setId(objectId);
                    file.setObjectId(binder.getObjectId());

                    // Add to result list
                    results.add(file);
                    // Entries are added without clearing first. Ids from earlier replies in the
                    // same folder stay cached, and the same id overwrites its previous entry.
                    this.files.put(objectId, file);
                }
            }
            if (callback != null) {
                callback.onCompleted(results);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getMessage());
            }
        }
    }

    /**
     * Handle the update of the files.
     *
     * @param response the response content
     */
    private void handleFilesUpdate(Response response) {
        if (response == null) {
            Log.w(TAG, "handleFilesUpdate(), no response content!");
            return;
        }

        // As with signatures, each list is created on the first matching entry, so empty kinds
        // cause no listener call.
        List<BinderFile> filesCreated = null;
        List<BinderFile> filesUpdated = null;
        List<BinderFile> filesDeleted = null;
        List<BinderPage> pagesCreated = null;
        List<BinderPage> pagesUpdated = null;
        List<BinderPage> pagesDeleted = null;
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            ResponseData rd = response.getData();
            if (rd != null) {
                List<ResponseData> rdList = rd.getDataList("files");
                if (rdList != null) {
                    for (ResponseData data : rdList) {
                        // Get the object id
                        String objectId = data.getString("id");

                        // Get the operation
                        String operation = data.getString("operation");
                        if ("ADD".equals(operation)) {
                            // A cached file is reused. Otherwise a new one is cached only if it
                            // belongs to currentFolder, but it is reported in filesCreated either
                            // way. A file outside the folder is therefore announced but later
                            // UPDATE or DELETE events for it are dropped.
                            BinderFile file = files.get(objectId);
                            if (file == null) {
                                file = new BinderFile();
                                file.setId(objectId);
                                file.setObjectId(binder.getObjectId());
                                if (file.belongsTo(currentFolder)) {
                                    files.put(objectId, file);
                                }
                            }
                            if (filesCreated == null) {
                                filesCreated = new ArrayList<>();
                            }
                            filesCreated.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            // Only cached files are reported as updated, and the same instance is
                            // then changed in place by the upload event below. Listeners holding
                            // it see the new status and progress.
                            BinderFile file = files.get(objectId);
                            if (file != null) {
                                if (filesUpdated == null) {
                                    filesUpdated = new ArrayList<>();
                                }
                                filesUpdated.add(file);

                                // Only a "FILE_UPLOAD" event changes the file. Any other event
                                // name, or none, leaves it only listed as updated.
                                ResponseData event = data.getChild("event");
                                if (event != null && "FILE_UPLOAD".equals(event.getString("name"))) {
                                    String status = event.getString("upload_status");
                                    if ("UPLOADING".equals(status)) {
                                        // UPLOADING copies the pushed progress number into the
                                        // file. DONE forces progress to 100. ERROR and
                                        // CONVERT_INVALID_PASSWORD set only the status, and
                                        // unknown statuses change nothing.
                                        float progress = (float) event.getNumber("progress");
                                        file.setStatus(10);
                                        file.setProgress(progress);
                                    } else if ("DONE".equals(status)) {
                                        file.setStatus(30);
                                        file.setProgress(100.0F);
                                    } else if ("ERROR".equals(status)) {
                                        file.setStatus(40);
                                    } else if ("CONVERT_INVALID_PASSWORD".equals(status)) {
                                        file.setStatus(80);
                                    }
                                }
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderFile file = files.get(objectId);
                            if (file != null) {
                                if (filesDeleted == null) {
                                    filesDeleted = new ArrayList<>();
                                }
                                filesDeleted.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            // Page events need the owning file id to be cached, but the BinderPage
                            // built from "page_id" keeps no link to that file; it gets only its id
                            // and the binder's object id.
                            BinderFile file = files.get(objectId);
                            if (file != null) {
                                if (pagesCreated == null) {
                                    pagesCreated = new ArrayList<>();
                                }
                                String pageId = data.getString("page_id");
                                BinderPage p = new BinderPage();
                                p.setId(pageId);
                                p.setObjectId(binder.getObjectId());
                                pagesCreated.add(p);
                            }
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            BinderFile file = files.get(objectId);
                            if (file != null) {
                                if (pagesUpdated == null) {
                                    pagesUpdated = new ArrayList<>();
                                }
                                String pageId = data.getString("page_id");
                                BinderPage p = new BinderPage();
                                p.setId(pageId);
                                p.setObjectId(binder.getObjectId());
                                pagesUpdated.add(p);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            BinderFile file = files.get(objectId);
                            if (file != null) {
                                if (pagesDeleted == null) {
                                    pagesDeleted = new ArrayList<>();
                                }
                                String pageId = data.getString("page_id");
                                BinderPage p = new BinderPage();
                                p.setId(pageId);
                                p.setObjectId(binder.getObjectId());
                                pagesDeleted.add(p);
                            }
                        }
                    }
                }
            }

            if (changeListener != null) {
                // Order flags are sent before any list, and onFileOrderUpdated gets null rather
                // than a list. After them come files created, updated and deleted, then pages
                // created, updated and deleted.
                if (rd != null && rd.getBoolean("file_order_update")) {
                    changeListener.onFileOrderUpdated(null);
                }
                if (rd != null && rd.getBoolean("page_order_update")) {
                    changeListener.onPageOrderUpdated();
                }
                if (filesCreated != null && !filesCreated.isEmpty()) {
                    changeListener.onFilesCreated(filesCreated);
                }
                if (filesUpdated != null && !filesUpdated.isEmpty()) {
                    changeListener.onFilesUpdated(filesUpdated);
                }
                if (filesDeleted != null && !filesDeleted.isEmpty()) {
                    changeListener.onFilesDeleted(filesDeleted);
                }
                if (pagesCreated != null && !pagesCreated.isEmpty()) {
                    changeListener.onPagesCreated(pagesCreated);
                }
                if (pagesUpdated != null && !pagesUpdated.isEmpty()) {
                    changeListener.onPagesUpdated(pagesUpdated);
                }
                if (pagesDeleted != null && !pagesDeleted.isEmpty()) {
                    changeListener.onPagesDeleted(pagesDeleted);
                }
            }
        }
    }

    @Override
    public void createFolder(String name, Folder parentFolder, final Callback<Folder> callback) {
        // Null or empty names throw at once on the calling thread, before any request is built.
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("The folder name must not be empty!");
        }

        // Create a request
        Request req = new Request("CREATE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addArg("name", name);
        if (parentFolder != null) {
            req.setItemId(parentFolder.getId());
        }

        // One-shot commands use sendRequest with a handler instead of registerCallback, so nothing
        // needs cancelling afterwards.
        requestClient.sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    Folder folder = null;
                    ResponseData rd = response.getData();
                    // When a successful reply has no data the callback still gets onCompleted, but
                    // with a null folder. Otherwise the new folder id comes from "folder_id".
                    if (rd != null) {
                        String objectId = rd.getString("folder_id");
                        folder = new Folder();
                        folder.setId(objectId);
                        folder.setObjectId(binder.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(folder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void renameFolder(Folder folder, String newName, final Callback<Void> callback) {
        // Null stands for the root here and is refused by throwing, as is a null or empty name
        // below.
        if (folder == null) {
            throw new IllegalArgumentException("Cannot rename the root folder");
        }

        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("Cannot set name to be empty!");
        }

        Request req = new Request("UPDATE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addArg("name", newName);
        req.setItemId(folder.getId());

        requestClient.sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getMessage());
                    }
                }
            }
        });
    }

    private void cancelFolderRequest() {
        if (! StringUtils.isEmpty(folderRequestId)) {
            requestClient.unregisterCallback(folderRequestId);
            folderRequestId = null;
        }
    }

    @Override
    public void deleteFolder(Folder folder, boolean recursively, final Callback<Void> callback) {
        if (folder == null) {
            throw new IllegalArgumentException("<folder> must not be null!");
        }

        Request req = new Request("DELETE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());

        // The item id is currentFolder, the folder last given to subscribeFiles, not the folder
        // being deleted. That one travels in the "folder_id" argument.
        if (currentFolder != null) {
            req.setItemId(currentFolder.getId());
        }
        req.setObjectId(binder.getObjectId());
        req.addArg("folder_id", folder.getId());
        // The boolean is sent as given; the decision of what recursive deletion covers rests with
        // the service.
        req.addArg("recursively", recursively);
        requestClient.sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Cancel the request of files.
     */
    private void cancelFileRequest() {
        if (! StringUtils.isEmpty(fileRequestId)) {
            requestClient.unregisterCallback(fileRequestId);
            fileRequestId = null;
        }
    }

    @Override
    public void copyFiles(List<BinderFile> files, UserBoard destUserBinder, Folder folder, Callback<List<BinderFile>> callback) {
        // Same as the five-argument overload with suppressFeed set to false.
        copyFiles(files, destUserBinder, folder, false, callback);
    }

    @Override
    public void copyFiles(List<BinderFile> files, UserBoard destUserBinder, Folder folder, boolean suppressFeed, Callback<List<BinderFile>> callback) {
        // A null destination copies into the current binder. Both branches go through
        // copyFilesWithBinderId, so this path sends copy_annotations and copy_comments but never
        // enable_supress_feed_new.
        if (destUserBinder != null) {
            copyFilesWithBinderId(files, destUserBinder.getBoardId(), folder, suppressFeed, null, callback);
        } else {
            copyFilesWithBinderId(files, binder.getObjectId(), folder, suppressFeed, null, callback);
        }
    }

    @Override
    public void copyFilesInternal(List<BinderFile> files, UserBoard destUserBinder, Folder folder, boolean enableSuppressFeed, boolean suppressFeed, List<ChatContent> listChatContent, Callback<List<BinderFile>> callback) {
        // An empty list or a destination without a board id only logs. The callback is not called
        // in either case.
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "copyFiles: <files> cannot be empty!");
            return;
        }
        if (destUserBinder == null || StringUtils.isEmpty(destUserBinder.getBoardId())) {
            Log.w(TAG, "copyFiles: destBinderId cannot be empty!");
            return;
        }
        final int filesSize = files.size();

        // This block runs once per file. Each pass asks the listener for one file's content,
        // appends the answer, then calls this method again until the list holds one entry per
        // file. For example, with three files the method enters here with 0, 1 and 2 entries and
        // goes on to the request on the fourth entry, with 3.
        if (customChatContentListener != null && (listChatContent == null || listChatContent.size() != filesSize)) {
            if (listChatContent == null) {
                listChatContent = new ArrayList<>(filesSize);
            }

            final ChatContentImpl chatContent = new ChatContentImpl();
            chatContent.setType(ChatContent.ChatContentType.File);
            // The list's current size is the index of the next file to prompt for, so each prompt
            // is seeded with that file's own custom info.
            if (listChatContent.size() < filesSize) {
                String oldCustomInfo = files.get(listChatContent.size()).getCustomInfo();
                chatContent.setOldCustomInfo(oldCustomInfo);
            }

            try {
                // The handler edits and stores the clone, so changes the listener makes to
                // chatContent itself reach the list only through the customInfo argument.
                final ChatContent clonedContent = chatContent.clone();
                // listChatContent is reassigned above and so is not effectively final; this final
                // copy is what the anonymous handler may capture.
                final List<ChatContent> listContent = listChatContent;
                customChatContentListener.onCreateCustomChatContent(chatContent, new CustomChatContentHandler() {
                    @Override
                    public void handle(boolean result, String customInfo) {
                        Log.i("Geotagging", "copyFiles: result={}, customInfo={}", result, customInfo);
                        if (result) {
                            ((ChatContentImpl)clonedContent).setOldCustomInfo(customInfo);
                            ((ChatContentImpl)clonedContent).setUpdating(true);
                        } else {
                            ((ChatContentImpl)clonedContent).setOldCustomInfo(null);
                            ((ChatContentImpl)clonedContent).setUpdating(false);
                        }
                        listContent.add(clonedContent);
                        // The next step only starts from inside the handler. If the listener never
                        // calls handle, no copy request is sent and the callback never fires.
                        copyFilesInternal(files, destUserBinder, folder, enableSuppressFeed, suppressFeed, listContent, callback);
                    }
                });
            } catch (CloneNotSupportedException e) {
                // A failed clone only prints the stack trace. The method then returns without
                // calling the callback.
                e.printStackTrace();
            }
            return;
        }

        // The two lists grow in step, so entry k of custom_info belongs to entry k of files in the
        // request.
        List<String> updatingFiles = new ArrayList<>();
        List<String> updateMetaInfos = new ArrayList<>();
        if (customChatContentListener != null) {
            if (listChatContent != null) {
                // Index i pairs each ChatContent with the file at the same position. This holds
                // because entries are appended in file order. A file whose content is not updating
                // is left out of the copy, so a listener that declines every file is reported as
                // a cancellation.
                int i = 0;
                for (ChatContent content : listChatContent) {
                    if (content.isUpdating()) {
                        updatingFiles.add(files.get(i).getId());
                        updateMetaInfos.add(content.getOldCustomInfo());
                    }
                    i++;
                }
            }

            // When every file was declined, the caller gets error 403 "user cancelled" and no
            // request is sent.
            if (callback != null && listChatContent != null && updatingFiles.isEmpty()) {
                Log.w(TAG, "copyFiles: no custom info!");
                callback.onError(403, "user cancelled");
                return;
            }
        } else {
            // Without a listener, every non-null file is copied and no custom info is sent. Null
            // entries are skipped.
            for (BinderFile file : files) {
                if (file != null) {
                    updatingFiles.add(file.getId());
                }
            }
        }

        // Metadata for the source binder is fetched through a separate loader before the copy. The
        // loader is kept alive until the reply arrives and is cleaned up in the handler.
        final BinderApi binderApi = new BinderLoader();
        binderApi.fetchBinderMeta(binder.getObjectId(), null);


        Request req = new Request("BOARD_COPY_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        if (folder != null) {
            req.addArg("to_folder_id", folder.getId());
        }
        req.addArg("to_board_id", destUserBinder.getBoardId());
        // The two feed flags go in as params while the target, files and custom info go in as
        // args.
        req.addParam("supress_feed", suppressFeed);
        req.addParam("enable_supress_feed_new", enableSuppressFeed);
        req.addArg("files", updatingFiles);
        // custom_info is sent only when at least one file was accepted with listener content.
        if (!updateMetaInfos.isEmpty()) {
            req.addArg("custom_info", updateMetaInfos);
        }
        Log.i(TAG, "copyFiles: req={}", req);
        requestClient.sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    List<BinderFile> results = new ArrayList<>();
                    ResponseData rd = response.getData();
                    if (rd != null) {
                        List<ResponseData> rdList = rd.getDataList("files");
                        if (rdList != null) {
                            for (ResponseData data : rdList) {
                                String objectId = data.getString("id");

                                // Result files are rebuilt from the ids in the reply, each stamped
                                // with the source binder's object id.
                                BinderFile file = new BinderFile();
                                file.setId(objectId);
                                file.setObjectId(binder.getObjectId());

                                results.add(file);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(results);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getMessage());
                    }
                }
                // Cleanup runs after the callback on both success and failure, so the loader is
                // released on either outcome.
                binderApi.cleanup();
            }
        });
    }

    @Override
    public void copyFilesWithBinderId(List<BinderFile> files, String destBinderId, Folder folder, boolean suppressFeed, List<ChatContent> listChatContent, final Callback<List<BinderFile>> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "copyFilesWithBinderId(), <files> cannot be empty!");
            return;
        }

        if (StringUtils.isEmpty(destBinderId)) {
            Log.w(TAG, "copyFilesWithBinderId: destBinderId cannot be empty!");
            return;
        }

        final int filesSize = files.size();

        // Same one-file-per-pass prompting as copyFilesInternal, ending once the content list is
        // as long as the file list.
        if (customChatContentListener != null && (listChatContent == null || listChatContent.size() != filesSize)) {
            if (listChatContent == null) {
                listChatContent = new ArrayList<>(filesSize);
            }
            final ChatContentImpl chatContent = new ChatContentImpl();
            chatContent.setType(ChatContent.ChatContentType.File);
            if (listChatContent.size() < filesSize) {
                String oldCustomInfo = files.get(listChatContent.size()).getCustomInfo();
                chatContent.setOldCustomInfo(oldCustomInfo);
            }

            try {
                final ChatContent clonedContent = chatContent.clone();
                final List<ChatContent> listContent = listChatContent;
                customChatContentListener.onCreateCustomChatContent(chatContent, new CustomChatContentHandler() {
                    @Override
                    public void handle(boolean result, String customInfo) {
                        Log.i("Geotagging", "copyFilesWithBinderId: result={}, customInfo={}", result, customInfo);
                        if (result) {
                            ((ChatContentImpl)clonedContent).setOldCustomInfo(customInfo);
                            ((ChatContentImpl)clonedContent).setUpdating(true);
                        } else {
                            ((ChatContentImpl)clonedContent).setOldCustomInfo(null);
                            ((ChatContentImpl)clonedContent).setUpdating(false);
                        }
                        listContent.add(clonedContent);
                        // Recursion keeps the same destination id and flags, and only the grown
                        // content list changes between passes.
                        copyFilesWithBinderId(files, destBinderId, folder, suppressFeed, listContent, callback);
                    }
                });
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return;
        }

        List<String> updatingFiles = new ArrayList<>();
        List<String> updateMetaInfos = new ArrayList<>();
        if (customChatContentListener != null) {
            if (listChatContent != null) {
                int i = 0;
                for (ChatContent content : listChatContent) {
                    if (content.isUpdating()) {
                        updatingFiles.add(files.get(i).getId());
                        updateMetaInfos.add(content.getOldCustomInfo());
                    }
                    i++;
                }
            }

            // As in copyFilesInternal, a full decline is reported as 403 "user cancelled" and
            // nothing is sent.
            if (callback != null && listChatContent != null && updatingFiles.isEmpty()) {
                Log.w(TAG, "copyFiles: no custom info!");
                callback.onError(403, "user cancelled");
                return;
            }
        } else {
            for (BinderFile file : files) {
                if (file != null) {
                    updatingFiles.add(file.getId());
                }
            }
        }

        // The source binder's metadata is fetched before copying, and the loader is cleaned up
        // after the reply.
        final BinderApi binderApi = new BinderLoader();
        binderApi.fetchBinderMeta(binder.getObjectId(), null);

        Request req = new Request("BOARD_COPY_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (folder != null) {
            req.addArg("to_folder_id", folder.getId());
        }
        // Unlike copyFilesInternal, the target is a plain binder id, and enable_supress_feed_new
        // is not sent.
        req.addArg("to_board_id", destBinderId);
        req.addParam("supress_feed", suppressFeed);
        req.addArg("files", updatingFiles);
        if (!updateMetaInfos.isEmpty()) {
            req.addArg("custom_info", updateMetaInfos);
        }
        // This path always asks for annotations to be copied and comments not to be.
        req.addArg("copy_annotations", true);
        req.addArg("copy_comments", false);
        Log.i(TAG, "copyFilesWithBinderId(), req={}", req);
        requestClient.sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    List<BinderFile> results = new ArrayList<>();
                    ResponseData rd = response.getData();
                    if (rd != null) {
                        List<ResponseData> rdList = rd.getDataList("files");
                        if (rdList != null) {
                            for (ResponseData data : rdList) {
                                String objectId = data.getString("id");

                                BinderFile file = new BinderFile();
                                file.setId(objectId);
                                file.setObjectId(binder.getObjectId());

                                results.add(file);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(results);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getMessage());
                    }
                }
                binderApi.cleanup();
            }
        });
    }

    @Override
    public void renameFile(BinderFile file, String newName, final Callback<Void> callback) {
        if (file == null) {
            // A null file only logs and returns, while an empty name throws, so the two bad inputs
            // fail differently.
            Log.w(TAG, "renameFile(), < file> cannot be empty!");
            return;
        }

        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("<newName> must not be empty!");
        }

        Request req;
        // The cast to Object lets the instanceof test compile however SignatureFile relates to
        // BinderFile. Signature files use their own command and the "name" argument, while other
        // files use "new_name".
        boolean isSignatureFile = (Object) file instanceof SignatureFile;
        if (isSignatureFile) {
            req = new Request("UPDATE_BOARD_SIGNATURE");
        } else {
            req = new Request("FILE_PAGE");
        }
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getId());
        // The object id comes from the file itself rather than from binder, so this method does
        // not need setListeners to have run.
        req.setObjectId(file.getObjectId());
        if (isSignatureFile) {
            req.addArg("name", newName);
        } else {
            req.addArg("new_name", newName);
        }
        Log.i(TAG, "renameFile(), req={}", req);
        requestClient.sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void deleteFiles(List<BinderFile> files, final Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "deleteFiles(), <files> cannot be empty");
            return;
        }

        Request req = new Request("DELETE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        // Override is switched on only when the service reports the feature for this binder's
        // object id.
        if (requestClient.hasFeature(binder.getObjectId())) {
            req.setOverride(true);
        }

        List<String> fileIds = new ArrayList<>();
        // Ids are sent in list order, and a null entry in the list throws here.
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        req.addArg("files", fileIds);
        Log.i(TAG, "deleteFiles(), req={}", req);
        requestClient.sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void cancelUploadFile(BinderFile file, final Callback<Void> callback) {
        Request req = new Request("CANCEL_UPLOAD_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        List<String> fileIds = new ArrayList<>();
        // The file is not null-checked, and the request always carries a one-element id list.
        fileIds.add(file.getId());
        req.addArg("files", fileIds);
        requestClient.sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void moveFiles(List<BinderFile> files, Folder destFolder, UserBoard destUserBinder, final Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "moveFiles(), <files> cannot be empty");
            return;
        }

        Request req = new Request("BOARD_MOVE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        // A null destination folder sends no to_folder_id. A null destination board falls back to
        // the current binder, so the files move within it.
        if (destFolder != null) {
            req.addArg("to_folder_id", destFolder.getId());
        }
        if (destUserBinder != null) {
            req.addArg("to_board_id", destUserBinder.getBoardId());
        } else {
            req.addArg("to_board_id", binder.getObjectId());
        }

        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        req.addArg("files", fileIds);
        Log.i(TAG, "moveFiles(), req={}", req);
        requestClient.sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Request the public url of the specific folder for view.
     */
    @Override
    public void requestFolderPublicViewUrl(Folder folder, ResultCallback callback) {
       // A null folder only logs, and the callback is not called.
       if (folder == null) {
           Log.w(TAG, "requestPublicViewUrl(), <folder> cannot be null!");
           return;
       }

       // Wraps the single folder in a list and reuses the multi-folder request.
       requestFoldersPublicViewUrl(Arrays.asList(folder), callback);
    }

    /**
     * Request the public url of the specific folders for view.
     */
    @Override
    public void requestFoldersPublicViewUrl(List<Folder> folders, ResultCallback callback) {
        if (folders == null) {
            Log.w(TAG, "requestPublicViewUrl(), <folders> cannot be null!");
            return;
        }

        Request req = new Request("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        // An empty list still sends the request, just without a "folders" argument.
        if (folders != null && !folders.isEmpty()) {
            List<String> folderIds = new ArrayList<>();
            for (Folder folder : folders) {
                folderIds.add(folder.getId());
            }
            req.addArg("folders", folderIds);
        }
        Log.i(TAG, "requestPublicViewUrl(), req={}", req);
        requestClient.sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                handlePublicUrlResponse(response, callback);
            }
        });
    }

    /**
     * Request the public url of the file for view.
     */
    @Override
    public void requestFilePublicViewUrl(BinderFile file, ResultCallback callback) {
        // Passing null pages leaves out the "pages" argument entirely.
        requestFilesPublicViewUrl(Arrays.asList(file), null, callback);
    }

    /**
     * Request the public url of the specific files for view.
     */
    @Override
    public void requestFilesPublicViewUrl(List<BinderFile> files, List<BinderPage> pages, ResultCallback callback) {

        Request req = new Request("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        // Null lists are left out, but an empty non-null list is still sent as an empty argument,
        // unlike emailPublicViewUrl, which leaves out empty lists.
        if (files != null) {
            List<String> fileIds = new ArrayList<>();
            for (BinderFile file : files) {
                fileIds.add(file.getId());
            }
            req.addArg("files", fileIds);
        }

        if (pages != null) {
            List<String> pageIds = new ArrayList<>();
            for (BinderPage page : pages) {
                pageIds.add(page.getId());
            }
            req.addArg("pages", pageIds);
        }

        Log.i(TAG, "requestPublicViewUrl(), req={}", req);
        requestClient.sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                handlePublicUrlResponse(response, callback);
            }
        });
    }

    @Override
    public void emailPublicViewUrl(List<Folder> folders, List<BinderFile> files, List<BinderPage> pages, List<String> emails, String message, Callback<Void> callback) {
        Request req = new Request("EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (folders != null && !folders.isEmpty()) {
            List<String> folderIds = new ArrayList<>();
            for (Folder folder : folders) {
                folderIds.add(folder.getId());
            }
            req.addArg("folders", folderIds);
        }
        if (files != null && !files.isEmpty()) {
            List<String> fileIds = new ArrayList<>();
            for (BinderFile file : files) {
                fileIds.add(file.getId());
            }
            req.addArg("files", fileIds);
        }
        if (pages != null && !pages.isEmpty()) {
            List<String> pageIds = new ArrayList<>();
            for (BinderPage page : pages) {
                pageIds.add(page.getId());
            }
            req.addArg("pages", pageIds);
        }
        // Emails are added as given, even when null. The message is added only when non-empty.
        req.addArg("emails", emails);
        if (StringUtils.isNotEmpty(message)) {
            req.addArg("message", message);
        }
        Log.i(TAG, "emailPublicViewUrl(), req={}", req);
        requestClient.sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void rotateFile(BinderFile file, long degree) {
        if (file == null) {
            Log.w(TAG, "rotateFile(), < file> cannot be null!");
            return;
        }

        // Rotation happens page by page: each page of the file gets its own UPDATE_PAGE request
        // through rotatePages.
        List<BinderPage> pages = file.getPages();
        rotatePages(pages, degree);
    }

    public void rotatePage(final BinderPage page, long degree) {
        if (page == null) {
            Log.w(TAG, "rotatePage(), <page> cannot be null!");
            return;
        }

        // Pages that isRotatable rejects are skipped with a warning, and no request is sent for
        // them.
        if (!isRotatable(page)) {
            Log.w(TAG, "rotatePage(), the page cannot be rotatable.");
            return;
        }

        Request req = new Request("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        // Uses the page's own object id, so it does not depend on binder.
        req.setObjectId(page.getObjectId());
        req.addArg("rotate", degree);
        Log.i(TAG, "rotatePage(), req={}", req);
        requestClient.sendRequest(req, new SdkService.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                // Failures are only logged; callers get no result from a rotation.
                if (response.getStatus() != Response.ResponseStatus.SUCCESS) {
                    Log.e(TAG, "rotatePage(), errorCode={}, message={}", response.getErrorCode(), response.getMessage());
                }
            }
        });
    }

    public void rotatePages(List<BinderPage> pages, long degree) {
        if (pages == null || pages.isEmpty()) {
            Log.w(TAG, "rotatePages(), <pages> cannot be empty!");
            return;
        }

        // One request per page with no batching. Each page is checked on its own, so a mix of
        // rotatable and non-rotatable pages rotates only the allowed ones.
        for (BinderPage page : pages) {
            rotatePage(page, degree);
        }
    }

    /**
     * Handle the response of public url.
     */
    private void handlePublicUrlResponse(Response response, ResultCallback callback) {
        // A successful reply with no data still calls onSuccess, with all three URLs null. Missing
        // individual fields likewise arrive as whatever getString returns for them.
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            String publicUrl = null;
            String publicPicUrl = null;
            String publicDownloadUrl = null;
            ResponseData rd = response.getData();
            if (rd != null) {
                publicUrl = rd.getString("url");
                publicPicUrl = rd.getString("picture_url");
                publicDownloadUrl = rd.getString("download_url");
            }
            if (callback != null) {
                callback.onSuccess(publicUrl, publicPicUrl, publicDownloadUrl);
            }
        } else {
            if (callback != null) {
                callback.onFailure(response.getErrorCode(), response.getMessage());
            }
        }
    }

    /**
     * Determine whether the specific page is rotatable or not.
     *
     * @param page the page to determine
     *
     * @return true for rotatable, false for not
     */
    private boolean isRotatable(BinderPage page) {
        // Page types 20, 40 and 60, and a null page, are reported as not rotatable. Every other
        // type passes.
        return page != null &&
                page.getPageType() != 40 &&
                page.getPageType() != 20 &&
                page.getPageType() != 60;
    }
}
