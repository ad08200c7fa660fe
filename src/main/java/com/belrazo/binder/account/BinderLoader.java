/*
 * Client-side handle for one open binder that turns each operation into a Request to the SDK
 * service. load resets the loader and subscribes to GET_BOARD; the loader becomes ready on the
 * first reply, and later board changes reach the BinderListener. Most other methods build a
 * request addressed to the current binder with request or pageRequest and send it through send,
 * which maps success to onCompleted and any other status to onError. Member changes also reload
 * the member list for the listener. File work goes to a lazily created FileRepositoryImpl, and
 * cleanup drops the listeners, unregisters both long requests and releases the repository.
 */
package com.belrazo.binder.account;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import com.belrazo.binder.core.BinderHandle;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.support.WaitingRoomStatus;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One binder, once opened (openBinder, fetchBinderMeta, loadSession): its data, pages, files and
 * members, and the changes made to it. File operations go through a FileRepositoryImpl for the
 * same binder.
 */
public class BinderLoader implements BinderApi {
    private static final String TAG = "BinderLoader";

    /**
     * Every request goes through this service, taken from SdkProvider once per loader.
     */
    private final SdkService sdk;
    /**
     * Most requests take their object id from this binder, so with no binder they go out with a
     * null object id.
     */
    private Board board;
    /**
     * True only between a successful first GET_BOARD reply and the next load or cleanup.
     */
    private boolean ready;
    private boolean autoSync;
    private BinderListener listener;
    private FileListener fileListener;
    private ItemListener itemListener;
    /**
     * Request id of the rosters subscription, kept so that a new subscription or cleanup can
     * unregister the old one.
     */
    private String roomRequestId;
    /**
     * Request id of the GET_BOARD subscription, replaced and unregistered in the same way.
     */
    private String binderRequestId;
    /**
     * Created by fileRepository on the first file operation; nulled whenever the binder changes or
     * the loader is cleaned up.
     */
    private FileRepositoryImpl files;

    /**
     * The binder stays null until an open method runs or another constructor sets it.
     */
    public BinderLoader() {
        sdk = SdkProvider.getSdkService();
    }

    /**
     * A loader for a binder already known, such as a personal meet room.
     */
    public BinderLoader(Board binder) {
        this();
        this.board = binder;
    }

    public BinderLoader(UserBoard binder) {
        this();
        // Only the binder id is copied into a fresh Board; a null binder leaves board null.
        if (binder != null) {
            board = new Board();
            board.setObjectId(binder.getBoardId());
        }
    }

    // the binder

    @Override
    public void openBinder(Board binder, final Callback<BinderHandle> callback) {
        // A null binder fails here with 404 "no binder". The other open methods pass a null id on
        // to load, which fails with 404 "no binder id".
        if (binder == null) {
            if (callback != null) {
                callback.onError(404, "no binder");
            }
            return;
        }
        load(binder.getObjectId(), callback);
    }

    @Override
    public void openBinder(UserBoard binder, Callback<BinderHandle> callback) {
        load(binder == null ? null : binder.getBoardId(), callback);
    }

    @Override
    public void fetchBinderMeta(String binderId, Callback<BinderHandle> callback) {
        load(binderId, callback);
    }

    @Override
    public void loadSession(UserBoard session, Callback<BinderHandle> callback) {
        load(session == null ? null : session.getBoardId(), callback);
    }

