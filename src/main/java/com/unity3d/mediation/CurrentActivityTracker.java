/*
 * Keeps a reference to the resumed activity by listening to application activity lifecycle
 * callbacks, which are registered at construction. Resume stores the activity and pause clears it.
 * getCurrentActivity therefore returns null whenever no tracked activity is resumed, including
 * before the first resume.
 */
package com.unity3d.mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides current activity
 */
public class CurrentActivityTracker implements ActivityProvider {

    public final AtomicReference<Activity> currentActivity = new AtomicReference<>();
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public CurrentActivityTracker(Application application) {
        // Registered in the constructor, so an activity already resumed before this point is seen
        // only on its next resume.
        lifecycleCallbacks = createLifecycleCallbacks();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public final Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity.set(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // compareAndSet clears only if the pausing activity is still the stored one, so a
                // pause arriving after another activity resumed keeps the newer reference.
                currentActivity.compareAndSet(activity, null);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    /**
     * @return current activity
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

}
