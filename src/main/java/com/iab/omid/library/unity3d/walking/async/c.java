package com.iab.omid.library.unity3d.walking.async;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Runs the queued tasks one after another on a single worker thread.
public class c implements b.a {

    /**
     * Pending tasks wait here until the current one finishes; they are not handed to the executor
     * early.
     */
    private final ArrayDeque c = new ArrayDeque();

    @Nullable
    private b d = null;

    @NonNull
    private final BlockingQueue a;

    @NonNull
    private final ThreadPoolExecutor b;

    public c() {
        a = new LinkedBlockingQueue();
        b = new ThreadPoolExecutor(
                1,
                1,
                1,
                TimeUnit.SECONDS,
                a);
    }

    /**
     * Takes the next pending task, or leaves the current slot null when the deque is empty so the
     * next add starts work again.
     */
    private void a() {
        d = (b) c.poll();
        if (d != null) {
            d.a(b);
        }
    }

    @Override
    public void a(@NonNull b task) {
        d = null;
        a();
    }

    /**
     * The listener is set before queuing so completion always advances the queue; a task only
     * starts here when nothing else is running.
     */
    public void b(@NonNull b next) {
        next.a(this);
        c.add(next);
        if (d == null) {
            a();
        }
    }

}
