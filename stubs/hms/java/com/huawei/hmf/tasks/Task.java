// Stands in for com.huawei.hmf.tasks.Task of the vendor ML SDK the kit was written against (not served here): the outcome of work done later.
package com.huawei.hmf.tasks;

/**
 * Completes once, with the work's result or the exception it threw. Tasks sets the outcome and
 * Tasks.await waits for it.
 */
public class Task<TResult> {
    private boolean complete;

    private TResult result;

    private Exception exception;

    synchronized void complete(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        this.complete = true;
        notifyAll();
    }

    synchronized TResult await() throws Exception {
        while (!complete) {
            wait();
        }
        if (exception != null) {
            throw exception;
        }
        return result;
    }
}
