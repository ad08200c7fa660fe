/*
 * Defines the contract of the SDK service: lifecycle calls, synchronous and asynchronous requests,
 * typed property reads keyed by an objectId, itemId and key triple, and setters for the listeners
 * and providers through which an implementation reports errors, status, pairing and sync changes.
 * The default methods are alternative names that forward to the abstract members, with
 * sendRequest(Request, ResponseHandler) first adapting its handler. The nested enums define the
 * states and codes that these listeners and getters carry.
 */
package app.config;

import android.content.Context;
import android.os.Bundle;

import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;

import com.belrazo.isdk.core.FileDescriptorProvider;
import com.belrazo.isdk.core.KeyChainStore;
import com.belrazo.isdk.core.RecurrenceProvider;

import java.util.ArrayList;

/**
 * Implementations receive settings through init and report back through the listener interfaces
 * declared below.
 */
public interface SdkService {
  /**
   * Passed to request and requestAsync; each reply arrives with a tag string alongside the
   * Response.
   */
  interface ResultCallback {
    public void onReply(Response response, String tag);
  }

  /**
   * Registered per request id through registerSubscribeListener. Implementers must write
   * onRequest, while the three reply hooks default to doing nothing, so they override only the
   * ones they need.
   */
  interface RequestCallback extends ResultCallback {
    public void onRequest(Response response, String tag);

    /** The later replies of a long request; callers name their handler onResponse, onUpdate or onEvent. */
    @Override
    default void onReply(Response response, String tag) {
      // Each reply goes to all three hooks in this order, so a class that overrides more than one
      // sees the same response several times.
      onResponse(response, tag);
      onUpdate(response, tag);
      onEvent(response, tag);
    }

    default void onResponse(Response response, String tag) {}

    default void onUpdate(Response response, String tag) {}

    default void onEvent(Response response, String tag) {}
  }

  /** A one-shot reply handler (FileRepositoryImpl, FilesPresenterImpl). */
  interface ResponseHandler {
    public void onResponse(Response response, String requestId);
  }

  interface ErrorListener {
    public void onError(ConnectionState state, ProxyError proxyError, ErrorType errorType);
  }

  interface BundleListener {
    public void onBundle(Bundle bundle);
  }

  interface StatusListener {
    public void onStatus(int status, String ErrorReason);
    public void onStatusBundle(Bundle bundle);
  }

  interface PairListener {
    public void onPair(String pairingCode, String pairingMessage);
  }

  interface SyncListener {
    public void onSync(SyncState state, int errorCode);
  }

  void init(Context context, AppConfig appConfig);
  void cleanup();
  void saveCacheToDisk();
  void enterForeground();
  boolean isReady();

  void setAppBackground();
  Response request(Request request, ResultCallback callback);
  Response requestAsync(Request request, ResultCallback callback);

  /**
   * The typed property getters and buildQuery all take the same objectId, itemId and key triple.
   */
  ArrayList<String> getPropertyStringArrayValue(String objectId, String itemId, String key);
  void reconnectWithProxy(ProxyConfig proxyConfig);
  void setErrorListener(ErrorListener errorCb);
  void setBundleListener(BundleListener bundleListener);
  void setStatusListener(StatusListener statusListener);
  void setPairListener(PairListener pairListener);
  void setSyncListener(SyncListener syncListener);
  void sendLongRequest(Request request);
  void setFileDescriptorProvider(FileDescriptorProvider fileDescriptorProvider);
  void setRecurrenceProvider(RecurrenceProvider recurrenceProvider);
  void setKeyChainStore(KeyChainStore keyChainStore);
  void uploadCrashReport(String filePath);
  void registerSubscribeListener(String requestId, RequestCallback requestCb);
  void setFeature(String feature, boolean enabled);

  boolean getPropertyBoolValue(String objectId, String itemId, String key);
  void unregisterLongRequest(String requestId);
  void removeErrorListener(ErrorListener errorCb);
  void removeSyncListener(SyncListener syncListener);

  long getPropertyLongValue(String objectId, String itemId, String key);
  void updateDeviceToken(String key);
  int getPropertyIntValue(String objectId, String itemId, String key);

  String buildQuery(String objectId, String itemId, String key);

  String getSdkVersion();

  String getUserTempFolder();

  ConnectionState getConnectionState();
  boolean hasFeature(String key);
  SyncState getSyncState();

  // The names callers use for the members above.

  /** Sends a long request (its replies go to the callback registered under its id). */
  default void request(Request request) {
    sendLongRequest(request);
  }

  /**
   * send and sendRequest(Request) behave exactly like request(Request): each sends a long request
   * and returns nothing. Replies reach only a callback registered under the request's id.
   */
  default void send(Request request) {
    sendLongRequest(request);
  }

  default void sendRequest(Request request) {
    sendLongRequest(request);
  }

  default Response sendRequest(Request request, ResponseHandler handler) {
    // Adapts the one-method ResponseHandler to ResultCallback with a method reference, so the
    // reply's tag arrives as requestId. The null check is needed because a method reference on a
    // null receiver throws as soon as it is created; a null handler therefore becomes a null
    // callback.
    return requestAsync(request, handler == null ? null : handler::onResponse);
  }

  /**
   * registerCallback and unregisterCallback forward to the subscribe and long-request registry
   * calls, keyed by the same request id.
   */
  default void registerCallback(String requestId, RequestCallback callback) {
    registerSubscribeListener(requestId, callback);
  }

  default void unregisterCallback(String requestId) {
    unregisterLongRequest(requestId);
  }

  /** The signed-in user's id (getSdkVersion). */
  default String getUserObjectId() {
    return getSdkVersion();
  }

  default String getString(String objectId, String itemId, String key) {
    return buildQuery(objectId, itemId, key);
  }

  default boolean getBoolean(String objectId, String itemId, String key) {
    return getPropertyBoolValue(objectId, itemId, key);
  }

  public enum ProxyError {
    NONE(0),
    PROXY_PASSWD(13),
    PROXY_FAILED(9),
    PROXY_DENIED(4),
    OTHER(100);
    ProxyError(int level){

    }
  }

  public enum ErrorType{
    NONE(0),
    ERROR_TYPE_APPLICATION(10),
    ERROR_TYPE_NETWORK(20),
    ERROR_TYPE_PROXY(30),
    ERROR_TYPE_SYSTEM(40),
    ERROR_TYPE_PROTOBUF(50);
    ErrorType(int level){

    }
  }

  public enum SyncState {
    NONE,
    OFFLINE,
    ONLINE,
    WEAK_FROM_DISK,
    SYNC_WITH_SERVER
  }

  public enum ConnectionState {
    NONE,
    CONNECTING,
    DISCONNECTED,
    CONNECTED,
    RECONNECTING
  }

  /**
   * The levels carry rising numbers, NONE 0 through DEBUG 3, read through getLevel, so they can be
   * compared numerically.
   */
  public enum LogLevel {
    NONE(0),
    ERROR(1),
    WARN(2),
    DEBUG(3);

    int level;
    LogLevel(int level) {
      this.level = level;
    }
    public int getLevel() {
      return level;
    }
  }

  /**
   * Each network type carries a fixed code, read through getCode. The codes 0 to 3 follow
   * declaration order, so each code equals the constant's ordinal.
   */
  public enum NetworkType {
    NONE(0),
    WIFI(1),
    WAN(2),
    MOBILE(3);

    private int code;

    NetworkType(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }
  }
}
