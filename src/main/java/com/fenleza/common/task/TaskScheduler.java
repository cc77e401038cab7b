package com.fenleza.common.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs DelayedTasks on one background thread, in the order they fall due.
 */
public class TaskScheduler {
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "TaskScheduler");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public static void schedule(DelayedTask task, long delayMs) {
        task.future = executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    // The first run comes one period after the call.
    public static void scheduleRepeat(DelayedTask task, long periodMs) {
        task.future = executor.scheduleAtFixedRate(task, periodMs, periodMs, TimeUnit.MILLISECONDS);
    }
}
