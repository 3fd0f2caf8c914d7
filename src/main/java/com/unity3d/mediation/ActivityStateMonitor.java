/*
 * Tracks the lifecycle state of one Activity and pushes each change to registered listeners. The
 * constructor starts the state as RESUMED if the provider's current activity is this one, else
 * UNKNOWN. It then registers application-wide lifecycle callbacks. Those callbacks ignore every
 * other activity, update the shared AtomicReference on resume, pause and destroy, and notify
 * listeners with the new state. After the activity is destroyed, the callbacks unregister
 * themselves, so no later changes are reported.
 */
package com.unity3d.mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ActivityStateMonitor {
    public final Activity activity;
    public final AtomicReference<ActivityState> state;
    public final List<ActivityStateListener> listeners;
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * UNKNOWN is only the initial value when the activity was not current at construction; the
     * callbacks never set it.
     */
    public enum ActivityState {
        RESUMED,
        PAUSED,
        DESTROYED,
        UNKNOWN
    }

    public ActivityStateMonitor(ActivityProvider activityProvider, @NonNull Activity activity) {
        this.activity = activity;
        // The cast requires the provider to be a CurrentActivityTracker; any other implementation
        // throws ClassCastException here.
        if (((CurrentActivityTracker) activityProvider).getCurrentActivity() == activity) {
            this.state = new AtomicReference<ActivityState>(ActivityState.RESUMED);
        } else {
            this.state = new AtomicReference<ActivityState>(ActivityState.UNKNOWN);
        }
        // Synchronized because listeners may be added while callbacks iterate; callbacks iterate
        // over a copy.
        this.listeners = Collections.synchronizedList(new ArrayList<ActivityStateListener>());
        this.lifecycleCallbacks = createLifecycleCallbacks();
        // Callbacks are registered only once every field is set, because they read state and
        // listeners.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public static void notifyListeners(ActivityStateMonitor monitor) {
        // Iterating a snapshot lets a listener add listeners during its callback without a
        // ConcurrentModificationException; each listener gets the state as read when it is called.
        for (ActivityStateListener listener : new ArrayList<>(monitor.listeners)) {
            listener.onActivityStateChanged(monitor.state.get());
        }
    }

    public final Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Callbacks arrive for every activity in the application, so identity comparison
                // keeps only the monitored instance.
                if (ActivityStateMonitor.this.activity == activity) {
                    state.set(ActivityState.RESUMED);
                    notifyListeners(ActivityStateMonitor.this);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (ActivityStateMonitor.this.activity == activity) {
                    state.set(ActivityState.PAUSED);
                    notifyListeners(ActivityStateMonitor.this);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (ActivityStateMonitor.this.activity == activity) {
                    state.set(ActivityState.DESTROYED);
                    notifyListeners(ActivityStateMonitor.this);
                    // A destroyed activity never comes back, so the application lets go of the monitor.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        };
    }

    /**
     * Method to add a listener for an Activity State listener
     * @param listener
     */
    public void addListener(ActivityStateListener listener) {
        // Duplicates are rejected by equals, so a listener added twice is still notified once per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public interface ActivityStateListener {
        /**
         * Is executed when an Activity State Change occurs
         * @param state
         */
        public void onActivityStateChanged(ActivityState state);
    }
}
