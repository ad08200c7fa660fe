/*
 * Static wrappers that each build one named SDK request with a fresh random request id, send it
 * through SdkProvider's shared instance with requestAsync, and turn the reply into a Callback
 * result. Decode, fetch, readViewBinder, copyAllFilesTo and querySignatureInfo check their key
 * argument first and report code 404 without sending anything. queryAnonymousGroupByToken,
 * queryAnonymousFile and queryInviteInfoByToken instead do nothing at all on an empty argument. A
 * successful reply is flattened into a string map or a small entity, and any other status passes
 * the response's own error code and message to onError. The methods share no state, so they can be
 * called in any order.
 */
package com.belrazo.binder.support;

import android.text.TextUtils;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AnonymousBinderApi {
    private static final String TAG = "AnonymousBinderApi";

    /**
     * Sends the token as "decode_invitation_token" and completes with the key/value pairs found
     * under the reply's "decoded_data" child, not the top level of the reply data.
     */
    public static void decodeInvitationToken(String inviteToken, final Callback<Map<String, String>> callback) {
        Log.i(TAG, "decodeInvitationToken: invitationToken={}", inviteToken);
        // StringUtils.isEmpty treats null and "" alike, so both end here with code 404 and no
        // request is sent.
        if (StringUtils.isEmpty(inviteToken)) {
            if (callback != null) {
                callback.onError(404, "No invitation token");
            }
            return;
        }
        Request request = new Request("decode_invitation_token");
        // Each call gets a new random UUID as its request id, so two calls with the same token are
        // still separate requests.
        request.setRequestId(UUID.randomUUID().toString());
        request.addParam("token", inviteToken);
        Log.i(TAG, "decodeInvitationToken: req={}", request);
        SdkProvider.getInstance().requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response resp, String uuid) {
                // Only SUCCESS counts as a result; every other status goes to onError with the
                // server's code and message unchanged.
                if (resp.getStatus() == Response.Status.SUCCESS) {
                    // The map starts empty, so a success with no data, no "decoded_data" child or
                    // a null key list still completes, with an empty map instead of an error.
                    Map<String, String> info = new HashMap();
                    ResponseData data = resp.getData();
                    if (data != null) {
                        ResponseData dataBody = data.getChild("decoded_data");
                        if (dataBody != null) {
                            List<String> keys = dataBody.getKeys();
                            if (keys != null) {
                                for (String key : keys) {
                                    // Values are read with getString, so the map holds strings
                                    // only; if the key list repeats a key, the later read
                                    // overwrites the earlier one. Example: a child holding keys a
                                    // and b yields a map with exactly those two entries.
                                    info.put(key, dataBody.getString(key));
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(info);
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * Asks for the anonymous actor of a view binder and completes with a new BoardUser whose
     * object id is the binder id passed in and whose id is the reply's "actor_id".
     */
    public static void fetchAnonymousUser(final String viewBinderId, final Callback<BoardUser> callback) {
        Log.i(TAG, "fetchAnonymousUser: viewBinderId={}", viewBinderId);
        if (StringUtils.isEmpty(viewBinderId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        }
        Request req = new Request("QUERY_ANONYMOUS_ACTOR");
        req.setRequestId(UUID.randomUUID().toString());
        req.setUserId(SdkProvider.getInstance().getSdkVersion());
        req.addParam("access_board_id", viewBinderId);
        Log.i(TAG, "fetchAnonymousUser: req={}", req);
        SdkProvider.getInstance().requestAsync(req, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response resp, String uuid) {
                if (resp.getStatus() == Response.Status.SUCCESS) {
                    ResponseData data = resp.getData();
                    // When a successful reply carries no data, neither onCompleted nor onError
                    // runs.
                    if (data != null) {
                        BoardUser user = new BoardUser();
                        // The object id comes from the argument, not from the reply, so it always
                        // matches the binder that was queried.
                        user.setObjectId(viewBinderId);
                        user.setId(data.getString("actor_id"));
                        if (callback != null) {
                            callback.onCompleted(user);
                        }
                    }
                    // Returning here keeps the success path from falling through to onError below.
                    return;
                }
                if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * Queries a group by view token and completes with every top-level key of the reply data as a
     * string. A null or empty token sends no request and never calls the callback.
     */
    public static void queryAnonymousGroupByToken(String viewToken, final Callback<Map<String, String>> callback) {
        if (!TextUtils.isEmpty(viewToken)) {
            Request request = new Request("ANONYMOUS_QUERY_GROUP_BY_TOKEN");
            request.setRequestId(UUID.randomUUID().toString());
            request.addParam("token", viewToken);
            Log.i(TAG, "queryAnonymousGroupByToken: req={}", request);
            SdkProvider.getInstance().requestAsync(request, new SdkService.ResultCallback() {
                @Override
                public void onReply(Response resp, String uuid) {
                    if (resp.getStatus() == Response.Status.SUCCESS) {
                        // An empty map is delivered when the reply has no data or no key list.
                        Map<String, String> chatInfo = new HashMap();
                        if (resp.getData() != null) {
                            ResponseData data = resp.getData();
                            if (data != null) {
                                List<String> keys = data.getKeys();
                                if (keys != null) {
                                    for (String key : keys) {
                                        chatInfo.put(key, data.getString(key));
                                    }
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onCompleted(chatInfo);
                        }
                    } else if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            });
        }
    }

    /**
     * Reads a board by access token and completes with every top-level key of the reply data as a
     * string. A null or empty token gives onError 404 without a request.
     */
    public static void readViewBinder(String chatToken, final Callback<Map<String, String>> callback) {
        if (StringUtils.isEmpty(chatToken)) {
            if (callback != null) {
                callback.onError(404, "No view token");
            }
            return;
        }
        Request request = new Request("READ_BOARD_BY_ACCESS_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        request.addParam("access_token", chatToken);
        Log.i(TAG, "readViewBinder: req={}", request);
        SdkProvider.getInstance().requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response resp, String uuid) {
                if (resp.getStatus() == Response.Status.SUCCESS) {
                    // Success with no data or no key list still completes, with an empty map.
                    Map<String, String> chatInfo = new HashMap();
                    ResponseData data = resp.getData();
                    if (data != null) {
                        List<String> keys = data.getKeys();
                        if (keys != null) {
                            for (String key : keys) {
                                chatInfo.put(key, data.getString(key));
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(chatInfo);
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * Copies files from the view binder into the destination binder and completes with the reply's
     * "file_clientUuid". Only the two binder ids are checked; chatToken, timestamp and fileUuid
     * are sent exactly as given.
     */
    public static void copyAllFilesTo(String viewBinderId, String dstBinderId, String chatToken, long timestamp, String fileUuid, final Callback<String> callback) {
        Log.i(TAG, "copyAllFilesTo: viewBinderId={}, dstBinderId={}", viewBinderId, dstBinderId);
        // The checks run in this order, so when both ids are empty the error names the missing
        // view binder id.
        if (StringUtils.isEmpty(viewBinderId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        } else if (StringUtils.isEmpty(dstBinderId)) {
            if (callback != null) {
                callback.onError(404, "No destination binder id");
            }
            return;
        } else {
            Request request = new Request("COPY_FILE_FROM_BOARD");
            request.setRequestId(UUID.randomUUID().toString());
            request.addParam("access_board_id", viewBinderId);
            request.addParam("new_board_id", dstBinderId);
            request.addParam("access_token", chatToken);
            // The timestamp is boxed to Long and sent under the "sequence" parameter, the same
            // name querySignatureInfo uses.
            request.addParam("sequence", Long.valueOf(timestamp));
            request.addParam("client_uuid", fileUuid);
            Log.i(TAG, "copyAllFilesTo: req={}", request);
            SdkProvider.getInstance().requestAsync(request, new SdkService.ResultCallback() {
                @Override
                public void onReply(Response resp, String uuid) {
                    if (resp.getStatus() == Response.Status.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(resp.getData().getString("file_clientUuid"));
                        }
                    } else if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            });
        }
    }

    /**
     * Asks whether the item at the given sequence in the read-only binder is a signature and
     * completes with every top-level key of the reply data as a string. An empty binder id gives
     * onError 404.
     */
    public static void querySignatureInfo(String readOnlyChatId, long timestamp, final Callback<Map<String, String>> callback) {
        Log.i(TAG, "querySignatureInfo: viewBinderId={}, sequence={}", readOnlyChatId, Long.valueOf(timestamp));
        if (StringUtils.isEmpty(readOnlyChatId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        }
        Request request = new Request("ANONYMOUS_QUERY_IS_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.addParam("access_board_id", readOnlyChatId);
        request.addParam("sequence", Long.valueOf(timestamp));
        Log.i(TAG, "querySignatureInfo: req={}", request);
        SdkProvider.getInstance().requestAsync(request, new SdkService.ResultCallback() {
            @Override
            public void onReply(Response resp, String uuid) {
                if (resp.getStatus() == Response.Status.SUCCESS) {
                    // An empty map is delivered when the reply has no data or no key list.
                    Map<String, String> sigInfo = new HashMap();
                    ResponseData data = resp.getData();
                    if (data != null) {
                        List<String> keys = data.getKeys();
                        if (keys != null) {
                            for (String key : keys) {
                                sigInfo.put(key, data.getString(key));
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(sigInfo);
                    }
                } else if (callback != null) {
                    callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * Looks up an anonymous file by board id, file sequence and client uuid, and completes with a
     * new Document2 whose id is the reply's "file_id" and whose object id is the board id passed
     * in. A null or empty board id sends nothing and never calls the callback.
     */
    public static void queryAnonymousFile(final String boardId, long sequence, String fileUuid, final Callback<Document2> callback) {
        if (!TextUtils.isEmpty(boardId)) {
            Request request = new Request("QUERY_ANONYMOUS_FILE");
            request.setRequestId(UUID.randomUUID().toString());
            request.addParam("board_id", boardId);
            request.addParam("file_sequence", Long.valueOf(sequence));
            request.addParam("file_clientUuid", fileUuid);
            Log.i(TAG, "queryAnonymounsFileByBoard: req={}", request);
            SdkProvider.getInstance().requestAsync(request, new SdkService.ResultCallback() {
                @Override
                public void onReply(Response resp, String uuid) {
                    if (resp.getStatus() == Response.Status.SUCCESS) {
                        Document2 file = new Document2();
                        file.setId(resp.getData().getString("file_id"));
                        file.setObjectId(boardId);
                        if (callback != null) {
                            callback.onCompleted(file);
                        }
                    } else if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            });
        }
    }

    /**
     * Queries invite details for a token and action type, but a success completes with null, so
     * the callback learns only success or failure. An empty token sends nothing.
     */
    public static void queryInviteInfoByToken(String inviteToken, int inviteType, final Callback callback) {
        if (!TextUtils.isEmpty(inviteToken)) {
            Request request = new Request("QUERY_INVITE_INFO_BY_TOKEN");
            request.setRequestId(UUID.randomUUID().toString());
            request.addParam("token", inviteToken);
            // The int type is boxed to Integer and sent under the parameter name
            // "QUERY_INVITE_ACTION_TYPE".
            request.addParam("QUERY_INVITE_ACTION_TYPE", Integer.valueOf(inviteType));
            Log.i(TAG, "queryInviteInfoByToken: req={}", request);
            SdkProvider.getInstance().requestAsync(request, new SdkService.ResultCallback() {
                @Override
                public void onReply(Response resp, String uuid) {
                    if (resp.getStatus() == Response.Status.SUCCESS) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            });
        }
    }
}
