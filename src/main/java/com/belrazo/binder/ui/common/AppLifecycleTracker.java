/*
 * Keeps one process-wide tracker, registered on the Application as its activity callbacks. Both
 * registerFor and getInstance create and register it on the first call, so an Application passed
 * on any later call is ignored. The only state is the count of started activities. Listeners hear
 * onBecameForeground when the count steps from 0 to 1 and onBecameBackground when it steps from 1
 * to 0.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the foreground: it counts the started activities of the
 * application, and tells its listeners when the first one starts and when the last one stops.
 */
public final class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Created once, under the class lock in registerFor, and never cleared.
     */
    private static AppLifecycleTracker instance;

    /**
     * Copy-on-write, so a listener may add listeners while being notified without a concurrent
     * modification error. Listeners are never removed, and a listener added twice is called twice.
     */
    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;

    private AppLifecycleTracker() {
    }

    /**
     * The tracker of the application, watching its activities from this call on.
     */
    public static synchronized AppLifecycleTracker registerFor(Application application) {
        if (instance == null) {
            instance = new AppLifecycleTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Same as registerFor: if this is the first call, it also registers the callbacks.
     */
    public static AppLifecycleTracker getInstance(Application application) {
        return registerFor(application);
    }

    public boolean isInBackground() {
        return startedActivities == 0;
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // Only the first start notifies. With two activities, A starting makes 1 and fires, while
        // B starting makes 2 and fires nothing, as during a switch between screens.
        if (startedActivities == 1) {
            for (ForegroundListener l : listeners) {
                l.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives for an activity that
        // started before registration.
        if (startedActivities > 0) {
            startedActivities--;
            if (startedActivities == 0) {
                for (ForegroundListener l : listeners) {
                    l.onBecameBackground();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
