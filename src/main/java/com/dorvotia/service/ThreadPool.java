package com.dorvotia.service;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs download tasks on at most maxThreads workers named after the pool; extra tasks wait in an
 * unbounded queue and idle workers end after keepAlive milliseconds.
 */
public class ThreadPool {
    private final ThreadPoolExecutor mExecutor;

    public ThreadPool(final String name, int maxThreads, long keepAlive) {
        // Core and maximum are both maxThreads. With an unbounded queue the pool never grows past
        // core size, so at most maxThreads tasks run at once.
        mExecutor = new ThreadPoolExecutor(maxThreads, maxThreads, keepAlive, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        // Threads are named name-1, name-2 and so on. The count keeps rising as
                        // workers are replaced.
                        return new Thread(r, name + "-" + mCount.incrementAndGet());
                    }
                });
        // Core workers also end after keepAlive of idleness, so an unused pool holds no threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public void addTask(Task task) {
        mExecutor.execute(task);
    }

    /**
     * Only a task still waiting in the queue is removed; a running one stops on its own state.
     */
    public void removeTask(Task task) {
        mExecutor.remove(task);
    }
}
