// Stand-in for the HTTP library's blocking future: a request's listeners that let a thread
// wait for the answer.
package com.android.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Volley's constructor is private and made by RequestFuture.newFuture(); this one has no cancel
 * and no untimed get().
 */
public class RequestFuture<T> implements Response.Listener<T>, Response.ErrorListener {

    private T result;
    private VolleyError error;
    private boolean done;

    /** Completes with the answer (the first completion wins). */
    @Override
    public synchronized void onResponse(T response) {
        if (!done) {
            result = response;
            done = true;
            notifyAll();
        }
    }

    /** Fails with the error (the first completion wins). */
    @Override
    public synchronized void onErrorResponse(VolleyError error) {
        if (!done) {
            this.error = error;
            done = true;
            notifyAll();
        }
    }

    /** Waits for the answer: the error comes as the ExecutionException's cause. */
    public synchronized T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (!done) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return outcome();
    }

    private T outcome() throws ExecutionException {
        if (error != null) {
            throw new ExecutionException(error);
        }
        return result;
    }
}
