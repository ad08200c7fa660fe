package app.config.sdk.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A reply of the core: {"request_id", "status", "error_code", "error_message", "data"}
 * (README, "The core protocol"). Text that is not a JSON object reads as an ERROR with no data.
 */
public class Response {
  public enum ResponseStatus {
    SUCCESS,
    ERROR,
    PENDING
  }

  /** The spelling AnonymousBinderApi compares against. */
  public interface Status {
    ResponseStatus SUCCESS = ResponseStatus.SUCCESS;
    ResponseStatus ERROR = ResponseStatus.ERROR;
    ResponseStatus PENDING = ResponseStatus.PENDING;
  }

  private final JSONObject json;
  private final ResponseStatus status;

  /** A reply that arrives through onResponse; its status is the one it carries. */
  public Response(String text) {
    json = parse(text);
    ResponseStatus s;
    try {
      s = ResponseStatus.valueOf(json.optString("status"));
    } catch (IllegalArgumentException e) {
      s = ResponseStatus.ERROR;
    }
    status = s;
  }

  /**
   * The immediate reply of sendRequest: the core's code decides the status (10000 done, 10001
   * pending, 10002 error; anything else, such as -1 for no core, is an error).
   */
  public Response(int code, String text) {
    json = parse(text);
    status = code == 10000 ? ResponseStatus.SUCCESS
        : code == 10001 ? ResponseStatus.PENDING : ResponseStatus.ERROR;
  }

  private static JSONObject parse(String text) {
    if (text != null && !text.isEmpty()) {
      try {
        return new JSONObject(text);
      } catch (JSONException e) {
        // not a reply object: no data
      }
    }
    return new JSONObject();
  }

  public ResponseStatus getStatus() {
    return status;
  }

  public boolean isSuccess() {
    return status == ResponseStatus.SUCCESS;
  }

  public boolean isDone() {
    return isSuccess();
  }

  public boolean isError() {
    return status == ResponseStatus.ERROR;
  }

  /** A refusal (CONVERSATION_CHECK_USER_ISRESTRICT answers it with an error). */
  public boolean isRestricted() {
    return isError();
  }

  /** The core took the request and will answer again. */
  public boolean isAcknowledged() {
    return status == ResponseStatus.PENDING;
  }

  /** No further reply follows: success or error. */
  public boolean isFinished() {
    return status != ResponseStatus.PENDING;
  }

  public boolean isFinal() {
    return isFinished();
  }

  public int getErrorCode() {
    return json.optInt("error_code");
  }

  public int getCode() {
    return getErrorCode();
  }

  public String getErrorMessage() {
    return json.optString("error_message");
  }

  public String getMessage() {
    return getErrorMessage();
  }

  public boolean hasData() {
    JSONObject data = json.optJSONObject("data");
    return data != null && data.length() > 0;
  }

  /** The "data" object, or null when the reply has none. */
  public ResponseData getData() {
    JSONObject data = json.optJSONObject("data");
    return data == null ? null : new ResponseData(data);
  }

  /** A top-level array of ids, such as "data" of the first reply of a folder/file listing. */
  public String[] getStrings(String key) {
    List<String> list = ResponseData.strings(json.optJSONArray(key));
    return list == null ? null : list.toArray(new String[0]);
  }

  public String[] getStringArray(String key) {
    return getStrings(key);
  }

  @Override
  public String toString() {
    return "status=" + status + " " + json;
  }
}
