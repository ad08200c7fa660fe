/*
 * Serves as the process-wide singleton that connects the Android Application to the chat core SDK
 * and the meet SDK, and then handles their callbacks. A host first stores collaborators through
 * the setters; a server config is required, because both init methods return early without one.
 * The host then calls initialize, which sets up fonts, the data folder, crash logging,
 * foreground/background tracking, proxy settings and the meet SDK. After that it calls
 * initInternalSdk, which registers this instance as the core SDK's pair, status, error and sync
 * listener and starts the core SDK. Sync callbacks drive per-user setup and cleanup, while error
 * and proxy callbacks drive reconnection, the proxy password dialog and a throttled warning.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.bundled.BundledEmojiCompatConfig;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.context.ActivityHolder;
import com.belrazo.binder.n.contract.Visibility;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.UserCapService;
import com.belrazo.binder.sync.SyncProgress;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AppLifecycleTracker;
import com.belrazo.binder.ui.contacts.SelectedContactsHolder;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXProxyAuthorizationDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.util.ZipUtils;
import com.belrazo.core.CoreSdk;
import com.belrazo.isdk.core.FileDescriptorProvider;
import com.belrazo.isdk.core.RecurrenceProvider;
import com.belrazo.meetsdk.net.MeetProxySettings;
import com.belrazo.meetsdk.net.MeetSdk;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXNativeCrashLogger;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import app.config.AppConfig;
import app.config.CertConfig;
import app.config.ProxyConfig;
import app.config.SdkService;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * The delegate class for Binder Chat SDK UI related initialization and manipulations, uses as a singleton
 */
