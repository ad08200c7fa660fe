/*
 * Bootstraps the app process. onCreate registers a notification channel and hands the package name
 * to the SDK manager, while subclasses choose initApplication for full setup or initMinimal for a
 * reduced one. Full setup fills static scheme and link fields, wires providers and callbacks into
 * the BinderSdkManager singleton, starts crash reporting and logging, and registers in-process
 * broadcast receivers. The class is also the SDK's pair listener and route handler, so pairing
 * events and meeting routes come back here. What it configures lives in singletons and static
 * fields shared across the process, so the order of setup calls matters.
 */
package com.belrazo.binder;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import app.config.SdkService;
import app.modules.recurrence.ProviderHolder;
import app.recurrence.RecurrenceParser;

import com.belrazo.binder.invite.InviteLauncher;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.deeplink.DeepLinkHandler;
import com.belrazo.binder.core.deeplink.SchemeConfig;
import com.belrazo.binder.n.receiver.BinderEntryReceiver;
import com.belrazo.binder.n.receiver.MeetReceiver;
import com.belrazo.binder.n.receiver.NotificationReceiver;
import com.belrazo.binder.n.receiver.RouteReceiver;
import com.belrazo.binder.n.receiver.SignDeclineReceiver;
import com.belrazo.binder.n.receiver.UserBinderReceiver;
import com.belrazo.binder.core.resource.ResourceExtractorFactory;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.data.model.DesktopAppLink;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.CommonResources;
import com.belrazo.binder.ui.flow.meet.MeetDetailFragment;
import com.belrazo.binder.ui.util.ImageLauncher;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.Logger;
import com.belrazo.util.Log;

import org.slf4j.LoggerFactory;

public abstract class BaseApplication extends MultiDexApplication implements SdkService.PairListener, ActivityLauncher.RouteHandler {

    private static final String logTag = BaseApplication.class.getSimpleName();

