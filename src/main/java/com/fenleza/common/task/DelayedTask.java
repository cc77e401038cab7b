package com.fenleza.common.task;

import java.util.concurrent.Future;

/**
 * A task that TaskScheduler runs once after a delay or again and again; cancel stops it.
 */
public abstract class DelayedTask implements Runnable {
    Future<?> future;

    public boolean cancel(boolean mayInterruptIfRunning) {
        return future != null && future.cancel(mayInterruptIfRunning);
    }
}
