// Stand-in for the HTTP library's blocking future: a request's listeners that let a thread
// wait for the answer.
package c.a.b.w;

import c.a.b.n;
import c.a.b.q;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class i<T> implements q.b_2<T>, q.a_2 {

    private T result;
    private n error;
    private boolean done;

    /** Completes with the answer (the first completion wins). */
    @Override
    public synchronized void a(T response) {
        if (!done) {
            result = response;
            done = true;
            notifyAll();
        }
    }

    /** Fails with the error (the first completion wins). */
    @Override
    public synchronized void a(n error) {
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