    /**
     * GET_BOARD for the binder; on success this loader is ready for it and the listener hears
     * onReady.
     */
    private void load(final String binderId, final Callback<BinderHandle> callback) {
        // isEmpty covers both null and "", so every open call without an id ends here and sends no
        // request.
        if (StringUtils.isEmpty(binderId)) {
            if (callback != null) {
                callback.onError(404, "no binder id");
            }
            return;
        }
        // The loader switches to the new binder before any reply arrives. Requests sent meanwhile
        // already address it, and isReady reads false until the subscription answers.
        board = new Board();
        board.setObjectId(binderId);
        ready = false;
        // A repository bound to the previous binder would keep sending file requests there, so it
        // is released; fileRepository builds one for the new binder on demand.
        if (files != null) {
            files.cleanup();
            files = null;
        }
        // Readiness waits for the first reply of a subscription rather than a one-shot request, so
        // the same request keeps delivering board changes afterwards.
        subscribeBinder(new Callback<ResponseData>() {
            @Override
            public void onCompleted(ResponseData data) {
                ready = true;
                // The listener is copied into a local, so onReady and onStateChanged reach the
                // same listener even if a cleanup inside onReady nulls the field.
                BinderListener readyListener = listener;
                if (readyListener != null) {
                    readyListener.onReady();
                    readyListener.onStateChanged(true);
                }
                if (callback != null) {
                    // The handle carries only the binder id; nothing else from the GET_BOARD reply
                    // is copied into it.
                    BinderHandle handle = new BinderHandle();
                    handle.setObjectId(binderId);
                    callback.onCompleted(handle);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Both the binder listener and the caller hear the failure, and ready stays false.
                if (listener != null) {
                    listener.onError2(errorCode, errorMessage);
                }
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void refreshBinder(Callback<Void> callback) {
        // A one-shot GET_BOARD whose data is discarded: the callback learns only whether it
        // succeeded.
        send(request("GET_BOARD"), done(callback));
    }

    /**
     * The settings' Delete (the owner) or Leave (a member): DELETE_BOARD, as BinderOptionsPresenterImpl calls it.
     */
    @Override
    public void loadBinderDetails(Callback<Void> callback) {
        removeBinder(getBinderId(), callback);
    }

    @Override
    public void fetchBinder(final String binderId, final Callback<Board> callback) {
        // binderId is used as given, not the loaded binder, so any binder can be checked. The
        // returned Board holds only that id.
        Request req = new Request("GET_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        send(req, new Callback<ResponseData>() {
            @Override
            public void onCompleted(ResponseData data) {
                if (callback != null) {
                    Board result = new Board();
                    result.setObjectId(binderId);
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * A binder's items are addressed by their sequence numbers: the item is made at once.
     */
    @Override
    public void fetchSession(String kind, long sequence, Callback<BaseEntity> callback) {
        if (callback == null) {
            return;
        }
        if (board == null) {
            callback.onError(404, "binder not loaded");
            return;
        }
        BaseEntity entity = "todo".equals(kind) ? new TodoItem3() : "flow".equals(kind) ? new TodoItem2()
                : "page".equals(kind) ? new BinderPage() : new Feed();
        entity.setId(String.valueOf(sequence));
        entity.setObjectId(board.getObjectId());
        callback.onCompleted(entity);
    }

    @Override
    public void cleanup() {
        // Listeners are nulled first, so replies still in flight meet the null checks in the
        // callbacks and are dropped.
        listener = null;
        fileListener = null;
        itemListener = null;
        // Unregistering stops later updates from both subscriptions, and nulling the ids makes a
        // second cleanup a no-op.
        if (roomRequestId != null) {
            sdk.unregisterLongRequest(roomRequestId);
            roomRequestId = null;
        }
        if (binderRequestId != null) {
            sdk.unregisterLongRequest(binderRequestId);
            binderRequestId = null;
        }
        if (files != null) {
            files.cleanup();
            files = null;
        }
        // board is kept, so getBinderId and the one-shot requests still address the last binder
        // after cleanup.
        ready = false;
    }

    @Override
    public Board getBinder() {
        return board;
    }

    @Override
    public String getBinderId() {
        return board == null ? null : board.getObjectId();
    }

    @Override
    public Board getSession() {
        return board;
    }

    @Override
    public List<BoardUser> getMembers() {
        // With no binder this returns an empty list rather than null. Otherwise it returns
        // whatever the Board holds, and load replaces the Board with one that has only its id set.
        return board == null ? new ArrayList<BoardUser>() : board.getMembers();
    }

    /**
     * The member whose item sequence is id.
     */
    @Override
    public BoardUser getMemberById(long id) {
        if (board == null) {
            return null;
        }
        // The member is built without any lookup, so every id yields a member, whether or not the
        // binder has it.
        BoardUser member = new BoardUser();
        member.setId(String.valueOf(id));
        member.setObjectId(board.getObjectId());
        return member;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isActive() {
        return ready && board != null;
    }

    @Override
    public void setAutoSync(boolean enable) {
        this.autoSync = enable;
    }

    @Override
    public void setListener(BinderListener listener) {
        this.listener = listener;
    }

    @Override
    public void setListenerWithCallback(BinderListener listener, EmptyListener callback) {
        this.listener = listener;
    }

    @Override
    public void setFileListener(FileListener listener) {
        this.fileListener = listener;
    }

    // settings

    /**
     * The binder's data as GET_BOARD answers it, key by key.
     */
    @Override
    public void loadSettings(final Callback<Map<String, Object>> callback) {
        send(request("GET_BOARD"), new Callback<ResponseData>() {
            @Override
            public void onCompleted(ResponseData data) {
                // Every top-level key of the reply becomes a string through getString. Nested
                // objects and arrays arrive as their JSON text, JSON null arrives as a null value,
                // and a reply without data gives an empty map.
                Map<String, Object> settings = new HashMap<>();
                if (data != null) {
                    for (String key : data.getKeys()) {
                        settings.put(key, data.getString(key));
                    }
                }
                if (callback != null) {
                    callback.onCompleted(settings);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void updateSettings(Map<String, String> settings, Callback<Void> callback) {
        // Each entry becomes a top-level parameter of a single UPDATE_BOARD, and Request.put skips
        // null values. An empty or null map still sends the request.
        Request req = request("UPDATE_BOARD");
        if (settings != null) {
            for (Map.Entry<String, String> entry : settings.entrySet()) {
                req.put(entry.getKey(), entry.getValue());
            }
        }
        send(req, done(callback));
    }

    @Override
    public void updateBinderInfo(Map<String, String> settings, Callback<Void> callback) {
        updateSettings(settings, callback);
    }

    @Override
    public void setBinderCover(String path, String filePath, Callback<Void> callback) {
        Request req = request("UPDATE_BOARD");
        req.put("cover_path", path);
        send(req, done(callback));
    }

    @Override
    public void setBinderDescription(String description, Callback<Void> callback) {
        Request req = request("UPDATE_BOARD");
        req.put("description", description);
        send(req, done(callback));
    }

    @Override
    public void renameBinder(String binderId, String newName, Callback<Void> callback) {
        Request req = new Request("UPDATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        // An empty or null binderId falls back to the loaded binder.
        req.setObjectId(StringUtils.isEmpty(binderId) ? getBinderId() : binderId);
        req.put("name", newName);
        send(req, done(callback));
    }

    /**
     * On: every notification (level 0); off: none (level 20), as the settings switches send.
     */
    @Override
    public void setNotify(boolean notify, Callback<Void> callback) {
        Request req = request("UPDATE_NOTIFICATION_LEVEL");
        req.put("notification_level", notify ? 0 : 20);
        send(req, done(callback));
    }

    @Override
    public void removeBinder(String binderId, Callback<Void> callback) {
        // binderId is used exactly as given, with no fallback to the loaded binder, unlike
        // renameBinder and leaveBinder.
        Request req = new Request("DELETE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        send(req, done(callback));
    }

    @Override
    public void leaveBinder(String binderId, Callback<Void> callback) {
        Request req = new Request("DECLINE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        // Same fallback as renameBinder: an empty or null id means the loaded binder.
        req.setObjectId(StringUtils.isEmpty(binderId) ? getBinderId() : binderId);
        send(req, done(callback));
    }

    /**
     * Invites the users and emails into this binder (BOARD_INVITE), as the call session uses it to
     * bring its peer into the meet's binder.
     */
    @Override
    public void createBinder(List<String> binderId, List<String> users, List<String> assingees, List<String> emails,
                             List<Map<String, Object>> brief_assign, int assign_new_members, String binderName,
                             boolean force_assign, boolean force_invite, boolean enterprise, Callback<Void> callback) {
        // Request.put leaves out null lists, so with both lists null the invite carries no
        // invitees.
        Request req = request("BOARD_INVITE");
        req.put("user_ids", users);
        req.put("emails", emails);
        send(req, done(callback));
    }

    // pages and files

    /**
     * The binder's members (BinderApi's "pages" are its members, as its listener reports them).
     */
    @Override
    public void loadPages(Callback<List<BoardUser>> callback) {
        loadList("members", BoardUser.class, callback);
    }

    @Override
    public void loadPagesFiltered(boolean loadAll, Callback<List<BoardUser>> callback) {
        loadPages(callback);
    }

    @Override
    public void fetchPages(boolean loadAll, Callback<List<BoardUser>> callback) {
        loadPages(callback);
    }

    @Override
    public void loadBoards(Callback<List<BoardUser>> callback) {
        loadPages(callback);
    }

    @Override
    public void loadFiles(Callback<List<BinderFile>> callback) {
        loadList("files", BinderFile.class, callback);
    }

    /**
     * The binder's transactions.
     */
    @Override
    public void loadTasks(Callback<List<Task>> callback) {
        loadList("transactions", Task.class, callback);
    }

    /**
     * The binder's bots (RETRIEVE_LIST bots).
     */
    @Override
    public void loadBinderEntries(Callback<List<Bot>> callback) {
        loadList("bots", Bot.class, callback);
    }

    @Override
    public void loadMembersOf(BaseEntity item, Callback<List<ItemInfo>> callback) {
        // Answers at once with an empty list; no request is made.
        if (callback != null) {
            callback.onCompleted(new ArrayList<ItemInfo>());
        }
    }

    @Override
    public void removeFile(Document2 file, Callback<Void> callback) {
        // The document is reduced to its id and binder id by asFile before the repository call.
        fileRepository().deleteFiles(Collections.singletonList(asFile(file)), callback);
    }

    @Override
    public void deleteFileEntry(Document2 file, Callback<Void> callback) {
        removeFile(file, callback);
    }

    @Override
    public void renameFile(Document2 file, String name, Callback<Void> callback) {
        fileRepository().renameFile(asFile(file), name, callback);
    }

    @Override
    public void updateFile(Document2 file, Callback<Void> callback) {
        // The document's current name is sent as a rename, so only a name change reaches the core.
        fileRepository().renameFile(asFile(file), file.getName(), callback);
    }

    @Override
    public void requestSignature(Document2 file, boolean issueCert, final Callback<SignatureFile> callback) {
        if (callback != null) {
            // No request is made: the document converts itself, and a null document yields null.
            callback.onCompleted(file == null ? null : file.toSignatureFile());
        }
    }

    /**
     * The public view, picture and download links of a file.
     */
    @Override
    public void setMemberRole(BinderFile member, ResultCallback callback) {
        fileRepository().requestFilePublicViewUrl(member, callback);
    }

    /**
     * Emails the public link of a file to the given addresses.
     */
    @Override
    public void inviteMember(BinderFile file, List<String> inviteeEmails, String msgText, Callback<Void> callback) {
        // Only the file list is filled; folders and pages go as null, and a null file sends a null
        // file list.
        fileRepository().emailPublicViewUrl(null, file == null ? null : Arrays.asList(file), null, inviteeEmails,
                msgText, callback);
    }

    @Override
    public void updateEntry(TodoItem2 item, Callback<Void> callback) {
        // A null item returns without calling the callback.
        if (item == null) {
            return;
        }
        Request req = new Request("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        // The request is addressed by the item's own binder and id, not the loaded binder.
        req.setObjectId(item.getObjectId());
        req.setItemId(item.getId());
        req.put("name", item.getName());
        send(req, done(callback));
    }

    @Override
    public void movePage(BinderPage page, Board board, Callback<Void> callback) {
        // Each page change is an UPDATE_PAGE with the page as item; a null page sends no item id.
        Request req = pageRequest("UPDATE_PAGE", page);
        // With a null target binder the parameter is left out, since Request.put skips null.
        req.put("board_id", board == null ? null : board.getObjectId());
        send(req, done(callback));
    }

    @Override
    public void reorderPage(BinderPage page, int newPos, Callback<Void> callback) {
        Request req = pageRequest("UPDATE_PAGE", page);
        req.put("order_number", newPos);
        send(req, done(callback));
    }

    @Override
    public void setPageLocked(BinderPage page, boolean locked, Callback<Void> callback) {
        Request req = pageRequest("UPDATE_PAGE", page);
        req.put("is_locked", locked);
        send(req, done(callback));
    }

    @Override
    public void deletePage(BinderPage page, Callback<Void> callback) {
        // Pages are removed with DELETE_FILE, addressed with the page as item in the loaded
        // binder.
        send(pageRequest("DELETE_FILE", page), done(callback));
    }

    @Override
    public void deletePageEntry(BinderPage page, Callback<Void> callback) {
        deletePage(page, callback);
    }

    // members

    /**
     * BOARD_REMOVE_USER: the member's user id (or team id for a team entry) out of the binder.
     */
    @Override
    public void deletePage(BoardUser member, Callback<Void> callback) {
        Request req = request("BOARD_REMOVE_USER");
        // Team entries go by team id and user entries by user id. member must not be null.
        if (member.isTeam()) {
            req.put("team_id", member.getTeam().getTeamId());
        } else {
            req.put("user_id", member.getUserId());
        }
        send(req, membersChanged(callback));
    }

    /**
     * DUPLICATE_BOARD: the copy comes back as the user's binder of the new id.
     */
    @Override
    public void duplicateBinder(String name, final Callback<UserBoard> callback) {
        Request req = request("DUPLICATE_BOARD");
        req.put("name", name);
        send(req, new Callback<ResponseData>() {
            @Override
            public void onCompleted(ResponseData data) {
                if (callback != null) {
                    UserBoard copy = new UserBoard();
                    // The returned UserBoard takes the reply's "id" as its item id and
                    // sdk.getSdkVersion() as its object id.
                    copy.setId(data.getString("id"));
                    copy.setObjectId(sdk.getSdkVersion());
                    callback.onCompleted(copy);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * BOARD_ASSIGN_OWNER: the member becomes the owner (the old owner stays an editor).
     */
    @Override
    public void deletePageEntry(BoardUser member, Callback<Void> callback) {
        Request req = request("BOARD_ASSIGN_OWNER");
        // Only the new owner's user id is sent; membersChanged then refreshes the member list for
        // the listener.
        req.put("user_id", member.getUserId());
        send(req, membersChanged(callback));
    }

    /**
     * BOARD_UPDATE_USER: the member's access type.
     */
    @Override
    public void reorderPage(BoardUser member, int accessType, Callback<Void> callback) {
        Request req = request("BOARD_UPDATE_USER");
        req.put("user_id", member.getUserId());
        // accessType is passed through unchecked as the access_type number.
        req.put("access_type", accessType);
        send(req, membersChanged(callback));
    }

    /**
     * BOARD_UPDATE_USER: the member's owner-delegate flag.
     */
    @Override
    public void setPageLocked(BoardUser member, boolean delegate, Callback<Void> callback) {
        Request req = request("BOARD_UPDATE_USER");
        req.put("user_id", member.getUserId());
        req.put("is_owner_delegate", delegate);
        send(req, membersChanged(callback));
    }

    @Override
    public void assignMember(BoardUser newMember, Board binder, Team group, Callback<Void> callback) {
        Request req = new Request("BOARD_INVITE");
        req.setRequestId(UUID.randomUUID().toString());
        // A null binder falls back to the loaded one.
        req.setObjectId(binder == null ? getBinderId() : binder.getObjectId());
        // Member and team can be given alone or together; with neither, the invite carries no
        // invitees.
        if (newMember != null) {
            req.put("user_ids", Arrays.asList(newMember.getUserId()));
        }
        if (group != null) {
            req.put("team_ids", Arrays.asList(group.getTeamId()));
        }
        send(req, done(callback));
    }

    @Override
    public void inviteUsers(InviteesVO inviteesVO, int recorder, String sessionKey, boolean withVideo, Callback<Void> callback) {
        // Delegates with isClosed set to false.
        inviteUsersWithOptions(inviteesVO, recorder, sessionKey, withVideo, false, callback);
    }

    @Override
    public void inviteUsersWithOptions(InviteesVO inviteesVO, int recorder, String sessionKey, boolean withVideo,
                                       boolean isClosed, Callback<Void> callback) {
        // Unlike createBinder, a success here also reloads the members through membersChanged. A
        // null sessionKey is left out of the request.
        Request req = request("BOARD_INVITE");
        if (inviteesVO != null) {
            req.put("user_ids", inviteesVO.getUserIds());
            req.put("emails", inviteesVO.getEmails());
        }
        req.put("meet_key", sessionKey);
        send(req, membersChanged(callback));
    }

    // the people in the binder's meet room

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    public void addItemListener(ItemListener listener) {
        // One item listener is kept, so adding replaces any earlier one.
        setItemListener(listener);
    }

    /**
     * The participants of the binder's meet room (its "rosters"), kept up to date: the first
     * reply goes to the callback, later changes to the item listener.
     */
    public void subscribeRoomUsers(final Callback<List<Roster>> callback) {
        if (board == null) {
            if (callback != null) {
                callback.onError(404, "no binder");
            }
            return;
        }
        // Any previous rosters subscription is unregistered first, so only the newest one
        // delivers.
        if (roomRequestId != null) {
            sdk.unregisterLongRequest(roomRequestId);
        }
        roomRequestId = UUID.randomUUID().toString();
        // The id is captured so rosters keep the binder they were subscribed for, even if the
        // loader later loads another.
        final String binderId = board.getObjectId();
        // The handler is registered before the request goes out, so the first reply cannot arrive
        // with no handler in place.
        sdk.registerSubscribeListener(roomRequestId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String requestId) {
                // Without a callback the first reply is dropped, but later updates still reach the
                // item listener.
                if (callback == null) {
                    return;
                }
                if (!response.isSuccess()) {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                    return;
                }
                List<Roster> rosters = new ArrayList<>();
                ResponseData data = response.getData();
                List<ResponseData> items = data == null ? null : data.getList("rosters");
                if (items != null) {
                    for (ResponseData item : items) {
                        rosters.add(new Roster(sdk, binderId, item.getString("id")));
                    }
                }
                callback.onCompleted(rosters);
            }

            @Override
            public void onUpdate(Response response, String requestId) {
                // Failed or empty updates are ignored. Each roster goes by its operation: "ADD" to
                // added, "DELETE" to removed, anything else (a missing one included) to updated.
                // Each non-empty group goes out in one call, added first, then updated, then
                // removed. For example, [ADD a, UPDATE b, ADD c] gives onItemsAdded([a, c]) and
                // then onItemsUpdated([b]).
                ResponseData data = response.isSuccess() ? response.getData() : null;
                List<ResponseData> items = data == null ? null : data.getList("rosters");
                // itemListener is read at update time, so a listener set after subscribing still
                // receives changes.
                if (items == null || itemListener == null) {
                    return;
                }
                List<Roster> added = new ArrayList<>();
                List<Roster> updated = new ArrayList<>();
                List<Roster> removed = new ArrayList<>();
                for (ResponseData item : items) {
                    Roster roster = new Roster(sdk, binderId, item.getString("id"));
                    String operation = item.getString("operation");
                    if ("ADD".equals(operation)) {
                        added.add(roster);
                    } else if ("DELETE".equals(operation)) {
                        removed.add(roster);
                    } else {
                        updated.add(roster);
                    }
                }
                if (!added.isEmpty()) {
                    itemListener.onItemsAdded(added);
                }
                if (!updated.isEmpty()) {
                    itemListener.onItemsUpdated(updated);
                }
                if (!removed.isEmpty()) {
                    itemListener.onItemsRemoved(removed);
                }
            }
        });
        Request req = request("RETRIEVE_LIST");
        req.setRequestId(roomRequestId);
        // setSubscribe makes this a long request, so the core keeps answering under this request
        // id until it is unregistered.
        req.setSubscribe(true);
        req.put("property", "rosters");
        Log.d(TAG, "subscribeRoomUsers(), req={}", req);
        sdk.sendLongRequest(req);
    }

    public void loadRoomUsers(Callback<List<Roster>> callback) {
        subscribeRoomUsers(callback);
    }

    public void loadUsers(Callback<List<Roster>> callback) {
        subscribeRoomUsers(callback);
    }

    /**
     * The host's answer to a meet room's waiting participant: denied takes the roster out of the
     * room (REMOVE_ROSTER); the core has no request for the other statuses.
     */
    public void setRosterStatus(Roster roster, WaitingRoomStatus status, Callback<Void> callback) {
        // Any status other than denied fails with 400 and sends nothing.
        if (status != WaitingRoomStatus.denied) {
            if (callback != null) {
                callback.onError(400, "unsupported status " + status);
            }
            return;
        }
        Request req = new Request("REMOVE_ROSTER");
        req.setRequestId(UUID.randomUUID().toString());
        // setBinderId is setObjectId under another name, so the binder is the object and the
        // roster goes in the params.
        req.setBinderId(getBinderId());
        req.put("roster_id", roster.getId());
        send(req, done(callback));
    }

    /**
     * Enters the current user into the binder's meet room (JOIN_MEET with the room's key), under
     * rosterName when one is given.
     */
    public void createRoomUser(String rosterName, Callback<Void> callback) {
        // The request carries no object id: only the meet key names the room, and with no binder
        // the key is null and left out.
        Request req = new Request("JOIN_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.put("meet_key", board == null ? null : board.getMeetSessionKey());
        if (rosterName != null) {
            req.put("my_roster_name", rosterName);
        }
        send(req, done(callback));
    }

    // requests

    /**
     * GET_BOARD kept up to date: the first reply goes to the callback; a later one means the
     * binder changed (name, cover, settings), which the listener hears as onCompleted2, or was
     * deleted, heard as onSyncFinished.
     */
    private void subscribeBinder(final Callback<ResponseData> callback) {
        // Only one board subscription is live at a time; each load replaces the previous one.
        if (binderRequestId != null) {
            sdk.unregisterLongRequest(binderRequestId);
        }
        binderRequestId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(binderRequestId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String requestId) {
                // The callback comes from load, which always passes one.
                if (response.isSuccess()) {
                    callback.onCompleted(response.getData());
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }

            @Override
            public void onUpdate(Response response, String requestId) {
                ResponseData data = response.isSuccess() ? response.getData() : null;
                // Each entry of the "board" list fires one listener call, so a batch of three
                // changes gives three calls. A DELETE gives onSyncFinished; any other operation
                // gives onCompleted2.
                List<ResponseData> changes = data == null ? null : data.getList("board");
                if (listener == null || changes == null) {
                    return;
                }
                for (ResponseData change : changes) {
                    if ("DELETE".equals(change.getString("operation"))) {
                        listener.onSyncFinished();
                    } else {
                        listener.onCompleted2();
                    }
                }
            }
        });
        Request req = request("GET_BOARD");
        req.setRequestId(binderRequestId);
        req.setSubscribe(true);
        Log.d(TAG, "subscribeBinder(), req={}", req);
        sdk.request(req);
    }

    /**
     * The common start of a binder request: a fresh random request id, with the current binder as
     * object (null when there is none).
     */
    private Request request(String method) {
        Request req = new Request(method);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(getBinderId());
        return req;
    }

    private Request pageRequest(String method, BinderPage page) {
        Request req = request(method);
        if (page != null) {
            // The page id becomes the item id, so toString sends the binder as object and the page
            // as item.
            req.setItemId(page.getId());
        }
        return req;
    }

    private FileRepositoryImpl fileRepository() {
        // The repository is bound to the binder current at creation. load and cleanup null the
        // field, so the next call binds to the then-current binder. It is given no change
        // listeners, and each call reports only through its own callback.
        if (files == null) {
            files = new FileRepositoryImpl();
            files.setListeners(board, null, null);
        }
        return files;
    }

    /**
     * Only id and binder id are copied; document must not be null.
     */
    private BinderFile asFile(Document2 document) {
        BinderFile file = new BinderFile();
        file.setId(document.getId());
        file.setObjectId(document.getObjectId());
        return file;
    }

    /**
     * The items of a list property, from the list of objects the reply carries under its name or,
     * for files and folders, from its top-level array of ids.
     */
    private <T extends BaseEntity> void loadList(final String property, final Class<T> type,
                                                 final Callback<List<T>> callback) {
        Request req = request("RETRIEVE_LIST");
        req.put("property", property);
        Log.d(TAG, "loadList(), req={}", req);
        // A one-shot request with no subscription, so later list changes are not delivered here.
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                if (!response.isSuccess()) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                    return;
                }
                List<String> ids = new ArrayList<>();
                ResponseData data = response.getData();
                // Two reply shapes are read. The first is a list of objects under the property
                // name, each with an "id"; otherwise a top-level "data" array of ids; with
                // neither, the result is empty. For example, {"data":{"members":[{"id":"7"}]}}
                // yields one entity with id "7" for property "members".
                List<ResponseData> list = data == null ? null : data.getList(property);
                if (list != null) {
                    for (ResponseData item : list) {
                        ids.add(item.getString("id"));
                    }
                } else if (response.getStrings("data") != null) {
                    ids.addAll(Arrays.asList(response.getStrings("data")));
                }
                List<T> items = new ArrayList<>();
                for (String itemId : ids) {
                    try {
                        // Each type needs a public no-argument constructor. A failed instantiation
                        // is logged and skipped, so the result can be shorter than the id list.
                        T entity = type.newInstance();
                        entity.setId(itemId);
                        // getBinderId is read when the reply arrives, so a load in the meantime
                        // tags the items with the newer binder.
                        entity.setObjectId(getBinderId());
                        items.add(entity);
                    } catch (InstantiationException | IllegalAccessException e) {
                        Log.e(TAG, "loadList(): {}", property, e);
                    }
                }
                if (callback != null) {
                    callback.onCompleted(items);
                }
            }
        });
    }

    /**
     * As done, and the listener hears the members as they are after the change (onPagesChanged).
     */
    private Callback<ResponseData> membersChanged(final Callback<Void> callback) {
        final Callback<ResponseData> done = done(callback);
        return new Callback<ResponseData>() {
            @Override
            public void onCompleted(ResponseData data) {
                // The caller hears success before the reload. The reload's errors are ignored, in
                // which case onPagesChanged does not fire.
                done.onCompleted(data);
                loadPages(new Callback<List<BoardUser>>() {
                    @Override
                    public void onCompleted(List<BoardUser> members) {
                        // listener is read when the member list arrives, after the caller's
                        // callback has run.
                        if (listener != null) {
                            listener.onPagesChanged(members);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                done.onError(errorCode, errorMessage);
            }
        };
    }

    /**
     * Turns a data callback into a Void one: the data is discarded, and a null callback makes both
     * paths no-ops.
     */
    private static Callback<ResponseData> done(final Callback<Void> callback) {
        return new Callback<ResponseData>() {
            @Override
            public void onCompleted(ResponseData data) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        };
    }

    private void send(Request req, final Callback<ResponseData> callback) {
        Log.d(TAG, "send(), req={}", req);
        sdk.requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String requestId) {
                // Only SUCCESS counts as done. A PENDING reply is reported through onError with
                // whatever code and message it carries.
                if (response.isSuccess()) {
                    callback.onCompleted(response.getData());
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }
}
