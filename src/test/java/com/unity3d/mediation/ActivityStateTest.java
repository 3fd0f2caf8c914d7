/*
 * Checks, through Robolectric activity controllers, that the current-activity tracker follows the
 * most recently resumed activity. Also checks that a state monitor reports its own activity's
 * lifecycle changes to listeners and unregisters from the application once that activity is
 * destroyed.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityStateTest {

    @Test
    public void theTrackerFollowsTheResumedActivityAndTheMonitorItsState() {
        CurrentActivityTracker tracker = new CurrentActivityTracker(RuntimeEnvironment.getApplication());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), tracker.getCurrentActivity());

        // Built after the first activity resumed, so it starts as RESUMED.
        ActivityStateMonitor monitor = new ActivityStateMonitor(tracker, first.get());
        assertEquals(ActivityStateMonitor.ActivityState.RESUMED, monitor.state.get());
        List<ActivityStateMonitor.ActivityState> seen = new ArrayList<>();
        ActivityStateMonitor.ActivityStateListener listener = seen::add;
        monitor.addListener(listener);
        // Added twice, yet each change appears once in seen, so a repeated registration is not
        // notified twice.
        monitor.addListener(listener);

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause();
        assertSame("a pause of an earlier activity keeps the newer one", second.get(), tracker.getCurrentActivity());
        second.pause();
        // Pausing the current activity leaves no current activity.
        assertNull(tracker.getCurrentActivity());
        first.resume();
        first.pause().stop().destroy();

        // Only the first activity's changes appear here, and its stop adds no entry.
        assertEquals(Arrays.asList(ActivityStateMonitor.ActivityState.PAUSED, ActivityStateMonitor.ActivityState.RESUMED,
                ActivityStateMonitor.ActivityState.PAUSED, ActivityStateMonitor.ActivityState.DESTROYED), seen);
        assertFalse("the application lets go of a destroyed activity's monitor", ReflectionHelpers.<List<?>>getField(
                RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks").contains(monitor.lifecycleCallbacks));

        // A monitor built for an activity that is already paused starts as UNKNOWN rather than
        // PAUSED.
        ActivityStateMonitor late = new ActivityStateMonitor(tracker, second.get());
        assertEquals(ActivityStateMonitor.ActivityState.UNKNOWN, late.state.get());
    }
}
