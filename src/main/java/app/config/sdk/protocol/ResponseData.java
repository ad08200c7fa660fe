package app.config.sdk.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One JSON object of a core reply (the "data" of a Response, or an item of one of its lists).
 * A missing key reads as null, 0 or false.
 */
public class ResponseData {
  private final JSONObject json;

  public ResponseData(JSONObject json) {
    this.json = json;
  }

  public boolean hasKey(String key) {
    return json.has(key);
  }

  public boolean has(String key) {
    return hasKey(key);
  }

  public List<String> getKeys() {
    List<String> keys = new ArrayList<>();
    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
      keys.add(it.next());
    }
    return keys;
  }

  public String getString(String key) {
    Object value = json.opt(key);
    return value == null || value == JSONObject.NULL ? null : value.toString();
  }

  public int getInt(String key) {
    return json.optInt(key);
  }

  public long getLong(String key) {
    return json.optLong(key);
  }

  public double getDouble(String key) {
    return json.optDouble(key, 0);
  }

  public double getNumber(String key) {
    return getDouble(key);
  }

  public boolean getBoolean(String key) {
    return json.optBoolean(key);
  }

  /** The nested object under key, or null. */
  public ResponseData getObject(String key) {
    JSONObject child = json.optJSONObject(key);
    return child == null ? null : new ResponseData(child);
  }

  public ResponseData getChild(String key) {
    return getObject(key);
  }

  public ResponseData getData(String key) {
    return getObject(key);
  }

  /** The objects of the array under key, or null when key holds no array. */
  public List<ResponseData> getList(String key) {
    return list(json.optJSONArray(key));
  }

  public List<ResponseData> getDataList(String key) {
    return getList(key);
  }

  public List<ResponseData> getArray(String key) {
    return getList(key);
  }

  public List<ResponseData> getObjectList(String key) {
    return getList(key);
  }

  /** The values of the array under key as strings, or null when key holds no array. */
  public List<String> getStringList(String key) {
    return strings(json.optJSONArray(key));
  }

  static List<ResponseData> list(JSONArray array) {
    if (array == null) {
      return null;
    }
    List<ResponseData> items = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      JSONObject item = array.optJSONObject(i);
      if (item != null) {
        items.add(new ResponseData(item));
      }
    }
    return items;
  }

  static List<String> strings(JSONArray array) {
    if (array == null) {
      return null;
    }
    List<String> items = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      items.add(array.optString(i));
    }
    return items;
  }

  @Override
  public String toString() {
    return json.toString();
  }
}
