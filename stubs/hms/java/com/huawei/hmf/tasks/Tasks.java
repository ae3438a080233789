// Stands in for com.huawei.hmf.tasks.Tasks of the vendor ML SDK the kit was written against (not served here): runs work in the background as a Task.
package com.huawei.hmf.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Tasks {
    /**
     * Worker threads are daemons, so pending work does not keep the process alive.
     */
    private static final ExecutorService WORKER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Tasks-worker");
        thread.setDaemon(true);
        return thread;
    });

    private Tasks() {
    }

    /**
     * Runs the callable on a worker thread; the task completes with its result or its exception.
     */
    public static <TResult> Task<TResult> callInBackground(final Callable<TResult> callable) {
        final Task<TResult> task = new Task<>();
        WORKER.execute(() -> {
            try {
                task.complete(callable.call(), null);
            } catch (Exception e) {
                task.complete(null, e);
            }
        });
        return task;
    }

    /**
     * Blocks until the task completes and gives its result; the work's exception comes wrapped in
     * an ExecutionException.
     */
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        try {
            return task.await();
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            throw new ExecutionException(e);
        }
    }
}
