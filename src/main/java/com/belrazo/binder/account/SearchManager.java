/*
 * Searches one board's content by keyword through the SDK fetched at construction and reports the
 * matches as four lists of lightweight entities. send asks for the first 100 hits through
 * searchPaged. searchPaged resolves the board id, sends a SEARCH_BOARD_CONTENT request with the
 * keyword, start index and page size, and on reply splits the data into feeds, pages, files and
 * to-dos. Each result carries only its id and the searched board's id as object id.
 */
package com.belrazo.binder.account;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SearchManager implements SyncRequester {
    private static final String TAG = "SearchManager";

    private SdkService sdk;

    public SearchManager() {
        // The SDK is read once here and kept in the field for every later search.
        sdk = SdkProvider.getSdk();
    }

    @Override
    public <T extends BaseEntity> void send(String key, T model, SyncCallback callback) {
        // Fixed window of offset 0 and size 100; a caller needing hits past the first hundred
        // calls searchPaged with offset 100, then 200, and so on.
        searchPaged(key, model, 0, 100, callback);
    }

    /**
     * Only UserBoard and Board are searchable. UserBoard supplies its board id and Board its own
     * object id. Any other model, or a board id flagged by StringUtils.isEmpty, logs and returns without calling
     * the callback.
     */
    public <T extends BaseEntity> void searchPaged(final String key, T model, int offset, int pageSize,
                                                   final SyncCallback callback) {
        String boardId = null;
        if (model instanceof UserBoard) {
            boardId = ((UserBoard) model).getBoardId();
        } else if (model instanceof Board) {
            boardId = model.getObjectId();
        }

        if (StringUtils.isEmpty(boardId)) {
            Log.w(TAG, "search(), no object!");
            return;
        }

        Request request = new Request("SEARCH_BOARD_CONTENT");
        request.setRequestId(UUID.randomUUID().toString());
        // The request is addressed to the board itself, so only that board's content is searched.
        request.setObjectId(boardId);
        request.addParam("keyword", key);
        request.addParam("from_index", offset);
        request.addParam("size", pageSize);
        Log.i(TAG, "search(), req={}", request);
        // boardId is reassigned above, so it is not effectively final; this final copy lets the
        // anonymous callback capture it for the result entities.
        final String soid = boardId;
        sdk.requestAsync(request, new SdkService.ResultCallback() {

            @Override
            public void onReply(Response resp, String reqId) {
                // Only success builds results; any category missing from the reply stays an empty
                // list, never null, so the callback always receives four lists.
                if (resp.getStatus() == Response.ResponseStatus.SUCCESS) {
                    List<Feed> feeds = new ArrayList<>();
                    List<BinderPage> pages = new ArrayList<>();
                    List<Document2> files = new ArrayList<>();
                    List<TodoItem3> todos = new ArrayList<>();
                    ResponseData data = resp.getData();
                    if (null != data) {
                        List<ResponseData> feedList = data.getList("feeds");
                        if (null != feedList) {
                            for (ResponseData item : feedList) {
                                String id = item.getString("id");
                                // Results are stubs holding an id plus the board id, and all four
                                // entity types are built the same way.
                                Feed entity = new Feed();
                                entity.setId(id);
                                entity.setObjectId(soid);
                                feeds.add(entity);
                            }
                        }

                        List<ResponseData> pageList = data.getList("pages");
                        if (null != pageList) {
                            for (ResponseData item : pageList) {
                                String id = item.getString("id");
                                BinderPage entity = new BinderPage();
                                entity.setId(id);
                                entity.setObjectId(soid);
                                pages.add(entity);
                            }
                        }

                        List<ResponseData> fileList = data.getList("files");
                        if (null != fileList) {
                            for (ResponseData item : fileList) {
                                String id = item.getString("id");
                                Document2 entity = new Document2();
                                entity.setId(id);
                                entity.setObjectId(soid);
                                files.add(entity);
                            }
                        }

                        List<ResponseData> todoList = data.getList("todos");
                        if (null != todoList) {
                            for (ResponseData item : todoList) {
                                String id = item.getString("id");
                                TodoItem3 entity = new TodoItem3();
                                entity.setId(id);
                                entity.setObjectId(soid);
                                todos.add(entity);
                            }
                        }
                    }
                    if (null != callback) {
                        // The searched keyword is handed back with the lists; an empty search
                        // result is still delivered through onCompleted.
                        callback.onCompleted(feeds, pages, files, todos, key);
                    }
                } else if (null != callback) {
                    // A failed reply reports the server's error code and message and delivers no
                    // lists.
                    callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

}
