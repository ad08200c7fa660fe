/*
 * Plain holder for proxy type flags, host, port, credentials, attempt count and outcome, with a
 * toString for logs.
 */
package app.config;

/**
 * Proxy settings, including credentials, passed through SdkService.reconnectWithProxy.
 */
public class ProxyConfig {
  public boolean httpsEnabled;
  public boolean httpEnabled;
  public boolean socks5Enabled;
  public boolean successful;
  public String proxyHost;
  public int port;
  public boolean authenticationRequired;
  public String username;
  public String password;
  public int tryCount;

  @Override
  public String toString() {
    // The password is never printed: a non-null password shows as ***, and a null one prints as
    // null, so a log reveals only whether one was set.
    return "httpEnabled=[" + httpEnabled + "], socket5Enabled=[" + socks5Enabled + "], httpsEnabled=[" + httpsEnabled
        + "], isSuccessed=[" + successful + "], tryCounts=[" + tryCount + "], proxy=["
        + proxyHost + "], port=[" + port + "], authentication=[" + authenticationRequired + "], name=["
        + username + "], pass=[" + (password == null ? null : "***") + "]";
  }
}
