/*
 * Sends two kinds of asynchronous group requests through the SdkProvider and turns each reply into
 * a success or error call on a callback. Each request gets a fresh random request id and the group
 * id as a parameter. fetchHasPartner reports one boolean; fetchGroupCap collects capability values
 * into a map built per call and filled inside the reply handler. Replies with a non-success status
 * forward their error code and message unchanged.
 */
package com.belrazo.binder.org;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;
import app.config.sdk.protocol.ResponseData;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.vo.FlagBits;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class OrgCapabilities {
    private static final String TAG = "a";

    public static void fetchHasPartner(String binderId, final Callback<Boolean> callback){
        // A new random id on each call keeps replies to concurrent requests apart.
        String reqId = UUID.randomUUID().toString();
        Request req = new Request("GET_ORG_HAS_PARTNER");
        req.setRequestId(reqId);
        req.setParam("group_id", binderId);
        SdkProvider.getInstance().requestAsync(req, new SdkService.ResultCallback(){

            @Override
            public void onReply(Response response, String action) {
                Log.i(TAG,"response=="+ response.toString());
                // Only SUCCESS counts as success; any other status goes to onError.
                if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        boolean hasPartner = data.getBoolean("has_partner");
                        callback.onCompleted(hasPartner);
                    } else {
                        // A success with no data body reports false rather than an error.
                        callback.onCompleted(false);
                    }
                }else {
                    // This path does not check the callback for null, unlike fetchGroupCap.
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });

    }

    /**
     * Requests the group's capabilities and reports them as a map keyed by the names below.
     * Privileges are wrapped in FlagBits and tags become a string map. When StringUtils.isEmpty(binderId) is
     * true, no request is sent and onError gets 404.
     */
    public static void fetchGroupCap(String binderId, final Callback<Map<String, Object>> callback) {
        if (!StringUtils.isEmpty(binderId)){
            // Created per request and final so the reply handler can fill it.
            final Map<String, Object> props = new HashMap<>();
            String reqId = UUID.randomUUID().toString();
            Request req = new Request("GET_ORG_GROUP_CAP");
            req.setRequestId(reqId);
            // Only this request also carries the SDK version.
            req.setSdkVersion(SdkProvider.getInstance().getSdkVersion());
            req.setParam("group_id", binderId);
            Log.i(TAG, "fetchOrgCap: req={}", req);
            SdkProvider.getInstance().requestAsync(req, new SdkService.ResultCallback() {

                @Override
                public void onReply(Response response, String action) {
                    Log.i(TAG, "onResponse: response={}", response);
                    if (response.getStatus() == Response.ResponseStatus.SUCCESS) {
                        ResponseData data = response.getData();
                        if (data != null) {
                            // A missing group_cap still leads to onCompleted, with an empty map.
                            ResponseData cap = data.getObject("group_cap");
                            if (cap != null) {
                                props.put("has_branding", cap.getBoolean("has_branding"));
                                props.put("has_board_owner_delegate", cap.getBoolean("has_board_owner_delegate"));
                                props.put("is_board_delegate_option_enabled", cap.getBoolean("is_board_delegate_option_enabled"));
                                props.put("hide_belrazo_logo", cap.getBoolean("hide_belrazo_logo"));
                                props.put("has_sip", cap.getBoolean("has_sip"));
                                // Each privilege int is wrapped in FlagBits so callers can read it
                                // as a set of bit flags.
                                props.put("board_owner_privileges", new FlagBits(cap.getInt("board_owner_privileges")));
                                props.put("board_editor_privileges", new FlagBits(cap.getInt("board_editor_privileges")));
                                props.put("board_viewer_privileges", new FlagBits(cap.getInt("board_viewer_privileges")));
                                String tags = cap.getString("tags");
                                if (!StringUtils.isEmpty(tags)) {
                                    try {
                                        Map<String, String> map = new HashMap<>();
                                        // The tags string is parsed as a JSON object; optString
                                        // turns any value into text, so {"a":1} becomes "a" mapped
                                        // to "1".
                                        JSONObject object = new JSONObject(tags);
                                        Iterator<String> iter = object.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            map.put(key, object.optString(key));
                                        }

                                        // An empty JSON object adds no tags entry, so callers must
                                        // allow the key to be absent.
                                        if (!map.isEmpty()) {
                                            props.put("tags", map);
                                        }
                                    } catch (Exception ex) {
                                        // A malformed tags string is only logged; the map is still
                                        // delivered without tags.
                                        ex.printStackTrace();
                                    }
                                }
                            }

                        }

                        // The callback is optional here and skipped when null.
                        if (callback != null) {
                            callback.onCompleted(props);
                        }
                    }else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorMessage());
                        }
                    }
                }

            });

        }else {
            // The log text names the owner fetch, but this branch is reached by fetchGroupCap with
            // an empty group id.
            Log.w(TAG, "fetchOwnerCap: no binder owner");
            if (callback != null) {
                callback.onError(404, "No binder owner");
            }
        }
    }
}
