/*
 * Plain public-field holder for start-up settings. Its toString builds one bracketed name=[value]
 * line for logging.
 */
package app.config;

/**
 * Settings handed to SdkService.init. All fields are public and unchecked here.
 */
public class AppConfig {

  public String appName;
  public String domainEmail;
  public String domainUrl;
  public String domainWss;
  public String domainResourceUrlUs;
  public String domainResourceUrlCn;
  public String cachePath;
  public boolean hasProxy;
  public boolean crossDcEnabled;
  public ProxyConfig proxyConfig;
  public CertConfig certConfig;
  public SslCertConfig sslCertConfig;
  public String nativeLibraryDir;
  public boolean subscriptionDataOff;
  public boolean longConnectionPushOff;
  @Override
  public String toString() {
    // The string covers every field except certConfig. proxyConfig and sslCertConfig print n/a
    // when null, and the proxy password appears only masked, through ProxyConfig.toString. Printed
    // labels differ from the field names (crossDcEnabled prints as isCrossDCEnable, for example),
    // so log searches must use the printed labels.
    return "appName=[" + appName + "], " + "cachePath=[" + cachePath + "], " +
            "domainWss=[" + domainWss + "], " +
            "domainUrl=[" + domainUrl + "], " +
            "isCrossDCEnable=[" + crossDcEnabled + "], " +
            "domainResourceURL_CN=[" + domainResourceUrlCn + "], " +
            "domainResourceURL_US=[" + domainResourceUrlUs + "], " +
            "isLongConnectionPushNotificationOff=["+longConnectionPushOff+"], "+
            "isSubscriptionDataOff=["+subscriptionDataOff+"], "+
            "domainEmail=[" + domainEmail + "], hasProxy=[" + hasProxy + "], " +
            "proxy config=[" + ((proxyConfig == null) ? "n/a" : proxyConfig.toString()) + "]" +
            "nativeLibraryDir=["+nativeLibraryDir+"]" +
            "sslCertConfig=["+((sslCertConfig == null) ? "n/a" : sslCertConfig.toString())+"]";
  }
}