    /**
     * Runs a fixed sequence: static naming first, then the SDK manager's collaborators, then the
     * SDK's own initialisation calls, then crash reporting, logging and receivers, and finally the
     * callbacks back into this object.
     */
    protected void initApplication() {
        Log.i(logTag, "init4App: begin");
        // These static fields are set before anything else runs. SDKConstant.scheme already holds
        // the same value by default, so that assignment only restates it.
        SchemeConfig.scheme = "corvana";
        ImageLauncher.packageName = "com.belrazo.binder";
        DeepLinkHandler.APP_NAME = "corvana";
        SDKConstant.scheme = "corvana";
        DesktopAppLink.downloadUrl = "https://www.corvana.example/download/desktopapp";
        CommonResources.init(this);
        BooleanResourceCache.getInstance().setContext(this);
        BinderSdkManager.getInstance().setApplication(this);
        BinderSdkManager.getInstance().setupDataFolder(this);
        BinderSdkManager.getInstance().setBizServerFactory(new ConfigProviderFactory());
        BinderSdkManager.getInstance().setAppConfig(new VersionInfoProvider());
        BinderSdkManager.getInstance().setMeetHandler(new ProviderHolder());
        BinderSdkManager.getInstance().setRecurrenceProvider(new RecurrenceParser());
        BinderSdkManager.getInstance().setFileDescriptorProvider(new ResourceExtractorFactory());
        // Both initialisation calls come after all of the setters above, so every provider and the
        // data folder are already in place when they run.
        BinderSdkManager.getInstance().initializeFromStoredApplication();
        BinderSdkManager.getInstance().initInternalSdk();
        BrandingManager.getInstance().loadStrings();
        // Crash reporting starts after setupDataFolder. CrashLogSender later takes its output
        // folder from the same SDK manager and writes nothing when that path is empty.
        CrashReporter.getInstance().initAcra(this, BinderSdkManager.getInstance().getAppDataFolder());
        // setupLogger points the app's Log facade at SLF4J, and configureLogcat then rebuilds
        // logback so that those SLF4J messages reach logcat.
        setupLogger();
        LogcatConfigurator.getInstance().configureLogcat();
        // Six LocalBroadcastManager registrations follow, each pairing one receiver with its
        // actions; only the sign receiver takes two actions, decline and complete. These
        // broadcasts stay inside this process.
        SignDeclineReceiver signDeclineReceiver = new SignDeclineReceiver();
        IntentFilter intentFilterDecline = new IntentFilter();
        intentFilterDecline.addAction(IntentActions.ACTION_DECLINE_SIGN);
        intentFilterDecline.addAction(IntentActions.ACTION_COMPLETE_SIGN);
        LocalBroadcastManager.getInstance(this).registerReceiver(signDeclineReceiver, intentFilterDecline);
        NotificationReceiver notificationReceiver = new NotificationReceiver();
        IntentFilter intentFilterMiss = new IntentFilter();
        intentFilterMiss.addAction(IntentActions.ACTION_MISS_CALL);
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, intentFilterMiss);
        BinderEntryReceiver binderEntryReceiver = new BinderEntryReceiver();
        IntentFilter intentFilterEntry = new IntentFilter();
        intentFilterEntry.addAction(IntentActions.ACTION_OPEN_CHAT);
        LocalBroadcastManager.getInstance(this).registerReceiver(binderEntryReceiver, intentFilterEntry);
        UserBinderReceiver userBinderReceiver = new UserBinderReceiver();
        IntentFilter intentFilterBinder = new IntentFilter();
        intentFilterBinder.addAction(IntentActions.ACTION_OPEN_BINDER);
        LocalBroadcastManager.getInstance(this).registerReceiver(userBinderReceiver, intentFilterBinder);
        RouteReceiver routeReceiver = new RouteReceiver();
        IntentFilter intentFilterInviteRoute = new IntentFilter();
        intentFilterInviteRoute.addAction(IntentActions.ACTION_INVITE_PEOPLE);
        LocalBroadcastManager.getInstance(this).registerReceiver(routeReceiver, intentFilterInviteRoute);
        MeetReceiver meetReceiver = new MeetReceiver();
        IntentFilter intentFilterQuitMeet = new IntentFilter();
        intentFilterQuitMeet.addAction(IntentActions.ACTION_QUIT_MEET);
        LocalBroadcastManager.getInstance(this).registerReceiver(meetReceiver, intentFilterQuitMeet);
        BinderSdkManager.getInstance().setPairListener(this);
        BinderSdkManager.getInstance().setUiCallback(this);
        // A set notify-paused flag is consumed on reconnect: it is cleared and navigation is
        // skipped that one time. A reconnect with the flag clear opens the timeline with no extra
        // data.
        BinderSdkManager.getInstance().setReconnectListener(new BinderSdkManager.ReconnectListener() {
            @Override
            public void reconnect() {
                if (BinderSdkManager.getInstance().isNotifyPaused()) {
                    BinderSdkManager.getInstance().setNotifyPaused(false);
                    return;
                }
                Log.e(logTag, "onAppKilled navigateToTimeline");
                Navigator.navigateToTimeline(getApplicationContext(), null);
            }
        });
        Log.i(logTag, "init4App: end");
    }

    /**
     * Minimal setup for processes that don't need the full application.
     */
    protected void initMinimal() {
        // Sets only the context, application, data folder, server config and strings. No
        // receivers, crash reporting, logger or callbacks are registered on this path.
        BooleanResourceCache.getInstance().setContext(this);
        BinderSdkManager.getInstance().setApplication(this);
        BinderSdkManager.getInstance().setupDataFolder(this);
        BinderSdkManager.getInstance().setBizServerFactory(new ConfigProviderFactory());
        BrandingManager.getInstance().loadStrings();
    }

    /**
     * Installs an anonymous Logger whose ten methods each look up an SLF4J logger named by the tag
     * and forward at the matching level, with v mapped to trace. The variants that take a
     * Throwable pass it on as well.
     */
    protected void setupLogger() {
        Log.setLogger(new Logger() {

            @Override
            public void d(String tag, String message) {
                org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
                logger.debug(message);
            }

            @Override
            public void e(String tag, String message) {
                org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
                logger.error(message);
            }

            @Override
            public void i(String tag, String message) {
                org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
                logger.info(message);
            }

            @Override
            public void v(String tag, String message) {
                org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
                logger.trace(message);
            }

            @Override
            public void w(String tag, String message) {
                org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
                logger.warn(message);
            }

            @Override
            public void d(String tag, String message, Throwable throwable) {
                org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
                logger.debug(message, throwable);
            }

            @Override
            public void e(String tag, String message, Throwable throwable) {
                org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
                logger.error(message, throwable);
            }

            @Override
            public void i(String tag, String message, Throwable throwable) {
                org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
                logger.info(message, throwable);
            }

            @Override
            public void v(String tag, String message, Throwable throwable) {
                org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
                logger.trace(message, throwable);
            }

            @Override
            public void w(String tag, String message, Throwable throwable) {
                org.slf4j.Logger logger = LoggerFactory.getLogger(tag);
                logger.warn(message, throwable);
            }
        });
        Log.setLogLevel(400);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Branding strings are loaded again on every configuration change, so they are read from
        // the resources of the new configuration.
        BrandingManager.getInstance().loadStrings();
    }

    @Override
    public void onCreate() {
        // Runs in every process before the subclass picks its setup path, so the channel and
        // package name are set even where initMinimal or no init follows.
        super.onCreate();
        // Create the NotificationChannel, but only on API 26+ because the NotificationChannel class is new and not in the support library
        createNotificationChannel2("com.belrazo.binder");
    }

    @Override
    public void onPair(String orgId, String registrationToken) {
        // With a current activity, the org id and registration token go straight to InviteLauncher
        // to join the business org. Otherwise they are stored in the SDK manager's static primary
        // and secondary values, and debug mode is switched on.
        Activity activity = BinderSdkManager.getCurrentActivity();
        if (activity == null) {
            // no activity yet: keep the org_id and reg_token for later
            BinderSdkManager.setDebugMode(true);
            BinderSdkManager.setPrimaryValue(orgId);
            BinderSdkManager.setSecondaryValue(registrationToken);
        } else {
            InviteLauncher.joinBusinessOrg(activity, orgId, registrationToken);
        }
    }

    @Override
    public void route(Context context, Bundle routeBundle) {
        // Only an Activity context can start the meeting detail screen; any other context is
        // ignored. The fragment opens in a stack-type activity with request code 133 and the route
        // bundle as its arguments.
        if (context instanceof Activity) {
            Class<MeetDetailFragment> clazz = MeetDetailFragment.class;
            NavigationUtils.startFragmentForResult((Activity) context,
                    133, ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), clazz, routeBundle, MeetDetailFragment.TAG);
        }
    }

    private void createNotificationChannel2(String channelId) {
        // The package name is stored on every API level; only channel creation is limited to API
        // 26 and above. The channel id is the string passed in, its name is app_name, and its
        // importance is the default.
        BinderSdkManager.getInstance().setPackageName(channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = null;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
