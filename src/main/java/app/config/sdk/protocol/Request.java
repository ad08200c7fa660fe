package app.config.sdk.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One request to the native core. toString() gives the JSON text that
 * MxBinderSdkCoreWrapper.sendRequest hands to the core:
 * {"type", "request_id", "object_id", "item_id", "params", "long_request", "response_required",
 * "refresh", "flag"} (README, "The core protocol").
 */
public class Request {
  private final String method;
  private String requestId;
  private String objectId;
  private String itemId;
  private String targetId;
  private final JSONObject params = new JSONObject();
  private boolean longRequest;
  private boolean responseRequired;
  private boolean refresh;
  private boolean flag;

  public Request(String method) {
    this.method = method;
  }

  public String getMethod() {
    return method;
  }

  public String getRequestId() {
    return requestId;
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

  /** The object the request acts on (a binder, a user, an org). */
  public void setObjectId(String objectId) {
    this.objectId = objectId;
  }

  public void setBinderId(String binderId) {
    setObjectId(binderId);
  }

  public void setBoardId(String boardId) {
    setObjectId(boardId);
  }

  /**
   * The user the request acts for. CategoryManager names the category (or the user's binder) first
   * with setObjectId and then the user: the earlier object becomes the item inside the user.
   */
  public void setUserId(String userId) {
    if (objectId != null && itemId == null) {
      setItemId(objectId);
    }
    setObjectId(userId);
  }

  public void setOrgId(String orgId) {
    setObjectId(orgId);
  }

  public void setTarget(String target) {
    setObjectId(target);
  }

  /** The user requests (GET_USER_CAP...) name the signed-in user through this. */
  public void setSdkVersion(String userId) {
    setObjectId(userId);
  }

  /** The item inside the object (a page, a file, a member, a folder). */
  public void setItemId(String itemId) {
    this.itemId = itemId;
  }

  public void setFeedId(String feedId) {
    setItemId(feedId);
  }

  public void setMemberId(String memberId) {
    setItemId(memberId);
  }

  public void setParentId(String parentId) {
    setItemId(parentId);
  }

  /**
   * GroupManager and OrgTeamManager name the request itself through setId (they never call
   * setRequestId); the entities call it after setRequestId, for the item.
   */
  public void setId(String id) {
    if (requestId == null) {
      requestId = id;
    } else {
      setItemId(id);
    }
  }

  /**
   * The innermost target: the item when an object id is set as well (a page in a binder, a team
   * in an org), else the object itself (the user for RETRIEVE_TIMELINE_V1).
   */
  public void setTargetId(String targetId) {
    this.targetId = targetId;
  }

  public void put(String key, Object value) {
    try {
      if (value != null) {
        params.put(key, JSONObject.wrap(value));
      }
    } catch (JSONException e) {
      throw new IllegalArgumentException(key, e);
    }
  }

  public void addParam(String key, Object value) {
    put(key, value);
  }

  public void putParam(String key, Object value) {
    put(key, value);
  }

  public void setParam(String key, Object value) {
    put(key, value);
  }

  public void putValue(String key, Object value) {
    put(key, value);
  }

  public void addArg(String key, Object value) {
    put(key, value);
  }

  public void addDataItem(String key, Object value) {
    put(key, value);
  }

  public void setParamList(String key, List<?> values) {
    put(key, values);
  }

  public void putOption(String key, boolean value) {
    put(key, value);
  }

  public void addOption(String key, boolean value) {
    put(key, value);
  }

  public void addFlag(String key, boolean value) {
    put(key, value);
  }

  /** A named switch that is on (e.g. "except_meet", "is_load_pages"). */
  public void addParam(String key) {
    put(key, true);
  }

  public void putFlag(String key) {
    put(key, true);
  }

  /** A long request (subscription): the core answers each later change through onResponse. */
  public void setLongRequest(boolean longRequest) {
    this.longRequest = longRequest;
  }

  public void setSubscribe(boolean subscribe) {
    setLongRequest(subscribe);
  }

  public void setRealtime(boolean realtime) {
    setLongRequest(realtime);
  }

  public boolean isLongRequest() {
    return longRequest;
  }

  /** The core answers later through onResponse (a property download, a file path). */
  public void setResponseRequired(boolean responseRequired) {
    this.responseRequired = responseRequired;
  }

  public void setDownload(boolean download) {
    setResponseRequired(download);
  }

  public void setRefresh(boolean refresh) {
    this.refresh = refresh;
  }

  /**
   * The per-object switch the callers set from SdkService.hasFeature (and the timeline
   * subscriptions always).
   */
  public void setFlag(boolean flag) {
    this.flag = flag;
  }

  public void setExtraFlag(boolean flag) {
    setFlag(flag);
  }

  public void setPrivileged(boolean flag) {
    setFlag(flag);
  }

  public void setRetryable(boolean flag) {
    setFlag(flag);
  }

  public void setTargetFlag(boolean flag) {
    setFlag(flag);
  }

  public void setOverride(boolean flag) {
    setFlag(flag);
  }

  @Override
  public String toString() {
    String object = objectId;
    String item = itemId;
    if (targetId != null) {
      if (object == null) {
        object = targetId;
      } else {
        item = targetId;
      }
    }
    JSONObject json = new JSONObject();
    try {
      json.put("type", method);
      json.put("request_id", requestId);
      json.put("object_id", object);
      json.put("item_id", item);
      json.put("params", params);
      json.put("long_request", longRequest);
      json.put("response_required", responseRequired);
      json.put("refresh", refresh);
      json.put("flag", flag);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    return json.toString();
  }
}
