/*
 * Answers four kinds of search. A board search goes to the SDK client as a SEARCH_BOARD request,
 * and the board ids in the reply become UserBoard objects. Team and contact searches fetch the
 * whole collection from the GroupManager or ContactManager built in the constructor, then filter
 * it locally with a case-insensitive substring match. A user search is handed to a new
 * OrgTeamManager. Results and errors come back only through the caller's Callback, and the board,
 * team and contact paths skip a null callback.
 */
package com.belrazo.binder.account;

import android.text.TextUtils;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DefaultSearchService implements SearchService {
    private static final String TAG = "DefaultSearchService";

    private SdkService client;
    private InviteService teamService;
    private EntityRepository contactService;
    /**
     * Maps each board id to the one UserBoard built for it, so repeated searches return the same
     * instance for the same id. The code here adds entries but never removes them.
     */
    private Map<String, UserBoard> boardCache;

    public DefaultSearchService() {
        this.client = SdkProvider.getSdk();
        this.boardCache = new HashMap<>();

        initServices();
    }

    /**
     * Creates the contact and team managers that searchContacts and searchTeams later query, and
     * starts one fetch on each. The results of these first fetches are only logged. A failure is
     * logged too, and construction still finishes.
     */
    private void initServices() {
        contactService = new ContactManager();
        contactService.registerListener(SdkProvider.getSdk(), null);
        contactService.fetchItems(new Callback<Collection<ContactUserInfo>>() {
            @Override
            public void onCompleted(Collection<ContactUserInfo> entities) {
                Log.i(TAG, "retrieveContacts(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveContacts(), errorCode={}, message={}", errorCode, message);
            }
        });

        teamService = new GroupManager();
        teamService.retrieveTeams(new Callback<Collection<Team>>() {
            @Override
            public void onCompleted(Collection<Team> entities) {
                Log.i(TAG, "retrieveTeams: completed");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveTeams(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void searchUsers(String paramString, Callback<List<OrderedItem>> callback) {
        // A new OrgTeamManager is built for each call, so nothing carries over between user
        // searches. The keyword, 0, 200 and the callback are passed on unchanged, and this method
        // does not check the callback for null.
        UserSearch search = new OrgTeamManager();
        search.setListener(null);

        search.search(null, paramString, 0, 200, callback);
    }

    @Override
    public void searchBoards(String paramString, int from, int size, boolean onlyMeaningful,
            final Callback<List<UserBoard>> callback) {
        // Each search gets a random UUID as its request id. The four arguments go out as request
        // parameters, with onlyMeaningful sent under old_boards.
        Request request = new Request("SEARCH_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(client.getSdkVersion());
        request.addParam("keyword", paramString);
        request.addParam("from_index", from);
        request.addParam("size", size);
        request.addParam("old_boards", onlyMeaningful);

        Log.i(TAG, "searchBinders(), req={}", request);
        client.requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response response, String method) {
                handleBoardSearchResponse(response, callback);
            }
        });
    }

    @Override
    public void searchTeams(final String keyword, final Callback<List<Team>> callback) {
        // The full team collection is filtered again on every call. A team is kept only if its
        // type equals 10 and its name contains the keyword, ignoring case. An empty or null
        // keyword therefore gives an empty list, and so does a null collection.
        teamService.fetchAllTeams(new Callback<Collection<Team>>() {
            @Override
            public void onCompleted(Collection<Team> entities) {
                List<Team> teams = new ArrayList<>();
                if (entities != null) {
                    for (Team team : entities) {
                        if (team.getType() == 10 && containsIgnoreCase(team.getName(), keyword)) {
                            teams.add(team);
                        }
                    }
                }
                if (callback != null) {
                    callback.onCompleted(teams);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void searchContacts(final String keyword, final Callback<List<ContactUserInfo>> callback) {
        contactService.fetchAllItems(new Callback<Collection<ContactUserInfo>>() {
            @Override
            public void onCompleted(Collection<ContactUserInfo> entities) {
                List<ContactUserInfo> contacts = new ArrayList<>();
                if (entities != null) {
                    for (ContactUserInfo contact : entities) {
                        // A contact matches if any of these seven fields contains the keyword.
                        // Null or empty fields never match. For keyword "ann", a contact whose
                        // first name is "Joanna" matches, because "joanna".indexOf("ann") = 2,
                        // even if every other field is empty.
                        if (containsIgnoreCase(contact.getLastName(), keyword)
                                || containsIgnoreCase(contact.getFirstName(), keyword)
                                || containsIgnoreCase(contact.getName(), keyword)
                                || containsIgnoreCase(contact.getEmail(), keyword)
                                || containsIgnoreCase(contact.getDepartment(), keyword)
                                || containsIgnoreCase(contact.getDivision(), keyword)
                                || containsIgnoreCase(contact.getPhoneNumber(), keyword)) {
                            contacts.add(contact);
                        }
                    }
                }
                if (callback != null) {
                    callback.onCompleted(contacts);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Only the id of each entry in the boards list is read. A known id returns the cached
     * UserBoard. A new id gets a new UserBoard, with the client's getSdkVersion value as its
     * object id, and that board is cached. A success with no data or no boards list still
     * completes with an empty list. Any status other than SUCCESS forwards the response's error
     * code and message.
     */
    private void handleBoardSearchResponse(Response response, Callback<List<UserBoard>> callback) {
        if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
            List<UserBoard> boards = new ArrayList<>();
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> list = data.getList("boards");
                if (list != null) {
                    for (ResponseData item : list) {
                        String id = item.getString("id");
                        UserBoard board = boardCache.get(id);
                        if (board == null) {
                            board = new UserBoard();
                            board.setId(id);
                            board.setObjectId(this.client.getSdkVersion());
                            boardCache.put(id, board);
                        }
                        boards.add(board);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(boards);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * Returns false when either string is null or empty; otherwise it lowercases both and looks
     * for the second inside the first. Example: ("Design Team", "TEAM") gives "design
     * team".indexOf("team") = 7, so the result is true.
     */
    private boolean containsIgnoreCase(String string, String string2) {
        return !TextUtils.isEmpty(string) && !TextUtils.isEmpty(string2)
                && string.toLowerCase().indexOf(string2.toLowerCase()) != -1;
    }
}
