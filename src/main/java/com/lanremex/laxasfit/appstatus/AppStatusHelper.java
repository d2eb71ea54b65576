/*
 * Keeps one app-wide count of started activities and turns its step from zero and back to zero
 * into front and back events. MyApp calls init, which resets the count and listeners and registers
 * for lifecycle callbacks. Screens register as listeners, and an activity that is a listener is
 * removed when it is destroyed.
 */
package com.lanremex.laxasfit.appstatus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the app comes to the front (true) or goes to the back (false),
 * counting the started activities.
 */
public class AppStatusHelper implements Application.ActivityLifecycleCallbacks {
    private static final AppStatusHelper instance = new AppStatusHelper();
    private final List<AppStatusListener> listeners = new ArrayList<>();
    /**
     * Number of started activities minus stopped ones.
     */
    private int startedCount = 0;

    public interface AppStatusListener {
        void onStatusChange(boolean status);
    }

    public static AppStatusHelper getInstance() {
        return instance;
    }

    public void init(Application application) {
        listeners.clear();
        startedCount = 0;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void registerAppStatusListener(AppStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyStatus(boolean front) {
        // Loops over a copy, so a listener may register or be removed during its callback without
        // a ConcurrentModificationException.
        for (AppStatusListener listener : new ArrayList<>(listeners)) {
            listener.onStatusChange(front);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment tests the old value, so only the 0 to 1 step reports front. For example,
        // opening a second screen moves the count from 1 to 2 with no event.
        if (startedCount++ == 0) {
            notifyStatus(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement reports back only on the 1 to 0 step.
        if (--startedCount == 0) {
            notifyStatus(false);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only activities are removed here; any other listener stays until init clears the list.
        if (activity instanceof AppStatusListener) {
            listeners.remove(activity);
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
}