public class BinderSdkManager
        implements SdkService.StatusListener, SdkService.PairListener,
        SdkService.SyncListener, SdkService.ErrorListener, MeetSdk.Listener {
    private static final String TAG = "BinderSdkManager";
    private static String sPrimaryValue = null;
    private static String sSecondaryValue = null;
    /**
     * Filled by onSync for every state other than NONE and cleared by cleanup(false). It is also
     * the value that onSync hands to writeUserIdToLocal.
     */
    private static String sUserId = null;
    /**
     * Read and written only through the synchronized static accessors, so every access takes the
     * class lock.
     */
    private static Activity sCurrentActivity;
    private static boolean sAlternateServerEnabled = false;
    private static boolean sDebugMode = false;
    private static boolean sNeedsEmailVerification = false;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile BinderSdkManager sInstance;
    private String mTempName;
    /**
     * Both initialize and initInternalSdk return early while this is null. Setting it through
     * setBizServerFactory also clears both init flags, so the two init methods can run again.
     */
    private ServerConfig mBizServerFactory;
    private EntityProvider mBinderConfig;
    private FileStoreHolder mStateHandler;
    private ProviderHolder mMeetHandler;
    private String mPackageName;
    /**
     * Handed to the core SDK as its file descriptor provider in initInternalSdk, so it has to be
     * set before that call.
     */
    private FileDescriptorProvider mCoreListener;
    /**
     * Handed to the core SDK as its recurrence provider in initInternalSdk, so it has to be set
     * before that call.
     */
    private RecurrenceProvider mCoreConfig;
    /**
     * Receives the onPair callbacks that pass the empty-id filter. With no listener set, valid
     * pairs are silently dropped.
     */
    private SdkService.PairListener mUserStateListener;
    private List<Uri> mPendingUris;
    private Application mApplication;
    /**
     * The Application cache dir, captured in initialize. getPicturesFolderPath uses it as the
     * parent folder when the data folder path is empty.
     */
    private File mCacheDir;
    /**
     * Absolute path of binder.data under the app's files dir, set by setupDataFolder.
     * getAppDataFolder throws while it is still null.
     */
    private String mAppDataFolder;
    private UserBoard mCurrentUser;
    private HasVersionProvider mAppConfig;
    private ActivityLauncher.UiCallback mUiCallback;
    // Whether initialize() has completed.
    private boolean mInitialized;
    // Whether core SDK is initialized.
    private boolean mSdkInitialized = false;
    /**
     * Recomputed by onSync on every NONE or ONLINE state. Only error code 10 makes it true.
     */
    private boolean mForceUpgrading;
    private boolean mNotifyPaused = false;
    // To avoid multiple auth dialog shows up
    private boolean mAuthDialogShowing = false;

    // To avoid multiple warnings shows up
    private boolean mRetryEnabled = true;
    /**
     * Counts proxy disconnects that are not password errors. It is reset by a successful connect,
     * by a non-proxy error and by a proxy change.
     */
    private int mRetryCount = 0;

    /**
     * Invoked from the foreground callback when the process id changed while the app was in the
     * background.
     */
    private ReconnectListener mReconnectListener;

    /**
     * Created and connected at the end of initialize, with this instance as its listener.
     */
    private MeetSdk mMeetSdk;

    /**
     * One-shot action queued by applyProxySettings and run by onError on the next CONNECTED state,
     * then cleared. A second apply before that reconnect replaces the first action.
     */
    private PendingAction mPendingAction = null;

    /**
     * Like most static accessors below, this throws until setApplication or initialize has stored
     * the Application on the singleton. getInstance alone is not enough, because it leaves
     * mApplication null.
     */
    public static String getAppLabel() {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getApplicationInfo().loadLabel(sInstance.mApplication.getPackageManager()).toString();
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public static ContentResolver getAppContentResolver() {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getContentResolver();
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }


    /**
     * Returns the Application itself rather than an Activity, so holding the result does not keep
     * an activity alive.
     */
    public static Context getAppContext() {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication;
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }
    /**
     * Local time in month-day-year.hour.minute.second form. Crash report names built within the
     * same second therefore get the same suffix.
     */
    private static String getCurrentTimestamp() {
        return org.apache.commons.lang3.time.DateFormatUtils.format(new Date(), "MM-dd-yyyy.HH.mm.ss");
    }
    /**
     * Double-checked locking: the outer null test avoids taking the lock on the common path, and
     * the inner test stops two racing threads from each creating an instance.
     */
    public static BinderSdkManager getInstance() {
        if (sInstance == null) {
            synchronized (BinderSdkManager.class) {
                if (sInstance == null) {
                    sInstance = new BinderSdkManager();
                }
            }
        }
        return sInstance;
    }

    public static String getPrimaryValue() {
        return sPrimaryValue;
    }

    public static String getSecondaryValue() {
        return sSecondaryValue;
    }

    /**
     * Reads the language of the Application's current configuration locale, for example "en".
     * Activity-specific overrides are not consulted.
     */
    public static String getLanguage() {
        if (sInstance == null || sInstance.mApplication == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return sInstance.getApplication().getResources().getConfiguration().locale.getLanguage();
    }


    public static String getUserId() {
        return sUserId;
    }

    /**
     * The literal is the value of Context.LAYOUT_INFLATER_SERVICE, so this returns the
     * Application-scoped inflater, not an activity-themed one.
     */
    public static LayoutInflater getLayoutInflater() {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return (LayoutInflater) sInstance.mApplication.getSystemService("layout_inflater");
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }
    public static String getAppPackageName() {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getPackageName();
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public static String getPicturesFolderPath() {
        if (sInstance == null || sInstance.mApplication == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        String dataFolder = getDataFolderPath();
        File parentFolder;
        // Falls back to the cache directory when the StringUtils.isEmpty check on the data folder path holds.
        // Returns null when the parent folder does not exist.
        if (StringUtils.isEmpty((CharSequence)dataFolder)) {
            parentFolder = sInstance.mCacheDir;
        } else {
            parentFolder = new File(dataFolder);
        }

        // The pictures subfolder is created on the first call and reused afterwards. A parent that
        // is missing yields null instead of being created.
        if (parentFolder != null && parentFolder.exists()) {
            File folder = new File(parentFolder, "pictures");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            return folder.getAbsolutePath();
        }
        return null;
    }

    /**
     * Prefers the context held by ActivityHolder, then the current activity, then the Application.
     * String and dialog helpers therefore resolve against an activity when one is known. The last
     * step reads sInstance without a null check, so public callers check it first.
     */
    private static Context getActivityContext() {
        Context context = (ContextWrapper)ActivityHolder.getInstance().getCurrentContext();
        if (null == context) {
            context = getCurrentActivity();
        }
        if (null == context) {
            context = sInstance.mApplication;
        }
        return context;
    }

    /**
     * Delegates to the core SDK service and, unlike most static helpers here, performs no
     * initialize check.
     */
    public static String getDataFolderPath() {
        return SdkProvider.getSdkService().getUserTempFolder();
    }

    public static synchronized Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    /**
     * Joins product name, fixed version, client type, device model and OS release with slashes.
     * For example, product "P", client "C", model "M" and release "R" give "P/<version>/C/M/R".
     * Without a server config the first and third segments are empty, but the slashes remain.
     */
    private String buildUserAgent() {
        StringBuffer sb = new StringBuffer();
        if (mBizServerFactory != null) {
            sb.append(mBizServerFactory.getProvider().getProductName());
        }
        sb.append("/");
        sb.append("6.0.47");
        sb.append("/");
        if (mBizServerFactory != null) {
            sb.append(mBizServerFactory.getProvider().getClientType());
        }
        sb.append("/").append(Build.MODEL);
        sb.append("/").append(Build.VERSION.RELEASE);
        return sb.toString();
    }

    public static boolean isAlternateServerEnabled() {
        return sAlternateServerEnabled;
    }

    /**
     * Returns whether the shared instance is initialized.
     */
    public static boolean isInitialized() {
        // True only after initialize has run to its end. An early return for a missing server
        // config leaves it false.
        return sInstance != null && sInstance.mInitialized;
    }

    public static boolean isCoreSdkActive() {
        if (sInstance == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        // Only the existence of the singleton is checked here; readiness itself comes from the SDK
        // service.
        return SdkProvider.getSdkService().isReady();
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    /**
     * Post a sync event to bus
     */
    private void postSyncEvent() {
        // Posts bus event 167. It runs as the pending action once a reconnect started by
        // applyProxySettings reports CONNECTED.
        BusEvent event = new BusEvent(167);
        EventBusHolder.getBus().post(event);
    }
    /**
     * Apply proxy settings changed
     */
    private void applyProxySettings() {
        // There is nothing to reconnect before initInternalSdk has started the core SDK, so proxy
        // changes before then are ignored here.
        if (!mSdkInitialized) {
            return;
        }
        // Without a proxy, or with one whose host is empty, the core SDK reconnects with a null
        // proxy config.
        if (MeetProxySettings.getInstance().getProxy() == null || StringUtils.isEmpty((CharSequence)MeetProxySettings.getInstance().getProxy().proxy)) {
            ProxyConfig hostPort = null;
            SdkProvider.getSdkService().reconnectWithProxy(hostPort);
        } else {
            NetworkProxy proxy = MeetProxySettings.getInstance().getProxy();
            // Copies every field of the meet proxy into the core SDK's ProxyConfig.
            // initInternalSdk uses the same field mapping for the initial config.
            ProxyConfig hostPort = new ProxyConfig();
            hostPort.proxyHost = proxy.proxy;
            hostPort.port = proxy.port;
            hostPort.username = proxy.name;
            hostPort.password = proxy.pass;
            hostPort.httpEnabled = proxy.httpEnabled;
            hostPort.httpsEnabled = proxy.httpsEnabled;
            hostPort.socks5Enabled = proxy.socket5Enabled;
            hostPort.authenticationRequired = proxy.authorization;
            SdkProvider.getSdkService().reconnectWithProxy(hostPort);
        }
        // The sync event is deferred rather than posted now, so listeners hear about it only after
        // the reconnect with the new proxy has succeeded.
        mPendingAction = new PendingAction() {
            @Override
            public void run() {
                postSyncEvent();
            }
        };
    }

    /**
     * Credentials are stored only when a proxy host exists. The whole proxy setup is then
     * reapplied, so the reconnect uses the new user and password.
     */
    private void applyProxyCredentials(String user, String pass) {
        if (MeetProxySettings.getInstance().getProxy() == null || StringUtils.isEmpty((CharSequence)MeetProxySettings.getInstance().getProxy().proxy)) {
            return;
        }
        MeetProxySettings.getInstance().setProxyCredentials(user, pass);
        applyProxySettings();
    }

    /**
     * Reached from onError once enough consecutive proxy failures have been counted.
     */
    private void showProxyWarning() {
        // The warning is shown only when AppLifecycleTracker reports the app in the foreground. In
        // the background this does nothing.
        if (mApplication != null && !AppLifecycleTracker.getInstance(mApplication).isInBackground()) {
            MXProxyAuthorizationDialog.showWarning(getAppContext(),
                    getLocalizedString(R.string.proxy_connection_warning),
                    R.string.OK,
                    new MXProxyAuthorizationDialog.WarningCallback() {
                        @Override
                        public void onDismiss() {
                        }
                    });
        }
    }
    /**
     * Uploads all crash logs to server if the device is connected to the Wifi.
     */
    private void uploadCrashLogs() {
        // Only the Wi-Fi network's state is checked. On mobile data nothing is uploaded, and
        // nothing here retries later.
        ConnectivityManager connectivityManager = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            // The device is connected to Wifi.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    File isdkDataFolder = new File(getAppDataFolder());
                    // listFiles returns null when the folder is missing or cannot be read, and
                    // that ends the task without doing anything.
                    File[] listFiles = isdkDataFolder.listFiles();
                    if (listFiles == null) {
                        return null;
                    }
                    // lastlogs.zip is looked up in the same folder and is attached only for Java
                    // exception files, not for native dumps.
                    File zipLogFile = new File(isdkDataFolder, "lastlogs.zip");
                    // A single IOException ends the whole loop, so files listed after the failing
                    // one are not handled in this run.
                    try {
                        for (File file : listFiles) {
                            // Matching is by substring, so a name such as x.dmp.old also counts as
                            // a native dump.
                            boolean isNativeDump = file.getName().indexOf(".dmp") != -1;
                            boolean isException = file.getName().indexOf("lastcrash.exception") != -1;
                            if (isNativeDump || isException) {
                                // Builds the report base name: "android.xeshare." plus the
                                // version, then "-native." plus encoded device info for dumps
                                // only, then ".crash." plus the timestamp. The exception copy adds
                                // ".exception" and the log archive adds ".zip" to that same base.
                                StringBuffer sb = new StringBuffer();
                                sb.append("android.xeshare.");
                                String versionName = getAppConfig().getVersionProvider().getLabel();
                                // "6.0.29" is used when the StringUtils.isEmpty check on the reported version
                                // name holds.
                                if (StringUtils.isEmpty((CharSequence)versionName)) {
                                    versionName = "6.0.29";
                                }
                                sb.append(versionName);
                                String deviceInfoStr = null;
                                File javaLogFile = null;
                                if (isNativeDump) {
                                    sb.append("-native");
                                    String originalDeviceInfo = String.format("%s/%s", Build.VERSION.RELEASE, Build.MODEL);
                                    Log.i(TAG, "originalDeviceInfo={}", originalDeviceInfo);
                                    try {
                                        // URL-safe Base64 with no padding and no wrapping keeps
                                        // '/', '+', '=' and line breaks out of the file name. If
                                        // the encoding fails, the name simply has no device
                                        // segment.
                                        deviceInfoStr = new String(Base64.encode(originalDeviceInfo.getBytes("utf-8"), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE), "utf-8");
                                        Log.i(TAG, "encodedDeviceInfo={}", deviceInfoStr);
                                        sb.append(".");
                                        sb.append(deviceInfoStr);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // crash.log is the Java log kept next to the dump. A device
                                    // line is appended to it before it is zipped below.
                                    javaLogFile = new File(file.getParent(), "crash.log");
                                    if (javaLogFile.exists()) {
                                        String deviceInfo = String.format("\r\n(Device: %s/%s)", Build.VERSION.RELEASE, Build.MODEL);
                                        org.apache.commons.io.FileUtils.writeStringToFile(javaLogFile, deviceInfo, "utf-8", true);
                                    }
                                }
                                sb.append(".crash.");
                                sb.append(getCurrentTimestamp());
                                // An existing file with the same name is deleted first, so FileUtils.copyFile
                                // always starts from a fresh target.
                                File exceptionStackTraceLogFile = new File(getDataFolderPath(), String.format("%s.exception", sb));
                                if (exceptionStackTraceLogFile.exists()) {
                                    exceptionStackTraceLogFile.delete();
                                }
                                Log.v(TAG, "uploadCrashLogs(), stack trace file: {}", exceptionStackTraceLogFile.getAbsolutePath());
                                org.apache.commons.io.FileUtils.copyFile(file, exceptionStackTraceLogFile);
                                // Each produced file's absolute path is handed to
                                // SdkService.uploadCrashReport, one call per file.
                                SdkProvider.getSdkService().uploadCrashReport(exceptionStackTraceLogFile.getAbsolutePath());
                                // Only for Java exception files: the shared lastlogs.zip is copied
                                // under the report's base name and uploaded as a second file.
                                if (zipLogFile.exists() && isException) {
                                    Log.v(TAG, "upload all logs");
                                    File zippedLogs = new File(getDataFolderPath(), String.format("%s.zip", sb));
                                    Log.v(TAG, "uploadCrashLogs(), log file: {}", zippedLogs.getAbsolutePath());
                                    if (zippedLogs.exists()) {
                                        zippedLogs.delete();
                                    }
                                    org.apache.commons.io.FileUtils.copyFile(zipLogFile, zippedLogs);
                                    SdkProvider.getSdkService().uploadCrashReport(zippedLogs.getAbsolutePath());
                                }
                                // Only for native dumps: crash.log is zipped under the report's
                                // base name and uploaded as a second file.
                                if (javaLogFile != null && javaLogFile.exists() && isNativeDump) {
                                    Log.v(TAG, "upload all logs");
                                    File zippedLogs = new File(getDataFolderPath(), String.format("%s.zip", sb));
                                    Log.v(TAG, "uploadCrashLogs(), log file: {}", zippedLogs.getAbsolutePath());
                                    if (!zippedLogs.exists()) {
                                        zippedLogs.createNewFile();
                                    }
                                    ZipUtils.zip(new File[] { javaLogFile }, zippedLogs);
                                    // After zipping, FileUtils.deleteQuietly is applied to crash.log, so the next
                                    // dump does not pick up this log again.
                                    org.apache.commons.io.FileUtils.deleteQuietly(javaLogFile);
                                    SdkProvider.getSdkService().uploadCrashReport(zippedLogs.getAbsolutePath());
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }

    public boolean isNotifyPaused() {
        return mNotifyPaused;
    }

    /**
     * Clears the launcher badge count and every notification of this app, then posts bus event
     * 170. getAppContext throws before the Application is stored.
     */
    public void clearNotifications() {
        me.leolin.shortcutbadger.ShortcutBadger.removeCount(getAppContext());
        if (mApplication != null) {
            NotificationManager nm = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        }

        BusEvent event = new BusEvent(170);
        EventBusHolder.getBus().post(event);
    }

    /**
     * Shows at most one password dialog at a time, and only when a proxy host is configured. The
     * values entered are applied through applyProxyCredentials.
     */
    public void showProxyAuthorizationDialog() {
        if (mAuthDialogShowing) {
            Log.i(TAG, "showAuthorizationDialog, The pass dialog is already showing up!");
            return;
        }

        if (MeetProxySettings.getInstance().getProxy() == null || StringUtils.isEmpty((CharSequence)MeetProxySettings.getInstance().getProxy().proxy)) {
            Log.e(TAG, "Proxy needs authorization but proxy info is null!");
            return;
        }

        final View userPasswordView = LayoutInflater.from(getAppContext()).inflate(R.layout.fragment_userpass, null);
        final EditText password = (EditText) userPasswordView.findViewById(R.id.edt_password);
        final EditText username = (EditText) userPasswordView.findViewById(R.id.edt_user_name);
        TextView comment = (TextView) userPasswordView.findViewById(R.id.tv_comment);
        // Shows host and port, so host "h" with port 8080 is shown as "h:8080".
        comment.setText(MeetProxySettings.getInstance().getProxy().proxy + ":" + MeetProxySettings.getInstance().getProxy().port);
        // The text-plus-password variation masks the typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        MXProxyAuthorizationDialog.showAuthorization(BinderSdkManager.getAppContext(),
                getLocalizedString(R.string.proxy_authorization),
                userPasswordView, R.string.Done, new MXProxyAuthorizationDialog.AuthorizationCallback() {
                    @Override
                    public void onConfirm() {
                        KeyboardUtils.hideKeyboard(BinderSdkManager.getAppContext(), password);
                        String pass = password.getText().toString();
                        String user = username.getText().toString();
                        // Confirming stores the credentials and reapplies the proxy, which starts
                        // a reconnect. Cancelling only hides the keyboard and lowers the flag.
                        applyProxyCredentials(user, pass);
                        mAuthDialogShowing = false;
                    }

                    @Override
                    public void onCancel() {
                        KeyboardUtils.hideKeyboard(BinderSdkManager.getAppContext(), password);
                        mAuthDialogShowing = false;
                    }
                });
        // The flag is raised after the dialog is requested and lowered in either callback. While
        // it is raised, further PROXY_PASSWD errors return at the guard above.
        mAuthDialogShowing = true;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    public ServerConfig getBizServerFactory() {
        return mBizServerFactory;
    }

    /**
     * Returns null when no server config is set. getWebAppUrl and getSubscriptionUrl have no such
     * check.
     */
    public String getBaseUrl() {
        return mBizServerFactory != null ? mBizServerFactory.getProvider().getDomainUrl() : null;
    }

    /**
     * Appends the web app portal fragment to the domain, giving
     * "<domain>/latest/webapp/#/appPortal".
     */
    public String getWebAppUrl() {
        return getBizServerFactory().getProvider().getDomainUrl() + "/latest/webapp/#/appPortal";
    }

    public ProviderHolder getMeetHandler() {
        return this.mMeetHandler;
    }

    public FileStoreHolder getStateHandler() {
        return this.mStateHandler;
    }

    /**
     * Fills the field lazily from the Application on the first call when none was set. An explicit
     * setPackageName value takes precedence.
     */
    public String getPackageNameOrDefault() {
        // Use ApplicationInfo Package Name as default if it is not set
        if (StringUtils.isEmpty(mPackageName)) {
            mPackageName = mApplication.getPackageName();
        }
        return mPackageName;
    }

    public ReconnectListener getReconnectListener() {
        return mReconnectListener;
    }

    public List<Uri> getPendingUris() {
        return mPendingUris;
    }

    /**
     * Gets the current user, or null if it is not set.
     *
     * @return The {@link UserBoard} object of current user, or null.
     */
    public UserBoard getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Gets current binder object provider.
     *
     * @return The {@link EntityProvider} object of current binder.
     */
    public EntityProvider getBinderConfig() {
        return mBinderConfig;
    }

    /**
     * Like the other URL getters, this logs and returns null when the assembled string is not a
     * valid URL.
     */
    public URL getPrivacyPolicyUrl() {
        URL url = null;
        try {
            url = new URL(getLocalizedString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public URL getResetPasswordUrl() {
        URL url = null;
        try {
            // Builds "<domain>/resetpassword?view_model=simple" from the server config's domain
            // URL.
            url = new URL(mBizServerFactory.getProvider().getDomainUrl() + "/resetpassword?view_model=simple");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public URL getSsoLoginUrl() {
        URL url = null;
        try {
            // The target parameter names the app's custom scheme, so the SSO flow can return to
            // the app.
            url = new URL(mBizServerFactory.getProvider().getDomainUrl() + "/ssologin?type=android&target=belrazo-sso-login://");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public URL getTermsAndPrivacyUrl() {
        URL url = null;
        try {
            url = new URL(getLocalizedString(R.string.terms_of_service_and_privacy_policy_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public URL getTermsOfServiceUrl() {
        URL url = null;
        try {
            url = new URL(getLocalizedString(R.string.terms_of_service_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public String getTempName() {
        return mTempName;
    }

    public HasVersionProvider getAppConfig() {
        return mAppConfig;
    }

    public ActivityLauncher.UiCallback getUiCallback() {
        return mUiCallback;
    }


    public void initInternalSdk() {
        initInternalSdk(null);
    }

    /**
     * Initializes binder chat SDK using the stored application.
     */
    public void initializeFromStoredApplication() {
        // Needs setApplication first and then runs the normal initialize path with the stored
        // Application.
        if (mApplication == null) {
            throw new IllegalStateException("You must call setApplication() first!");
        }
        initialize(mApplication);
    }

    public boolean isForceUpgrading() {
        return mForceUpgrading;
    }

    // Whether is in background or not.
    public boolean isAppInBackground() {
        // With no Application stored, the app is reported as being in the background.
        if (null != mApplication) {
            return AppLifecycleTracker.getInstance(mApplication).isInBackground();
        }
        return true;
    }

    /**
     * Whether ISDK is initialized.
     *
     * @return True if ISDK is initialized, otherwise false.
     */
    public boolean isSdkInitialized() {
        return mSdkInitialized;
    }

    /**
     * Wipes the whole last_user file, including the id that writeUserIdToLocal stored. The write
     * is asynchronous through apply.
     */
    private static void clearLastUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear().apply();
    }

    public static int getIntegerResource(int id) {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getResources().getInteger(id);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Resolves the string through the activity-preferring context and then passes it through
     * BrandingManager.localize.
     */
    public static String getLocalizedString(int resId) {
        if ((sInstance == null) || (sInstance.mApplication == null)) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return BrandingManager.getInstance().localize(getActivityContext().getString(resId));
    }

    /**
     * Resolves through the Application without branding localization, unlike getLocalizedString.
     */
    public static String getResourceString(int resId) {
        if (sInstance == null || sInstance.mApplication == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return sInstance.getApplication().getString(resId);
    }

    public void setReconnectListener(ReconnectListener listener) {
        mReconnectListener = listener;
    }

    /**
     * Reads the field of the shared instance rather than this one, so any instance returns the
     * singleton's Application.
     */
    public Application getApplication() {
        return sInstance.mApplication;
    }

    public static void writeUserIdToLocal(Context context, String userId) {
        if (context == null) {
            Log.w(TAG, "writeUserIdToLocal(), no context!");
            return;
        }

        // This is the same last_user file that clearLastUser wipes on cleanup.
        SharedPreferences prefs = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // An id failing the StringUtils.isEmpty check leaves the stored value unchanged. commit writes it
        // synchronously.
        if (!StringUtils.isEmpty(userId)) {
            editor.putString("userId", userId);
            editor.commit();
        }
    }

    public static Drawable getDrawableResource(int id) {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getResources().getDrawable(id);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /** The signed-in user still has to verify the email (the home screen opens that once). */
    public static boolean needsEmailVerification() {
        return sNeedsEmailVerification;
    }

    public static void setNeedsEmailVerification(boolean needsEmailVerification) {
        sNeedsEmailVerification = needsEmailVerification;
    }

    public static void setSecondaryValue(String secondaryValue) {
        BinderSdkManager.sSecondaryValue = secondaryValue;
    }

    /**
     * Set a pair listener to receive user group changes
     *
     * @param userStateListener The listener to be used
     */
    public void setPairListener(SdkService.PairListener userStateListener) {
        mUserStateListener = userStateListener;
    }

    /**
     * Asks the app's class loader for the full path of the named native library. Only
     * BaseDexClassLoader offers findLibrary, so any other loader yields null.
     */
    private String findLibrary(String library) {
        ClassLoader loader = mApplication.getClassLoader();

        String libraryPath = null;
        if (loader instanceof BaseDexClassLoader) {
            libraryPath = ((BaseDexClassLoader) loader).findLibrary(library);
        }
        return libraryPath;
    }

    /**
     * Returns the directory that holds the mxisdkcore library as the class loader resolves it, or
     * null when it cannot be found.
     */
    private String findNativeLibraryDir() {
        String libraryPath = findLibrary("mxisdkcore");
        if (libraryPath == null) {
            return null;
        }

        return new File(libraryPath).getParent();
    }

    public static void setPrimaryValue(String primaryValue) {
        BinderSdkManager.sPrimaryValue = primaryValue;
    }

    /**
     * Initializes the SDK with the given application.
     *
     * @param application The application associated with the app.
     */
    public void initialize(Application application) {
        // Repeat calls are ignored until setBizServerFactory or cleanup(true) clears the flag.
        if (mInitialized) {
            Log.w(TAG, "application delegate is already initialized!");
            return;
        }

        Log.i(TAG, "initialize() begin");
        // mApplication is stored before the server config check. Static helpers therefore work
        // even when initialize returns early and leaves mInitialized false.
        mApplication = application;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/ProximaNova-Reg.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        if (mBizServerFactory == null) {
            Log.e(TAG, "initialize: no BizServerFactory implementation!");
            return;
        }

        // create data folder
        if (null == mAppDataFolder) {
            // The data folder has to exist before the crash logger setup below, because
            // getAppDataFolder throws while it is unset.
            setupDataFolder(application);
        }

        mCacheDir = mApplication.getCacheDir();

        BrandingManager.getInstance().loadResources();

        // initialize meet sdk
        try {
            // A failure in meet initialization is printed and ignored, so the rest of initialize
            // still runs.
            MeetManager.init(application);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setup global crash logger
        MXNativeCrashLogger.initializeLogger(BinderSdkManager.getAppContext(), getAppDataFolder());

        // setup the listener to receive app foreground and background event
        AppLifecycleTracker.registerFor(application).addListener(new AppLifecycleTracker.ForegroundListener() {
            @Override
            public void onBecameForeground() {
                Log.i(TAG, "onBecameForeground");
                SdkProvider.getSdkService().enterForeground();

                // Compares the pid saved at background time with the current one. For example, pid
                // 1234 saved, the process is replaced, and 5678 is seen on return: the ids differ,
                // so a linked client with a listener reconnects. The same pid means the process
                // survived and nothing is redone.
                int currentPid = android.os.Process.myPid();
                SharedPreferences preferences = BinderSdkManager.getAppContext().getSharedPreferences("key_pref_base_pid", Context.MODE_PRIVATE);
                if (preferences.getBoolean("key_trim_memory", false)) {
                    int oldPid = preferences.getInt("key_trim_memory_pud", 0);
                    Log.d(TAG, "onBecameForeground oldPid:{} newPid:{}", oldPid, currentPid);
                    if (oldPid != currentPid) {
                        if (ChatClient.isLinked() && BinderSdkManager.getInstance().getReconnectListener() != null) {
                            BinderSdkManager.getInstance().getReconnectListener().reconnect();
                        }
                    }
                }
                // Both values are reset on every foreground, so a later return without a new
                // background event does not trigger a reconnect.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("key_trim_memory_pud", 0);
                editor.putBoolean("key_trim_memory", false);
                editor.commit();
            }

            @Override
            public void onBecameBackground() {
                Log.i(TAG, "onBecameBackground");
                // setAppBackground is skipped while a meet is in progress. saveCacheToDisk runs either way.
                if (!MeetManager.isMeetInProgress()) {
                    SdkProvider.getSdkService().setAppBackground();
                } else {
                    Log.w(TAG, "onBecameBackground: meet in progress!");
                }
                SdkProvider.getSdkService().saveCacheToDisk();

                // Remember the pid of the process that went to the background
                int currentPid = android.os.Process.myPid();
                SharedPreferences.Editor editor = BinderSdkManager.getAppContext().getSharedPreferences("key_pref_base_pid", Context.MODE_PRIVATE).edit();
                editor.putInt("key_trim_memory_pud", currentPid);
                editor.putBoolean("key_trim_memory", true);
                editor.commit();
            }
        });

        // Proxy settings
        MeetProxySettings.getInstance().configure(SDKConstant.BOARD_DOMAIN_URL, getLocalizedString(R.string.Encoder));
        MeetProxySettings.getInstance().refresh();

        // This instance becomes the meet SDK listener, and its connect is started right away.
        mMeetSdk = MeetSdk.init(mApplication, this);
        mMeetSdk.connect();

        mInitialized = true;

        EmojiCompat.init(new BundledEmojiCompatConfig(mApplication));

        Log.i(TAG, "initialize() end");
    }

    public static void setAlternateServerEnabled(boolean enabled) {
        BinderSdkManager.sAlternateServerEnabled = enabled;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public static int getDimensionPixelSize(int id) {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getResources().getDimensionPixelSize(id);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /**
     * Throws until setupDataFolder has run, which initialize does when the folder is unset.
     */
    public String getAppDataFolder() {
        if (null == mAppDataFolder) {
            throw new IllegalStateException("Please call createAppDataFolder() first!");
        }

        return mAppDataFolder;
    }

    /**
     * Writes asynchronously with apply. readOrgBrandingFromLocal reads the same org_branding file
     * and returns null for a missing key.
     */
    public void writeOrgBrandingToLocal(String key, String value) {
        if (mApplication == null) {
            Log.w(TAG, "writeOrgBrandingToLocal(), mApplication is null!");
            return;
        }

        Log.i(TAG, "writeOrgBrandingToLocal() called with: key = {}, value = {}", key, value);
        SharedPreferences prefs = mApplication.getSharedPreferences("org_branding", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String readOrgBrandingFromLocal(String key) {
        if (mApplication == null) {
            Log.w(TAG, "readOrgBrandingToLocal(), mApplication is null!");
            return null;
        }

        Log.i(TAG, "readOrgBrandingFromLocal() called with: key = {}", key);
        SharedPreferences prefs = mApplication.getSharedPreferences("org_branding", Context.MODE_PRIVATE);
        if (prefs != null) {
            String value = prefs.getString(key, null);
            Log.i(TAG, "readOrgBrandingFromLocal({}) = {}", key, value);
            return value;
        }

        return null;
    }

    public void showUploadLimitDialog(long maxUploadSize) {
        // Dialogs need an activity window, so nothing is shown when the resolved context is only
        // the Application.
        if (getActivityContext() instanceof Activity) {
            String sizeStr = KeyboardUtils.formatFileSize((double) maxUploadSize);
            MXAlertDialog.show(getActivityContext(), getFormattedString(R.string.You_have_reached_the_limit_on_upload_size_allowed_for_this_account, sizeStr), R.string.OK, null);
        }
    }

    /**
     * An entry screen that routes its own intent (a notification tap) clears the mark a process
     * restart left, so the next foreground event does not also send the user to the timeline.
     */
    public void clearInitCallback() {
        // Clearing only the flag is enough, because the foreground callback compares pids only
        // while the flag is true and then resets both values.
        getAppContext().getSharedPreferences("key_pref_base_pid", Context.MODE_PRIVATE).edit()
                .putBoolean("key_trim_memory", false).apply();
    }

    public void setNotifyPaused(boolean paused) {
        mNotifyPaused = paused;
    }

    public void initInternalSdk(CertConfig certConfig) {
        Log.i(TAG, "initInternalSDK: begin");
        Log.i(TAG, "initInternalSDK: mBizServerFactory={}, mISDKInitialized={}, mAppFolder={}", mBizServerFactory, mSdkInitialized, mAppDataFolder);

        // Returns without work when no server config is set or the core SDK is already started.
        // setBizServerFactory and cleanup(true) clear the flag, allowing a restart.
        if (mBizServerFactory == null || mSdkInitialized) {
            Log.i(TAG, "initInternalSDK: end");
            return;
        }

        // This instance takes the pair and status callbacks, and the error and sync callbacks
        // (removed first, so a second start does not register it twice).
        SdkProvider.getSdkService().setPairListener(this);
        SdkProvider.getSdkService().setStatusListener(this);
        SdkProvider.getSdkService().removeErrorListener(this);
        SdkProvider.getSdkService().removeSyncListener(this);
        SdkProvider.getSdkService().setErrorListener(this);
        SdkProvider.getSdkService().setSyncListener(this);

        // set recurrence provider
        SdkProvider.getSdkService().setRecurrenceProvider(mCoreConfig);

        // set file descriptor provider
        SdkProvider.getSdkService().setFileDescriptorProvider(mCoreListener);

        // The key chain store is built on the Application context, so it outlives individual
        // activities.
        SdkProvider.getSdkService().setKeyChainStore(new DbPassKeyChain(BinderSdkManager.getAppContext()));

        // The user agent is built twice, once for the SDK provider and once as config.appName.
        // Nothing changes between the calls, so both strings match.
        SdkProvider.setUserAgent(buildUserAgent());
        AppConfig config = new AppConfig();

        config.appName = buildUserAgent();
        config.cachePath = mAppDataFolder;
        // Copies the server endpoints from the configured provider into the core SDK config.
        ServerConfigProvider provider = mBizServerFactory.getProvider();
        config.domainUrl = provider.getDomainUrl();
        config.domainWss = provider.getDomainWss();
        config.crossDcEnabled = provider.getCrossDcEnabled();
        config.domainResourceUrlCn = provider.getRscServerCn();
        config.domainResourceUrlUs = provider.getRscServerUs();
        config.domainEmail = provider.getEmailDomain();
        config.longConnectionPushOff = true;

        // set library path
        if (null == (config.nativeLibraryDir = findNativeLibraryDir())) {
            config.nativeLibraryDir = mApplication.getApplicationInfo().nativeLibraryDir;
        }

        config.certConfig = certConfig;

        // setup proxy
        if (MeetProxySettings.getInstance().getProxy() != null &&
                !StringUtils.isEmpty(MeetProxySettings.getInstance().getProxy().proxy)) {
            NetworkProxy proxy = MeetProxySettings.getInstance().getProxy();
            config.hasProxy = true;
            config.proxyConfig = new ProxyConfig();
            config.proxyConfig.authenticationRequired = proxy.authorization;
            config.proxyConfig.httpEnabled = proxy.httpEnabled;
            config.proxyConfig.httpsEnabled = proxy.httpsEnabled;
            config.proxyConfig.socks5Enabled = proxy.socket5Enabled;
            config.proxyConfig.username = proxy.name;
            config.proxyConfig.password = proxy.pass;
            config.proxyConfig.proxyHost = proxy.proxy;
            config.proxyConfig.port = proxy.port;
        }

        // init ISDK
        SdkProvider.getSdkService().init(mApplication, config);

        // initialize other sdk related classes
        CoreSdk.getInstance().init(mApplication);
        MXTracer.setLogLevel(MXLogLevel.Info);

        // upload crash logs to server
        uploadCrashLogs();

        BrandingManager.getInstance().initProvider();

        // Set last, so applyProxySettings keeps ignoring proxy changes until the whole start
        // sequence has finished.
        mSdkInitialized = true;

        Log.i(TAG, "initInternalSDK: end");
    }

    @Override
    public void onSync(SdkService.SyncState userState, int errorCode) {
        Log.i(TAG, "onUserStateChanged(), userState={}", userState);
        // A null state returns at once, so neither the user setup nor the upgrade check below
        // runs.
        if (userState == null) {
            return;
        } else if (userState == SdkService.SyncState.NONE) {
            // NONE releases the session and runs the per-user branch of cleanup, which also clears
            // sUserId and the stored last user.
            AppSession.getInstance().release();
            cleanup(false);
        } else {
            Log.e("onUserStateChanged", "User State changes:" + userState);
            // The user cap fetch, meet session activation and hiding of binder meets happen only
            // for ONLINE. Other non-NONE states only refresh the user id and call listener.
            if (userState == SdkService.SyncState.ONLINE) {
                UserCapService.getInstance().fetchUserCap(null);
            }
            // For every non-NONE state, sUserId takes the value returned by the SDK service's
            // getSdkVersion.
            sUserId = SdkProvider.getSdkService().getSdkVersion();
            CallManager.getInstance().registerListener();
            if (userState == SdkService.SyncState.ONLINE) {
                MeetSessionManager.getInstance().activate();
                EntityProvider binder = getBinderConfig();
                if (binder != null) {
                    Visibility meet = binder.getMeets();
                    if (meet != null) {
                        meet.hide();
                    }
                }
            }
            // write user id to sharePrefs
            writeUserIdToLocal(mApplication, sUserId);
        }

        // Only NONE and ONLINE refresh the force-upgrade state and send the check-update
        // broadcast.
        if (userState == SdkService.SyncState.NONE
                || userState == SdkService.SyncState.ONLINE) {
            Log.i(TAG, "onUserStateChanged: detailCode={}", errorCode);

            // Check Force upgrading status.
            mForceUpgrading = errorCode == 10;
            Intent intent = new Intent("com.belrazo.action.ACTION_CHECK_UPDATE");
            // LocalBroadcastManager delivers the broadcast only to receivers registered inside
            // this process.
            LocalBroadcastManager.getInstance(mApplication).sendBroadcast(intent);

            Log.i(TAG, "onUserStateChanged: mIsForceUpgrading={}", mForceUpgrading);
        }

    }

    @Override
    public void onPair(String orgId, String userId) {
        // A pair with either value failing the StringUtils.isEmpty check is dropped and never reaches the
        // listener.
        if (StringUtils.isEmpty((CharSequence)orgId) || StringUtils.isEmpty((CharSequence)userId)) {
            Log.e(TAG, "onUserGroupStatesChanged(), orgId or orgName is empty");
            return;
        }
        if (mUserStateListener != null) {
            mUserStateListener.onPair(orgId, userId);
        }
    }

    @Override
    public void onStatus(int resultCode, String description) {
        // Acts only while a SyncProgress is active. Code 160 starts it and posts bus event 190,
        // code 170 stops it and posts 191, and other codes are ignored.
        if (SyncProgress.getActive() != null) {
            if (resultCode == 160) {
                SyncProgress.getActive().start(description, UsageLimits.getDefaultValue());
                BusEvent event = new BusEvent(190);
                EventBusHolder.getBus().post(event);
            } else if (resultCode == 170) {
                SyncProgress.getActive().stop();
                BusEvent event = new BusEvent(191);
                EventBusHolder.getBus().post(event);
            }
        }
    }

    @Override
    public void onStatusBundle(Bundle statusBundle) {
    }

    @Override
    public void onError(SdkService.ConnectionState connectionState, SdkService.ProxyError errorReason,
                        SdkService.ErrorType errorType) {
        // A successful connection runs the queued proxy action once and re-arms the proxy warning.
        if (connectionState == SdkService.ConnectionState.CONNECTED) {
            if (mPendingAction != null) {
                mPendingAction.run();
                mPendingAction = null;
            }

            //reset the retry count
            mRetryEnabled = true;
            mRetryCount = 0;
        } else if (connectionState == SdkService.ConnectionState.DISCONNECTED) {
            Log.e(TAG, "connection disconnected and errorType:errorReason=" + errorType + ":" + errorReason);
            if (errorType == SdkService.ErrorType.ERROR_TYPE_PROXY) {
                if (errorReason == SdkService.ProxyError.PROXY_PASSWD) {
                    showProxyAuthorizationDialog();
                } else {
                    // show warning to user for wrong settings
                    if (mRetryEnabled && mRetryCount == 5) {
                        showProxyWarning();
                        mRetryCount = 0;
                        mRetryEnabled = false;
                    }
                    mRetryCount++;
                }
            } else {
                mRetryCount = 0;
                mRetryEnabled = true;
            }
        }
    }

    @Override
    public void onProxyChanged() {
        // The old proxy is captured before refresh, so it can be compared with the refreshed
        // settings.
        NetworkProxy lastProxy = MeetProxySettings.getInstance().getProxy();
        MeetProxySettings.getInstance().refresh();
        NetworkProxy newProxy = MeetProxySettings.getInstance().getProxy();
        // Returns when the proxy is still absent, or when the StringUtils.equals comparison of host+port
        // strings holds. For host "h" and port 8080 the compared string is "h8080". A change only
        // in credentials or enabled protocols does not reach applyProxySettings from here.
        if (lastProxy == null) {
            if (newProxy == null) {
                return;
            }
        } else if (newProxy != null) {
            if (StringUtils.equals(lastProxy.proxy + lastProxy.port, newProxy.proxy + newProxy.port)) {
                return;
            }
        }

        // A proxy that appears, disappears or changes host or port triggers a reconnect. The retry
        // state is re-armed so the warning can appear again for the new settings.
        applyProxySettings();

        //reset the retry count
        mRetryEnabled = true;
        mRetryCount = 0;
    }

    /**
     * Sets the server factory and resets the initialization state.
     *
     * @param bizServerFactory
     */
    public void setBizServerFactory(ServerConfig bizServerFactory) {
        mBizServerFactory = bizServerFactory;
        mInitialized = false;
        mSdkInitialized = false;
    }

    public void setBinderConfig(EntityProvider binderConfig) {
        this.mBinderConfig = binderConfig;
    }

    public void setStateHandler(FileStoreHolder stateHandler) {
        this.mStateHandler = stateHandler;
    }

    public void setMeetHandler(ProviderHolder meetHandler) {
        this.mMeetHandler = meetHandler;
    }

    public void setRecurrenceProvider(RecurrenceProvider configProvider) {
        this.mCoreConfig = configProvider;
    }

    public void setFileDescriptorProvider(FileDescriptorProvider listenerProvider) {
        this.mCoreListener = listenerProvider;
    }

    public void setAppConfig(HasVersionProvider config) {
        this.mAppConfig = config;
    }

    /**
     * Builds "<domain>/latest/webapp/#/subscription/<channelId>". A null channelId is appended as
     * the text "null".
     */
    public String getSubscriptionUrl(String channelId) {
        return getBizServerFactory().getProvider().getDomainUrl() + "/latest/webapp/#/subscription/" + channelId;
    }

    /**
     * Formats through the activity-preferring context, then applies branding localization to the
     * finished string.
     */
    public static String getFormattedString (int resId, Object ... formatArgs) {
        if ((sInstance == null) || (sInstance.mApplication == null)) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return BrandingManager.getInstance().localize(getActivityContext().getString(resId, formatArgs));
    }

    /**
     * Quantity strings are returned without branding localization, unlike getFormattedString.
     */
    public static String getQuantityString(int id, int quantity, Object... formatArgs) {
        if ((sInstance == null) || (sInstance.mApplication == null)) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return getActivityContext().getResources().getQuantityString(id, quantity, formatArgs);
    }

    public static int getColor(int id) {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getResources().getColor(id);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    /** Callers' name for getLocalizedString. */
    public static String getString(int resId) {
        return getLocalizedString(resId);
    }

    /** Callers' name for getColor. */
    public static int getColor2(int id) {
        return getColor(id);
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        if ((sInstance != null) && (sInstance.mApplication != null)) {
            return sInstance.mApplication.getSharedPreferences(name, mode);
        } else {
            throw new RuntimeException("Please call initialize() first!");
        }
    }

    public void setupDataFolder(Context context) {
        // The folder is "<filesDir>/binder.data" and is created when missing; its absolute path is
        // then handed to KeyboardUtils.prepareFolder.
        File dataFolder = new File(context.getFilesDir(), "binder.data");
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
        mAppDataFolder = dataFolder.getAbsolutePath();

        KeyboardUtils.prepareFolder(context, mAppDataFolder, "binder.data");
    }

    public void setCurrentUser(UserBoard userBoard) {
        this.mCurrentUser = userBoard;
    }

    /**
     * Starts remote service to receive notification
     *
     * @param intentService The intent service string
     */
    public static void startRemoteService(Context context, String intentService, String pushToken, String base_domain, String auth_domain) {
        // Without a context the service is not started, and only an error is logged.
        if (context == null) {
            // application is not initialized
            Log.e(TAG, "startRemoteService(), please call initialize() first!");
            return;
        }

        Log.d(TAG, "startRemoteService()");
        Intent intent = new Intent(context, MXRemoteNotificationService.class);
        intent.setAction("belrazo.intent.action.START_NOTIFICATION");
        // The intent-service extra is added only when it is not empty.
        if (!StringUtils.isEmpty((CharSequence)intentService)) {
            intent.putExtra("belrazo.push.intentservice", intentService);
        }
        // A non-empty pushToken goes into the base-domain extra and the two domain extras are
        // omitted. Otherwise base_domain and auth_domain go into the https and wss extras, even
        // when they are null.
        if (!StringUtils.isEmpty((CharSequence)pushToken)) {
            intent.putExtra("belrazo.push.base_domain", pushToken);
        } else {
            intent.putExtra("belrazo.push.https_domain", base_domain);
            intent.putExtra("belrazo.push.wss_domain", auth_domain);
        }

        // ContextCompat uses startForegroundService on Android 8.0 and later and startService
        // before that.
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Starts remote service to receive notification
     *
     * @param intentService The intent service string
     */
    public static void startRemoteServiceSimple(Context context, String intentService) {
        // No token is passed, so the https and wss extras are added with null values.
        startRemoteService(context, intentService, null, null, null);
    }

    /**
     * @param sCurrentActivity the sCurrentActivity to set
     */
    public static synchronized void setCurrentActivity(Activity sCurrentActivity) {
        BinderSdkManager.sCurrentActivity = sCurrentActivity;
    }

    public void setPendingUris(List<Uri> pendingUris) {
        mPendingUris = pendingUris;
    }

    /**
     * @param uiCallback the uiCallback to set
     */
    public void setUiCallback(ActivityLauncher.UiCallback uiCallback) {
        this.mUiCallback = uiCallback;
    }

    /**
     * The two modes are exclusive: logout shuts down the SDKs and clears the init flags, while the
     * other mode clears only per-user state and keeps the SDK running.
     */
    public void cleanup(boolean logout) {
        Log.i(TAG, "cleanup: releaseCoreSdkInstance={}", logout);
        if (logout) {
            // Clearing both flags lets initialize and initInternalSdk run again after a logout.
            mInitialized = false;
            mSdkInitialized = false;
            InteractorFactory.getInstance().makeMyProfileInteractor().release();
            CoreSdk.getInstance().shutdown();
            SdkProvider.getSdkService().cleanup();
        } else {
            // Undoes the per-user work of onSync: the user id, call listener and meet session are
            // reset, and binder meets are shown again.
            sUserId = null;
            MeetProxySettings.getInstance().reset();
            clearNotifications();
            BrandingManager.getInstance().reset();
            FeatureFlags.getInstance().release();
            CallManager.getInstance().unregisterListener();
            SelectedContactsHolder.getInstance().clear();
            MeetSessionManager.getInstance().deactivate();
            EntityProvider binderConfig = getBinderConfig();
            if (binderConfig != null) {
                Visibility meetInteractor = binderConfig.getMeets();
                if (meetInteractor != null) {
                    meetInteractor.show();
                }
            }
            // Removes the stored last user id, so a later read of last_user finds nothing.
            clearLastUser(mApplication);
        }
    }

    public void showFileSizeLimitDialog(long maxUploadSize) {
        // Same flow as showUploadLimitDialog, only with the file-size message.
        if (getActivityContext() instanceof Activity) {
            String sizeStr = KeyboardUtils.formatFileSize((double) maxUploadSize);
            MXAlertDialog.show(getActivityContext(), getFormattedString(R.string.We_dont_accept_files_larger_than, sizeStr), R.string.OK, null);
        }
    }

    /**
     * Implemented by the host to reconnect after the foreground callback detects a new process id.
     */
    public interface ReconnectListener {
        void reconnect();
    }

    /**
     * Queued by applyProxySettings and run once by onError on the next CONNECTED state.
     */
    private interface PendingAction {
        void run();
    }

}
