/*
 * Keeps at most one pending run of the task; schedule is synchronized, so calls from two threads
 * cannot leave two runs queued.
 */
package com.unity3d.mediation;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task once after a delay; scheduling it again replaces the pending run.
 */
public class RefreshTimer {
    public final ScheduledExecutorService scheduler;
    public final Runnable task;
    private ScheduledFuture<?> pending;

    public RefreshTimer(ScheduledExecutorService scheduler, Runnable task) {
        this.scheduler = scheduler;
        this.task = task;
    }

    public synchronized void schedule(long delayMillis) {
        if (pending != null) {
            // schedule(30000) and then schedule(5000) ten seconds later runs the task once,
            // fifteen seconds after the first call.
            pending.cancel(false);
        }
        pending = scheduler.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
