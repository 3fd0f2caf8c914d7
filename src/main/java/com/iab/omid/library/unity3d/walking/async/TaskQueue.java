/*
 * Keeps a FIFO of tasks and starts them one at a time. submitTask makes the queue each task's
 * finish listener and appends it, starting it only when nothing is running. onTaskFinished clears
 * the running task and polls the next, so each task's finish triggers its successor.
 */
package com.iab.omid.library.unity3d.walking.async;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Runs the queued tasks one after another on a single worker thread.
public class TaskQueue implements QueuedTask.FinishedListener {

    private final ArrayDeque<QueuedTask> pendingTasks = new ArrayDeque<>();

    @Nullable
    private QueuedTask currentTask = null;

    @NonNull
    private final BlockingQueue<Runnable> workQueue;

    @NonNull
    private final ThreadPoolExecutor executor;

    public TaskQueue() {
        workQueue = new LinkedBlockingQueue<>();
        // One core thread and at most one thread, with a one-second keep-alive, backed by an
        // unbounded queue.
        executor = new ThreadPoolExecutor(
                1,
                1,
                1,
                TimeUnit.SECONDS,
                workQueue);
    }

    private void startNextTask() {
        currentTask = pendingTasks.poll();
        if (currentTask != null) {
            currentTask.start(executor);
        }
    }

    @Override
    public void onTaskFinished(@NonNull QueuedTask task) {
        currentTask = null;
        startNextTask();
    }

    public void submitTask(@NonNull QueuedTask next) {
        next.setFinishedListener(this);
        pendingTasks.add(next);
        // Tasks submitted while one runs wait in pendingTasks until onTaskFinished picks them up.
        if (currentTask == null) {
            startNextTask();
        }
    }

}
